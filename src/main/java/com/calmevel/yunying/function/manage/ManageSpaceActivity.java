/*
 * Shows a management list for the current space and routes taps to its sub-screens. On create and
 * on each UpdateSpaceEvent, getSpaceInfoRequest fetches the space, stores a copy in
 * GlobalController, rebuilds the rows from it, and then calls getBannerList. getBannerList puts
 * the banner count into row 5, so it must run after the rows are built. Pull-to-refresh reloads
 * only that count. Row taps are matched by title and open the banner, statistics or trash screen;
 * any other row, and the header, shows a "not supported" dialog.
 */
package com.calmevel.yunying.function.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.DrawerUpdateEvent;
import com.calmevel.morecore.eventbus.bus.UpdateSpaceEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Division;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.model.UserListItem;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.HubGetBannerRequest;
import com.calmevel.morecore.network.request.SpaceInfoRequest;
import com.calmevel.morecore.network.response.BannerResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.SpaceResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.card.CreateBoardHeaderViewType;
import com.calmevel.moreviewtype.card.UserListItemViewType;
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class ManageSpaceActivity extends BaseImplActivity {

    private KoalaSwipeRefreshLayout refreshLayout;

    private MoreAdapter adapter = new MoreAdapter();

    /**
     * Reloads the space when another screen posts UpdateSpaceEvent, then posts DrawerUpdateEvent
     * so drawer listeners refresh as well. The subscription is registered in onCreate and removed
     * in onDestroy.
     */
    private Subscription<UpdateSpaceEvent> updateSpaceEventSubscription = new Subscription<UpdateSpaceEvent>() {
        @Override
        public void handleMessage(UpdateSpaceEvent event) {
            // The spinner is switched on, the request is dispatched, and the spinner is switched
            // off again within this same handler. Separately, getBannerList's response handler
            // also clears it.
            refreshLayout.setRefreshing(true);
            getSpaceInfoRequest();
            refreshLayout.setRefreshing(false);
            EventBus.getDefault().post(new DrawerUpdateEvent());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.manage_space);
        myToolbar.setNavigationIcon(R.mipmap.icon_close);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.manage_space_swipe_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));

        RecyclerView itemList = findViewById(R.id.manage_space_list);
        itemList.setHasFixedSize(true);
        //创建并设置Adapter
        itemList.setLayoutManager(new LinearLayoutManager(this));
        adapter.userSoleRegister();
        adapter.register(buildUserListItemViewType())
                .register(buildCreateBoardHeaderViewType())
                .attachTo(itemList);
        itemList.setAdapter(adapter);
        // Returning true while a refresh is running consumes every touch, so the list cannot be
        // scrolled or tapped while rows are being replaced.
        itemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        // For the first load, the spinner stays on until getBannerList's response clears it. That
        // is reached only after the space request succeeds.
        refreshLayout.setRefreshing(true);
        getSpaceInfoRequest();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh re-fetches only the banner count; space name and description are
                // not reloaded here.
                getBannerList();
            }
        });

        EventBus.getDefault().register(updateSpaceEventSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(updateSpaceEventSubscription);
    }

    /**
     * Rebuilds every row from GlobalController's current space. Positions are fixed: 0 header, 1
     * divider, 2 name, 3 description, 4 divider, 5 banner, 6 statistics, 7 trash. Does nothing
     * when no space is set.
     */
    private void getSpaceInfo() {
        Space space = GlobalController.INSTANCE.getCurrentSpace();
        if (space != null) {
            // Clearing first keeps repeated calls (from the event or a re-request) from appending
            // a second copy of the rows.
            adapter.removeAllData();
            // The header row reuses SessionResponse as a carrier: its avatar holds the space icon
            // and its username holds the "space icon" label.
            SessionResponse response = new SessionResponse();
            response.setAvatar(space.icon);
            response.setUsername(getString(R.string.space_icon));
            adapter.loadData(response);
            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.bg));
            adapter.loadData(new UserListItem(getString(R.string.space_name), Gravity.START, true, space.name));
            adapter.loadData(new UserListItem(getString(R.string.space_desc), Gravity.START, true, space.description));
            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.bg));
            // The banner row starts with an empty value; getBannerList later swaps this row for
            // one that shows the count.
            adapter.loadData(new UserListItem(getString(R.string.space_banner), Gravity.START, true, ""));
            adapter.loadData(new UserListItem(getString(R.string.space_statistics), Gravity.START, true, ""));
            adapter.loadData(new UserListItem(getString(R.string.space_trash), Gravity.START, true, ""));
        }
    }

    private void getSpaceInfoRequest() {
        new RequestLogic.Builder()
                .setRequest(new SpaceInfoRequest())
                .setTaskId("space_info_manage")
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse object) {
                        if (object.respCode == NetworkConstants.OK) {
                            // The copy must be stored before getSpaceInfo runs, because
                            // getSpaceInfo reads the space back from GlobalController rather than
                            // from this response.
                            GlobalController.INSTANCE.setCurrentSpace(object.cloneSpace());
                            getSpaceInfo();
                            // Called only after the rows exist, since it replaces position 5.
                            getBannerList();
                        } else {
                            ErrorInfo.INSTANCE.showError(object.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Item clicks pass the tapped view to listItemClick. Long clicks return false, so they are not
     * consumed.
     */
    private UserListItemViewType buildUserListItemViewType() {
        UserListItemViewType itemViewType = new UserListItemViewType();
        itemViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listItemClick(view);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return itemViewType;
    }

    /**
     * Header taps show the same "not supported" dialog that listItemClick uses for unrecognised
     * rows.
     */
    private CreateBoardHeaderViewType buildCreateBoardHeaderViewType() {
        CreateBoardHeaderViewType itemViewType = new CreateBoardHeaderViewType();
        itemViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ManageSpaceActivity.this, R.style.Theme_Custom_Dialog);
                customizeDialog.setMessage(R.string.not_support_doing);
                customizeDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customizeDialog.create().show();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return itemViewType;
    }

    /**
     * Reads the UserListItem from the view's tag and dispatches on its title. The title must be
     * compared with the same string resources used in getSpaceInfo. Name and description rows
     * match none of these titles and fall through to the dialog.
     */
    private void listItemClick(View view) {
        UserListItem item = (UserListItem) view.getTag();
        if (item.title.equals(getString(R.string.space_banner))) {
            Intent intent = new Intent();
            intent.setClass(ManageSpaceActivity.this, MySpaceBannerActivity.class);
            startActivity(intent);
        } else if (item.title.equals(getString(R.string.space_statistics))) {
            Intent intent = new Intent();
            intent.setClass(ManageSpaceActivity.this, MySpaceStatisticsActivity.class);
            // Only the statistics screen receives the current space as an intent extra; the banner
            // and trash screens get no extras.
            intent.putExtra(Constants.INSTANCE.getINTENT_SPACE(), GlobalController.INSTANCE.getCurrentSpace());
            startActivity(intent);
        } else if (item.title.equals(getString(R.string.space_trash))) {
            Intent intent = new Intent();
            intent.setClass(ManageSpaceActivity.this, MySpaceTrashActivity.class);
            startActivity(intent);
        } else {
            AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ManageSpaceActivity.this, R.style.Theme_Custom_Dialog);
            customizeDialog.setMessage(R.string.not_support_doing);
            customizeDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customizeDialog.create().show();
        }
    }

    /**
     * Requests the first page of up to 100 online home banners. The value shown is the size of
     * that one page; for example, 3 banners display as "3".
     */
    private void getBannerList() {
        HubGetBannerRequest hubGetBannerRequest = new HubGetBannerRequest();
        hubGetBannerRequest.addParams("page", "1");
        hubGetBannerRequest.addParams("per_page", "100");
        hubGetBannerRequest.addParams("status", "online");
        hubGetBannerRequest.addParams("banner_type", "home");
        new RequestLogic.Builder().
                setTaskId("hub_banner").setRequest(hubGetBannerRequest).
                setListener(new KoalaTaskListener<BannerResponse>() {
                    @Override
                    protected void onResponse(final BannerResponse bannerResponse) {
                        if (bannerResponse.respCode == NetworkConstants.OK) {
                            // Removes the old banner row at position 5 and inserts a fresh one at
                            // the same index, so the other rows keep their order.
                            adapter.removeData(5);
                            adapter.loadData(5, new UserListItem(getString(R.string.space_banner), Gravity.START, true, bannerResponse.getBanners().size() + ""));
                        }
                        // The spinner is cleared whether or not the response code is OK.
                        refreshLayout.setRefreshing(false);
                    }
                }).
                build().execute();
    }
}
