/*
 * Shows one user's profile as a scrolling list: a header card at position 0, followed by that
 * user's topics loaded page by page, plus a toolbar menu of moderation actions such as block, ban
 * and delete-all. The user is resolved in loadHeader from the intent's User, or by searching the
 * intent's username, or from the signed-in session. getUserInfo then chains the header load, the
 * first topic page, the menu build and a block-status check. getData and loadMoreListener share
 * the paging cursor afterId and the isLoadMore flag. Event bus subscriptions, registered in
 * onCreate and unregistered in onDestroy, keep the rows in step with topic reads, topic deletions
 * and profile edits made elsewhere.
 */
package com.calmevel.yunying.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.TopicDeleteEvent;
import com.calmevel.morecore.eventbus.bus.TopicReadEvent;
import com.calmevel.morecore.eventbus.bus.UpdateUserInfoEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.EmptyState;
import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.BannedUserRequest;
import com.calmevel.morecore.network.request.BlockUserRequest;
import com.calmevel.morecore.network.request.DeleteAllReplyRequest;
import com.calmevel.morecore.network.request.DeleteAllTopicRequest;
import com.calmevel.morecore.network.request.IsBlockUserRequest;
import com.calmevel.morecore.network.request.SearchUserRequest;
import com.calmevel.morecore.network.request.UnBannedUserRequest;
import com.calmevel.morecore.network.request.UnBlockUserRequest;
import com.calmevel.morecore.network.request.UserInfoRequest;
import com.calmevel.morecore.network.request.UserTopicRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.IsBlockUserResponse;
import com.calmevel.morecore.network.response.SearchUserResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.TopicsResponse;
import com.calmevel.morecore.network.response.UserRolesResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.SystemUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.morefun.info.UnLoginUtils;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.EmptyStateViewType;
import com.calmevel.moreviewtype.card.ProfileHeaderViewType;
import com.calmevel.moreviewtype.card.TopicViewType;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.moreviewtype.view.PopupBannedUser;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.im.PrivateLetterActivity;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MyProfileActivity extends BaseImplActivity {


    /**
     * Holds a mixed list of items: the profile header (a SessionResponse) sits at index 0 and is
     * followed by Topic items, an EmptyState card or a Footer. clear() and the user-info
     * subscription both depend on the header staying at index 0.
     */
    private MoreAdapter mAdapter = new MoreAdapter();
    /**
     * Whether the server reported more pages. It starts true, clear() resets it, each successful
     * page sets it from the response meta, and loadMoreListener.isHasMore returns it.
     */
    private boolean isLoadMore = true;
    /**
     * Paging cursor holding the id of the last topic loaded, which is sent as the "after"
     * parameter. Null means the next fetch is a first page, so getData clears every row below the
     * header before requesting.
     */
    private String afterId = null;

    /**
     * The profile being shown. It comes from the intent and is replaced with the server copy once
     * getUserInfo succeeds. Menu actions, the header click and paging read user.id, so they expect
     * this to be set by then.
     */
    private User user;
    /**
     * Keeps the current banned and blocked flags, so each request callback can change one flag and
     * rebuild the menu while keeping the other.
     */
    private UserMenu userMenu;
    private MyToolbar toolbar;
    private PopupMenu popupMenu;
    private PopupBannedUser popupBannedUser;
    /**
     * Used for the toolbar title and inside the confirmation dialog messages.
     */
    private String userName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        user = (User) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_USER());
        userName = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_USERNAME());

        toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setConfig(MyToolbar.CONFIG_TITLE);

        // The intent username wins for the title; otherwise the User's username is copied into
        // userName, so the dialogs later have a name to format.
        if (!StringUtils.INSTANCE.isEmpty(userName)) {
            toolbar.setTitle(userName);
        }
        if (StringUtils.INSTANCE.isEmpty(userName) && user != null) {
            userName = user.username;
            toolbar.setTitle(userName);
        }

        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userMenu = new UserMenu();
        // The popup is anchored to the toolbar's right icon, but no click opens it until initMenu
        // sets that icon's listener.
        popupMenu = new PopupMenu(this, toolbar.getRightIcon());
        // The duration picker reports the chosen ban length to banTimeClickListener, which then
        // asks for confirmation.
        popupBannedUser = new PopupBannedUser(this, banTimeClickListener);

        RecyclerView recyclerView = findViewById(R.id.my_profile_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The scroll listener drives paging through isHasMore and onLoadMore.
        recyclerView.addOnScrollListener(loadMoreListener);
        // Registers the three card kinds the list can show: the profile header, the empty-state
        // card and the topic rows.
        mAdapter.userSoleRegister()
                .register(buildProfileHeaderViewType())
                .register(new EmptyStateViewType())
                .register(buildTopicViewType())
                .attachTo(recyclerView);
        // Starts the asynchronous chain that fills the header, the topics and the menu; until it
        // completes, the list stays empty.
        loadHeader();

        // Subscriptions are registered only after the adapter is attached, because every handler
        // reads mAdapter.
        EventBus.getDefault().register(topicReadEventSubscription);
        EventBus.getDefault().register(deleteEventSubscription);
        EventBus.getDefault().register(updateUserInfoEventSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from calling back into a finished activity and its
        // adapter.
        EventBus.getDefault().unregister(topicReadEventSubscription);
        EventBus.getDefault().unregister(deleteEventSubscription);
        EventBus.getDefault().unregister(updateUserInfoEventSubscription);
    }

    /**
     * Clicking the header works in three ways. Without a token it shows a toast and opens
     * registration. On the signed-in user's own profile it opens MyProfileInfoActivity. On anyone
     * else's profile it opens a private letter with the shown user attached. When session info is
     * null, the click does nothing.
     */
    private ProfileHeaderViewType buildProfileHeaderViewType() {
        ProfileHeaderViewType viewType = new ProfileHeaderViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (PreferencesStore.INSTANCE.getToken() == null) {
                    ToastUtil.INSTANCE.show(R.string.no_login);
                    UnLoginUtils.UserRegisterActivity(MyProfileActivity.this);
                } else {
                    final SessionResponse userInfo = GlobalController.INSTANCE.getUserInfo();
                    if (userInfo != null) {
                        // The shown user's id is compared with the session id to tell one's own
                        // profile from another user's.
                        if (user.id.equals(userInfo.getId())) {
                            Intent intent = new Intent();
                            intent.setClass(MyProfileActivity.this, MyProfileInfoActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyProfileActivity.this, PrivateLetterActivity.class);
                            intent.putExtra(Constants.INSTANCE.getINTENT_USER(), user);
                            startActivity(intent);
                        }
                    }
                }


            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return viewType;
    }

    /**
     * A topic click reads the Topic from the view tag and opens its detail screen. The board name
     * becomes the title, and share_thumb is passed only when the topic has a non-empty
     * attachment_url.
     */
    private TopicViewType buildTopicViewType() {
        TopicViewType viewType = new TopicViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Topic topic = (Topic) view.getTag();
                Intent intent = new Intent();
                intent.setClass(MyProfileActivity.this, TopicDetailActivity.class);
                intent.putExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE(), topic.board.name);
                intent.putExtra(Constants.INSTANCE.getINTENT_TOPIC_ID(), topic.id);
                if (!StringUtils.INSTANCE.isEmpty(topic.attachment_url)) {
                    intent.putExtra(Constants.INSTANCE.getINTENT_TOPIC_THUMB(), topic.share_thumb);
                }

                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return viewType;
    }

    //----------加载主题头部----------
    private void loadHeader() {
        if (user != null) {
            getUserInfo(user.id);
        } else if (!StringUtils.INSTANCE.isEmpty(userName)) {
            requestUser(userName);
        } else {
            SessionResponse response = GlobalController.INSTANCE.getUserInfo();
            if (response != null) {
                user = response.cloneUser();
                toolbar.setTitle(user.username);

                mAdapter.loadData(response);
                getData(afterId, user.id);
                setMenu(false, false);
            }
        }
    }

    /**
     * Removes items from the last index down to 1, so each removal leaves the lower indices valid
     * and the header at 0 survives. For example, with 5 items, indices 4, 3, 2 and 1 are removed.
     * Paging is also reset, so the next getData starts from the first page.
     */
    public void clear() {
        afterId = null;
        isLoadMore = true;
        for (int i = mAdapter.getItemCount() - 1; i > 0; i--) {
            mAdapter.removeData(i);
        }
    }

    /**
     * Runs only when a token exists. It stores both flags, empties the popup, reattaches the click
     * listener and inflates the menu resource again, so each call starts from the resource's own
     * item visibility before initMenu turns items on.
     */
    private void setMenu(boolean isBanned, boolean isBlocked) {
        if (PreferencesStore.INSTANCE.getToken() == null) {
        } else {
            userMenu.setBanned(isBanned);
            userMenu.setBlocked(isBlocked);

            popupMenu.getMenu().clear();
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            popupMenu.getMenuInflater().inflate(R.menu.menu_ban_user, popupMenu.getMenu());

            initMenu(popupMenu, userMenu);
        }
    }

    /**
     * Does nothing when the user roles aren't loaded. Otherwise it shows either unblock or block
     * according to the stored flag, and shows the delete-all and ban or unban items only when the
     * matching role permission is true.
     */
    private void initMenu(final PopupMenu popupMenu, UserMenu userMenu) {
        final UserRolesResponse userRoles = GlobalController.INSTANCE.getUserRoles();

        if (userRoles != null) {
            if (userMenu.getBlocked()) {
                popupMenu.getMenu().findItem(R.id.action_unblockedUser).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.action_blockedUser).setVisible(true);
            }

            if (userRoles.getDestroy_all_replies()) {
                popupMenu.getMenu().findItem(R.id.action_delete_all_reply).setVisible(true);
            }
            if (userRoles.getDestroy_all_topics()) {
                popupMenu.getMenu().findItem(R.id.action_delete_all_topic).setVisible(true);
            }

            if (userRoles.getBan_user()) {
                if (userMenu.getBanned()) {
                    popupMenu.getMenu().findItem(R.id.action_unbannedUser).setVisible(true);
                } else {
                    popupMenu.getMenu().findItem(R.id.action_bannedUser).setVisible(true);
                }

            }

            // On one's own profile, the block and ban items are hidden, and the overflow icon is
            // set only for accounts with admin access. On any other profile, the icon is always
            // set.
            SessionResponse userInfo = GlobalController.INSTANCE.getUserInfo();
            if (userInfo != null && user.id.equals(userInfo.getId())) {
                popupMenu.getMenu().findItem(R.id.action_blockedUser).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_unblockedUser).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_unbannedUser).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_bannedUser).setVisible(false);

                if (userRoles.getAccess_admin()) {
                    toolbar.setRightIcon(R.mipmap.icon_more_black, R.color.black, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupMenu.show();
                        }
                    });
                }
            } else {
                toolbar.setRightIcon(R.mipmap.icon_more_black, R.color.black, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMenu.show();
                    }
                });
            }
        }
    }

    /**
     * Maps menu items to confirmation dialogs. Banning goes through the duration popup first,
     * while every other action opens its dialog directly. The listener always returns true, so the
     * click counts as handled.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_blockedUser:
                    blockAsk(true);
                    break;
                case R.id.action_unblockedUser:
                    blockAsk(false);
                    break;

                case R.id.action_bannedUser:
                    popupBannedUser.show();
                    break;
                case R.id.action_unbannedUser:
                    banAsk(null, false);
                    break;

                case R.id.action_delete_all_topic:
                    deleteAsk(true);
                    break;
                case R.id.action_delete_all_reply:
                    deleteAsk(false);
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    //----------封禁dialog----------
    private void banAsk(final String time, final boolean banned) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (banned) {
                    bannedUserRequest(time);
                } else {
                    unbannedUserRequest();
                }

            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (banned) {
            builder.setTitle(R.string.make_ban);
            builder.setMessage(String.format(getString(R.string.ban_user_ask), userName));
        } else {
            builder.setTitle(R.string.make_unban);
            builder.setMessage(String.format(getString(R.string.unban_user_ask), userName));
        }

        builder.show();
    }

    //----------屏蔽用户dialog----------
    private void blockAsk(final boolean block) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (block) {
                    blockUser(user.id);
                } else {
                    unBlockUser(user.id);
                }

            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (block) {
            builder.setTitle(R.string.make_block);
            builder.setMessage(String.format(getString(R.string.block_user_ask), userName));
        } else {
            builder.setTitle(R.string.make_unblock);
            builder.setMessage(String.format(getString(R.string.unblock_user_ask), userName));
        }

        builder.show();
    }

    //----------删除tpoic或者reply ask dialog----------
    private void deleteAsk(final boolean topic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (topic) {
                    deleteAllTopic(user.id);
                } else {
                    deleteAllReply(user.id);
                }
            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setTitle(R.string.make_delete);
        builder.setMessage(R.string.delete_all_ask);
        builder.show();
    }

    /**
     * Converts the picked day count into plain text with no trailing zeros: 7.0f becomes "7" and
     * 0.5f becomes "0.5". isCall is passed on as banAsk's banned flag, so false turns the dialog
     * into an unban confirmation.
     */
    private PopupBannedUser.OnPopClickListener banTimeClickListener = new PopupBannedUser.OnPopClickListener() {
        @Override
        public void banTime(float day, boolean isCall) {
            String time = new BigDecimal(day).stripTrailingZeros().toPlainString();
            banAsk(time, isCall);
        }
    };

    /**
     * Sends the user id and the end_time text. On success, the menu is rebuilt as banned while the
     * blocked flag is kept; otherwise the error code is shown.
     */
    private void bannedUserRequest(final String time) {
        BannedUserRequest request = new BannedUserRequest();
        request.addParams("user_id", user.id);
        request.addParams("end_time", time);
        new RequestLogic.Builder()
                .setTaskId("banned_user-" + user.username)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.success);
                            setMenu(true, userMenu.getBlocked());

                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Lifts the ban. On success, the menu is rebuilt as not banned while the blocked flag is kept.
     */
    private void unbannedUserRequest() {
        UnBannedUserRequest request = new UnBannedUserRequest();
        request.addParams("user_id", user.id);
        new RequestLogic.Builder()
                .setTaskId("unbanned_user-" + user.username)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.success);
                            setMenu(false, userMenu.getBlocked());
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * On success, the menu is rebuilt as blocked while the banned flag is kept, which swaps the
     * block item for unblock.
     */
    private void blockUser(String userId) {
        BlockUserRequest request = new BlockUserRequest();
        request.addParams("user_id", userId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("block_user" + userId)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.success);
                            setMenu(userMenu.getBanned(), true);
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * On success, the menu is rebuilt as not blocked while the banned flag is kept.
     */
    private void unBlockUser(String userId) {
        UnBlockUserRequest request = new UnBlockUserRequest();
        request.addParams("user_id", userId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("unblock_user" + userId)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.success);
                            setMenu(userMenu.getBanned(), false);
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();
    }


    /**
     * The user id goes both into the request's constructor and into its parameters. On success,
     * the topic rows are replaced locally, with no refetch.
     */
    private void deleteAllTopic(String userId) {
        DeleteAllTopicRequest request = new DeleteAllTopicRequest(userId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("delete_all_topic")
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.success);
                            // Every Topic item is removed, then a single no-topic card is added in
                            // their place. The header stays. A copy is walked, as the list shrinks.
                            for (Object item : new ArrayList<>(mAdapter.getList())) {
                                if (item instanceof Topic) {
                                    int index = mAdapter.getList().indexOf(item);
                                    mAdapter.removeData(index);
                                    mAdapter.notifyItemRemoved(index);
                                }

                            }
                            EmptyState emptyState = new EmptyState(R.mipmap.icon_no_topic, getString(R.string.no_topic));
                            mAdapter.loadData(emptyState);
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * On success, only a toast is shown; the list is left unchanged, since it holds topics and not
     * replies.
     */
    private void deleteAllReply(String userId) {
        DeleteAllReplyRequest request = new DeleteAllReplyRequest(userId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("delete_all_reply")
                .setListener(new KoalaTaskListener<GeneralResponse>() {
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


    /**
     * On success, the fetched user replaces the field. The ban is treated as active when its end
     * timestamp hasn't expired against the current time. Then the header is appended, the topic
     * fetch starts, the menu is built with that ban flag, and isUserBlock refines the block flag.
     * On any other response code, nothing happens.
     */
    private void getUserInfo(final String userId) {
        UserInfoRequest request = new UserInfoRequest(userId);
        new RequestLogic.Builder()
                .setTaskId("users info " + userId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            user = result.cloneUser();
                            long ts = result.getBan_end_ts();
                            boolean isUnBanned = StringUtils.INSTANCE.isExpired(SystemUtils.INSTANCE.getTime(ts),
                                    SystemUtils.INSTANCE.getCurrentTime());

                            // The header is appended while the list is still empty, which puts it
                            // at index 0. clear() in getData then keeps it.
                            mAdapter.loadData(result);
                            getData(afterId, result.getId());
                            setMenu(!isUnBanned, userMenu.getBlocked());
                            isUserBlock(userId);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Asks whether the shown user is blocked, and on success rebuilds the menu with that result,
     * keeping the ban flag set from getUserInfo.
     */
    private void isUserBlock(String userId) {
        IsBlockUserRequest request = new IsBlockUserRequest(userId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("user_blocked" + userId)
                .setListener(new KoalaTaskListener<IsBlockUserResponse>() {
                    @Override
                    protected void onResponse(IsBlockUserResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            setMenu(userMenu.getBanned(), result.getBlocked());
                        }
                    }
                })
                .build().execute();
    }


    /**
     * Searches for the username on page 1 with 10 results per page, and loads the profile of the
     * first result returned. When no users come back, a not-found toast is shown.
     */
    private void requestUser(final String searchText) {
        SearchUserRequest request = new SearchUserRequest();
        request.addParams("value", searchText);
        request.addParams("page", "1");
        request.addParams("per_page", "10");
        new RequestLogic.Builder()
                .setTaskId("search_user")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SearchUserResponse>() {
                    @Override
                    protected void onResponse(SearchUserResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            if (result.getUsers().size() > 0) {

                                getUserInfo(result.getUsers().get(0).id);
                            } else {
                                ToastUtil.INSTANCE.show(R.string.not_found_user);
                            }
                        }
                    }
                })
                .build().execute();
    }


    /**
     * The field afterId, not the parameter, decides whether to clear: null means a first page, so
     * old rows go before the request. On success, isLoadMore is updated and any footer removed.
     * Then the topics are appended and the cursor moves to the last topic's id; for example, a
     * page ending in topic j makes the next request send after=j. A page with no topics appends an
     * empty-state card instead.
     */
    private void getData(String id, String userId) {
        if (afterId == null) {
            clear();
        }

        UserTopicRequest request = new UserTopicRequest(userId);
        request.addParams("after", id);
        request.addParams("size", "10");
        new RequestLogic.Builder()
                .setTaskId("users topics" + userId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            isLoadMore = result.getMeta().more;
                            removeFooter();

                            if (result.getTopics().size() > 0) {
                                afterId = result.getTopics().get(result.getTopics().size() - 1).id;
                                mAdapter.loadData(result.getTopics());
                            } else {
                                EmptyState emptyState = new EmptyState(R.mipmap.icon_no_topic, getString(R.string.no_topic));
                                mAdapter.loadData(emptyState);
                            }
                        }

                    }
                })
                .build().execute();
    }


    /**
     * A Footer is looked for only at the last position, and nothing happens when the list is
     * empty.
     */
    private void removeFooter() {
        if (mAdapter.getItemCount() > 0) {
            Object data = mAdapter.getData(mAdapter.getItemCount() - 1);
            if (data instanceof Footer) {
                mAdapter.removeData(data);
            }
        }
    }


    /**
     * isHasMore gates paging on isLoadMore. onLoadMore waits 500 ms, fetches the next page from
     * the current afterId for user.id, then clears the listener's isShowFooter flag.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View recyclerView) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData(afterId, user.id);
                    loadMoreListener.isShowFooter = false;
                }
            }, 500);
        }
    };


    /**
     * Replaces the header at index 0 with the latest session info and updates the title. Nothing
     * happens while session info is null.
     */
    private Subscription<UpdateUserInfoEvent> updateUserInfoEventSubscription = new Subscription<UpdateUserInfoEvent>() {
        @Override
        public void handleMessage(UpdateUserInfoEvent event) {
            SessionResponse userInfo = GlobalController.INSTANCE.getUserInfo();
            if (mAdapter != null && userInfo != null) {
                mAdapter.removeData(0);
                mAdapter.loadData(0, userInfo);
                toolbar.setTitle(userInfo.getUsername());
            }

        }
    };

    /**
     * Only tells the adapter to rebind each row whose topic id matches the read topic; no item
     * data is changed here.
     */
    private Subscription<TopicReadEvent> topicReadEventSubscription = new Subscription<TopicReadEvent>() {
        @Override
        public void handleMessage(TopicReadEvent event) {
            Topic readTopic = event.getTopic();
            String topicId = readTopic.id;

            for (Object item : mAdapter.getList()) {
                if (item instanceof Topic) {
                    if (((Topic) item).id.equals(topicId)) {
                        int index = mAdapter.getList().indexOf(item);
                        mAdapter.notifyItemChanged(index);
                    }
                }
            }
        }
    };

    /**
     * Removes the first topic whose id matches the deleted one. The loop stops right after the
     * removal, so iteration never continues over the list it just changed.
     */
    private Subscription<TopicDeleteEvent> deleteEventSubscription = new Subscription<TopicDeleteEvent>() {
        @Override
        public void handleMessage(TopicDeleteEvent event) {
            Topic deletedTopic = event.getTopic();
            String topicId = deletedTopic.id;

            for (Object item : mAdapter.getList()) {
                if (!(item instanceof Topic)) {
                    continue;
                }
                int index = mAdapter.getList().indexOf(item);
                if (((Topic) item).id.equals(topicId)) {
                    mAdapter.removeData(index);
                    break;
                }
            }
        }
    };
}
