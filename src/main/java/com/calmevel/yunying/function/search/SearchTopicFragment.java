/*
 * Shows topic search results for text typed elsewhere in the app, which arrives as SearchEditEvent
 * messages on the event bus. Each new non-empty text resets paging and requests page 1. Scrolling
 * to the end requests the next page after a short delay, and pull-to-refresh repeats the first
 * request. Responses are appended to a MoreAdapter list, and a separate layout is shown when a
 * page has no topics. The fields searchText, nextPage and isLoadMore are shared by the event
 * handler, the refresh and load-more callbacks and the network listener.
 */
package com.calmevel.yunying.function.search;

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
import com.calmevel.morecore.eventbus.bus.SearchEditEvent;
import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.SearchTopicRequest;
import com.calmevel.morecore.network.response.SearchTopicResponse;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.SearchTopicViewType;
import com.calmevel.moreviewtype.method.KeyBoardUtils;
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.BaseFragment;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class SearchTopicFragment extends BaseFragment {

    private KoalaSwipeRefreshLayout refreshLayout;
    private RecyclerView searchList;
    private RelativeLayout searchNullLayout;
    private MoreAdapter adapter = new MoreAdapter();

    /**
     * Reported to the load-more listener as whether more pages exist. It is set from the response
     * meta and reset to true by firstRequest.
     */
    private boolean isLoadMore = true;
    /**
     * One-based number of the page to request next. It only advances when a page returns topics:
     * an OK response to page 1 with ten topics leaves it at 2 for the next load-more.
     */
    private int nextPage = 1;
    /**
     * Latest non-empty search text from the event bus. While it is still null or empty,
     * requestTopic sends nothing.
     */
    private String searchText;

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View loadMoreView) {
            // The request runs 300 ms after the load-more view asks for it, posted on that view's
            // message queue.
            loadMoreView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestTopic(nextPage);
                }
            }, 300);
        }

        @Override
        public void doOnScrollStateChanged() {
            KeyBoardUtils.hideKeyboard(searchList);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_search_list, container, false);
        searchNullLayout = root.findViewById(R.id.search_null_layout);
        searchList = root.findViewById(R.id.search_list);
        refreshLayout = root.findViewById(R.id.search_refresh);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        searchList.setLayoutManager(layoutManager);
        adapter = new MoreAdapter();
        adapter.userSoleRegister()
                .register(buildSearchTopicViewType())
                .attachTo(searchList);

        searchList.addOnScrollListener(loadMoreListener);
        // Returning true while a refresh is running consumes touches, so the list cannot be
        // scrolled or tapped until the spinner stops.
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                firstRequest();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the handler only runs while the
        // views it touches exist.
        EventBus.getDefault().register(searchEditEventSubscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(searchEditEventSubscription);
    }

    private SearchTopicViewType buildSearchTopicViewType() {
        SearchTopicViewType viewType = new SearchTopicViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The clicked view's tag is cast to an Intent, given TopicDetailActivity as its
                // target class, and started.
                Intent intent = (Intent) v.getTag();
                intent.setClass(getContext(), TopicDetailActivity.class);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View v, int pos) {
                return false;
            }
        });
        return viewType;
    }

    private void firstRequest() {
        // Old items are cleared and paging is reset before page 1 is requested. The response then
        // starts the list afresh and moves nextPage from 1 to 2.
        adapter.removeAllNotRefresh();
        isLoadMore = true;
        nextPage = 1;
        requestTopic(nextPage);
    }

    private void requestTopic(final int page) {
        // With no search text, the refresh spinner is stopped and no request is made.
        if (StringUtils.INSTANCE.isEmpty(searchText)) {
            refreshLayout.setRefreshing(false);
        } else {
            SearchTopicRequest request = new SearchTopicRequest();
            request.addParams("value", searchText);
            request.addParams("page", String.valueOf(page));
            request.addParams("per_page", "10");

            new RequestLogic.Builder().setTaskId("search_topic")
                    .setRequest(request)
                    .setListener(new KoalaTaskListener<SearchTopicResponse>() {
                        @Override
                        protected void onResponse(SearchTopicResponse result) {
                            // removeFooter runs before new topics are appended, so the old footer
                            // does not stay between pages. It also stops the refresh spinner in
                            // every response branch.
                            if (result.respCode == NetworkConstants.OK) {
                                isLoadMore = result.getMeta().more;
                                removeFooter();
                                if (result.getTopics().size() > 0) {
                                    searchList.setVisibility(View.VISIBLE);
                                    searchNullLayout.setVisibility(View.GONE);
                                    nextPage++;
                                    adapter.loadData(result.getTopics());
                                } else {
                                    searchList.setVisibility(View.GONE);
                                    searchNullLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On failure the footer is dropped and the error code from the
                                // response is shown through ErrorInfo.
                                removeFooter();
                                ErrorInfo.INSTANCE.showError(result.respError.code);
                            }
                        }
                    })
                    .build().execute();
        }
    }

    private void removeFooter() {
        refreshLayout.setRefreshing(false);
        // Only the last item is checked, and it is removed only when it is a Footer. An empty
        // adapter is skipped.
        if (adapter.getItemCount() > 0) {
            Object object = adapter.getData(adapter.getItemCount() - 1);
            if (object instanceof Footer) {
                adapter.removeData(object);
            }
        }
    }

    private Subscription<SearchEditEvent> searchEditEventSubscription = new Subscription<SearchEditEvent>() {
        @Override
        public void handleMessage(SearchEditEvent message) {
            // Hub events are ignored. Empty text hides both the list and the empty layout but
            // keeps the previous searchText, so a later pull-to-refresh reuses it. Any other text
            // is stored, the spinner is shown and paging restarts from page 1.
            if (message.isHub()) {
                return;
            } else {
                if (StringUtils.INSTANCE.isEmpty(message.getText())) {
                    searchList.setVisibility(View.GONE);
                    searchNullLayout.setVisibility(View.GONE);
                } else {
                    searchText = message.getText();
                    refreshLayout.setRefreshing(true);
                    firstRequest();
                }
            }
        }
    };
}
