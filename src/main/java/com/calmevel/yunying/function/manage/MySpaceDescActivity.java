/*
 * Edits the description of the space passed in the intent, with a limit of 80 characters. A
 * TextWatcher keeps a countdown of the characters left and clears the error line on every edit.
 * Submit checks the limit, closes without a request when the text matches the current space's
 * description, and otherwise sends a HubUpdateSpaceRequest. Success posts UpdateSpaceEvent and
 * closes the screen.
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

public class MySpaceDescActivity extends BaseImplActivity {
    /**
     * descSize shows how many of the 80 characters are left; descInfo shows the over-limit message
     * from submit.
     */
    private MyTextView descSize, descInfo;
    private EditText desc;
    /**
     * Read from the intent in onCreate. It must be non-null, because its description is read at
     * once and its identifier is used for the request.
     */
    private Space space;

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any typing clears the message that submit left, so it only shows until the next
            // edit.
            descInfo.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count can go negative. For 85 characters it shows -5 in red; for exactly 80 it
            // shows 0 in the light color.
            descSize.setText(String.valueOf(80 - s.length()));
            if (s.toString().length() > 80) {
                descSize.setTextColor(getResources().getColor(R.color.red));
            } else {
                descSize.setTextColor(getResources().getColor(R.color.light));
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_desc);
        space = (Space) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_SPACE());
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.space_desc);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        descSize = findViewById(R.id.input_text_limit);
        descInfo = findViewById(R.id.input_desc_info);
        descSize.setTextColor(getResources().getColor(R.color.light));

        desc = findViewById(R.id.input_text);
        // Attached before the prefill, so setText below runs afterTextChanged. A 30-character
        // description then starts the counter at 50.
        desc.addTextChangedListener(watcher);
        if (!StringUtils.INSTANCE.isEmpty(space.description)) {
            desc.setText(space.description);
            // Puts the cursor after the prefilled text.
            desc.setSelection(desc.getText().length());
        }
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    private void submit() {
        String text = desc.getText().toString();
        if (text.length() <= 0) {
            finish();
        }
        // The limit check comes before the no-change check. Text over 80 characters only shows the
        // message and stays on screen.
        if (text.length() > 80) {
            descInfo.setText(R.string.space_desc_length_limit);
        } else {
            // The comparison uses the globally current space, while the request below uses the
            // identifier of the space from the intent.
            Space space = GlobalController.INSTANCE.getCurrentSpace();
            if (space != null && text.equals(space.description)) {
                finish();
            } else {
                //提交服务器,更新space
                updateSpaceDesc(text);
            }
        }
    }

    private void updateSpaceDesc(final String desc) {
        loadingDialog.showDialog();
        //提交服务器,更新space
        HubUpdateSpaceRequest request = new HubUpdateSpaceRequest(space.identifier);
        // Only the description is sent, so other fields of the space are left out of the request.
        request.addParams("description", desc);
        new RequestLogic.Builder()
                .setTaskId("bio")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            //通知更新space
                            EventBus.getDefault().post(new UpdateSpaceEvent());
                            loadingDialog.dismissDialog();
                            // Posting before finish lets listeners refresh while this screen
                            // closes; on failure the screen stays open so the text can be edited
                            // and sent again.
                            finish();
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }
}
