/*
 * Lets the user change their username, prefilled from the intent extra. Submit rejects lengths
 * outside 2 to 15 and closes the screen for an unchanged name. Otherwise it runs two requests in a
 * chain: a nickname validation check, then the profile update only if the server accepts the name.
 * On success the screen posts an UpdateUserInfoEvent, stores the returned session in
 * GlobalController and closes. checkNickname opens the loading dialog once, and whichever response
 * ends the chain closes it. Messages go into nameCheck, which the text watcher clears on each
 * edit.
 */
package com.calmevel.yunying.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.UpdateUserInfoEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.NicknameRequest;
import com.calmevel.morecore.network.request.UpdateUserInfoRequest;
import com.calmevel.morecore.network.response.NicknameResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

public class MyProfileNameActivity  extends BaseImplActivity{
    private EditText name;
    private MyTextView nameCheck;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_name);
        String username = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_USERNAME());
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.username);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameCheck = findViewById(R.id.input_name_info);
        name = findViewById(R.id.input_text);
        if (!StringUtils.INSTANCE.isEmpty(username)) {
            name.setText(username);
            name.setSelection(name.getText().length());
        }
        // Attached after the prefill, so setting the initial text does not run the watcher.
        name.addTextChangedListener(watcher);
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    /**
     * Length is counted in chars: "a" (1) and a 16-character name both show the limit message,
     * while "ab" goes on. An empty field counts as too short and shows the message instead of
     * closing.
     */
    private void submit() {
        String userName = name.getText().toString();

        if (userName.length() < 2 || userName.length() > 15)
        {
            nameCheck.setText(R.string.input_nickname_limit);
        } else {
            SessionResponse userInfo = GlobalController.INSTANCE.getUserInfo();
            // With no cached user info the comparison is skipped and the name is always checked
            // with the server.
            if (userInfo != null && userName.equals(userInfo.getUsername())) {
                finish();
            } else {
                checkNickname(userName);
            }
        }
    }

    /**
     * nickname is final so the response listener can pass it on to updateUserName.
     */
    private void checkNickname(final String nickname) {
        loadingDialog.showDialog();
        NicknameRequest request = new NicknameRequest();
        request.addParams("username", nickname);
        new RequestLogic.Builder().setTaskId("validates_nickname").setRequest(request).
                setListener(new KoalaTaskListener<NicknameResponse>() {
                    @Override
                    protected void onResponse(NicknameResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            // A rejected name shows the message looked up by "username_" plus the
                            // server's code; a code of 2 looks up "username_2". The dialog is
                            // dismissed because the chain ends here.
                            if (result.getValidate()) {
                                updateUserName(nickname);
                            } else {
                                loadingDialog.dismissDialog();
                                nameCheck.setText(ErrorInfo.INSTANCE.getErrorByCode("username_" + result.getCode()));
                            }
                        } else {
                            // A non-OK validation response only closes the dialog and shows no
                            // message.
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }

    /**
     * Shows no dialog of its own; it relies on the one opened by checkNickname and dismisses it in
     * both branches.
     */
    private void updateUserName(String userName) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(true);
        request.addParams("username", userName);
        new RequestLogic.Builder().setTaskId("user").setRequest(request).
                setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            EventBus.getDefault().post(new UpdateUserInfoEvent());
                            GlobalController.INSTANCE.setUserInfo(result);
                            loadingDialog.dismissDialog();
                            finish();
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the previous length or validation message.
            nameCheck.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
