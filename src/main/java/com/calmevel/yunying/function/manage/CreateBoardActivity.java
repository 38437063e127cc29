/*
 * Lets a user create a new board or edit an existing one through a list of editable rows, then
 * submits it and assigns moderators. onCreate fills a MoreAdapter with a header row and name,
 * moderator and description rows. Tapping a row starts a child screen with that row's adapter
 * position, and the child screen's answer comes back as a CreateBoardEvent whose handler replaces
 * the row and updates boardName, boardDesc, boardPosition or userMap. The header row starts a
 * photo pick and a square crop, and the result becomes avatarByte. submit sends a create or edit
 * request, and on success setModerators assigns each chosen user on a worker thread and finishes
 * if allow is still true.
 */
package com.calmevel.yunying.function.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.CreateBoardEvent;
import com.calmevel.morecore.eventbus.bus.CreateBoardSucceedEvent;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.Division;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.model.UserListItem;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.AllotModeratorsRequest;
import com.calmevel.morecore.network.request.HubBoardModeratorsRequest;
import com.calmevel.morecore.network.request.HubCreateBoardRequest;
import com.calmevel.morecore.network.request.HubEditBoardRequest;
import com.calmevel.morecore.network.response.AvatarResponse;
import com.calmevel.morecore.network.response.BoardModeratorsResponse;
import com.calmevel.morecore.network.response.CreateBoardResponse;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.ImageUtil;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.card.CreateBoardHeaderViewType;
import com.calmevel.moreviewtype.card.UserListItemViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.CameraAlbumHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;
import com.mellarix.pickphotoview.PickPhotoView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CreateBoardActivity extends BaseImplActivity {

    /**
     * Drawee view taken from the header row's tag when the header is tapped. onActivityResult
     * shows the cropped image in it, so it is set only after the header has been tapped.
     */
    private SimpleDraweeView icon;
    /**
     * Bytes of the cropped avatar, null until a crop succeeds. When non-null, both requests send
     * them Base64-encoded with a random .jpg file name.
     */
    private byte[] avatarByte;
    private MoreAdapter adapter = new MoreAdapter();

    /**
     * Current form values, all null at first. Name and description are seeded from the board when
     * editing, and the event handler overwrites them. The please_input placeholder can end up
     * here, so submit and the request builders treat it like an empty value.
     */
    private String boardName;
    private String boardDesc;
    private String boardPosition;
    /**
     * Board being edited, taken from the intent. It is null in create mode until a create request
     * succeeds and the response's board is stored here.
     */
    private Board board;
    /**
     * Toolbar title from the intent. submit compares it with the edit_board and create_board
     * strings to choose the request, so a title matching neither sends nothing.
     */
    private String title;
    /**
     * Users chosen as moderators; each key is sent as user_id. The map arrives through the
     * moderator row's event and is passed back to CreateBoardUserActivity on the next visit.
     */
    private Map<String, User> userMap;
    /**
     * Outcome flag written by every create, edit and moderator response. setModerators finishes
     * the screen only if it is true after all moderator calls, so it holds the result of the last
     * request made.
     */
    private boolean allow = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board);
        board = (Board) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_BOARD());
        title = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE());
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(title);
        myToolbar.setNavigationIcon(R.mipmap.icon_close);
        // The close icon opens the exit prompt instead of finishing directly.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // The commit item runs submit; returning false leaves the menu event unconsumed.
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
        RecyclerView itemList = findViewById(R.id.create_board_list);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        // UserListItem rows open their editor and the header row opens the photo picker. The order
        // in which initBoard loads data fixes each row's adapter position.
        adapter.userSoleRegister()
                .register(buildUserListItemViewType())
                .register(buildCreateBoardHeaderViewType())
                .attachTo(itemList);

        // Rows must exist before getModerators replaces index 3 and before any event replaces a
        // row by index.
        initBoard(board);
        getModerators(board);
        // Registered here and unregistered in onDestroy, so edits made in child screens reach this
        // activity while it is alive.
        EventBus.getDefault().register(createBoardEventSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(createBoardEventSubscription);
    }

    /**
     * Asks before leaving. The positive button closes without saving; the negative one runs
     * submit, which closes the screen only after the save and the moderator calls succeed.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Custom_Dialog);
        builder.setMessage(R.string.exit_not_save);
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.save_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        builder.create().show();
    }

    /**
     * Loads rows in a fixed order that the rest of the class reads by index: 0 header, 1 spacer, 2
     * name, 3 moderators, 4 description, 5 spacer.
     */
    private void initBoard(Board board) {
        if (board != null) {
            SessionResponse sessionResponse = new SessionResponse();
            // Edit mode shows the existing image and texts. The moderator row starts with no text
            // until getModerators fills in the count.
            sessionResponse.setAvatar(board.image);
            sessionResponse.setUsername(getString(R.string.board_icon));
            adapter.loadData(sessionResponse);

            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.white));
            adapter.loadData(new UserListItem(getString(R.string.board_name), Gravity.START, true, board.name));
            adapter.loadData(new UserListItem(getString(R.string.board_user), Gravity.START, true, null));
            adapter.loadData(new UserListItem(getString(R.string.board_desc), Gravity.START, true, board.description));
            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.white));
            // Seeds the submit values so an unchanged name or description is still sent.
            boardName = board.name;
            boardDesc = board.description;
        } else {
            SessionResponse sessionResponse = new SessionResponse();
            // Create mode uses an empty avatar and the please_input placeholder in every text row,
            // which the click and submit code treat as no value.
            sessionResponse.setAvatar(new AvatarResponse());
            sessionResponse.setUsername(getString(R.string.board_icon));
            adapter.loadData(sessionResponse);

            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.white));
            adapter.loadData(new UserListItem(getString(R.string.board_name), Gravity.START, true, getString(R.string.please_input)));
            adapter.loadData(new UserListItem(getString(R.string.board_user), Gravity.START, true, getString(R.string.please_input)));
            adapter.loadData(new UserListItem(getString(R.string.board_desc), Gravity.START, true, getString(R.string.please_input)));
            adapter.loadData(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.white));
        }
    }

    private UserListItemViewType buildUserListItemViewType() {
        UserListItemViewType userListItemViewType = new UserListItemViewType();
        // Row taps go to listItemClick; long presses are not consumed.
        userListItemViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                listItemClick(itemView);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return false;
            }
        });
        return userListItemViewType;
    }

    private CreateBoardHeaderViewType buildCreateBoardHeaderViewType() {
        CreateBoardHeaderViewType createBoardHeaderViewType = new CreateBoardHeaderViewType();
        createBoardHeaderViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The row keeps its Drawee view in the tag, and storing it here lets
                // onActivityResult show the crop later. The picker allows one photo with camera,
                // four columns and no GIFs, and its result returns as PICK_PHOTO_DATA.
                icon = (SimpleDraweeView) itemView.getTag();
                new PickPhotoView.Builder(CreateBoardActivity.this)
                        .setPickPhotoSize(1)
                        .setShowCamera(true)
                        .setSpanCount(4)
                        .setLightStatusBar(true)
                        .setStatusBarColor("#ffffff")
                        .setToolbarColor("#ffffff")
                        .setToolbarIconColor("#000000")
                        .setShowGif(false)
                        .start();
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return false;
            }
        });
        return createBoardHeaderViewType;
    }

    /**
     * Chooses the editor by comparing the row's title with string resources. Each branch passes
     * the row's adapter position so the returned CreateBoardEvent can replace that same row.
     */
    private void listItemClick(View itemView) {
        UserListItem userListItem = (UserListItem) itemView.getTag();
        if (userListItem.title.equals(getString(R.string.board_user))) {
            Intent intent = new Intent();
            intent.setClass(this, CreateBoardUserActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(), userListItem.position);
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD(), board);
            // userMap is null until a moderator event has delivered one; it is sent as the current
            // selection.
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_USER(), (Serializable) userMap);
            startActivity(intent);
        } else if (userListItem.title.equals(getString(R.string.board_desc))) {
            Intent intent = new Intent();
            intent.setClass(this, CreateBoardTextActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE(), userListItem.title);
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(), userListItem.position);
            // The placeholder is not passed as existing text, so the editor opens empty. The name
            // branch below calls equals on rightInfo without an empty check.
            if (!StringUtils.INSTANCE.isEmpty(userListItem.rightInfo) && !userListItem.rightInfo.equals(getString(R.string.please_input)))
                intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_TEXT(), userListItem.rightInfo);
            startActivity(intent);
        } else if (userListItem.title.equals(getString(R.string.board_name))) {
            Intent intent = new Intent();
            intent.setClass(this, CreateBoardTextActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE(), userListItem.title);
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(), userListItem.position);
            if (!userListItem.rightInfo.equals(getString(R.string.please_input)))
                intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_TEXT(), userListItem.rightInfo);
            startActivity(intent);
        } else if (userListItem.title.equals(getString(R.string.board_position))) {
            Intent intent = new Intent();
            intent.setClass(this, CreateBoardPositionActivity.class);
            intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(), userListItem.position);
            // In create mode the row text must be a decimal number, for example "3" sends 3. In
            // edit mode the board itself is passed instead.
            if (board == null) {
                if (userListItem.rightInfo.equals("1")) {
                    intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_POSITION(), 1);
                } else {
                    intent.putExtra(Constants.INSTANCE.getINTENT_BOARD_POSITION(), Integer.parseInt(userListItem.rightInfo));
                }
            } else {
                intent.putExtra(Constants.INSTANCE.getINTENT_BOARD(), board);
            }
            startActivity(intent);
        }
    }

    /**
     * Applies an edit returned by a child screen. It replaces the row at event.getPosition() and
     * copies the value into the matching field, using the row indices set in initBoard.
     */
    Subscription<CreateBoardEvent> createBoardEventSubscription = new Subscription<CreateBoardEvent>() {
        @Override
        public void handleMessage(CreateBoardEvent event) {
            int position = event.getPosition();
            UserListItem item = (UserListItem) adapter.getList().get(position);
            // position 3 is the moderator row; its info is the moderator count
            if (position != 3) {
                item.rightInfo = event.getRightInfo();
            } else {
                // A moderator count of "0" shows the placeholder instead. A null map keeps the
                // previous selection.
                if (event.getRightInfo().equals("0")) {
                    item.rightInfo = getString(R.string.please_input);
                } else {
                    item.rightInfo = event.getRightInfo();
                }
                if (event.getUserMap() != null) {
                    userMap = event.getUserMap();
                }
            }
            // Indices 2, 4 and 6 feed the name, description and position fields. Other positions
            // only change the row.
            switch (position) {
                case 2:
                    boardName = event.getRightInfo();
                    break;
                case 4:
                    boardDesc = event.getRightInfo();
                    break;
                case 6:
                    boardPosition = event.getRightInfo();
                    break;
                default:
            }
            // Removing and then inserting at the same index keeps the row order, so later index
            // lookups still match.
            adapter.removeData(position);
            adapter.loadData(position, item);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops are ignored.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
                // The picker returns file paths. Only the first is used because the pick size is
                // 1.
                List<String> imgList = (List<String>) data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT);
                final String cropPath = imgList.get(0);
                if (!StringUtils.INSTANCE.isEmpty(cropPath)) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.bg));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        options.setStatusBarColor(getResources().getColor(R.color.black));
                    } else {
                        options.setStatusBarColor(getResources().getColor(R.color.bg));
                    }
                    options.setToolbarWidgetColor(getResources().getColor(R.color.black));
                    options.setActiveWidgetColor(getResources().getColor(R.color.focus));
                    options.setShowCropGrid(true);
                    // Crops to a square no larger than the screen, written to CameraAlbumHelper's
                    // temp URI. The result comes back as UCrop.REQUEST_CROP.
                    UCrop.of(Uri.fromFile(new File(cropPath)), new CameraAlbumHelper(this).getCropTempUri())
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(DisplayMetricsTools.INSTANCE.getWidthPixels(), DisplayMetricsTools.INSTANCE.getHeightPixels())
                            .withOptions(options)
                            .start(this);
                }
            }
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    final String path = resultUri.getPath();
                    if (!StringUtils.INSTANCE.isEmpty(path)) {
                        Uri uri = Uri.parse("file://" + path);
                        if (uri != null) {
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            // Clearing Fresco's caches for this URI makes it load the newly
                            // written file rather than a cached image.
                            imagePipeline.evictFromMemoryCache(uri);
                            imagePipeline.evictFromDiskCache(uri);
                            imagePipeline.evictFromCache(uri);
                            icon.setImageURI(uri);
                            // The bitmap is compressed at quality 100 into avatarByte. Nothing is
                            // uploaded until submit runs.
                            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                            avatarByte = ImageUtil.compressImage(bitmap, 100);
                        }
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // On a crop error only a toast is shown, and avatarByte keeps its previous value.
                UCrop.getError(data);
                ToastUtil.INSTANCE.show(R.string.cut_photo_error);
            }
        }
    }

    private void submit() {
        // An empty or placeholder name is rejected with a toast. Otherwise the loading dialog
        // shows and the request is sent after 500 ms.
        if (StringUtils.INSTANCE.isEmpty(boardName) || boardName.equals(getString(R.string.please_input))) {
            ToastUtil.INSTANCE.show(R.string.board_name_null);
        } else {
            loadingDialog.showDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The mode comes from the toolbar title, not from board. The edit branch reads
                    // board.id, so the edit title needs a non-null board.
                    if (title.equals(getString(R.string.edit_board))){
                        editBoardRequest(board.id);
                    } else if (title.equals(getString(R.string.create_board))){
                        createBoardRequest();
                    }
                }
            }, 500);
        }
    }

    /**
     * Sends name and position every time. The description is added only if set and not the
     * placeholder, and the image only after a successful crop. boardPosition stays null if no
     * position event arrived.
     */
    private void createBoardRequest(){
        HubCreateBoardRequest createBoardRequest = new HubCreateBoardRequest();
        createBoardRequest.addParams("name", boardName);
        createBoardRequest.addParams("position", boardPosition);
        if (!StringUtils.INSTANCE.isEmpty(boardDesc) && !boardDesc.equals(getString(R.string.please_input)))
            createBoardRequest.addParams("description", boardDesc);

        if (avatarByte != null){
            // Base64.DEFAULT inserts line breaks into long output. The random UUID gives each
            // upload a distinct file name.
            createBoardRequest.addParams("image[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
            createBoardRequest.addParams("image[filename]", UUID.randomUUID().toString() + ".jpg");
        }

        new RequestLogic.Builder()
                .setTaskId("hub_create_space")
                .setRequest(createBoardRequest)
                .setListener(new KoalaTaskListener<CreateBoardResponse>() {
                    @Override
                    protected void onResponse(CreateBoardResponse result) {
                        if (result.respCode == NetworkConstants.OK){
                            allow = true;
                            // board must come from the response before setModerators, which reads
                            // board.id on its thread; in create mode board was null until now.
                            board = result.cloneBoard();
                            setModerators();
                            EventBus.getDefault().post(new CreateBoardSucceedEvent(result.cloneBoard()));
                        }else{
                            // On failure the dialog closes and the screen stays open for another
                            // try.
                            allow = false;
                            loadingDialog.dismissDialog();
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Uses the same parameters as the create request plus the id, which goes both into the
     * constructor and into the parameters. It reuses the create task id and response type.
     */
    private void editBoardRequest(String boardId){
        HubEditBoardRequest editRequest = new HubEditBoardRequest(boardId);
        editRequest.addParams("id", boardId);
        editRequest.addParams("name", boardName);
        editRequest.addParams("position", boardPosition);
        if (!StringUtils.INSTANCE.isEmpty(boardDesc) && !boardDesc.equals(getString(R.string.please_input)))
            editRequest.addParams("description", boardDesc);

        if (avatarByte != null){
            editRequest.addParams("image[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
            editRequest.addParams("image[filename]", UUID.randomUUID().toString() + ".jpg");
        }

        new RequestLogic.Builder()
                .setTaskId("hub_create_space")
                .setRequest(editRequest)
                .setListener(new KoalaTaskListener<CreateBoardResponse>() {
                    @Override
                    protected void onResponse(CreateBoardResponse result) {
                        if (result.respCode == NetworkConstants.OK){
                            allow = true;
                            // The success event is posted before moderators are assigned, while
                            // create starts setModerators first and posts afterwards.
                            EventBus.getDefault().post(new CreateBoardSucceedEvent(result.cloneBoard()));
                            setModerators();
                        }else{
                            allow = false;
                            loadingDialog.dismissDialog();
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Runs on a new thread because allotModerators blocks on executeSync. Each non-null user id is
     * assigned one request at a time.
     */
    private void setModerators(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userMap != null){
                    for (String key : userMap.keySet()){
                        if (key != null){
                            allotModerators(board.id, key);
                        }
                    }
                }
                // With a null or empty userMap, allow keeps the true value set by the create or
                // edit success, so the screen closes.
                loadingDialog.dismissDialog();
                if (allow)
                    finish();
            }
        }).start();

    }

    /**
     * Blocking call. Each result overwrites allow, so the finish decision in setModerators follows
     * the last user's result.
     */
    private void allotModerators(String boardId, String userId){
        AllotModeratorsRequest allotModeratorsRequest = new AllotModeratorsRequest(boardId);
        allotModeratorsRequest.addParams("board_id", boardId);
        allotModeratorsRequest.addParams("user_id", userId);
        GeneralResponse generalResponse = new RequestLogic.Builder()
                .setTaskId("moderator_" + userId)
                .setRequest(allotModeratorsRequest)
                .build()
                .executeSync(GeneralResponse.class);
        if (generalResponse.respCode != NetworkConstants.OK){
            allow = false;
            loadingDialog.dismissDialog();
            ErrorInfo.INSTANCE.showError(generalResponse.respError.code);
        }else{
            allow = true;
        }
    }

    /**
     * Runs in edit mode only. It fetches the first page of up to 20 moderators and puts their
     * count in row 3; for example, 5 moderators shows "5". The count covers that page only, and on
     * failure the row keeps its empty text.
     */
    private void getModerators(Board board){
        if (board != null){
            HubBoardModeratorsRequest hubBoardModeratorsRequest = new HubBoardModeratorsRequest(board.id);
            hubBoardModeratorsRequest.addParams("page", "1");
            hubBoardModeratorsRequest.addParams("per_page", "20");
            new RequestLogic.Builder()
                    .setRequest(hubBoardModeratorsRequest)
                    .setTaskId("hub_get_board_moderators")
                    .setListener(new KoalaTaskListener<BoardModeratorsResponse>() {
                        @Override
                        protected void onResponse(BoardModeratorsResponse result) {
                            if (result.respCode == NetworkConstants.OK){
                                adapter.removeData(3);
                                adapter.loadData(3, new UserListItem(getString(R.string.board_user), Gravity.START, true, result.getModerators().size() + ""));
                            }
                        }
                    })
                    .build()
                    .execute();
        }
    }
}
