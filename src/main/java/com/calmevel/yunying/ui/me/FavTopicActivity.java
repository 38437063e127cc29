/*
 * Shows a paged list of favorited topics, ten per page, where a tap opens the topic's detail
 * screen and a long press offers to unfavorite it. onCreate sets up the toolbar, pull-to-refresh,
 * a RecyclerView with a single TopicViewType and scroll-driven paging, then subscribes to
 * TopicDeleteEvent and requests page 1. requestFavTopic is the only loader. Refresh clears the
 * adapter and resets nextPage before calling it, and the scroll listener calls it with the current
 * nextPage. Each successful response updates isLoadMore and nextPage, which the listener reads
 * before fetching again, and the subscription made in onCreate is released in onDestroy.
 */
package com.calmevel.yunying.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.TopicDeleteEvent;
import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.FavTopicRequest;
import com.calmevel.morecore.network.request.UnStarredTopicRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.TopicsResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.TopicViewType;
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

/**
 * description: 收藏的帖子
 */
public class FavTopicActivity extends BaseImplActivity {
    /**
     * Also used by the touch listener to block input during a refresh, and by removeFooter to stop
     * the spinner.
     */
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter mAdapter = new MoreAdapter();
    private RelativeLayout favNullLayout;
    /**
     * Mirrors meta.more from the last successful response, and is forced back to true on refresh
     * so paging can resume after a final page.
     */
    private boolean isLoadMore;
    /**
     * Page the next request asks for: it starts at 1, is reset to 1 on refresh and grows only
     * after a response that loaded topics. For example, a page 1 with 10 topics moves it to 2, so
     * the next scroll asks for page 2.
     */
    private int nextPage = 1;
    /**
     * Reports isLoadMore through isHasMore, and onLoadMore fetches nextPage after a 500 ms delay.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View v) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFavTopic(nextPage);
                    // Cleared once the page request has been issued.
                    loadMoreListener.isShowFooter = false;
                }
            }, 500);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_starred);
        favNullLayout = findViewById(R.id.fav_null_layout);
        SoleToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setTitle(getString(R.string.starred));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Scrolling this list is what triggers paging.
        recyclerView.addOnScrollListener(loadMoreListener);
        mAdapter = new MoreAdapter();
        mAdapter.userSoleRegister().register(buildTopicViewType()).attachTo(recyclerView);
        // Returning true while a refresh runs consumes touches, so the list can't be scrolled or
        // tapped while it is being cleared and reloaded.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied first so page 1 replaces the old rows instead of being
                // appended after them.
                mAdapter.removeAllNotRefresh();
                isLoadMore = true;
                nextPage = 1;
                requestFavTopic(nextPage);
            }
        });
        // Registered before the first request and paired with unregister in onDestroy, so the
        // subscription does not outlive the activity.
        EventBus.getDefault().register(topicDeleteEventSubscription);
        requestFavTopic(nextPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(topicDeleteEventSubscription);
    }

    /**
     * Makes the empty-list view visible. It is called when page 1 comes back empty or when the
     * last remaining item is unfavorited.
     */
    public void updateCue() {
        favNullLayout.setVisibility(View.VISIBLE);
    }

    private TopicViewType buildTopicViewType() {
        TopicViewType viewType = new TopicViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's Topic is read from the view's tag, not looked up by position.
                Topic topic = (Topic) view.getTag();
                Intent intent = new Intent();
                intent.setClass(FavTopicActivity.this, TopicDetailActivity.class);
                intent.putExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE(), topic.board.name);
                intent.putExtra(Constants.INSTANCE.getINTENT_TOPIC_ID(), topic.id);
                // The thumbnail extra (share_thumb) is added only when the topic has a non-empty
                // attachment_url.
                if (!StringUtils.INSTANCE.isEmpty(topic.attachment_url))
                    intent.putExtra(Constants.INSTANCE.getINTENT_TOPIC_THUMB(), topic.share_thumb);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                Topic topic = (Topic) view.getTag();
                // Returning true marks the long press as handled, and the actual removal waits for
                // the dialog.
                deleteFavTopic(topic, position);
                return true;
            }
        });
        return viewType;
    }

    /**
     * Removes the matching row when a TopicDeleteEvent arrives. Rows are matched by topic id
     * rather than by object, and non-Topic items such as a Footer are skipped.
     */
    Subscription<TopicDeleteEvent> topicDeleteEventSubscription = new Subscription<TopicDeleteEvent>() {
        @Override
        public void handleMessage(TopicDeleteEvent event) {
            String topicId = event.getTopic().id;
            for (Object object : mAdapter.getList()) {
                if (!(object instanceof Topic)) continue;
                int position = mAdapter.getList().indexOf(object);
                Topic topic = (Topic) object;
                if (topic.id.equals(topicId)) {
                    // The loop breaks right after this removal, so it never goes on over the list
                    // it just changed, and only the first matching id is removed.
                    mAdapter.removeData(position);
                    break;
                }
            }
        }
    };

    /**
     * Fetches one page of 10 topics. The task id includes the page number, so each page's request
     * gets its own id.
     */
    private void requestFavTopic(final int page) {
        FavTopicRequest request = new FavTopicRequest();
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic
                .Builder()
                .setTaskId("favorited_topics " + page)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            isLoadMore = result.getMeta().more;
                            // removeFooter also ends the refresh spinner, so it runs for every
                            // successful page, whether empty or not.
                            removeFooter();
                            // Only an empty first page shows the empty view. An empty later page
                            // still goes to the else branch, loading nothing while advancing
                            // nextPage.
                            if (page == 1 && result.getTopics().isEmpty()) {
                                updateCue();
                            } else {
                                nextPage++;
                                mAdapter.loadData(result.getTopics());
                            }
                        } else {
                            // A non-OK response shows the error for respError.code and leaves
                            // isLoadMore and nextPage untouched.
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Stops the refresh spinner, then removes the last adapter item only when it is a Footer. An
     * empty adapter is left alone.
     */
    private void removeFooter() {
        refreshLayout.setRefreshing(false);
        if (mAdapter.getItemCount() > 0) {
            Object data = mAdapter.getData(mAdapter.getItemCount() - 1);
            if (data instanceof Footer) {
                mAdapter.removeData(data);
            }
        }
    }

    /**
     * 删除收藏的topic
     */
    private void deleteFavTopic(final Topic topic, final int position) {
        // Asks for confirmation, and only the positive button changes anything.
        new AlertDialog.Builder(this).setMessage(R.string.delete_fav_topic)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is removed locally before the unstar request is sent,
                                // using the position captured at long-press time, so the list does
                                // not wait for the server.
                                mAdapter.removeData(position);
                                unstarredTopic(topic.id);
                                // When that was the last item, the empty view is shown.
                                if (mAdapter.getList().isEmpty()) {
                                    updateCue();
                                }
                            }

                        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Sends one unstar request for topicId. Only an OK response shows the confirmation toast.
     */
    private void unstarredTopic(String topicId) {
        UnStarredTopicRequest request = new UnStarredTopicRequest();
        request.addParams("topic_id", topicId);
        new RequestLogic
                .Builder()
                .setTaskId("un starred topics " + topicId + " reactions_count")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.unstar_success);
                        }
                    }
                }).build().execute();
    }
}
