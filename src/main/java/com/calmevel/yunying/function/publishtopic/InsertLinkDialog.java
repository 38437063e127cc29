/*
 * Runs as a centred, dimmed dialog window where the user types a link to turn into a card.
 * Pressing the parse button checks the text, shows a progress card and, after a short delay, sends
 * a UrlParserRequest. A successful response is posted on the EventBus as a UrlParserEvent and the
 * window closes, while a failure shows an error line. The error line editInfo is shared state:
 * each validation pass and each keystroke clears it first. Closing, by button or after success,
 * goes through exit, which hides the keyboard before finishing.
 */
package com.calmevel.yunying.function.publishtopic;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.UrlParserEvent;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.UrlParserRequest;
import com.calmevel.morecore.network.response.UrlParserResponse;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.moreviewtype.method.KeyBoardUtils;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

public class InsertLinkDialog extends BaseImplActivity {

    private EditText urlEdit;
    private MyTextView editInfo;
    private LinearLayout cardParser;

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Clearing here removes a stale error as soon as the user edits the link.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            editInfo.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_insert_link);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Window width is the screen width minus 40 dp, leaving 20 dp on each side when centred.
        // For example, a 1080-pixel screen where 40 dp is 120 pixels gives 960 pixels.
        layoutParams.width = DisplayMetricsTools.INSTANCE.getWidthPixels() - DisplayMetricsTools.INSTANCE.dp2px(40);
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The keyboard stays hidden on open, and the window resizes rather than being covered once
        // the keyboard appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        urlEdit = findViewById(R.id.card_link_edit);
        urlEdit.addTextChangedListener(watcher);

        editInfo = findViewById(R.id.edit_info);
        cardParser = findViewById(R.id.card_parser);

        findViewById(R.id.card_link_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlParser();
            }
        });
        findViewById(R.id.close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    private void urlParser(){
        editInfo.setText("");
        final String url = urlEdit.getText().toString();
        if(StringUtils.INSTANCE.isEmpty(url)){
            editInfo.setText(R.string.morecore_input_null);
        }else if(!url.startsWith("http")){
            editInfo.setText(R.string.input_link_error);
        }else{
            cardParser.setVisibility(View.VISIBLE);
            // The Handler binds to the current thread's looper, here the main thread, so the
            // request starts 150 ms after the progress card is made visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UrlParserRequest request = new UrlParserRequest();
                    request.addParams("url", url);
                    new RequestLogic.Builder()
                            .setTaskId("url-parser")
                            .setRequest(request)
                            .setListener(new KoalaTaskListener<UrlParserResponse>() {
                                @Override
                                protected void onResponse(UrlParserResponse result) {
                                    // Any code other than NetworkConstants.OK is treated as a
                                    // parse failure; either way the progress card is hidden
                                    // afterwards.
                                    if(result.respCode==NetworkConstants.OK){
                                        sendCardData(result);
                                    }else{
                                        editInfo.setText(R.string.parser_error);
                                    }
                                    cardParser.setVisibility(View.INVISIBLE);
                                }
                            }).build().execute();
                }
            },150);
        }
    }

    /**
     * Hands the parsed card to listeners for UrlParserEvent, then closes the dialog.
     */
    private void sendCardData(UrlParserResponse response){
        EventBus.getDefault().post(new UrlParserEvent(response.getCard()));
        exit();
    }

    private void exit(){
        KeyBoardUtils.hideKeyboard(urlEdit);
        finish();
    }
}
