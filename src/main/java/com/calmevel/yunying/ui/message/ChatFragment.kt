/*
 * Shows the private-message conversations from ConversationDatabase in a swipe-to-refresh list, or
 * a placeholder layout when there is no token or no conversation. onViewCreated registers two
 * EventBus subscriptions and onDestroyView unregisters them, because both handlers reach the view
 * through requireView(). Pulling to refresh calls IMController.getOfflineMessage, and the
 * IMServerEvent that follows reloads the adapter and stops the spinner. A MessageReadEvent also
 * reloads the adapter, and tapping a row opens PrivateLetterActivity for that row's User.
 */
package com.calmevel.yunying.ui.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.IMServerEvent
import com.calmevel.morecore.eventbus.bus.MessageComeEvent
import com.calmevel.morecore.eventbus.bus.MessageReadEvent
import com.calmevel.morecore.model.User
import com.calmevel.morecore.store.db.ConversationDatabase
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.moreviewtype.card.ChatViewType
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.calmevel.yunying.controller.IMController
import com.calmevel.yunying.function.im.PrivateLetterActivity
import com.calmevel.morefun.info.UnLoginUtils
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener
import kotlinx.android.synthetic.main.fragment_chat.view.*

/**
 * 私信消息目录
 */
class ChatFragment : BaseFragment() {

    private val adapter = MoreAdapter()
    private val loginClick = View.OnClickListener { UnLoginUtils.UserRegisterActivity(null) }

    // A null message only stops the spinner. Any other message clears the adapter and reloads it
    // from the database before the spinner stops.
    private val imServerEventSubscription = object : Subscription<IMServerEvent>() {
        override fun handleMessage(event: IMServerEvent) {
            if (event.message == null) {
                requireView().sr.isRefreshing = false
            } else {
                adapter.removeAllData()
                adapter.loadData(ConversationDatabase.getAllConversation())
                requireView().sr?.isRefreshing = false

                // Swaps the placeholder for the list only when the reload produced rows, for
                // example when the first conversation arrives.
                if (adapter.itemCount != 0) {
                    requireView().notify_null_layout.visibility = View.GONE
                    requireView().fragment_notification_rv.visibility = View.VISIBLE
                }
            }
        }
    }

    // Rebuilds the list after messages are read. It posts MessageComeEvent(true) only when the
    // unread count has fallen to 0.
    private val messageReadEventSubscription = object : Subscription<MessageReadEvent>() {
        override fun handleMessage(event: MessageReadEvent) {
            adapter.removeAllData()
            adapter.loadData(ConversationDatabase.getAllConversation())
            val count = ConversationDatabase.unReadCount
            if (count == 0) {
                EventBus.getDefault().post(MessageComeEvent(true))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(imServerEventSubscription)
        EventBus.getDefault().register(messageReadEventSubscription)
        // Read once, before the adapter is set up. Its size picks the layout below, and it is
        // loaded into the adapter only when logged in and non-empty.
        val list = ConversationDatabase.getAllConversation()
        adapter.removeAllData()

        requireView().sr.setColorSchemeColors(context!!.resources.getColor(R.color.focus))

        requireView().fragment_notification_rv.layoutManager = LinearLayoutManager(context)
        // block list touches while a refresh is running
        requireView().fragment_notification_rv.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return requireView().sr.isRefreshing
            }
        })
        requireView().sr.setOnRefreshListener {
            IMController.getOfflineMessage()
        }
        adapter.userSoleRegister()
        val chatViewType = ChatViewType()

        chatViewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The cast expects each row view's tag to hold its User, which is passed on under
                // Constants.INTENT_USER.
                val user = view.tag as User
                val intent = Intent(context, PrivateLetterActivity::class.java)
                intent.putExtra(Constants.INTENT_USER, user)
                startActivity(intent)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                // Returning true consumes long presses without any action.
                return true
            }
        })
        adapter.register(chatViewType)
        adapter.attachTo(requireView().fragment_notification_rv)
        // A null token is treated as logged out. The list is hidden and the placeholder shows the
        // login text, and tapping it calls UnLoginUtils.UserRegisterActivity through loginClick.
        if (PreferencesStore.getToken() == null) {
            requireView().fragment_notification_rv.visibility = View.GONE
            requireView().notify_null_text.setText(R.string.login_message)
            requireView().notify_null_layout.visibility = View.VISIBLE
            requireView().notify_null_layout.setOnClickListener(loginClick)
        } else
            if (list.size == 0) {
                requireView().notify_null_layout.visibility = View.VISIBLE
                requireView().fragment_notification_rv.visibility = View.GONE
            } else {
                requireView().fragment_notification_rv.visibility = View.VISIBLE
                requireView().notify_null_layout.visibility = View.GONE
                requireView().notify_null_layout.setOnClickListener(null)
                adapter.loadData(list)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(imServerEventSubscription)
        EventBus.getDefault().unregister(messageReadEventSubscription)
    }
}
