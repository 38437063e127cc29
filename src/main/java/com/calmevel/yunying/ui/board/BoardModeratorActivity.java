/*
 * Lists the moderators of a board in a vertical list. The board arrives as a serialized extra
 * under INTENT_BOARD. Tapping a row opens MyProfileActivity for the User held in that row view's
 * tag. The toolbar's back icon finishes the screen.
 */
package com.calmevel.yunying.ui.board;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.card.SearchUserViewType;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.ui.me.MyProfileActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class BoardModeratorActivity extends BaseImplActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_moderator);
        // The moderators list of this board fills the adapter below; the board is read once and
        // not refreshed from the network.
        Board board = (Board)getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_BOARD());

        MyToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setConfig(MyToolbar.CONFIG_TITLE);
        toolbar.setTitle(getString(R.string.moderator));
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MoreAdapter adapter = new MoreAdapter();
        // The view type must be registered before data is loaded so the adapter can bind moderator
        // items.
        adapter.register(buildSearchUserViewType()).attachTo(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.loadData(board.moderators);

        // Asks the list to redraw after the moderator data has been loaded.
        adapter.notifyDataSetChanged();
    }
    private SearchUserViewType buildSearchUserViewType() {
        SearchUserViewType viewType = new SearchUserViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The user is taken from the clicked view's tag, not from the position argument,
                // and is passed on as the INTENT_USER extra.
                User user=(User)view.getTag();
                Intent intent = new Intent();
                intent.setClass(BoardModeratorActivity.this, MyProfileActivity.class);
                intent.putExtra(Constants.INSTANCE.getINTENT_USER(), user);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        return viewType;
    }
}
