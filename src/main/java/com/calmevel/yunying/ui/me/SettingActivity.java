/*
 * Builds the settings list in a RecyclerView and acts on row clicks. onCreate registers one
 * SettingItemViewType whose listener comes from buildItem, attaches the adapter, then
 * initSettingList loads only the rows that fit the session and the current space. Clicks are told
 * apart by comparing the row's title with the string resources, so no two rows may share a title.
 */
package com.calmevel.yunying.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.SettingItem;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.account.LoginRegisterOperation;
import com.calmevel.moreviewtype.card.SettingItemViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.manage.AccountBindActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

/**
 * Settings: account binding, about, do-not-disturb for the current space, clearing the cache and
 * logging out. The rows are SettingItems told apart by their titles, as SettingItemViewType does.
 */
public class SettingActivity extends BaseImplActivity {

    /**
     * One adapter for the activity's lifetime; the shown code loads only SettingItem rows into it,
     * drawn by the view type registered in onCreate.
     */
    private MoreAdapter mAdapter = new MoreAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SoleToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView itemList = findViewById(R.id.setting_list);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        // The view type is registered before any row is loaded, since MoreAdapter throws when it
        // lays out an item whose class has no view type.
        mAdapter.register(buildItem()).attachTo(itemList);
        initSettingList();
    }

    private void initSettingList() {
        // A stored token counts as being logged in.
        boolean login = PreferencesStore.INSTANCE.getToken() != null;
        // Binding and logging out need a session; do-not-disturb is kept per space.
        if (login) {
            mAdapter.loadData(new SettingItem(getString(R.string.bind_account)));
        }
        Space space = GlobalController.INSTANCE.getCurrentSpace();
        if (space != null) {
            mAdapter.loadData(new SettingItem(getString(R.string.disturb), PreferencesStore.INSTANCE.getDisturb(space)));
        }
        // Rows are loaded in display order; logged out with no current space, for example, the
        // list is just clean cache then about.
        mAdapter.loadData(new SettingItem(getString(R.string.clean_cache)));
        mAdapter.loadData(new SettingItem(getString(R.string.about)));
        if (login) {
            mAdapter.loadData(new SettingItem(getString(R.string.exit)));
        }
    }

    private SettingItemViewType buildItem() {
        SettingItemViewType viewType = new SettingItemViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item is read from the clicked view's tag rather than by position, and
                // matched by title against the same resources initSettingList used.
                SettingItem item = (SettingItem) view.getTag();
                if (item.title.equals(getString(R.string.bind_account))) {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, AccountBindActivity.class);
                    startActivity(intent);
                } else if (item.title.equals(getString(R.string.about))) {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, AboutOurActivity.class);
                    startActivity(intent);
                } else if (item.title.equals(getString(R.string.clean_cache))) {
                    // position is the row's layout position passed on by MoreViewHolder, so the
                    // tapped row is the one redrawn.
                    SDCardUtil.INSTANCE.deleteFile(SDCardUtil.INSTANCE.getCache());
                    // The row shows the cache size, so it is bound again.
                    mAdapter.notifyItemChanged(position);
                    ToastUtil.INSTANCE.show(R.string.success);
                } else if (item.title.equals(getString(R.string.exit))) {
                    LoginRegisterOperation.INSTANCE.userExit(SettingActivity.this);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Not consumed, so a long press does nothing here.
                return false;
            }
        });
        return viewType;
    }
}
