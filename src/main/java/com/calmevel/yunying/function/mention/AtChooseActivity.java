/*
 * Hosts a user-search screen: it reads an integer tag from the launching intent, hands it to a
 * SearchUserFragment placed in the search frame, and forwards every edit of the search box to a
 * SearchRunnable as a keyword. The toolbar shows a title and a back icon that finishes the
 * activity.
 */
package com.calmevel.yunying.function.mention;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.moreviewtype.view.SearchRunnable;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.search.SearchUserFragment;

public class AtChooseActivity extends BaseImplActivity {

    /**
     * Only afterTextChanged acts, so the whole current text is pushed once per edit. It relies on
     * searchRunnable already being set, which onCreate does before attaching this watcher.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            searchRunnable.pushKeyWord(editable.toString());
        }
    };

    private SearchRunnable searchRunnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_choose);

        searchRunnable = new SearchRunnable(false);
        // A missing extra yields -1, which is still passed to the fragment.
        int tag = getIntent().getIntExtra(Constants.INSTANCE.getINTENT_AT_TAG(), -1);
        SearchUserFragment searchUserFragment = SearchUserFragment.Companion.newInstance(tag);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, so it
        // may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_search, searchUserFragment, SearchUserFragment.class.getName())
                .show(searchUserFragment)
                .commitAllowingStateLoss();
        EditText searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(watcher);

        MyToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setConfig(MyToolbar.CONFIG_TITLE);
        toolbar.setTitle(R.string.search_who);
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
