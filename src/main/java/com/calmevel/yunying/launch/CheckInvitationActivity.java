/*
 * Launch screen that decides where the app opens. With a stored token it goes straight to the home
 * screen. Without one, it waits 500 ms and then asks the server whether invitation codes are
 * enabled. It saves the returned app URL and invitation flag, then opens either the invitation
 * screen or home. The loading dialog shown in onCreate stays up until one of the two navigation
 * runnables dismisses it.
 */
package com.calmevel.yunying.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.calmevel.morecore.model.Token;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.InvitationRequest;
import com.calmevel.morecore.network.response.InvitationResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.SystemUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.HomeActivity;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;

public class CheckInvitationActivity extends BaseImplActivity {

    /**
     * Holds the server's enable_invitation_code flag from the last successful response; it is only
     * read inside that response handler.
     */
    private boolean isInvitation;

    /**
     * Bound to the main looper, so navigation and retries posted from the network listener always
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_invitation);
        loadingDialog.showDialog();

        Token session = PreferencesStore.INSTANCE.getToken();
        // A null token means there is no saved session, so the server decides between the
        // invitation screen and home.
        if(session == null){
            // This Handler takes the looper of the thread running onCreate, which is the main
            // thread, so the first check starts 500 ms after the screen appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkInvitation();
                }
            }, 500);
        }else{
            startHome();
        }
    }

    private void startHome() {
        // Posting with a zero delay runs the navigation on a later turn of the main loop instead
        // of inside the current call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissDialog();
                Intent intent = new Intent();
                intent.setClass(CheckInvitationActivity.this, HomeActivity.class);
                // Clearing the task makes home the only screen in it, so pressing back from home
                // does not return to this launch screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, 0);
    }

    private void startInvitation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissDialog();
                Intent intent = new Intent();
                intent.setClass(CheckInvitationActivity.this, InvitationActivity.class);
                // No task flags are set here; finish() alone takes this screen off the back stack.
                startActivity(intent);
                finish();
            }
        }, 0);
    }

    private void checkInvitation() {
        InvitationRequest request = new InvitationRequest();
        new RequestLogic.Builder().setRequest(request).setTaskId("invitation")
                .setListener(new KoalaTaskListener<InvitationResponse>() {
                    @Override
                    protected void onResponse(InvitationResponse result) {
                        // Only an OK code stores the URL and flag; any other code goes to the
                        // retry branch below.
                        if (result.respCode == NetworkConstants.OK) {
                            PreferencesStore.INSTANCE.setAppUrl(result.getMyapp_url());
                            isInvitation = result.getEnable_invitation_code();

                            // Both branches persist the flag before navigating, so later screens
                            // can read the same decision.
                            if(isInvitation) {
                                PreferencesStore.INSTANCE.setInvitation(true);
                                startInvitation();
                            }else {
                                PreferencesStore.INSTANCE.setInvitation(false);
                                startHome();
                            }
                        } else {
                            // On a non-zero code the request is sent again after a pause for as
                            // long as the network reports available. Offline, only a toast is shown
                            // and the loading dialog stays up.
                            boolean networkAvailable = SystemUtils.INSTANCE.isNetworkAvailable(MainApplication.getApp());
                            if(networkAvailable){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkInvitation();
                                    }
                                }, 3000);
                            }else {
                                ToastUtil.INSTANCE.show(R.string.no_network);
                            }
                        }
                    }
                }).build().execute();
    }
}
