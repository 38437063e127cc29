/*
 * Lets the user edit their profile bio, prefilled from the intent extra, with a live count of the
 * characters left out of 50. The commit menu item runs submit, which closes the screen for an
 * empty or unchanged bio, shows a length message for more than 50 characters, and otherwise sends
 * an update request. On an OK response it posts an UpdateUserInfoEvent, stores the returned
 * session in GlobalController and closes; any other response shows the error for the response's
 * error code. Submit writes its message into bioInfoTv, and the text watcher clears that message
 * on every edit.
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
import com.calmevel.morecore.network.request.UpdateUserInfoRequest;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

public class MyProfileBioActivity extends BaseImplActivity {
    /**
     * The editor holding the bio text; the updateUserBio parameter of the same name hides this
     * field inside that method.
     */
    private EditText bio;
    /**
     * bioInfoTv shows validation messages, and bioSize shows how many characters are left before
     * the limit.
     */
    private MyTextView bioInfoTv, bioSize;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_bio);
        String bioStr = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_BIO());
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.bio);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bioInfoTv = findViewById(R.id.input_bio_info);
        bioSize = findViewById(R.id.input_text_limit);
        bioSize.setTextColor(getResources().getColor(R.color.light));
        bio = findViewById(R.id.input_text);
        // The watcher is attached before the prefill, so setting the initial text already runs
        // afterTextChanged and fills the counter; a 12-character bio shows 38 at once.
        bio.addTextChangedListener(watcher);
        if (!StringUtils.INSTANCE.isEmpty(bioStr)) {
            bio.setText(bioStr);
            // Puts the cursor after the prefilled text rather than at the start.
            bio.setSelection(bio.getText().length());
        }
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    /**
     * The checks run in a fixed order: empty, then too long, then unchanged, then send. Only the
     * last one reaches the network.
     */
    private void submit()
    {
        String bioInfo = bio.getText().toString();
        // An empty field closes the screen without a request, so this screen cannot set the bio to
        // an empty string.
        if (bioInfo.length() <= 0) {
            finish();
            return;
        }
        if (bioInfo.length() > 50)
        {
            bioInfoTv.setText(R.string.bio_length_limit);
        } else {
            SessionResponse userInfo = GlobalController.INSTANCE.getUserInfo();
            // If GlobalController holds no user info, the comparison is skipped and the request is
            // always sent.
            if (userInfo != null && bioInfo.equals(userInfo.getBio())) {
                finish();
            } else {
                updateUserBio(bioInfo);
            }
        }

    }

    /**
     * Shows the loading dialog before the request; both response branches dismiss it.
     */
    private void updateUserBio(String bio) {
        loadingDialog.showDialog();
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(true);
        request.addParams("bio", bio);
        new RequestLogic.Builder().setTaskId("bio").setRequest(request).
                setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        // On success the screen closes; the posted event lets open subscribers
                        // rebuild their views.
                        if (result.respCode == NetworkConstants.OK) {
                            EventBus.getDefault().post(new UpdateUserInfoEvent());
                            GlobalController.INSTANCE.setUserInfo(result);
                            loadingDialog.dismissDialog();
                            finish();
                        } else {
                            // On failure the screen stays open with the typed text, so the user
                            // can retry.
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
            // Any edit clears an earlier "too long" message from submit.
            bioInfoTv.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count can go negative: 55 characters shows -5 and turns red, matching the
            // over-50 case that submit rejects.
            bioSize.setText(String.valueOf(50 - s.length()));
            if (s.toString().length() > 50)
            {
                bioSize.setTextColor(getResources().getColor(R.color.red));
            } else {
                bioSize.setTextColor(getResources().getColor(R.color.light));
            }
        }
    };
}
