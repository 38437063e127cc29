/*
 * Shows the account-binding screen for a logged-in user as a list of phone, Weibo and WeChat rows.
 * Taps are routed by row title to AccountOperation or to MobileSettingActivity. Three event-bus
 * subscriptions forward Weibo and WeChat bind tokens to AccountOperation and redraw the list on
 * bind-info updates. They are registered in onCreate and must be unregistered in onDestroy.
 */
package com.calmevel.yunying.function.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.BindInfoUpdateEvent;
import com.calmevel.morecore.eventbus.bus.BindWeiboEvent;
import com.calmevel.morecore.eventbus.bus.BindWxEvent;
import com.calmevel.morecore.model.SettingItem;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morefun.MoreFun;
import com.calmevel.morefun.account.AccountOperation;
import com.calmevel.moreviewtype.card.SettingItemViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.login.MobileSettingActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class AccountBindActivity extends BaseImplActivity {
    private MoreAdapter mAdapter = new MoreAdapter();
    /**
     * Passes the event's access token, refresh token and unionid straight to bindWeChat; it
     * receives events only while registered.
     */
    private Subscription<BindWxEvent> bindWxEventSubscription = new Subscription<BindWxEvent>() {
        @Override
        public void handleMessage(BindWxEvent event) {
            AccountOperation.INSTANCE.bindWeChat(event.getAccess_token(), event.getRefresh_token(), event.getUnionid());
        }
    };
    /**
     * Mirrors the WeChat subscription for Weibo, calling bindWeiBo with the same three event
     * fields.
     */
    private Subscription<BindWeiboEvent> bindWeiboEventSubscription = new Subscription<BindWeiboEvent>() {
        @Override
        public void handleMessage(BindWeiboEvent event) {
            AccountOperation.INSTANCE.bindWeiBo(event.getAccess_token(), event.getRefresh_token(), event.getUnionid());
        }
    };
    /**
     * Only redraws the existing rows; it loads no new items, so the changed bind state must
     * already be held by the SettingItem objects.
     */
    private Subscription<BindInfoUpdateEvent> bindInfoUpdateEventSubscription = new Subscription<BindInfoUpdateEvent>() {
        @Override
        public void handleMessage(BindInfoUpdateEvent event) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These subscriptions are anonymous inner classes holding a reference to this activity, so
        // each register here is paired with an unregister in onDestroy.
        EventBus.getDefault().register(bindWeiboEventSubscription);
        EventBus.getDefault().register(bindWxEventSubscription);
        EventBus.getDefault().register(bindInfoUpdateEventSubscription);
        setContentView(R.layout.activity_integration_account_bind);
        // The toolbar id comes from the moreviewtype library's R class, not this app's.
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.bind_account);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView itemList = findViewById(R.id.integration_account_bind);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        // Registers the single row type before initAccountBindList loads any items, so every
        // SettingItem has a renderer when it arrives.
        mAdapter.register(buildItem()).attachTo(itemList);
        initAccountBindList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(bindWeiboEventSubscription);
        EventBus.getDefault().unregister(bindWxEventSubscription);
        EventBus.getDefault().unregister(bindInfoUpdateEventSubscription);
    }

    private SettingItemViewType buildItem() {
        SettingItemViewType viewType = new SettingItemViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Each row's tag is cast to SettingItem. Rows are matched by title against the
                // same localized strings initAccountBindList uses, so those titles must stay
                // identical.
                SettingItem item = (SettingItem) view.getTag();
                if (item.title.equals(getString(R.string.phone))) {
                    // An unbound phone row does nothing on tap; only a bound one opens
                    // MobileSettingActivity.
                    if (item.isBind) {
                        Intent intent = new Intent();
                        intent.setClass(AccountBindActivity.this, MobileSettingActivity.class);
                        startActivity(intent);
                    }
                } else if (item.title.equals(getString(R.string.weibo))) {
                    // Hands over the row's current bind state and this activity; what happens next
                    // is decided inside AccountOperation.
                    AccountOperation.INSTANCE.setWeiBo(item.isBind, AccountBindActivity.this);
                } else if (item.title.equals(getString(R.string.wechat))) {
                    AccountOperation.INSTANCE.setWeChat(item.isBind, AccountBindActivity.this);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int i) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
        return viewType;
    }

    private void initAccountBindList() {
        // Without a token the list stays empty. Otherwise the phone row always appears and the
        // other two depend on flags. For example, with Weibo allowed and WeChat not, the list
        // holds phone then Weibo.
        if (PreferencesStore.INSTANCE.getToken() != null) {
            mAdapter.loadData(new SettingItem(getString(R.string.phone), "mobile"));
            boolean allowWbLogin = MoreFun.INSTANCE.getAllowWBLogin();
            boolean allowWxLogin = MoreFun.INSTANCE.getAllowWXLogin();
            if (allowWbLogin) {
                mAdapter.loadData(new SettingItem(getString(R.string.weibo), "weibo"));
            }
            if (allowWxLogin) {
                mAdapter.loadData(new SettingItem(getString(R.string.wechat), "wechat"));
            }
        }
    }
}
