/*
 * Lets the user write a new board topic, edit a published one or resume a saved draft, using a
 * rich-text editor fragment. onCreate reads the intent extras, picks the board and wires the
 * toolbar, keyboard/panel switch, formatting, photo, camera and link buttons to the fragment. The
 * commit button calls post(), which either opens the board-select screen with the built topic or
 * uploads images and sends an update request. Back and close both go through exit(), which builds
 * a draft and asks whether to keep it. The subscription is registered in onCreate and unregistered
 * in onDestroy, and it alone sets readyToCommit.
 */
package com.calmevel.yunying.function.publishtopic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.DraftUpdateEvent;
import com.calmevel.morecore.eventbus.bus.PublishReadyEvent;
import com.calmevel.morecore.eventbus.bus.TopicUpdateEvent;
import com.calmevel.morecore.global.ActivityTask;
import com.calmevel.morecore.network.koalahttp.ExecuteHelper;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.UpdateTopicRequest;
import com.calmevel.morecore.network.response.STSResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.store.db.TopicDatabase;
import com.calmevel.morecore.store.db.TopicDraft;
import com.calmevel.morecore.store.db.TopicReadDatabase;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.richeditview.KoalaRichEditorView;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.CameraAlbumHelper;
import com.calmevel.yunying.utils.STSUtils;
import com.mellarix.pickphotoview.PickPhotoView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * @目的: 发布及编辑文章
 */
public class PublishBoardContentActivity extends BaseImplActivity {

    /**
     * All content reads and edits go through this fragment. It is looked up by its class-name tag,
     * so a recreated activity reuses the instance it already holds instead of adding a second one.
     */
    private PublishBoardContentFragment fragment;

    /**
     * Camera helper whose temp file is read back in onActivityResult under CAMERA_PICK_WITH_DATA.
     */
    private CameraAlbumHelper albumHelper;

    /**
     * Assigned after the abc and more listeners are registered. Those listeners read it only when
     * clicked, by which time it is set.
     */
    private KPSwitchPanelLinearLayout panelLayout;

    /**
     * Taken from the intent with a default of false. When true, several branches read oldDraft's
     * fields, so the caller is expected to pass the draft together with this flag.
     */
    private boolean isDraft;

    private ImageView abcImage;

    private ImageView textImage;

    /**
     * Draft passed in by the caller. Its draftId decides which row is updated or removed, and its
     * topicId decides which topic an update targets.
     */
    private TopicDraft oldDraft;

    /**
     * Non-null only when editing a published topic. It takes priority over the draft and the
     * intent extras for the board, and selects the update-and-notify path in updatePost.
     */
    private TopicDetailResponse detailResponse;

    private String boardId;

    private String boardName;

    private ImageView commit;

    /**
     * Starts false in onCreate and flips only when a PublishReadyEvent arrives.
     */
    private boolean readyToCommit;

    /**
     * Tints the commit icon with the focus colour and allows commit when the event reports ready.
     * Otherwise it tints the icon gray and blocks commit.
     */
    private Subscription<PublishReadyEvent> subscription = new Subscription<PublishReadyEvent>() {
        @Override
        public void handleMessage(PublishReadyEvent event) {
            if (event.getReady()) {
                commit.setColorFilter(getResources().getColor(R.color.focus));
                readyToCommit = true;
            } else {
                commit.setColorFilter(getResources().getColor(R.color.gray));
                readyToCommit = false;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTask.INSTANCE.addActivity(this);
        EventBus.getDefault().register(subscription);
        STSUtils.requestTopicSTSTokenAsyn();
        readyToCommit = false;
        albumHelper = new CameraAlbumHelper(this);

        // Board source priority is the edited topic, then the draft, then the plain intent extras.
        // For example, if both a topic and a draft are passed, the board id and name come from the
        // topic.
        oldDraft = (TopicDraft) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_DRAFT());
        isDraft = getIntent().getBooleanExtra(Constants.INSTANCE.getINTENT_DRAFT_STATUS(), false);
        boardId = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_BOARD_ID());
        detailResponse = (TopicDetailResponse) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_TOPIC_EDIT());
        if (detailResponse != null) {
            boardId = detailResponse.getBoard().id;
            boardName = detailResponse.getBoard().name;
        } else if (oldDraft != null) {
            boardId = oldDraft.boardId;
            boardName = oldDraft.boardName;
        } else {
            boardId = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_BOARD_ID());
            boardName = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE());
        }

        setContentView(R.layout.activity_board_post);
        // The fragment is created with the application context and added with
        // commitAllowingStateLoss, unless a recreated screen already holds it.
        fragment = (PublishBoardContentFragment) getSupportFragmentManager().findFragmentByTag(PublishBoardContentFragment.class.getName());
        // Only a fresh screen reaches this branch. A recreated one found the tagged fragment
        // above.
        if (fragment == null) {
            fragment = (PublishBoardContentFragment) Fragment.instantiate(MainApplication.getApp(), PublishBoardContentFragment.class.getName());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, fragment, PublishBoardContentFragment.class.getName())
                    .show(fragment)
                    .commitAllowingStateLoss();
        }

        findViewById(R.id.toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        findViewById(R.id.toolbar_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not ready, a toast appears only if the title is shorter than 4 characters.
                // A 3-character title shows it, while a 4-character title that is still not ready
                // does nothing.
                if(readyToCommit) {
                    post();
                } else if(fragment.getTitle().length() < 4) {
                    ToastUtil.INSTANCE.show(R.string.input_text_less);
                }
            }
        });

        abcImage = findViewById(R.id.activity_publish_topic_abc_img);
        textImage = findViewById(R.id.activity_publish_topic_text_img);
        findViewById(R.id.activity_publish_topic_abc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the keyboard for the editor's focused view and highlights the abc icon.
                // The more button below does the reverse, showing the panel and highlighting the
                // text icon.
                KPSwitchConflictUtil.showKeyboard(panelLayout, fragment.getFocusView());
                abcImage.setColorFilter(ContextCompat.getColor(getApplication(), R.color.keyboard_select));
                textImage.setColorFilter(null);
            }
        });

        findViewById(R.id.activity_publish_topic_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KPSwitchConflictUtil.showPanel(panelLayout);
                textImage.setColorFilter(ContextCompat.getColor(getApplication(), R.color.keyboard_select));
                abcImage.setColorFilter(null);
            }
        });

        panelLayout = findViewById(R.id.activity_publish_panel_layout);
        // KeyboardUtil.attach ties the panel to this activity's keyboard, so showKeyboard and
        // showPanel can swap between them.
        panelLayout.setIgnoreRecommendHeight(true);
        KeyboardUtil.attach(this, panelLayout);

        panelLayout.findViewById(R.id.editor_h1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each formatting button only forwards to the fragment, which applies the style at
                // its own cursor.
                fragment.setH1();
            }
        });

        panelLayout.findViewById(R.id.editor_h2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setH2();
            }
        });

        panelLayout.findViewById(R.id.editor_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setBold();
            }
        });

        panelLayout.findViewById(R.id.editor_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setQuote();
            }
        });

        panelLayout.findViewById(R.id.editor_list1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two list buttons differ only in the number passed to setSection.
                fragment.setSection(1);
            }
        });

        panelLayout.findViewById(R.id.editor_list2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setSection(2);
            }
        });

        findViewById(R.id.activity_publish_topic_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens 180 ms later on the main looper. It allows up to 9 photos in 4
                // columns, and its result comes back to onActivityResult as PICK_PHOTO_DATA.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new PickPhotoView.Builder(PublishBoardContentActivity.this)
                                .setPickPhotoSize(9)
                                .setSpanCount(4)
                                .setLightStatusBar(true)
                                .setStatusBarColor("#ffffff")
                                .setToolbarColor("#ffffff")
                                .setToolbarIconColor("#000000")
                                .start();
                    }
                }, 180);
            }
        });

        findViewById(R.id.activity_publish_topic_select_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same 180 ms delay. The captured photo is handled in onActivityResult
                        // under CAMERA_PICK_WITH_DATA.
                        albumHelper.getCameraAlbumImage(800, Constants.INSTANCE.getACTION_TAKE_PHOTO());
                    }
                }, 180);
            }
        });

        findViewById(R.id.activity_publish_topic_select_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishBoardContentActivity.this, InsertLinkDialog.class);
                // Started without a request code, so nothing from the link dialog returns through
                // onActivityResult here.
                startActivity(intent);
            }
        });

        commit = findViewById(R.id.toolbar_commit_icon);
        // A new topic gets the next icon because the board is chosen later. A draft with an empty
        // board id also gets it and returns early, which skips the board title and the keyboard
        // status listener below. Any other case gets the check icon.
        if (!isDraft && detailResponse == null)
        {
            commit.setBackgroundResource(R.mipmap.icon_next);
        }
        else if (isDraft && (StringUtils.INSTANCE.isEmpty(oldDraft.boardId)))
        {
            commit.setBackgroundResource(R.mipmap.icon_next);
            return;
        }
        else
        {
            commit.setBackgroundResource(R.mipmap.icon_check);
        }

        MyTextView boardTitle = findViewById(R.id.toolbar_board_title);
        // The board title stays hidden when the name is empty or null.
        if (!StringUtils.INSTANCE.isEmpty(boardName)){
            boardTitle.setVisibility(View.VISIBLE);
            boardTitle.setText(boardName);
        }

        fragment.setKeyStatusListener(new KoalaRichEditorView.OnStatusListener() {
            @Override
            public void setEnableKeyBoard(boolean enableKeyBoard) {
                // Only the enabled case changes the icons. A false report leaves the highlight as
                // it was.
                if (enableKeyBoard){
                    abcImage.setColorFilter(ContextCompat.getColor(getApplication(), R.color.keyboard_select));
                    textImage.setColorFilter(null);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the subscription stops touching the commit icon
        // once the screen is gone.
        EventBus.getDefault().unregister(subscription);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit, so back and the close button give the same save prompt.
        exit();
    }

    private void exit(){
        // A null result means saveDraft found nothing worth keeping, so the screen closes without
        // asking. Otherwise the keyboard is hidden before the dialog appears.
        TopicDraft newDraft = saveDraft();
        if (newDraft != null){//如果草稿不为null，就让用户选择是否保存
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            showDialog(newDraft);
        } else {
            finish();
        }
    }

    private void post(){
        // These are the same three cases as the icon choice in onCreate. publishPosts is reached
        // only when editing, or when a saved draft of a published topic already has a board id.
        if (!isDraft && detailResponse == null)//如果草稿是新建，就去选择boardId，再去publish
        {
            selectBoard(false);
        }
        else if (isDraft && (StringUtils.INSTANCE.isEmpty(oldDraft.boardId) || oldDraft.topicId == null))//如果草稿不是新建，但boardId是空的，就去选择boardId，再去publish
        {
            // For example, a draft with board id "12" but a null topicId still goes to board
            // selection with its draft id.
            selectBoard(true);
        }
        else
        {
            publishPosts();
        }

    }

    private TopicDetailResponse buildTopic() {
        STSResponse stsResponse = PreferencesStore.INSTANCE.getTopicSTSResponse();
        TopicDetailResponse topic = new TopicDetailResponse();
        topic.setTitle(fragment.getTitle());
        topic.setBody(fragment.getContent(stsResponse));

        // 附件格式为 "类型:地址"
        String firstAttachment = fragment.findFirstAttachment();
        if (firstAttachment != null) {
            topic.setAttachment_type(firstAttachment.substring(0, firstAttachment.indexOf(':')));
            String attachUrl = firstAttachment.substring(firstAttachment.indexOf(':') + 1);
            if (!attachUrl.startsWith("https")) {
                attachUrl = SDCardUtil.INSTANCE.buildThumbUploadImageUrl(PreferencesStore.INSTANCE.getTopicSTSResponse(), attachUrl);
            }
            topic.setAttachment_url(attachUrl);
        }
        return topic;
    }

    /**
     * The parameter shadows the field of the same name. When it is true, the saved draft's id is
     * sent along so the board-select screen can tie the topic to that draft. The current images,
     * the built topic and the current board id are always passed.
     */
    private void selectBoard(boolean isDraft){
        if (!fragment.isTopicDetailAllowToCommit()){
            ToastUtil.INSTANCE.show(R.string.topic_detail_null);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, TopicBoardSelectActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_PUBLISH_IMAGE(), (Serializable) fragment.getImages());
            intent.putExtra(Constants.INSTANCE.getINTENT_PUBLISH_DATA(), buildTopic());
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_ID(), boardId);
            if (isDraft)//如果保存过，给selectBoard一个草稿
            {
                intent.putExtra(Constants.INSTANCE.getINTENT_DRAFT(), oldDraft.draftId);
            }

            startActivity(intent);
        }
    }

    /**
     * Topics without images are sent straight away. Otherwise each image is uploaded synchronously
     * on a background thread under "topic". A shared one-element array records failure from inside
     * the anonymous listener. The loop does not stop on failure: with 3 images and a failed second
     * one, the third is still uploaded but no update is sent.
     */
    private void publishPosts() {
        if (!fragment.isTopicDetailAllowToCommit()){
            ToastUtil.INSTANCE.show(R.string.topic_detail_null);
        } else {

            final List<String> images = fragment.getImages();
            if (images.size() == 0) {
                updatePost(buildTopic());
            } else {
                loadingDialog.showDialog();
                ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        final boolean[] failed = {false};
                        for (String img: images){
                            STSUtils.uploadSyncMethod("topic", img, new STSUtils.STSListener() {
                                @Override
                                public void failure() {
                                    // A failed upload dismisses the loading dialog, and the topic
                                    // is not sent.
                                    failed[0] = true;
                                    loadingDialog.dismissDialog();
                                }
                            });
                        }

                        if (!failed[0]) {
                            updatePost(buildTopic());
                        }
                    }
                });
            }
        }
    }

    /**
     * The request targets the edited topic's id, or else the draft's topicId. Title, body and both
     * attachment fields are always added, and the attachment fields are null when buildTopic found
     * no attachment.
     */
    private void updatePost(TopicDetailResponse topic){
        // When detailResponse is null this needs oldDraft to be set. post() only gets here for a
        // saved draft of a published topic that has a board id.
        UpdateTopicRequest request;
        if (detailResponse != null){
            request = new UpdateTopicRequest(detailResponse.getId());
        } else {
            request = new UpdateTopicRequest(oldDraft.topicId);
        }
        request.addParams("title", topic.getTitle());
        request.addParams("body", topic.getBody());
        request.addParams("attachment_url", topic.getAttachment_url());
        request.addParams("attachment_type", topic.getAttachment_type());

        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("update_post")
                .setListener(new KoalaTaskListener<TopicDetailResponse>() {
                    @Override
                    protected void onResponse(TopicDetailResponse result) {
                        // On success the returned topic is cached as read. An edit then broadcasts
                        // TopicUpdateEvent, while a draft publish deletes its draft and broadcasts
                        // DraftUpdateEvent. Both paths finish the screen. On failure the error
                        // code is shown and the screen stays open for another try.
                        if (result.respCode == NetworkConstants.OK) {
                            loadingDialog.dismissDialog();
                            TopicReadDatabase.addTopicRead(result.cloneTopic());//更新的topic存入db
                            if (detailResponse != null)//如果从详情进入，更新topic
                            {
                                EventBus.getDefault().post(new TopicUpdateEvent(result));
                                ToastUtil.INSTANCE.show(R.string.update_success);
                            }
                            else//如果是draft进入，更新draft
                            {
                                TopicDatabase.removeDraft(oldDraft.draftId);
                                EventBus.getDefault().post(new DraftUpdateEvent());
                                ToastUtil.INSTANCE.show(R.string.publish_success);
                            }
                            finish();
                        } else {
                            loadingDialog.dismissDialog();
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_CANCELED result is ignored for both request codes.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA){
                File destination = new File(SDCardUtil.INSTANCE.getUploadTopicImageCache(),
                        SDCardUtil.INSTANCE.getUploadFileName());
                // The photo is copied under a new upload file name in the topic image cache with
                // 800, 800 and 300 * 1024 (307200). The fragment gets the copy's path, not the
                // temp file.
                SDCardUtil.INSTANCE.copyImageFile(albumHelper.getTempFile(), destination, 800, 800, 300 * 1024);
                fragment.addImage(destination.getPath());
            }
            if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
                loadingDialog.showDialog();
                // Processing runs on a new thread while the loading dialog shows. GIF paths are
                // added as they are, and every other path is copied into the cache as a new .jpg
                // with the same limits. For ["a.gif", "b.png"], a.gif keeps its own path and b.png
                // becomes a cached .jpg.
                final List<String> selectPaths = (List<String>) data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (String path : selectPaths) {
                            if (path.endsWith(".gif")){
                                fragment.addImage(path);
                            } else {
                                String uploadName = SDCardUtil.INSTANCE.getUploadFileName(".jpg");
                                File destination = new File(SDCardUtil.INSTANCE.getUploadTopicImageCache(), uploadName);
                                SDCardUtil.INSTANCE.copyImageFile(new File(path), destination, 800, 800, 300 * 1024);
                                fragment.addImage(destination.getPath());
                            }
                        }

                        // The dialog is dismissed on the main looper only after every selected
                        // path has been added.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismissDialog();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Builds the draft from the editor and stamps the current board on it. A resumed draft keeps
     * its old topicId, an edit takes the topic's id, and a new topic leaves it as the fragment set
     * it. The result is null only when the title is empty and the content cannot be committed. An
     * empty title with committable content, or a title with no content, still gives a draft.
     */
    private TopicDraft saveDraft(){
        TopicDraft draft = this.fragment.saveDraftContent();
        draft.boardId = boardId;
        draft.boardName = boardName;
        if (isDraft)//如果草稿是已保存过的，则沿用原草稿的topicId
        {
            draft.topicId = oldDraft.topicId;
        }
        else
        {
            if (detailResponse != null)//如果不是草稿为编辑进入的，则因为草稿的topicId为空，此时就要更新topicId
            {
                draft.topicId = detailResponse.getId();
            }
        }
        boolean titleEmpty = StringUtils.INSTANCE.isEmpty(draft.title);
        boolean contentHas = this.fragment.isTopicDetailAllowToCommit();
        //标题为空且内容不可提交时，不保存草稿
        if (titleEmpty && (!contentHas)) {
            draft = null;
        }
        return draft;
    }

    private void showDialog(final TopicDraft draft){
        new AlertDialog.Builder(this)
                .setTitle(R.string.draft_not_save)
                .setMessage(R.string.ask_save_draft)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A resumed draft overwrites its own row by reusing the old draftId.
                        // Otherwise a draft without a topicId is simply added. A draft with a
                        // topicId replaces the first stored draft with the same topicId and
                        // finishes at once, so the DraftUpdateEvent and the toast below are not
                        // posted on that path.
                        if (isDraft)//如果原来加载的就是草稿，就直接更新
                        {
                            draft.draftId = oldDraft.draftId;
                            TopicDatabase.updateDraft(draft);
                        }
                        else//如果是新加载的帖子或者是由详情页进来的，先拿出所有的draft
                        {
                            //查看topicId是否存在，如果存在，就删除原来的topicId，存入新的topicId
                            //如果不存在，就直接存入
                            List<TopicDraft> draftList = TopicDatabase.getAllDraft();
                            if (draft.topicId == null)
                            {
                                TopicDatabase.addDraft(draft);
                            }
                            else
                            {
                                for (TopicDraft d : draftList)
                                {
                                    if (draft.topicId.equals(d.topicId))
                                    {
                                        TopicDatabase.removeDraft(d.draftId);
                                        TopicDatabase.addDraft(draft);

                                        finish();
                                        return;
                                    }
                                }
                                // No stored draft shared this topicId, so the draft is added as a
                                // new row.
                                TopicDatabase.addDraft(draft);
                            }
                        }

                        EventBus.getDefault().post(new DraftUpdateEvent());
                        ToastUtil.INSTANCE.show(R.string.save_draft);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.un_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Discarding writes nothing to the draft database and just closes the
                        // screen.
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

}
