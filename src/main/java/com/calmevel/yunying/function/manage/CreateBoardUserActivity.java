/*
 * Shows and edits the moderators of a board. The starting users come from a map in the intent,
 * keyed by user id. When a board is given, its moderators are also fetched page by page from the
 * server and appended, with pull-to-refresh and scroll-to-load-more. New users are picked in
 * AtChooseActivity and arrive as AtChooseEvent through an EventBus subscription registered in
 * onCreate and removed in onDestroy; picks are refused once three rows are listed. Long-pressing a
 * row removes it locally and, for an existing board, on the server. Leaving by back press or the
 * toolbar icon posts the row count and the user map back to the caller in a CreateBoardEvent.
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
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.AtChooseEvent;
import com.calmevel.morecore.eventbus.bus.CreateBoardEvent;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.CancelBoardModeratorRequest;
import com.calmevel.morecore.network.request.HubBoardModeratorsRequest;
import com.calmevel.morecore.network.response.BoardModeratorsResponse;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.DrawerHeaderViewType;
import com.calmevel.moreviewtype.card.SearchUserViewType;
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.mention.AtChooseActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

import java.util.HashMap;
import java.util.Map;

public class CreateBoardUserActivity extends BaseImplActivity{

    private RecyclerView itemList;
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter adapter = new MoreAdapter();
    private MyTextView nullInfo;

    /**
     * Whether the server reported more moderator pages. It starts false and is set only in paths
     * where board is non-null, so with no board isHasMore reports false.
     */
    private boolean isLoadMore;
    /**
     * Next server page to request, starting at 1; it advances only when a page returns rows.
     */
    private int nextPage = 1;
    private int position;

    private Board board;
    /**
     * Users keyed by id, kept in step with the added and removed rows. It is sent back on exit, so
     * each change must update both the adapter and this map.
     */
    private Map<String,User> userMap;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board_user);
        board =(Board) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_BOARD());
        position = getIntent().getIntExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(), -1);
        userMap = (Map<String, User>) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_BOARD_USER());
        // A missing extra gives an empty map, so later code can iterate and update it without a
        // null check.
        if (userMap == null) {
            userMap = new HashMap<>();
        }
        nullInfo = findViewById(R.id.create_board_user_null);
        nullInfo.setText(R.string.board_user_null);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));

        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.board_user);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        setMenu(myToolbar, R.menu.menu_add, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                chooseBoardUser();
                return false;
            }
        });

        itemList = findViewById(R.id.create_board_user_list);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(this));

        adapter.userSoleRegister().register(new DrawerHeaderViewType())
                .register(buildSearchUserViewType()).attachTo(itemList);
        itemList.addOnScrollListener(loadMoreListener);

        itemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches while a refresh is running, which blocks
                // scrolling and clicks until the response stops the spinner.
                return refreshLayout.isRefreshing();
            }
        });

        if (board != null){
            // The spinner is stopped in the moderator response, by removeFooter on success or
            // directly on failure.
            refreshLayout.setRefreshing(true);
            // Users from the map are listed first; server pages are appended after them.
            if (!userMap.isEmpty()){
                for (String key : userMap.keySet()) {
                    adapter.loadData(userMap.get(key));
                }
            }
            getModerators(nextPage);
        }else{
            if (!userMap.isEmpty()){
                for (String key : userMap.keySet()) {
                    adapter.loadData(userMap.get(key));
                }
            }else{
                // No board and no users means there is nothing to list or fetch, so only the empty
                // text is shown.
                itemList.setVisibility(View.GONE);
                nullInfo.setVisibility(View.VISIBLE);
            }
        }



        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (board != null){
                    // Clears the rows without a notify and lists the users from the map first
                    // again, as on opening. nextPage goes back to 1 and isLoadMore to true so
                    // scrolling can fetch further pages.
                    adapter.removeAllNotRefresh();
                    for (String key : userMap.keySet()) {
                        adapter.loadData(userMap.get(key));
                    }
                    nextPage = 1;
                    isLoadMore = true;
                    getModerators(nextPage);
                }else{
                    // Without a board there is nothing to fetch, so refresh shows the empty text
                    // even if users from the map are listed, and stops the spinner itself.
                    itemList.setVisibility(View.GONE);
                    nullInfo.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }

            }
        });




        // Picks from AtChooseActivity arrive through this subscription for as long as the activity
        // lives; it is removed in onDestroy.
        EventBus.getDefault().register(atChooseEventSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(atChooseEventSubscription);
    }



    private SearchUserViewType buildSearchUserViewType(){
        SearchUserViewType viewType = new SearchUserViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // The row view's tag carries its User. The list index is looked up with indexOf
                // when the removal is confirmed, rather than using the long-pressed position.
                final User user = (User)view.getTag();
                new AlertDialog.Builder(CreateBoardUserActivity.this)
                        .setMessage(String.format(getString(R.string.cancel_board_user), user.username))
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row and the map entry are removed before the server answers;
                                // the cancelModerators response only decides which toast or error
                                // appears. Without a board, only the local list and map change.
                                adapter.removeData(adapter.getList().indexOf(user));
                                userMap.remove(user.id);
                                if(adapter.getList().size()==0){
                                    itemList.setVisibility(View.GONE);
                                    nullInfo.setVisibility(View.VISIBLE);
                                }
                                if(board!=null){
                                    cancelModerators(board.id, user.id);
                                }
                            }
                        })
                        .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                return true;
            }
        });

        return viewType;
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View view) {
            // Fetches nextPage after a 300 ms delay, using the page counter current at that
            // moment.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getModerators(nextPage);
                }
            },300);
        }
    };

    private void chooseBoardUser(){
        Intent intent = new Intent();
        intent.setClass(this, AtChooseActivity.class);
        // The tag marks the pick as coming from this screen; the subscription below ignores
        // AtChooseEvents carrying any other tag.
        intent.putExtra(Constants.INSTANCE.getINTENT_AT_TAG(), Constants.INSTANCE.getAT_FROM_CREATE_BOARD());
        intent.putExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE(), getString(R.string.board_user));
        startActivity(intent);
    }

    private void exit(){
        if (this.position != -1 ) {
            // Posts the number of listed rows as a string, e.g. "2" for two moderators, with the
            // caller's position and the user map. Without a position, the screen just closes.
            EventBus.getDefault().post(new CreateBoardEvent(String.valueOf(adapter.getList().size()),position, userMap));
        }
        finish();
    }

    private void getModerators(int page){
        // board.id requires board to be set; the direct calls at opening and on refresh check this
        // first, and isLoadMore only becomes true when board is set.
        HubBoardModeratorsRequest request = new HubBoardModeratorsRequest(board.id);
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic.Builder().
                setRequest(request).
                setTaskId("hub_get_board_moderators").
                setListener(new KoalaTaskListener<BoardModeratorsResponse>() {
                    @Override
                    protected void onResponse(BoardModeratorsResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            // meta.more decides whether the next scroll to the end fetches another
                            // page.
                            isLoadMore = result.getMeta().more;
                            // Stops the spinner and drops a trailing Footer row before the new
                            // rows are appended.
                            removeFooter();
                            // An empty page leaves nextPage unchanged, and shows the empty state
                            // only when no row is listed.
                            if(result.getModerators().size()>0){
                                nextPage++;
                                adapter.loadData(result.getModerators());
                            }else if (adapter.getList().isEmpty()) {
                                itemList.setVisibility(View.GONE);
                                nullInfo.setVisibility(View.VISIBLE);
                            }

                        }else {
                            // A failed request hides the list and shows the empty text, even when
                            // users from the map are listed.
                            refreshLayout.setRefreshing(false);
                            itemList.setVisibility(View.GONE);
                            nullInfo.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .build().execute();
    }
    //删除Footer
    private void removeFooter() {
        refreshLayout.setRefreshing(false);
        // Only the last row is checked. If it is a Footer it is removed, so the next page is
        // appended after the last real row.
        if (adapter.getItemCount() > 0){
            Object object = adapter.getData(adapter.getItemCount() - 1);
            if (object instanceof Footer){
                adapter.removeData(object);
            }
        }
    }

    /**
     * Handles users picked in AtChooseActivity; only events tagged AT_FROM_CREATE_BOARD are acted
     * on.
     */
    private Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>() {
        @Override
        public void handleMessage(AtChooseEvent event) {
            if (event.getTag() == Constants.INSTANCE.getAT_FROM_CREATE_BOARD()) {
                // Adding is refused once three rows are listed, e.g. with three moderators shown a
                // fourth pick only shows a toast. A user already listed, compared by id, is
                // refused with a different toast.
                if(adapter.getList().size()<3) {
                    for (Object user:adapter.getList()){
                        if(user instanceof  User){
                            if(((User) user).id.equals(event.getUser().id)){
                                ToastUtil.INSTANCE.show(R.string.board_moderator_repeat);
                                return;
                            }
                        }
                    }
                    // The user is appended straight to the list and announced with
                    // notifyItemInserted at its new index, the end. The map gets the same user, so
                    // exit reports it.
                    adapter.getList().add(event.getUser());
                    adapter.notifyItemInserted(adapter.getList().indexOf(event.getUser()));
                    userMap.put(event.getUser().id, event.getUser());
                    // The first add after an empty state swaps the empty text back for the list.
                    if(itemList.getVisibility() == View.GONE) {
                        itemList.setVisibility(View.VISIBLE);
                        nullInfo.setVisibility(View.GONE);
                    }
                }else {
                    ToastUtil.INSTANCE.show(R.string.moderators_count_exceeded);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        exit();
    }

    private void cancelModerators(String boardId, String uid) {
        CancelBoardModeratorRequest request = new CancelBoardModeratorRequest(boardId, uid);
        // The board and user ids go both into the request's constructor and in as explicit params.
        request.addParams("board_id", boardId);
        request.addParams("user_id", uid);
        new RequestLogic.Builder().
                setRequest(request).
                setTaskId("cancel_hub_moderators").
                setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.success);
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();
    }
}
