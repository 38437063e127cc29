/*
 * Lets the user choose where a board sits in the board order by dragging rows, then reports that
 * place back to the caller. It loads the first page of boards and, when a 1-based slot is given,
 * inserts a placeholder new board there. Rows can be long-pressed and dragged up or down. On
 * commit, the board held in the board field is looked up in the reordered list with indexOf. Its
 * 1-based place is posted in a CreateBoardEvent together with the caller's adapter position, and
 * the screen closes.
 */
package com.calmevel.yunying.function.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.CreateBoardEvent;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.BoardsRequest;
import com.calmevel.morecore.network.response.AvatarResponse;
import com.calmevel.morecore.network.response.BoardsResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.card.TopicBoardViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.mellarix.library.MoreAdapter;

import java.util.Collections;

public class CreateBoardPositionActivity extends BaseImplActivity {

    private RecyclerView itemList;
    private MoreAdapter mAdapter = new MoreAdapter();

    /**
     * The board whose place is reported on commit; updateBoardPosition finds it with indexOf, so
     * it must match an entry the adapter list holds.
     */
    private Board board;
    /**
     * Adapter position of the calling row, echoed back in CreateBoardEvent; -1 means commit posts
     * nothing and only closes.
     */
    private int position;
    /**
     * 1-based slot for a new board; -1 means no placeholder is inserted and the board from the
     * intent is the one reported.
     */
    private int boardPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board_position);
        board =(Board) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_BOARD());
        position = getIntent().getIntExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(),-1);
        boardPosition = getIntent().getIntExtra(Constants.INSTANCE.getINTENT_BOARD_POSITION(), -1);

        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.board_position_title);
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
                updateBoardPosition();
                return false;
            }
        });

        itemList = findViewById(R.id.create_board_position_list);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new MoreAdapter();
        mAdapter.userSoleRegister().register(new TopicBoardViewType()).attachTo(itemList);
        // itemTouchHelper is a field initialised at construction, so it already exists here;
        // attaching it turns on the long-press drag defined below.
        itemTouchHelper.attachToRecyclerView(itemList);
        initBoard();
    }

    private void initBoard(){
        requestBoard(0);
    }

    private void requestBoard(int page){
        BoardsRequest request = new BoardsRequest();
        request.addParams("page", String.valueOf(page));
        // Only page 0 is requested (from initBoard), asking for 10 boards per page; no further
        // pages are fetched here.
        request.addParams("per_page", "10");
        new RequestLogic.Builder()
                .setTaskId("boards")
                .setRequest(request)
                .setListener(new KoalaTaskListener<BoardsResponse>() {
                    @Override
                    protected void onResponse(BoardsResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            mAdapter.loadData(result.getBoards());
                            // boardPosition is 1-based: a value of 3 inserts the placeholder at
                            // index 2, after the second loaded board. The placeholder replaces the
                            // board field, so the commit reports where this new entry ends up
                            // after dragging.
                            if(boardPosition != -1) {
                                board = new Board();
                                board.name = getString(R.string.new_board);
                                // The new board has no image yet, as in CreateBoardActivity.
                                board.image = new AvatarResponse();
                                mAdapter.getList().add(boardPosition - 1, board);
                            }
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
    private void updateBoardPosition(){
        // indexOf returns -1 when board is not in the list, which is posted as "0"; otherwise the
        // index is turned back into the same 1-based scheme, e.g. index 4 is posted as "5".
        if(this.position != -1) {
            int pos = mAdapter.getList().indexOf(board);
            EventBus.getDefault().post(new CreateBoardEvent(String.valueOf(pos + 1), this.position));
        }
        finish();
    }

    /**
     * Drag-only callback: a long press starts a drag and only up or down movement is allowed.
     * Swipe flags are 0, so rows cannot be swiped away and onSwiped stays empty.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        // Moves the dragged item by one neighbour swap at a time, so the rows in between shift by
        // one. Dragging from 1 to 4 swaps (1,2), (2,3), (3,4), leaving the item at 4 and the old
        // rows 2..4 at 1..3. The list changes before notifyItemMoved, so the RecyclerView redraws
        // from the new order.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mAdapter.getList(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mAdapter.getList(), i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    });
}
