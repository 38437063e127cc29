/*
 * Edits one text value of a board, such as its description, with an 80-character limit, and
 * returns it to the caller in a CreateBoardEvent. The intent gives the toolbar title, the current
 * text and the caller's adapter position. The title doubles as the hint when no text is given. The
 * remaining-character counter is shown only when the title equals the board-description string. A
 * TextWatcher keeps the counter and the error line in step with edits, and the commit menu runs
 * updateText, which checks the text before posting and closing.
 */
package com.calmevel.yunying.function.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.CreateBoardEvent;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

public class CreateBoardTextActivity extends BaseImplActivity {

    private MyTextView descSize;
    private MyTextView descInfo;
    private EditText text;

    /**
     * Caller's adapter position, echoed in the event; -1 means commit closes without checking or
     * posting the text.
     */
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board_text);
        final String title = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE());
        final String info = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_BOARD_TEXT());
        position = getIntent().getIntExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(),-1);

        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(title);
        // descSize and descInfo must be found before the watcher is attached and setText runs
        // below, because setText fires the watcher, which writes to both views.
        descSize = findViewById(R.id.input_text_limit);
        descInfo = findViewById(R.id.input_desc_info);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateText();
                return false;
            }
        });

        text = findViewById(R.id.create_board_text);
        text.addTextChangedListener(watcher);
        if (!StringUtils.INSTANCE.isEmpty(info)){
            text.setText(info);
            // Puts the cursor after the preset text; the counter shows what is left of 80, e.g. 30
            // characters shows "50".
            text.setSelection(text.length());
            descSize.setText(String.valueOf(80 - text.length()));
        }else {
            text.setHint(title);
        }

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event is reported as handled, so pressing Enter does nothing
                // further; editor actions that come without a key event return false and get the
                // default handling.
                if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    return true;
                }
                return false;
            }
        });

        if (title.equals(getString(R.string.board_desc))){
            descSize.setVisibility(View.VISIBLE);
        }
    }

    TextWatcher watcher=new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Any edit clears the length error that updateText may have shown.
            descInfo.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The remainder goes negative past the limit, e.g. 85 characters shows "-5", and the
            // counter stays red until the text is back to 80 or fewer.
            descSize.setText(String.valueOf(80 - s.length()));

            if (s.toString().length() > 80) {
                descSize.setTextColor(getResources().getColor(R.color.red));
            } else {
                descSize.setTextColor(getResources().getColor(R.color.light));
            }
        }
    };

    private void updateText(){
        if(position != -1 ) {
            // Empty text and text over 80 characters both keep the screen open. Empty text returns
            // silently, and text that is too long shows the limit message. Exactly 80 characters
            // passes and is posted.
            if (StringUtils.INSTANCE.isEmpty(text.getText().toString())) {
               return;
            }
            String str = text.getText().toString();
            if (str.length() > 80){
                descInfo.setText(R.string.board_desc_length_limit);
                return;
            }
            EventBus.getDefault().post(new CreateBoardEvent(str, position));
        }
        finish();
    }
}
