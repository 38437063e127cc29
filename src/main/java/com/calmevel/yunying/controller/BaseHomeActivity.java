package com.calmevel.yunying.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.IMServerEvent;
import com.calmevel.morecore.eventbus.bus.LoadMediaEvent;
import com.calmevel.morecore.eventbus.bus.MessageComeEvent;
import com.calmevel.morecore.eventbus.bus.NotifyComeEvent;
import com.calmevel.morecore.eventbus.bus.TabBarEvent;
import com.calmevel.morecore.global.ActivityTask;
import com.calmevel.morecore.store.db.ConversationDatabase;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.yunying.ui.home.HomeFragment;
import com.calmevel.yunying.views.MainTabBar;

public class BaseHomeActivity extends BaseImplActivity {
    private MyToolbar myToolbar;

    protected MainTabBar tabBar;

    private Fragment currentFragment;

    private Subscription<TabBarEvent> tabBarEventSubscription = new Subscription<TabBarEvent>() {
        @Override
        public void handleMessage(TabBarEvent event) {
            if (event.isNoti()) {
                tabBar.home.clearColorFilter();
                tabBar.notify.clearColorFilter();
                tabBar.notify.setColorFilter(BaseHomeActivity.this.getResources().getColor(R.color.black));
            }
            if (event.getFragmentName().equals(PublishBoardContentActivity.class.getName())){
                Intent intent = new Intent();
                intent.setClass(BaseHomeActivity.this, PublishBoardContentActivity.class);
                BaseHomeActivity.this.startActivity(intent);
            } else {
                if (!isFinishing()) {
                    switchToIndex(event.getFragmentName());
                }
            }
        }
    };

    private Subscription<MessageComeEvent> messageComeEventSubscription = new Subscription<MessageComeEvent>() {
        @Override
        public void handleMessage(MessageComeEvent event) {
            if (event.isRead()) {
                tabBar.noti_tag.setVisibility(View.GONE);
            } else {
                tabBar.noti_tag.setVisibility(View.VISIBLE);
            }
        }
    };

    private Subscription<NotifyComeEvent> notifyComeEventSubscription = new Subscription<NotifyComeEvent>() {
        @Override
        public void handleMessage(NotifyComeEvent event) {
            ConversationDatabase.getAllConversation();
            if (ConversationDatabase.unReadCount <= 0) {
                if (event.isRead()) {
                    tabBar.noti_tag.setVisibility(View.GONE);
                } else {
                    tabBar.noti_tag.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 主动拉取私信提示
     */
    private Subscription<IMServerEvent> imServerEventSubscription = new Subscription<IMServerEvent>() {
        @Override
        public void handleMessage(IMServerEvent event) {
            if (event.getMessage() != null && !event.getMessage().id.equals(PreferencesStore.INSTANCE.getUserInfo().getId())) {
                ConversationDatabase.getAllConversation();
                if (ConversationDatabase.unReadCount != 0 && tabBar.noti_tag.getVisibility() != View.VISIBLE) {
                    tabBar.noti_tag.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private Subscription<LoadMediaEvent> loadMediaEventSubscription = new Subscription<LoadMediaEvent>() {
        @Override
        public void handleMessage(LoadMediaEvent event) {
            IMController.INSTANCE.downloadMedia(event.getMessage(), event.getFromFaye());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEventBus(true);
        ActivityTask.INSTANCE.clearActivities();
        setContentView(R.layout.activity_home);
        tabBar = findViewById(R.id.main_tab_bar);
        myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        findViewById(R.id.scrimInsetsFrameLayout).setVisibility(View.GONE);
        findViewById(R.id.main_drawer).setVisibility(View.GONE);
        switchToIndex(getIntent().getStringExtra(Constants.INSTANCE.getINTENT_KEY_FRAGMENT_NAME()));
        PushController.INSTANCE.initPush();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initEventBus(true);
    }

    public void initEventBus(boolean register) {
        if (register) {
            EventBus.getDefault().register(loadMediaEventSubscription);
            EventBus.getDefault().register(notifyComeEventSubscription);
            EventBus.getDefault().register(messageComeEventSubscription);
            EventBus.getDefault().register(imServerEventSubscription);
            EventBus.getDefault().register(tabBarEventSubscription);
        } else {
            EventBus.getDefault().unregister(notifyComeEventSubscription);
            EventBus.getDefault().unregister(messageComeEventSubscription);
            EventBus.getDefault().unregister(imServerEventSubscription);
            EventBus.getDefault().unregister(tabBarEventSubscription);
            EventBus.getDefault().unregister(loadMediaEventSubscription);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initEventBus(false);
    }

    public MyToolbar getMyToolbar() {
        myToolbar.setVisibility(View.VISIBLE);
        return myToolbar;
    }

    /**
     * 第一次使用会添加到view中，以后切换只需要隐藏、显示即可
     *
     * @param fragmentName
     */
    protected synchronized void switchToIndex(String fragmentName) {
        if (fragmentName == null) {
            Fragment fragment;
            if (getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) == null) {
                fragment = Fragment.instantiate(MainApplication.getApp(), HomeFragment.class.getName());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content, fragment, HomeFragment.class.getName()).commitAllowingStateLoss();
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            }
            getSupportFragmentManager().beginTransaction()
                    .show(fragment).commitAllowingStateLoss();
            currentFragment = fragment;
        } else {
            Fragment fragment;
            if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null) {
                fragment = Fragment.instantiate(MainApplication.getApp(), fragmentName);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content, fragment, fragmentName).commitAllowingStateLoss();
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
            }
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .hide(currentFragment).commitAllowingStateLoss();
            }
            getSupportFragmentManager().beginTransaction()
                    .show(fragment).commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
