/*
 * Edits the name of the space passed in the intent. The field is prefilled with the current name,
 * and the server's error message is shown below it. Submit closes without a request when the name
 * matches the globally current space's name, and otherwise sends it in a HubUpdateSpaceRequest. No
 * length or content check is done locally. Success posts UpdateSpaceEvent and closes the screen.
 */
package com.calmevel.yunying.function.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.UpdateSpaceEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.HubUpdateSpaceRequest;
import com.calmevel.morecore.network.response.SpaceResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

public class MySpaceNameActivity extends BaseImplActivity {
    /**
     * Holds the message text from the server response; it is empty until an update fails.
     */
    private MyTextView nameCheck;
    private EditText name;
    /**
     * Taken from the intent in onCreate and must be non-null; its identifier addresses the update
     * request.
     */
    private Space space;

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the server message as soon as the user edits the name, so an error refers
            // only to the text that was sent.
            nameCheck.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_name);
        space = (Space) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_SPACE());
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.space_name);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameCheck = findViewById(R.id.input_name_info);
        name = findViewById(R.id.input_text);
        if (!StringUtils.INSTANCE.isEmpty(space.name)) {
            name.setText(space.name);
            name.setSelection(name.getText().length());
        }
        // Added after the prefill, so the initial setText does not trigger the watcher.
        name.addTextChangedListener(watcher);
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    private void submit() {
        String text = name.getText().toString();
        // Compares with the globally current space rather than the intent's copy; any other text,
        // including an empty one, is sent to the server.
        Space space = GlobalController.INSTANCE.getCurrentSpace();
        if (space != null && text.equals(space.name)) {
            finish();
        } else {
            //client to server ,changed space
            updateSpaceName(text);
        }
    }

    private void updateSpaceName(final String sName) {
        HubUpdateSpaceRequest request = new HubUpdateSpaceRequest(space.identifier);
        // Only the name is sent.
        request.addParams("name", sName);
        new RequestLogic.Builder()
                .setTaskId("update_space_name")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            //通知更新space
                            EventBus.getDefault().post(new UpdateSpaceEvent());
                            loadingDialog.dismissDialog();
                            finish();
                        } else {
                            //显示服务器返回提示
                            nameCheck.setText(ErrorInfo.INSTANCE.getErrorByCode(result.respError.code));
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }
}
