/*
 * Lets the user choose a board to move a topic into. Boards load ten per page, starting at page 1.
 * The scroll listener asks isHasMore and, when more boards exist, requests nextPage after 300 ms.
 * Each successful page stores the server's "more" flag, advances nextPage, drops a trailing Footer
 * and appends the boards. Tapping a board sends a move request with the topic id and board id; on
 * success a toast is shown and the screen finishes, and otherwise the server error is shown.
 */
package com.calmevel.yunying.ui.board;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.BoardsRequest;
import com.calmevel.morecore.network.request.MoveTopicRequest;
import com.calmevel.morecore.network.response.BoardsResponse;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.BoardViewType;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class TopicMoveActivity extends BaseImplActivity {

    private MoreAdapter mAdapter = new MoreAdapter();
    /**
     * Page to request next. It advances only after an OK response, so a failed page is asked for
     * again with the same number on the next load-more.
     */
    private int nextPage = 1;
    /**
     * Stays false until the first page returns, so load-more cannot fire before that.
     */
    private boolean isLoadMore;
    /**
     * Taken from the INTENT_TOPIC_ID extra and sent with every move request.
     */
    private String topicId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_topic);
        RecyclerView boardList = findViewById(R.id.move_board_list);
        topicId = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_TOPIC_ID());
        MyToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setConfig(MyToolbar.CONFIG_TITLE);
        toolbar.setTitle(R.string.move_to);
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter = new MoreAdapter();
        mAdapter.userSoleRegister().register(buildBoardViewType()).attachTo(boardList);
        boardList.setLayoutManager(layoutManager);
        boardList.addOnScrollListener(loadMoreListener);
        // Loads page 1; later pages come only from the scroll listener.
        requestPage(nextPage);

    }

    private BoardViewType buildBoardViewType(){
        BoardViewType viewType = new BoardViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked view's tag holds the Board whose id becomes the move target.
                Board board = (Board) view.getTag();

                MoveTopicRequest request = new MoveTopicRequest();
                request.addParams("topic_id", topicId);
                request.addParams("board_id", board.id);

                // The task id includes the topic id, so each topic's move request gets its own
                // task id.
                new RequestLogic.Builder().setTaskId("move-topic-" + topicId).setRequest(request).
                    setListener(new KoalaTaskListener<GeneralResponse>() {
                        @Override
                        protected void onResponse(GeneralResponse result) {
                            if(result.respCode == NetworkConstants.OK){
                                ToastUtil.INSTANCE.show(R.string.move_success);
                                finish();
                            }else{
                                ErrorInfo.INSTANCE.showError(result.respError.code);
                            }
                        }
                    }).build().execute();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });

        return viewType;
    }

    private void requestPage(final int page){
        BoardsRequest request = new BoardsRequest();
        // With a page size of 10, page 3 covers the 21st through 30th boards.
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");

        new RequestLogic.Builder().setTaskId("boards").setRequest(request)
                 .setListener(new KoalaTaskListener<BoardsResponse>() {
                 @Override
                 protected void onResponse(BoardsResponse result) {
                     if(result.respCode == NetworkConstants.OK) {
                         // Whether more pages exist comes from the response meta and controls
                         // isHasMore for the next scroll.
                         isLoadMore = result.getMeta().more;
                         nextPage++;
                         // A trailing Footer is removed before appending, so the new boards follow
                         // the earlier ones instead of a footer row.
                         removeFooter();
                         mAdapter.loadData(result.getBoards());
                     }
                     else
                         ErrorInfo.INSTANCE.showError(result.respError.code);
                 }
             }).build().execute();
    }

    private void removeFooter(){
        // The guard avoids asking for index -1 when the adapter is empty.
        if(mAdapter.getItemCount()>0){
            Object any = mAdapter.getData(mAdapter.getItemCount() - 1);
            if (any instanceof Footer) {
                mAdapter.removeData(any);
            }
        }
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View view) {
            // The 300 ms delay runs on the scrolled view's queue before the next page is requested
            // with the current nextPage.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPage(nextPage);
                }
            }, 300);
        }
    };
}
