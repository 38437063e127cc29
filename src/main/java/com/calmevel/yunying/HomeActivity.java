/*
 * Main screen. On creation it registers for session events and requests the current space's info.
 * When that request succeeds, it stores the space globally, fetches the user's roles, starts push
 * setup and switches to the tab named in the launching intent. A successful roles response is
 * stored globally, switches the IM controller and broadcasts a UserRolesEvent. On each resume it
 * checks the storage, camera and microphone permissions and opens the permissions screen if any
 * are missing; a denial result from that screen finishes the activity. A SessionEvent fetches
 * roles again and re-runs push setup, and this subscription lives from onCreate to onDestroy.
 */
package com.calmevel.yunying;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.SessionEvent;
import com.calmevel.morecore.eventbus.bus.UserRolesEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.GetUserRolesRequest;
import com.calmevel.morecore.network.request.SpaceInfoRequest;
import com.calmevel.morecore.network.response.SpaceResponse;
import com.calmevel.morecore.network.response.UserRolesResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.PermissionsChecker;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.yunying.controller.BaseHomeActivity;
import com.calmevel.yunying.controller.IMController;
import com.calmevel.yunying.controller.PermissionsActivity;
import com.calmevel.yunying.controller.PushController;

/**
 * 应用的HomeActivity
 */
public class HomeActivity extends BaseHomeActivity {

    /**
     * Links the permissions screen's result back to onActivityResult.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Created in onCreate, before the first onResume reads it.
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the space request starts, so session events are handled from this
        // point on.
        EventBus.getDefault().register(pushSubscription);
        mPermissionsChecker = new PermissionsChecker(this);
        getSpaceInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered with the same instance used in onCreate, so the bus stops delivering to
        // this destroyed activity.
        EventBus.getDefault().unregister(pushSubscription);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            // Runs on every resume, so permissions revoked while the app was in the background are
            // caught on return.
            startPermissionsActivity();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            // Only an explicit denial closes Home; any other result code leaves it open.
            finish();
        }
    }

    /**
     * Also called from the session subscription, so roles can be fetched more than once during the
     * activity's life.
     */
    private void getUserRoles() {
        GetUserRolesRequest request = new GetUserRolesRequest();
        new RequestLogic.Builder().setTaskId("user_roles").setRequest(request)
                .setListener(new KoalaTaskListener<UserRolesResponse>() {
                    @Override
                    protected void onResponse(UserRolesResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            GlobalController.INSTANCE
                                    .setUserRoles(result);
                            IMController.INSTANCE.switchIM();
                            EventBus.getDefault().post(new UserRolesEvent());
                        } else {
                            // On failure nothing is stored, IM is not switched and no event is
                            // posted; only the error code is shown.
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }


    private void getSpaceInfo() {
        SpaceInfoRequest request = new SpaceInfoRequest();
        new RequestLogic.Builder().setRequest(request).setTaskId("space_info").setListener(
                new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse result) {
                        if (result.respCode == NetworkConstants.OK) {

                            // Roles, push setup and tab selection all wait for a successful space
                            // response; a failure shows only a toast.
                            GlobalController.INSTANCE.setCurrentSpace(result.cloneSpace());
                            getUserRoles();
                            PushController.INSTANCE.initPush();
                            // getStringExtra returns null when the launching intent has no
                            // fragment name, and that null goes to switchToIndex.
                            switchToIndex(getIntent().getStringExtra(Constants.INSTANCE.getINTENT_KEY_FRAGMENT_NAME()));
                        } else {
                            ToastUtil.INSTANCE.show(result.respError.code);
                        }
                    }
                }).build().execute();
    }
    /**
     * A field initialiser, so it exists before onCreate registers it.
     */
    private Subscription<SessionEvent> pushSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent msg) {
            // A new session refreshes roles and push but does not reload the space info.
            getUserRoles();
            PushController.INSTANCE.initPush();
        }
    };
}
