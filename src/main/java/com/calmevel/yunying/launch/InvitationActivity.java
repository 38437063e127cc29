/*
 * Invitation-code entry screen. Each time it resumes, it checks storage, camera and audio
 * permissions and opens PermissionsActivity if any are missing; a denied result closes this
 * screen. Every edit resets the field's styling. When the text reaches exactly six characters, a
 * server check is scheduled 250 ms later. An available code opens registration with the code
 * attached; an unavailable one highlights the field and shows a message. Separate buttons open the
 * login start screen or close this screen.
 */
package com.calmevel.yunying.launch;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calmevel.morecore.global.ActivityTask;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.CheckInvitationRequest;
import com.calmevel.morecore.network.response.CheckInvitationResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.PermissionsChecker;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.PermissionsActivity;
import com.calmevel.yunying.function.login.StartUseActivity;
import com.calmevel.yunying.function.login.UserRegisterActivity;

public class InvitationActivity extends BaseImplActivity  {

    /**
     * Request code passed to PermissionsActivity and matched in onActivityResult to recognise its
     * result.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * The same list is used both to test for missing permissions and to ask for them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private PermissionsChecker mPermissionsChecker;
    private EditText etInvitation;
    private MyTextView info;
    /**
     * Result of the last code check; set to false when the server returns an error.
     */
    private boolean available;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTask.INSTANCE.addActivity(this);
        setContentView(R.layout.activity_invitation);

        mPermissionsChecker = new PermissionsChecker(this);
        etInvitation = findViewById(R.id.et_my_invitation);
        info = findViewById(R.id.tv_invitation_info);

        etInvitation.addTextChangedListener(watcher);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.login_home_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permissions screen, so permissions
        // still missing at that point launch the request again.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(InvitationActivity.this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an explicit denial from the permissions screen closes this one; any other result
        // code leaves it open.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
    }

    TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                // Reads the whole field rather than the changed range, so the length test below
                // sees the full current code.
                final String invitation = etInvitation.getText().toString();
                // Every edit restores the normal background and grey text, which clears the
                // red-state styling left by an unavailable code.
                etInvitation.setBackground(getResources().getDrawable(R.drawable.private_letter_edit_bg));
                info.setTextColor(getResources().getColor(R.color.gray));
                // Exactly six characters start a check. Typing "ABC123" triggers it on the sixth
                // character, and a seventh character shows the input prompt again. Each time the
                // length returns to six, another delayed check is scheduled, and it sends the text
                // captured at that moment.
                if(invitation.length() == 6){
                    info.setText(R.string.invitation_check);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkInvitationCode(invitation);
                        }
                    }, 250);
                }else{
                    info.setText(R.string.input_invitation);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
    };

    private void startUserLogin() {
        Intent intent = new Intent();
        intent.setClass(InvitationActivity.this, StartUseActivity.class);
        startActivity(intent);
    }

    /**
     * The code travels to registration as the INTENT_INVITATION extra. This screen is not
     * finished, so back returns to it.
     */
    private void startUserRegister(String invitation) {
        Intent intent = new Intent();
        intent.setClass(InvitationActivity.this, UserRegisterActivity.class);
        intent.putExtra(Constants.INSTANCE.getINTENT_INVITATION(), invitation);
        startActivity(intent);
    }

    private void checkInvitationCode(final String invitation) {
        CheckInvitationRequest request = new CheckInvitationRequest();
        // Sent under the "code" parameter of the check request.
        request.addParams("code", invitation);
        new RequestLogic.Builder().setRequest(request).setTaskId("checkInvitationCode")
                .setListener(new KoalaTaskListener<CheckInvitationResponse>() {
                    @Override
                    protected void onResponse(CheckInvitationResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            available = result.getAvailable();
                            if(available){
                                info.setText(R.string.invitation_success);
                                // Puts the accepted code in the hint just before registration
                                // opens.
                                etInvitation.setHint(invitation);
                                startUserRegister(invitation);
                            }else{
                                etInvitation.setBackground(getResources().getDrawable(R.drawable.invitation_select_bg));
                                info.setTextColor(getResources().getColor(R.color.focus));
                                info.setText(R.string.invitation_unavailable);
                            }
                        } else {
                            // The server's error code is passed to ErrorInfo for display, and the
                            // field styling is left unchanged.
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                            available = false;
                        }
                    }
                }).build().execute();
    }
}
