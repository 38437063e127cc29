/*
 * Turns push broadcasts with the UPDATE_STATUS action into system notifications. The payload is
 * read as JSON from the extras into a NotificationReceiverContent. Nothing is shown if parsing
 * gives null or if do-not-disturb is on for the current space. Message and notification pushes
 * open HomeActivity and also post a NotifyComeEvent. Topic pushes open TopicDetailActivity with
 * the topic id, a Space that carries only its identifier, and a webmaster flag. Each notification
 * takes a fresh id from a static counter.
 */
package com.calmevel.yunying;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.avos.avoscloud.LogUtil;
import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.NotifyComeEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.NotificationReceiverContent;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.koalahttp.KoalaGson;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.yunying.ui.home.TopicDetailActivity;

public class MyPushReceiver extends BroadcastReceiver {
    /**
     * Broadcasts with any other action, or with an empty action, are ignored.
     */
    public static final String ACTION_PUSH = "com.calmevel.yunying.UPDATE_STATUS";

    private NotificationManager mNotificationManager;
    private static final String TAG = "MyPushReceiver";
    /**
     * Static, so ids keep rising across receiver instances; it starts again from 0 when the
     * process restarts.
     */
    private static int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log.d(TAG, "Get Broadcat");
        // Do-not-disturb is looked up per current space, and this runs for every broadcast before
        // the action is checked.
        boolean isDisturb = PreferencesStore.INSTANCE.getDisturb(GlobalController.INSTANCE.getCurrentSpace());
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(ACTION_PUSH)) {
                NotificationReceiverContent receiverContent = KoalaGson
                        .fromJson(NotificationReceiverContent.class, intent.getExtras()
                                .getString("com.avos.avoscloud.Data"));
                // 免打扰时不显示通知
                if (receiverContent != null) {
                    if (!isDisturb) {
                        showNotification(receiverContent, context);
                    }
                }
            }
        }
    }

    private void showNotification(NotificationReceiverContent receiverContent, Context context) {
        Intent intent = new Intent();
        // Incremented before use, so the first id is 1. The same id is the PendingIntent request
        // code, which gives each notification its own PendingIntent instead of updating a shared
        // one.
        notificationId++;
        // For a type other than the three cases, the title stays empty and the intent has no
        // target class.
        String title = "";
        switch (receiverContent.extras.type) {
            case "message":
                title = context.getString(R.string.private_chat);
                intent.setClass(context, HomeActivity.class);
                // Only the message and notification types post a NotifyComeEvent; topic pushes do
                // not.
                EventBus.getDefault().post(new NotifyComeEvent(false, receiverContent.extras.type));
                break;
            case "notification":
                title = context.getString(R.string.notification);
                intent.setClass(context, HomeActivity.class);
                EventBus.getDefault().post(new NotifyComeEvent(false, receiverContent.extras.type));
                break;
            case "topic":
                // Topic pushes take their title from the payload rather than from a string
                // resource.
                title = receiverContent.title;
                intent.setClass(context, TopicDetailActivity.class);
                intent.putExtra(Constants.INSTANCE.getINTENT_TOPIC_ID(), receiverContent.extras.topic_id);
                Space space = new Space();
                space.identifier = receiverContent.extras.space_identifier;
                intent.putExtra(Constants.INSTANCE.getINTENT_SPACE(), space);
                //站长置顶推送
                intent.putExtra(Constants.INSTANCE.getNOTIFICATION_WEBMASTER(), true);
                break;
        }

        Notification.Builder builder = new Notification.Builder(context);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with the same
        // request code. That only happens once the counter repeats ids after a process restart.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(receiverContent.alert)
                .setContentIntent(pi)
                .setTicker("New message")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL);
        // setVisibility and setCategory need API 21, so older devices get only the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.mipmap.icon_notify_select);
        }
        else {
            builder.setSmallIcon(R.mipmap.icon_notify_select);

        }
        Notification notify = builder.build();
        // A per-notification id shows each push separately instead of replacing the previous one.
        mNotifyMgr.notify(notificationId, notify);
    }
}
