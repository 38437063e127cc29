package com.calmevel.yunying.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.LogoutEvent;
import com.calmevel.morecore.global.ActivityTask;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.moreviewtype.dialog.LoadingDialog;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.function.login.StartUseActivity;

/**
 * Parent of every screen (through BaseImplActivity): the loading dialog, the toolbar menu, the
 * full-screen window, and the one handler of LogoutEvent.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;

    /**
     * Registered once for the whole app, not per screen, so a logout opens one start screen.
     */
    private static Subscription<LogoutEvent> logoutEventSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        if (logoutEventSubscription == null) {
            logoutEventSubscription = new Subscription<LogoutEvent>() {
                @Override
                public void handleMessage(LogoutEvent event) {
                    // The session is dropped, then the user starts again at the start screen.
                    PreferencesStore.INSTANCE.clearSession();
                    Intent intent = new Intent(MainApplication.getApp(), StartUseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getApp().startActivity(intent);
                }
            };
            EventBus.getDefault().register(logoutEventSubscription);
        }
    }

    /**
     * A screen that added itself to ActivityTask leaves it here; for any other screen this does
     * nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTask.INSTANCE.removeActivity(this);
    }

    /**
     * 设置menu点击事件
     */
    protected void setMenu(SoleToolbar toolbar, int menuId, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        toolbar.inflateMenu(menuId);
    }

    /**
     * Full-screen window; called before super.onCreate.
     */
    protected void fullWindows() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
