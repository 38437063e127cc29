/*
 * Lets the user file an "other" report with free text against a topic or reply, whose type and id
 * arrive in the launching intent. A text watcher keeps an isReady flag in sync with whether the
 * input is non-empty. The toolbar's commit item reads that flag: it either sends the report or
 * shows a toast asking for input. reports() builds the request from the intent values and the
 * typed text, then closes the screen once a response arrives.
 */
package com.calmevel.yunying.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.ReportsRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.morefun.info.ReportInfo;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

public class OtherReportActivity extends BaseImplActivity {

    private EditText publish_report;
    /**
     * True only while the input holds at least one character; it is written by the watcher and
     * read by the commit menu handler.
     */
    private boolean isReady;
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated on every edit, so deleting all text back to "" flips the flag to false
            // again.
            isReady = s.length() > 0;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_report);
        // Defaults to -1 when the extra is absent, which matches neither report type checked in
        // reports().
        final int type = getIntent().getIntExtra(Constants.INSTANCE.getINTENT_REPORT_TYPE(), -1);
        final String id = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_REPORT_ID());
        publish_report = findViewById(R.id.publish_report);
        publish_report.addTextChangedListener(watcher);
        SoleToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setTitle(R.string.morefun_other);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setMenu(toolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The reason code is looked up from the "other" label string, so the submitted
                // reason follows that label.
                if (isReady) {
                    reports(type, id, ReportInfo.INSTANCE.getReportByName(getString(R.string.morefun_other)));
                } else {
                    ToastUtil.INSTANCE.show(R.string.morecore_input_null);
                }
                // Returning true marks the menu click as handled whether or not a report was sent.
                return true;
            }
        });
    }

    /**
     * Builds a form request from the report target, the fixed reason and the typed text, and
     * executes it asynchronously.
     */
    private void reports(int type, String id, String reason) {
        ReportsRequest request = new ReportsRequest();
        // When type is neither the topic nor the reply constant, no reportable_type parameter is
        // added at all.
        if (type == Constants.INSTANCE.getTOPIC_REPORT()) {
            request.addParams("reportable_type", "Topic");
        } else if (type == Constants.INSTANCE.getREPLY_REPORT()) {
            request.addParams("reportable_type", "Reply");
        }
        request.addParams("reportable_id", id);
        request.addParams("reason", reason);
        request.addParams("text_reason", publish_report.getText().toString());
        // The task id includes the target id, for example "reports42" for id "42".
        new RequestLogic.Builder().setTaskId("reports" + id)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse netResponse) {
                        if (netResponse.respCode == NetworkConstants.OK) {
                            ToastUtil.INSTANCE.show(R.string.morefun_repost_success);
                        } else {
                            ErrorInfo.INSTANCE.showError(netResponse.respError.code);
                        }
                        // The screen closes after any response, success or error, so the user is
                        // not left on the form.
                        finish();
                    }
                }).build().execute();
    }

}
