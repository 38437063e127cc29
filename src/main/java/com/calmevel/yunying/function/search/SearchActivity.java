/*
 * Hands every edit of the search box to one SearchRunnable and puts SearchFragment into the
 * frame_search container; the toolbar's close icon ends the screen.
 */
package com.calmevel.yunying.function.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.moreviewtype.view.SearchRunnable;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

/**
 * Search screen: the search box drives the topic and user result pages of SearchFragment.
 */
public class SearchActivity extends BaseImplActivity {

    /**
     * Built in onCreate before the watcher is attached, so afterTextChanged always finds it set.
     */
    private SearchRunnable searchRunnable;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Passes the full box text on each change, including an empty string when the box is
            // cleared.
            searchRunnable.pushKeyWord(editable.toString());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Not the hub search: the result pages skip hub events.
        searchRunnable = new SearchRunnable(false);
        SearchFragment searchFragment = new SearchFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_search, searchFragment, SearchFragment.class.getName())
                .commitAllowingStateLoss();
        EditText searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(watcher);

        // The toolbar id comes from the moreviewtype library's resources.
        MyToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setConfig(MyToolbar.CONFIG_TITLE);
        toolbar.setLeftIcon(R.mipmap.icon_close, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
