/*
 * Runs a one-to-one chat screen with the user passed in the intent, on the channel "D" plus that
 * user's id. It makes sure a local conversation exists, marks it read locally and on the server,
 * and hosts a PrivateLetterFragment to which outgoing messages are added. Text, picked photos,
 * recorded videos and hold-to-talk voice clips are each first shown as an outgoing message under a
 * uniqueId and then sent to the server, with attachments uploaded through STSUtils before the send
 * request. Send results come back as MessageOutEvent posts on the EventBus, and accepted messages
 * are stored in MessageDatabase. Voice recording is a touch-driven state machine that shares
 * isStart, isCancel and duration, timed by a chronometer that sends the clip on its own after 60
 * seconds.
 */
package com.calmevel.yunying.function.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.CloseKeyboardEvent;
import com.calmevel.morecore.eventbus.bus.MessageOutEvent;
import com.calmevel.morecore.eventbus.bus.MessageReadEvent;
import com.calmevel.morecore.eventbus.bus.ReSendMessageEvent;
import com.calmevel.morecore.eventbus.bus.SmoothListEvent;
import com.calmevel.morecore.model.Conversation;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.model.MessageAttachment;
import com.calmevel.morecore.model.MetaData;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.koalahttp.ExecuteHelper;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.MessageReadRequest;
import com.calmevel.morecore.network.request.SendPLRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.SendPLResponse;
import com.calmevel.morecore.store.db.ConversationDatabase;
import com.calmevel.morecore.store.db.MessageDatabase;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.SystemUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.method.media.MediaUtils;
import com.calmevel.moreviewtype.view.MyButton;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;
import com.calmevel.yunying.utils.STSUtils;
import com.mellarix.pickphotoview.PickPhotoView;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class PrivateLetterActivity extends BaseImplActivity {

    /**
     * Receives the optimistic outgoing messages built before each network send; created and added
     * in initView.
     */
    private PrivateLetterFragment fragment;
    private EditText inputEditText;
    private MyTextView sendIcon;
    private ImageView attachmentIcon;
    private RelativeLayout recordLayout;
    private MyButton sendMic;
    private Chronometer chronometer;
    private MediaUtils mediaUtils;
    /**
     * Clip length in seconds as a string, set by getDuration or by the 60 second tick and read by
     * sendRecord, so it must be set before sendRecord runs.
     */
    private String duration;
    /**
     * True while the finger has moved far enough up to discard the recording on release.
     */
    private boolean isCancel;
    private ImageView recordIcon;
    private MyTextView recordInfo;
    /**
     * True from the first startView of a recording until stopView; it keeps the chronometer from
     * restarting on each move event.
     */
    private boolean isStart;
    private ImageView micKeyboardIcon;
    private User user;
    /**
     * Server channel id built from the partner's id, for example user id 42 gives "D42".
     */
    private String channel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The user must be read first: channel depends on it, saveConversation stores it, and
        // initView uses its name for the title.
        super.onCreate(savedInstanceState);
        user = (User) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_USER());
        channel = "D" + user.id;
        // The conversation is saved before clearRead runs below, so clearRead finds a row on a
        // first chat with this user.
        saveConversation(channel, user);
        setContentView(R.layout.activity_private_letter);
        initView();
        initRecord();
        clearRead(channel);
        // Both subscriptions are released in onDestroy; a re-send request from the list is handled
        // here because sending lives in this activity.
        EventBus.getDefault().register(reSendMessageEventSubscription);
        EventBus.getDefault().register(closeKeyboardEventSubscription);
    }

    private void initView() {
        sendIcon = findViewById(R.id.private_letter_reply_send_icon);
        findViewById(R.id.send_layout).setOnClickListener(textSendClick);
        attachmentIcon = findViewById(R.id.private_letter_reply_attachment_icon);
        attachmentIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_attachment));
        micKeyboardIcon = findViewById(R.id.private_letter_mic_and_keyboard_icon);
        micKeyboardIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_micro));
        FrameLayout micKeyboardLayout = findViewById(R.id.private_letter_mic_and_keyboard);
        micKeyboardLayout.setOnClickListener(micOnClickListener);
        sendMic = findViewById(R.id.tv_send_mic);
        inputEditText = findViewById(R.id.private_letter_reply_edit);
        inputEditText.addTextChangedListener(textWatcher);
        // Each time the input gains focus, a SmoothListEvent is posted 250 ms later.
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SmoothListEvent());
                        }
                    }, 250);
                }
            }
        });

        SoleToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        // The toolbar title is left as it is when the username is empty.
        if(!StringUtils.INSTANCE.isEmpty(user.username)){
            toolbar.setTitle(user.username);
        }
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // fragment
        fragment = (PrivateLetterFragment) Fragment.instantiate(MainApplication.getApp(), PrivateLetterFragment.class.getName());
        // commitAllowingStateLoss lets the add go through even if the state was already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, PrivateLetterFragment.class.getName()).show(fragment).commitAllowingStateLoss();

        final KPSwitchPanelLinearLayout panelLayout = findViewById(R.id.private_letter_panel_layout);

        findViewById(R.id.layout_pick_photo).setOnClickListener(attachmentSelect);
        findViewById(R.id.layout_take_photo_video).setOnClickListener(attachmentSelect);
        panelLayout.setIgnoreRecommendHeight(true);
        KeyboardUtil.attach(this, panelLayout);
        // The attachment icon toggles between the soft keyboard and the attachment panel; the
        // switch is handed to KPSwitchConflictUtil, and this callback only keeps the icons and
        // focus in step with it.
        KPSwitchConflictUtil.attach(panelLayout, attachmentIcon, inputEditText,
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View v, boolean switchToPanel) {
                        if (switchToPanel) {
                            // If voice mode was on, text mode is restored first so the input is
                            // visible in either direction.
                            if (inputEditText.getVisibility() != View.VISIBLE) {
                                inputEditText.setVisibility(View.VISIBLE);
                                sendMic.setVisibility(View.GONE);
                                micKeyboardIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_micro));
                            }
                            attachmentIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_attachment_cancel));
                            // Focus is cleared when the panel opens and requested again when it
                            // closes, which brings the keyboard back for typing.
                            inputEditText.clearFocus();

                        } else {
                            if (inputEditText.getVisibility() != View.VISIBLE) {
                                inputEditText.setVisibility(View.VISIBLE);
                                sendMic.setVisibility(View.GONE);
                                micKeyboardIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_micro));
                            }
                            attachmentIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_attachment));
                            inputEditText.requestFocus();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two register calls in onCreate.
        EventBus.getDefault().unregister(reSendMessageEventSubscription);
        EventBus.getDefault().unregister(closeKeyboardEventSubscription);
    }

    @Override
    public void onBackPressed() {
        // Called again on leaving so messages that arrived while the screen was open are also
        // marked read.
        clearRead(channel);
        super.onBackPressed();
    }

    /**
     * Does nothing when no conversation row exists; otherwise it lowers the local unread count,
     * posts a MessageReadEvent for other screens, and reports the read position to the server.
     */
    private void clearRead(String channel){
        Conversation conversation = ConversationDatabase.getOneConversation(channel);
        if(conversation != null){
            ConversationDatabase.subtractUnReadCount(conversation);
            EventBus.getDefault().post(new MessageReadEvent());
            rePostMessageRead(channel);
        }
    }

    /**
     * Reports the channel as read up to just past its newest stored message, and sends nothing
     * when that timestamp is 0.
     */
    public void rePostMessageRead(final String channel){
        double lastMessageTs = MessageDatabase.getLastMessageTs(channel);
        // One is added to the last timestamp and the result is rounded to six decimals, then
        // trailing zeros are dropped, so for example 1500000000.5 is sent as "1500000001.5".
        BigDecimal bd = new BigDecimal(lastMessageTs + 1);
        bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
        if (lastMessageTs != 0) {
            final String ts = bd.stripTrailingZeros().toPlainString();
            MessageReadRequest request = new MessageReadRequest(channel);
            request.addParams("ts", ts);
            request.addParams("channel", channel);
            // The task id is fixed per channel ("message_read:D42").
            new RequestLogic.Builder()
                    .setTaskId("message_read:" + channel)
                    .setRequest(request)
                    .setListener(new KoalaTaskListener<GeneralResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                        @Override
                        protected void onResponse(GeneralResponse result) {
                            if(result.respCode != NetworkConstants.OK){
                                // Any non-OK answer makes the method call itself, which reads the
                                // newest timestamp again and sends a fresh request, so it keeps
                                // trying until the server answers OK.
                                rePostMessageRead(channel);
                            }
                        }
                    }).build().execute();
        }
    }

    /**
     * Adds a conversation only when none exists for the channel, so an existing conversation's
     * unread count and read position are kept.
     */
    private void saveConversation(final String channel, final User user) {
        boolean hasConversation = ConversationDatabase.isHasConversation(channel);
        if (!hasConversation) {
            final Conversation conversation = new Conversation();
            conversation.channel = channel;
            conversation.partner = user;
            conversation.top_message = conversation.getTop_message();
            // The read position starts at the top message's timestamp, taken from getTop_message.
            conversation.read_ts = conversation.top_message.ts;
            ConversationDatabase.addOneConversation(conversation);
        }
    }

    /**
     * Shows the text in the fragment straight away under uniqueId (channel plus current time),
     * then sends it; the task id reuses uniqueId.
     */
    private void sendText(final String text) {
        final String uniqueId = channel + SystemUtils.INSTANCE.getCurrentTime();
        fragment.buildOutTextMessage(text, uniqueId);
        SendPLRequest request = new SendPLRequest(channel);
        request.addParams("media_type", "text");
        request.addParams("text", text);
        request.addParams("unique_id", uniqueId);
        new RequestLogic.Builder().setTaskId("im_pl_text_" + uniqueId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<SendPLResponse>() {
                    @Override
                    protected void onResponse(SendPLResponse result) {
                        // On success the server's copy of the message is posted and stored; each
                        // use takes a separate cloneMessage() result.
                        if (result.respCode == NetworkConstants.OK) {
                            EventBus.getDefault().post(new MessageOutEvent(result.cloneMessage()));
                            MessageDatabase.addOneMessage(result.cloneMessage());
                        } else {
                            // On failure only the uniqueId is posted, so listeners can match it to
                            // the local message, and an error for the server code is shown.
                            EventBus.getDefault().post(new MessageOutEvent(uniqueId));
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Sends the already uploaded attachment by its storage key; the uniqueId must be the one the
     * fragment message was built with.
     */
    private void sendAttachment(final MessageAttachment attachment, final String uniqueId) {
        SendPLRequest request = new SendPLRequest(channel);
        request.addParams("unique_id", uniqueId);
        request.addParams("media_type", attachment.type);
        // Audio sends its duration, while image and video send height and width; any other type is
        // sent with only unique_id and media_type.
        switch (attachment.type) {
            case "audio":
                request.addParams("attachment[key]", attachment.key);
                request.addParams("attachment[metadata][duration]", attachment.metadata.duration);
                break;
            case "image":
            case "video":
                request.addParams("attachment[key]", attachment.key);
                request.addParams("attachment[metadata][height]", attachment.metadata.height);
                request.addParams("attachment[metadata][width]", attachment.metadata.width);
                break;
        }
        new RequestLogic.Builder().setTaskId("PrivateLetter" + channel + SystemUtils.INSTANCE.getCurrentTime())
                .setRequest(request)
                .setListener(new KoalaTaskListener<SendPLResponse>() {
                    @Override
                    protected void onResponse(SendPLResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            EventBus.getDefault().post(new MessageOutEvent(result.cloneMessage()));
                            MessageDatabase.addOneMessage(result.cloneMessage());
                        } else {
                            EventBus.getDefault().post(new MessageOutEvent(uniqueId));
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Uploads a local file and then sends it as a message, and does nothing when the path is
     * empty. A "thumb" is the frame of a recorded video: it is uploaded but never shown or sent on
     * its own, and only triggers the matching video upload below.
     */
    private void publishPosts(final MessageAttachment attachment) {
        final String uniqueId = channel + SystemUtils.INSTANCE.getCurrentTime();
        if (!StringUtils.INSTANCE.isEmpty(attachment.path)) {
            if (!attachment.type.equals("thumb")) {
                fragment.buildOutAttachmentMessage(attachment, uniqueId);
            }
            // The upload runs on a background thread, so sendAttachment or the failure event is
            // triggered from the upload callback.
            ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    STSUtils.upload("message", attachment.key, attachment.path, new STSUtils.STSListener() {
                        @Override
                        public void success() {
                            if (!attachment.type.equals("thumb")) {
                                sendAttachment(attachment, uniqueId);
                            }
                        }

                        @Override
                        public void failure() {
                            if (!attachment.type.equals("thumb")) {
                                // A failed upload posts the uniqueId just as a failed send does.
                                EventBus.getDefault().post(new MessageOutEvent(uniqueId));
                            }
                        }
                    });
                }
            });

            // The video is derived from the thumbnail by swapping the extension in both path and
            // key, for example "abc.jpg" becomes "abc.mp4", and goes through publishPosts again as
            // type "video", getting its own uniqueId and fragment message.
            if (attachment.type.equals("thumb")) {
                MessageAttachment videoMessageAttachment = new MessageAttachment();
                videoMessageAttachment.path = attachment.path.replace(".jpg", ".mp4");
                videoMessageAttachment.key = attachment.key.replace(".jpg", ".mp4");
                videoMessageAttachment.metadata = attachment.metadata;
                videoMessageAttachment.type = "video";
                publishPosts(videoMessageAttachment);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result is skipped; the photo branch reads data without a null check.
        if(resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
                List<String> selectPaths = (List<String>) data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT);
                if (selectPaths.isEmpty()) {
                    return;
                }
                // Only the first path is used, matching setPickPhotoSize(1) in attachmentSelect.
                String path = selectPaths.get(0);
                // A random UUID name serves as both the cached file name and the upload key.
                String name = UUID.randomUUID().toString() + ".jpg";
                File file = new File(SDCardUtil.INSTANCE.getMessageCache(), name);

                // 压缩图片并保存到消息缓存目录
                MetaData metaData = SDCardUtil.INSTANCE.copyImageFile(new File(path), file, 800, 800, 300 * 1024);

                MessageAttachment messageAttachment = new MessageAttachment();
                messageAttachment.path = file.getPath();
                messageAttachment.key = name;
                messageAttachment.metadata = metaData;
                messageAttachment.type = "image";
                publishPosts(messageAttachment);
            }
            if(requestCode == Constants.INSTANCE.getTAKE_VIDEO_WITH_DATA()){
                if(data != null){
                    Bundle bundle = data.getExtras();
                    String videoDir = bundle.getString(Constants.INSTANCE.getTAKE_VIDEO_PATH());
                    String videoKey = bundle.getString(Constants.INSTANCE.getTAKE_VIDEO_KEY());
                    MetaData metaData = (MetaData)bundle.getSerializable(Constants.INSTANCE.getTAKE_VIDEO_META());
                    Log.d("video", videoDir + "/" +videoKey);

                    // The result gives the video's key; the thumbnail is taken from the same
                    // folder under the same name ending in .jpg, e.g. "abc.mp4" gives
                    // "<videoDir>/abc.jpg".
                    videoKey = videoKey.replace(".mp4", ".jpg");

                    MessageAttachment thumbMessageAttachment = new MessageAttachment();
                    thumbMessageAttachment.path = videoDir + "/" + videoKey;
                    thumbMessageAttachment.key = videoKey;
                    thumbMessageAttachment.metadata = metaData;
                    thumbMessageAttachment.type = "thumb";
                    // Posting the thumb leads publishPosts to upload it and then to upload and
                    // send the video.
                    publishPosts(thumbMessageAttachment);
                }
            }
        }
    }

    private View.OnClickListener attachmentSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both attachment-panel items share this listener and are told apart by view id.
            switch (v.getId()){
                case R.id.layout_take_photo_video:
                    Intent intent = new Intent();
                    intent.setClass(PrivateLetterActivity.this, TakeVideoActivity.class);
                    startActivityForResult(intent, Constants.INSTANCE.getTAKE_VIDEO_WITH_DATA());

                    break;
                case R.id.layout_pick_photo:
                    new PickPhotoView
                            .Builder(PrivateLetterActivity.this)
                            .setPickPhotoSize(1)
                            .setShowCamera(true)
                            .setSpanCount(4)
                            .setLightStatusBar(true)
                            .setStatusBarColor("#ffffff")
                            .setToolbarColor("#ffffff")
                            .setToolbarIconColor("#000000")
                            .setShowGif(false)
                            .start();
                    break;
            }
        }
    };

    //录制语音
    View.OnClickListener micOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles between typing and hold-to-talk: the microphone button and the text input
            // are never visible together, and the keyboard is shown or hidden to match.
            if (sendMic.getVisibility() == View.VISIBLE) {
                inputEditText.setVisibility(View.VISIBLE);
                sendMic.setVisibility(View.GONE);
                micKeyboardIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_micro));
                KeyboardUtil.showKeyboard(inputEditText);
            } else {
                sendMic.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);
                micKeyboardIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_keyboard));
                KeyboardUtil.hideKeyboard(inputEditText);
            }
        }
    };

    private View.OnClickListener textSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The send icon is visible only while the input is not empty (see textWatcher), so
            // empty text is never sent. The input is cleared as the send starts, so a second tap
            // does not send the same text again.
            if (sendIcon.getVisibility() == View.VISIBLE) {
                sendText(inputEditText.getText().toString());
                inputEditText.setText("");
            }
        }
    };

    /**
     * Shows the send icon only while the input has text and the attachment icon otherwise, so the
     * two never show together.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content = editable.toString();
            if (!StringUtils.INSTANCE.isEmpty(content)) {
                attachmentIcon.setVisibility(View.GONE);
                sendIcon.setVisibility(View.VISIBLE);
            } else {
                sendIcon.setVisibility(View.GONE);
                attachmentIcon.setVisibility(View.VISIBLE);
            }
        }
    };

    private Subscription<ReSendMessageEvent> reSendMessageEventSubscription = new Subscription<ReSendMessageEvent>() {
        @Override
        public void handleMessage(ReSendMessageEvent event) {
            // A text message is sent again as new text, with a new uniqueId and a new local
            // message; any other type is uploaded again from its stored attachment, which does
            // nothing if that attachment has no local path.
            ConversationMessage message = event.getMessage();
            if (message != null) {
                if (message.media_type.equals("text")) {
                    sendText(message.text);
                } else {
                    publishPosts(message.attachment);
                }
            }
        }
    };

    private Subscription<CloseKeyboardEvent> closeKeyboardEventSubscription = new Subscription<CloseKeyboardEvent>() {
        @Override
        public void handleMessage(CloseKeyboardEvent event) {
            // Lets other screens close the keyboard; clearing focus also stops the input's delayed
            // scroll.
            KeyboardUtil.hideKeyboard(inputEditText);
            inputEditText.clearFocus();
        }
    };

    private void initRecord() {
        recordLayout = findViewById(R.id.private_letter_mic_layout);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(tickListener);
        recordIcon = findViewById(R.id.mic_info_icon);
        recordInfo = findViewById(R.id.mic_info_text);
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(0);
        // Recordings go to the message cache, the same folder used for compressed photos.
        mediaUtils.setTargetDir(SDCardUtil.INSTANCE.getMessageCache());

        // Recording is driven entirely by touches on the microphone button.
        sendMic.setOnTouchListener(touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = false;
            // downY stays 0, and getY is measured from the view's top, so the move test below asks
            // whether the finger is more than 10 pixels above the button's top edge.
            float downY = 0;
            // 麦克风按钮监听
            // 获取Action
            int actionId = motionEvent.getAction();
            switch (view.getId()) {
                case R.id.tv_send_mic:
                    switch (actionId) {
                        case MotionEvent.ACTION_DOWN:
                            startView();
                            // Each recording gets its own file name, which is also its upload key.
                            mediaUtils.setTargetName(UUID.randomUUID() + ".m4a");
                            mediaUtils.record();
                            // Returning true for ACTION_DOWN is what makes Android deliver the
                            // following MOVE and UP events to this listener.
                            result = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            stopView();
                            // 停止监听
                            if (isCancel) {
                                isCancel = false;
                                // 录音被取消
                                mediaUtils.stopRecordUnSave();
                                ToastUtil.INSTANCE.show(R.string.cancel);
                            } else {
                                // 停止录音并进行发送
                                String time = chronometer.getText().toString();
                                // getDuration also sets duration, which sendRecord reads in the
                                // default branch.
                                int seconds = getDuration(time);
                                switch (seconds) {
                                    case -1:
                                        // -1 means a minute or more; by then the tick listener has
                                        // already saved and sent the clip, so nothing more is
                                        // done.
                                        break;
                                    case -2:
                                        mediaUtils.stopRecordUnSave();
                                        ToastUtil.INSTANCE.show(R.string.time_to_short);
                                        break;
                                    default:
                                        mediaUtils.stopRecordSave();
                                        sendRecord();
                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // After the 60 second auto-send the recording is over (isStart is
                            // false), so moving on neither restarts it nor cancels it.
                            if (!isStart) {
                                break;
                            }
                            float currentY = motionEvent.getY();
                            if ((downY - currentY) > 10) {
                                moveView();
                                isCancel = true;
                            } else {
                                isCancel = false;
                                // Moving back down clears the cancel state and restores the normal
                                // hint; startView leaves the running chronometer alone because
                                // isStart is true.
                                startView();
                            }
                            break;
                    }
                    break;
            }
            return result;
        }
    };

    Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer cArg) {
            // Once more than 60000 ms have passed since the base set in startView, the clip is
            // saved and sent with a fixed duration of "60"; stopView sets isStart to false, so a
            // later release reads about "01:00", getDuration returns -1, and nothing is sent
            // twice.
            if (SystemClock.elapsedRealtime() - cArg.getBase() > 60 * 1000) {
                // 按到60秒自动发送
                stopView();
                // 保存录音
                mediaUtils.stopRecordSave();
                ToastUtil.INSTANCE.show(R.string.mic_time_out);
                duration = "60";
                sendRecord();
            }
        }
    };

    /**
     * Builds the audio attachment from the recorder's current target, whose name was set to a new
     * UUID on ACTION_DOWN and also serves as the upload key.
     */
    private void sendRecord() {
        // 获取文件路径
        MessageAttachment audioAttachment = new MessageAttachment();

        audioAttachment.path = mediaUtils.getTargetFilePath();
        audioAttachment.key = mediaUtils.getTargetName();
        audioAttachment.metadata = new MetaData();
        audioAttachment.metadata.duration = duration;
        audioAttachment.type = "audio";
        publishPosts(audioAttachment);
    }

    private void startView() {
        sendMic.setBackground(getResources().getDrawable(R.drawable.private_letter_mic_pressed_bg));

        recordLayout.setVisibility(View.VISIBLE);

        recordInfo.setText(getString(R.string.slide_cancel));
        recordInfo.setTextColor(getResources().getColor(R.color.gray));

        // The background is cleared before it is set again, which also resets it after moveView.
        recordIcon.setBackground(null);
        recordIcon.setBackground(getResources().getDrawable(R.mipmap.icon_mic_record));
        // The chronometer is started and timed only at the start of a recording; later calls
        // during the same press only reset the hint text and icon.
        if (!isStart) {
            // 开始计时
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setFormat("%S");
            chronometer.start();
            isStart = true;
        }
    }

    private void moveView() {
        recordInfo.setText(getString(R.string.slide_up_cancel));
        recordInfo.setTextColor(getResources().getColor(R.color.red));
    }

    private void stopView() {
        sendMic.setBackground(getResources().getDrawable(R.drawable.private_letter_mic_bg));
        recordLayout.setVisibility(View.GONE);
        // Resetting isStart lets the next press restart the chronometer and makes move events
        // after an auto-send do nothing.
        chronometer.stop();
        isStart = false;
    }

    /**
     * Reads the chronometer text as "MM:SS" from characters 0, 1, 3 and 4 onward, returns the
     * seconds to send, -2 for a clip too short to keep, or -1 for a minute or more, and sets
     * duration as a side effect.
     */
    private int getDuration(String time) {
        // 获取时间
        // 删除冒号，将字符串转成Int
        String minuteTens = time.substring(0, 1);
        String minuteOnes = time.substring(1, 2);
        String secondTens = time.substring(3, 4);
        String secondOnes = time.substring(4);
        int result;
        // Traced cases: "00:00" returns -2; "00:05" sets duration "5" and returns 5; "00:01" goes
        // to the last branch, setting "01" and returning 1; "00:37" sets "37" and returns 37.
        if (minuteTens.equals("0") && minuteOnes.equals("0")) {
            if (secondTens.equals("0") && Integer.valueOf(secondOnes) < 1) {
                // 时长小于1秒
                result = -2;
            } else if (secondTens.equals("0") && Integer.valueOf(secondOnes) > 1) {
                // 时长在2~9秒
                duration = secondOnes;
                result = Integer.valueOf(secondOnes);
            } else {
                // 其余不足1分钟的时长
                duration = secondTens + secondOnes;
                result = Integer.valueOf(secondTens + secondOnes);
            }
        } else {
            // 时长大于1分钟
            duration = "60";
            result = -1;
        }
        return result;
    }

}
