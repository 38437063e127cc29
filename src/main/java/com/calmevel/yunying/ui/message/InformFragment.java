/*
 * Shows the signed-in user's notification list, with pull-to-refresh and paged loading. For a
 * signed-out user onViewCreated shows a login prompt. Otherwise it, a pull refresh and a login
 * event all call firstRequest, which clears the list and resets paging. firstRequest fetches
 * pending join-space requests first, and that response always chains into the first notification
 * page. Each page moves the afterId cursor and sets isLoadMore from the response meta, which the
 * load-more scroll listener reads. The session subscription is registered in onViewCreated and
 * removed in onDestroyView.
 */
package com.calmevel.yunying.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.NotifyComeEvent;
import com.calmevel.morecore.eventbus.bus.SessionEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.JoinSpaceRequest;
import com.calmevel.morecore.network.request.NotificationRequest;
import com.calmevel.morecore.network.response.JoinSpaceResponse;
import com.calmevel.morecore.network.response.NotificationResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.morefun.info.UnLoginUtils;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.InformViewType;
import com.calmevel.moreviewtype.card.JoinSpaceViewType;
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.BaseFragment;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

import java.util.List;

public class InformFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RelativeLayout no_notify;
    private MyTextView no_notify_text;
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter adapter = new MoreAdapter();
    /**
     * Id of the last raw notification on the latest page. null means start from the beginning.
     */
    private String afterId;
    /**
     * Mirrors meta.more of the latest page; firstRequest sets it to true.
     */
    private boolean isLoadMore;
    /**
     * Added as a scroll listener. isHasMore decides whether to load further, and onLoadMore
     * fetches the next page 300 ms later.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View footerView) {
            footerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the afterId field when the runnable runs, not when it was posted.
                    requestNotifications(afterId);
                }
            }, 300);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        no_notify = view.findViewById(R.id.no_notify);
        no_notify_text = view.findViewById(R.id.no_notify_text);
        refreshLayout = view.findViewById(R.id.fragment_notification_sr);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        recyclerView = view.findViewById(R.id.recyclerview);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
        adapter.userSoleRegister()
                .register(buildInformViewType())
                .register(buildJoinSpaceViewType())
                .attachTo(recyclerView);
        // Returning true consumes touches while refreshing, so the list cannot scroll then.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /** 刷新过程中禁止滑动 **/
                return refreshLayout.isRefreshing();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                firstRequest();
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so every registration has a matching
        // removal.
        EventBus.getDefault().register(sessionEventSubscription);
        /** 判断是否登陆 **/
        if (PreferencesStore.INSTANCE.getToken() == null) {
            /** 未登陆 **/
            recyclerView.setVisibility(View.GONE);
            // The empty-state layout doubles as the login prompt. The login handler later switches
            // its text back to notify_null.
            no_notify_text.setText(R.string.login_notify);
            no_notify.setVisibility(View.VISIBLE);
            no_notify.setOnClickListener(loginClick);
        } else {
            /** 已登陆，刷新通知 **/
            recyclerView.setVisibility(View.VISIBLE);
            no_notify.setVisibility(View.GONE);
            no_notify.setOnClickListener(null);
            // Calling setRefreshing(true) in code does not fire onRefresh, so firstRequest is
            // called directly. removeFooter stops the spinner.
            refreshLayout.setRefreshing(true);
            firstRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(sessionEventSubscription);
    }

    /**
     * @Description: 更新通知
     */
    private void firstRequest() {
        // The list is cleared and the cursor reset before the request chain starts, so its results
        // append to an empty list.
        no_notify.setVisibility(View.GONE);
        adapter.removeAllData();
        isLoadMore = true;
        afterId = null;
        // Join requests are fetched first so their card comes before the notifications.
        requestJoinMessage();
    }

    private void requestJoinMessage() {
        JoinSpaceRequest joinSpaceRequest = new JoinSpaceRequest();
        // Only the first 10 join requests are fetched. A non-empty response is added as a single
        // row for JoinSpaceViewType.
        joinSpaceRequest.addParams("page", "1");
        joinSpaceRequest.addParams("per_page", "10");
        new RequestLogic.Builder()
                .setTaskId("join-space-request")
                .setRequest(joinSpaceRequest)
                .setListener(new KoalaTaskListener<JoinSpaceResponse>() {
                    @Override
                    protected void onResponse(JoinSpaceResponse joinSpaceResponse) {
                        if (joinSpaceResponse.respCode == NetworkConstants.OK && !joinSpaceResponse.getRequests().isEmpty()) {
                            /** 请求加入空间通知 **/
                            adapter.loadData(joinSpaceResponse);
                        }
                        // Runs on every response, failed or empty ones too, and passes null to
                        // start notifications from the first page.
                        requestNotifications(null);
                    }
                })
                .build()
                .execute();
    }

    /**
     * @Description: 获取通知数据
     */
    private void requestNotifications(String afterId) {
        NotificationRequest notificationRequest = new NotificationRequest();
        // afterId is null on the first page. Each call asks for up to 30 notifications.
        notificationRequest.addParams("after", afterId);
        notificationRequest.addParams("count", "30");
        new RequestLogic.Builder()
                .setTaskId("notifications")
                .setRequest(notificationRequest)
                .setListener(new KoalaTaskListener<NotificationResponse>() {
                    @Override
                    protected void onResponse(NotificationResponse notificationResponse) {
                        if (notificationResponse.respCode == NetworkConstants.OK) {
                            loadNotification(notificationResponse);
                        } else {
                            // On failure the spinner stops, any footer is removed, and the list is
                            // hidden even if it already holds rows. Then the error code is shown.
                            removeFooter();
                            recyclerView.setVisibility(View.GONE);
                            no_notify.setVisibility(View.VISIBLE);
                            ErrorInfo.INSTANCE.showError(notificationResponse.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }


    private Subscription<SessionEvent> sessionEventSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            // Only login is handled. Like a pull refresh, this clears the adapter and resets
            // afterId and isLoadMore.
            if (event.isLogin()) {
                recyclerView.setVisibility(View.VISIBLE);
                no_notify.setVisibility(View.GONE);
                // Restores the empty-state text after the login prompt used it.
                no_notify_text.setText(R.string.notify_null);
                no_notify.setOnClickListener(null);
                refreshLayout.setRefreshing(true);
                firstRequest();
            }
        }
    };


    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /** 用户登陆 **/
            UnLoginUtils.UserRegisterActivity(null);
        }
    };

    private void loadNotification(NotificationResponse notificationResponse) {
        // Set before any rows change, so the scroll listener sees the new value.
        isLoadMore = notificationResponse.getMeta().more;
        removeFooter();
        if (notificationResponse.getNotifications().isEmpty()) {
            // An empty page shows the empty state only when there are no rows at all, for example
            // no join card and no earlier pages.
            if (adapter.getList().isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                no_notify.setVisibility(View.VISIBLE);
            }
        } else {
            // Saves the ts of the first notification in the page for the current space. Each
            // non-empty page does this, later pages included.
            PreferencesStore.INSTANCE.saveNotifyTs(notificationResponse.getNotifications().get(0).ts, GlobalController.INSTANCE.getCurrentSpace());
            no_notify.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The cursor is taken from the raw list, before merge() builds the rows that are
            // displayed.
            afterId = notificationResponse.getNotifications().get(notificationResponse.getNotifications().size() - 1).id;
            List<NotificationResponse.MergeNotification> mergeNotifications = notificationResponse.merge();
            adapter.loadData(mergeNotifications);
            // Keeps fetching until there are enough rows. For example, if a page merges into 4
            // rows and the join card makes 5, which is under 10, and more is true, the next page
            // is requested at once. This repeats until there are at least 10 rows or more is
            // false.
            if (adapter.getItemCount() < 10 && isLoadMore) {
                requestNotifications(afterId);
            }
            // Posted once for each non-empty page.
            EventBus.getDefault().post(new NotifyComeEvent(true));
        }
    }

    /**
     * Stops the spinner and removes the last row only when it is a Footer. Both response paths
     * call it before changing the list.
     */
    private void removeFooter() {
        refreshLayout.setRefreshing(false);
        if (adapter.getItemCount() > 0) {
            Object lastObject = adapter.getData(adapter.getItemCount() - 1);
            if (lastObject instanceof Footer) {
                adapter.removeData(lastObject);
            }
        }
    }

    private JoinSpaceViewType buildJoinSpaceViewType() {
        JoinSpaceViewType joinSpaceViewType = new JoinSpaceViewType();
        joinSpaceViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the join request list with no extras; the clicked row is not used.
                Intent joinSpaceIntent = new Intent(getContext(), JoinSpacePeopleActivity.class);
                startActivity(joinSpaceIntent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return joinSpaceViewType;
    }

    private InformViewType buildInformViewType() {
        InformViewType informViewType = new InformViewType();
        informViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tag on the clicked view holds a prepared Intent, and setClass picks the
                // screen to open. Clicks on other view ids are ignored.
                switch (view.getId()) {
                    case R.id.inform_itemview:
                        Intent informIntent = (Intent) view.getTag();
                        informIntent.setClass(getContext(), InformDetailActivity.class);
                        startActivity(informIntent);
                        break;
                    case R.id.inform_item_inform_content_layout:
                        Intent contentIntent = (Intent) view.getTag();
                        contentIntent.setClass(getContext(), TopicDetailActivity.class);
                        startActivity(contentIntent);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return informViewType;
    }
}
