/*
 * Shows a paged list of users, found either by a typed search text or as the repliers of a topic.
 * A tapped user is either handed back to the caller or opened as a profile. Search text arrives
 * through a SearchEditEvent subscription that lives from onViewCreated to onDestroyView; a new
 * text resets paging and calls requestUser. A topic id taken from the activity intent drives
 * getTopicRepliers. Both requests share nextPage, isLoadMore and the adapter: an OK response sets
 * isLoadMore, drops a trailing Footer and, when the page has users, appends them and advances
 * nextPage.
 */
package com.calmevel.yunying.function.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.AtChooseEvent
import com.calmevel.morecore.eventbus.bus.SearchEditEvent
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.User
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.SearchUserRequest
import com.calmevel.morecore.network.request.TopicRepliersRequest
import com.calmevel.morecore.network.response.SearchUserResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.OnLoadMoreListener
import com.calmevel.moreviewtype.card.SearchUserViewType
import com.calmevel.moreviewtype.method.KeyBoardUtils
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.calmevel.yunying.ui.me.MyProfileActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener

class SearchUserFragment : BaseFragment() {
    private var mAdapter = MoreAdapter()
    /**
     * Page number the next request asks for. It starts at 1 and rises by one only after an OK
     * response with users, so after pages 1 and 2 have loaded it is 3.
     */
    var nextPage: Int = 1
    private lateinit var refreshLayout: KoalaSwipeRefreshLayout
    lateinit var searchList: RecyclerView
    private lateinit var searchNullLayout: RelativeLayout
    /**
     * Read from the arguments under TAG. It selects what a row tap does, and stays 0 when no
     * arguments were set, which leads to the profile branch.
     */
    private var tag: Int = 0
    var searchText: String? = null
    /**
     * Taken from result.meta.more on each OK response and reported through isHasMore, so it
     * decides whether scrolling asks for another page.
     */
    var isLoadMore: Boolean = false
    var topicId: String? = null

    internal var loadMoreListener: OnLoadMoreListener = object : OnLoadMoreListener() {

        override fun isHasMore(): Boolean = isLoadMore

        override fun onLoadMore(v: View) {
            // The next page is fetched after a 300 ms delay. The source is chosen by searchText
            // alone: an empty text means topic repliers, so that branch needs topicId to be set.
            v.postDelayed({
                if (StringUtils.isEmpty(searchText)) {
                    getTopicRepliers(topicId!!, nextPage)
                } else {
                    requestUser(nextPage)
                }
            }, 300)
        }

        override fun doOnScrollStateChanged() {
            KeyBoardUtils.hideKeyboard(searchList)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_home_search_list, container, false)
        // Null when the hosting intent has no topic id extra; then nothing loads on start, and a
        // refresh searches by text.
        topicId = activity!!.intent.getStringExtra(Constants.INTENT_TOPIC_ID)
        if (arguments != null) {
            tag = arguments!!.getInt(TAG)
        }

        searchNullLayout = view.findViewById(R.id.search_null_layout)
        searchList = view.findViewById(R.id.search_list)
        refreshLayout = view.findViewById(R.id.search_refresh)

        refreshLayout.setColorSchemeColors(context!!.resources.getColor(R.color.focus))

        searchList.layoutManager = LinearLayoutManager(context)
        mAdapter.userSoleRegister().register(SearchUserViewType().apply {
            moreClickListener = object : MoreClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Each row view's tag must hold its User, or this cast throws.
                    val user = view.tag as User
                    // The four AT_FROM branches differ only in the constant they post with the
                    // chosen user, and each then finishes the activity. Any other tag opens
                    // MyProfileActivity for the user.
                    if (tag == Constants.AT_FROM_PARENT_REPLY) {
                        EventBus.getDefault().post(AtChooseEvent(user, Constants.AT_FROM_PARENT_REPLY))
                        activity!!.finish()
                    } else if (tag == Constants.AT_FROM_CHILD_REPLY) {
                        EventBus.getDefault().post(AtChooseEvent(user, Constants.AT_FROM_CHILD_REPLY))
                        activity!!.finish()
                    } else if (tag == Constants.AT_FROM_TOPIC) {
                        EventBus.getDefault().post(AtChooseEvent(user, Constants.AT_FROM_TOPIC))
                        activity!!.finish()
                    } else if (tag == Constants.AT_FROM_CREATE_BOARD) {
                        EventBus.getDefault().post(AtChooseEvent(user, Constants.AT_FROM_CREATE_BOARD))
                        activity!!.finish()
                    } else {
                        val intent = Intent().apply {
                            setClass(context!!, MyProfileActivity::class.java)
                            putExtra(Constants.INTENT_USER, user)
                        }
                        context!!.startActivity(intent)
                    }
                }

                override fun onItemLongClick(view: View, position: Int): Boolean = false
            }
        }).attachTo(searchList)
        searchList.addOnScrollListener(loadMoreListener)
        searchList.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Returning isRefreshing consumes every touch while the spinner shows, so the list
                // can't be scrolled or tapped during a load.
                return refreshLayout.isRefreshing
            }
        })

        // With a topic id, the first page of repliers loads as soon as the view is built, with the
        // spinner shown.
        if (topicId != null) {
            refreshLayout.isRefreshing = true
            getTopicRepliers(topicId!!, 1)
        }

        // Pull to refresh clears the rows, restarts at page 1 and assumes more pages. A topic id
        // takes priority over a search text when choosing the source.
        refreshLayout.setOnRefreshListener {
            mAdapter.removeAllNotRefresh()
            nextPage = 1
            isLoadMore = true
            if (topicId != null) {
                getTopicRepliers(topicId!!, nextPage)
            } else {
                requestUser(nextPage)
            }
        }
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so events reach the handler only
        // while searchList and the other views exist.
        EventBus.getDefault().register(searchEditEventSubscription)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(searchEditEventSubscription)
    }


    private val searchEditEventSubscription = object : Subscription<SearchEditEvent>() {
        override fun handleMessage(event: SearchEditEvent) {
            // Events flagged isHub are ignored entirely.
            if (!event.isHub) {
                // Clearing the text hides both the list and the empty view. Only with a topic id
                // is the repliers list reloaded from page 1, in place of the rows shown.
                if (StringUtils.isEmpty(event.text)) {
                    searchList.visibility = View.GONE
                    searchNullLayout.visibility = View.GONE
                    if (!StringUtils.isEmpty(topicId)) {
                        mAdapter.removeAllNotRefresh()
                        searchText = event.text
                        nextPage = 1
                        isLoadMore = true
                        refreshLayout.isRefreshing = true
                        getTopicRepliers(topicId!!, nextPage)
                    }
                } else {
                    // A new query clears the old rows, restarts paging at page 1 and assumes more
                    // pages until the response says otherwise.
                    mAdapter.removeAllNotRefresh()
                    searchText = event.text
                    nextPage = 1
                    isLoadMore = true
                    refreshLayout.isRefreshing = true
                    requestUser(nextPage)
                }
            }
        }
    }


    /**
     * With an empty searchText this only stops the spinner. Otherwise it asks for the given page,
     * 10 users per page, under task id "search_user".
     */
    fun requestUser(page: Int) {
        if (StringUtils.isEmpty(searchText)) {
            refreshLayout.isRefreshing = false
        } else {
            val request = SearchUserRequest().apply {
                addParams("value", searchText)
                addParams("page", page.toString())
                addParams("per_page", "10")
            }
            RequestLogic.Builder().setTaskId("search_user").setRequest(request).setListener(object : KoalaTaskListener<SearchUserResponse>() {
                override fun onResponse(result: SearchUserResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // isLoadMore is updated before the footer is removed and the rows are
                        // added, so the scroll listener sees the new value for the next page.
                        isLoadMore = result.meta.more
                        removeFooter()
                        val users = result.users
                        if (!users.isEmpty()) {
                            searchList.visibility = View.VISIBLE
                            searchNullLayout.visibility = View.GONE
                            // An empty page leaves nextPage unchanged and switches to the empty
                            // layout, hiding the whole list along with any rows from earlier
                            // pages.
                            nextPage++
                            mAdapter.loadData(users)
                        } else {
                            searchList.visibility = View.GONE
                            searchNullLayout.visibility = View.VISIBLE
                        }
                    } else {
                        // On a non-OK code only the spinner and footer are cleared; nextPage and
                        // isLoadMore keep their values, so the same page is asked for again.
                        removeFooter()
                    }
                }
            }).build().execute()
        }
    }

    /**
     * Stops the spinner and removes the last adapter item when it is a Footer. With no items it
     * only stops the spinner.
     */
    private fun removeFooter() {
        refreshLayout.isRefreshing = false
        if (mAdapter.itemCount > 0) {
            val data = mAdapter.getData(mAdapter.itemCount - 1)
            if (data is Footer) {
                mAdapter.removeData(data)
            }
        }
    }


    /**
     * Asks for a page of the topic's repliers, 30 per page, under a task id built from the topic
     * id. The response is handled the same way as in requestUser.
     */
    fun getTopicRepliers(topicId: String, page: Int) {
        val request = TopicRepliersRequest(topicId).apply {
            addParams("page", page.toString())
            addParams("per_page", "30")
        }
        RequestLogic.Builder().setRequest(request).setTaskId("repliers-" + topicId).setListener(object : KoalaTaskListener<SearchUserResponse>() {
            override fun onResponse(result: SearchUserResponse) {
                if (result.respCode == NetworkConstants.OK) {
                    isLoadMore = result.meta.more
                    removeFooter()
                    if (!result.users.isEmpty()) {
                        searchList.visibility = View.VISIBLE
                        searchNullLayout.visibility = View.GONE
                        nextPage++
                        mAdapter.loadData(result.users)
                    } else {
                        searchList.visibility = View.GONE
                        searchNullLayout.visibility = View.VISIBLE
                    }
                } else {
                    removeFooter()
                }
            }
        }).build().execute()
    }


    companion object {
        val TAG = "tag"

        /**
         * Stores the tag in the arguments under TAG, where onCreateView reads it back to choose
         * the tap behaviour.
         */
        fun newInstance(tag: Int): SearchUserFragment {
            val arguments = Bundle()
            arguments.putInt(TAG, tag)
            val fragment = SearchUserFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

}
