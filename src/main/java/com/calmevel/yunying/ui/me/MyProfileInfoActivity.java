/*
 * Shows the signed-in user's profile as a RecyclerView list built from the session cached in
 * GlobalController. The list holds an avatar header and, when a token is stored, a spacer followed
 * by a username row and a bio row. Tapping the header opens MyProfileAvatarActivity with the
 * session. Tapping a row opens the name or bio editor, seeded with that row's current value. The
 * activity listens for UpdateUserInfoEvent from onCreate to onDestroy; on each event it rereads
 * the cached session and rebuilds the whole list, so edits made in those editors show here.
 */
package com.calmevel.yunying.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.UpdateUserInfoEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Division;
import com.calmevel.morecore.model.UserListItem;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.card.CreateBoardHeaderViewType;
import com.calmevel.moreviewtype.card.UserListItemViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class MyProfileInfoActivity  extends BaseImplActivity {
    private MoreAdapter adapter = new MoreAdapter();
    /**
     * The session the list is built from. initProfile dereferences it without a check, so
     * GlobalController must hold user info when this screen opens or an update event arrives.
     */
    private SessionResponse session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        adapter = new MoreAdapter();
        session = GlobalController.INSTANCE.getUserInfo();
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(getString(R.string.profile_info));
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.profile_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The view types are registered and the adapter attached before initProfile loads any
        // rows.
        adapter.userSoleRegister()
                .register(buildUserListItemViewType())
                .register(buildCreateBoardHeaderViewType())
                .attachTo(recyclerView);
        initProfile();
        // Registered after the first build and removed in onDestroy, so the bus does not keep
        // calling into a destroyed activity.
        EventBus.getDefault().register(updateUserInfoEventSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(updateUserInfoEventSubscription);
    }

    /**
     * Clears the adapter first, so repeated calls from the update subscription replace the rows
     * instead of appending copies.
     */
    private void initProfile() {
        adapter.removeAllData();
        String name = session.getUsername();
        // A separate SessionResponse serves only as the header row: its username field holds the
        // "make avatar" label, and its avatar comes from the real session.
        SessionResponse avatarHeader = new SessionResponse();
        avatarHeader.setUsername(getString(R.string.make_avatar));
        avatarHeader.setAvatar(session.getAvatar());
        adapter.loadData(avatarHeader);
        // Without a stored token, only the header row is loaded.
        if (PreferencesStore.INSTANCE.getToken() != null) {
            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_20dp), R.color.bg));
            // The row title string also identifies the row: listItemClick compares titles against
            // the same resources to decide which editor to open.
            adapter.loadData(new UserListItem(getString(R.string.username), Gravity.START, name));
            adapter.loadData(new UserListItem(getString(R.string.bio), Gravity.START, session.getBio()));
            adapter.notifyDataSetChanged();
        }
    }

    Subscription<UpdateUserInfoEvent> updateUserInfoEventSubscription = new Subscription<UpdateUserInfoEvent>() {
        @Override
        public void handleMessage(UpdateUserInfoEvent event) {
            // Reloads the session from GlobalController rather than from the event, which carries
            // no data here.
            session = GlobalController.INSTANCE.getUserInfo();
            initProfile();
        }
    };

    private UserListItemViewType buildUserListItemViewType() {
        UserListItemViewType userListItemViewType = new UserListItemViewType();
        userListItemViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listItemClick(view);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return userListItemViewType;
    }

    private CreateBoardHeaderViewType buildCreateBoardHeaderViewType() {
        CreateBoardHeaderViewType createBoardHeaderViewType = new CreateBoardHeaderViewType();
        createBoardHeaderViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.setClass(MyProfileInfoActivity.this, MyProfileAvatarActivity.class);
                // The whole session goes into the intent as an extra, which requires
                // SessionResponse to be Serializable or Parcelable.
                intent.putExtra(Constants.INSTANCE.getINTENT_SESSION(), session);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return createBoardHeaderViewType;
    }

    /**
     * The clicked view's tag must be the UserListItem bound to it. The row is matched by its
     * localized title. A row whose title is neither username nor bio does nothing. rightInfo, the
     * displayed value, becomes the editor's starting text.
     */
    private void listItemClick(View view) {
        UserListItem userListItem = (UserListItem) view.getTag();
        if(userListItem.title.equals(getString(R.string.username))) {
            Intent intent = new Intent();
            intent.setClass(this, MyProfileNameActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_USERNAME(), userListItem.rightInfo);
            startActivity(intent);
        } else if (userListItem.title.equals(getString(R.string.bio))) {
            Intent intent = new Intent();
            intent.setClass(this, MyProfileBioActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_BIO(), userListItem.rightInfo);
            startActivity(intent);
        }
    }
}
