/*
 * Shows the user's invitation codes in a paged list, where tapping a code with no invitee copies a
 * share link for it. onCreate first sends PostMyInvitationRequest, and only when that request
 * answers, whatever its result code, does it load page nextPage. Later pages come from the scroll
 * listener. getMyInvitation is the single loader: on success it updates isLoadMore and nextPage,
 * which the listener reads on the next scroll.
 */
package com.calmevel.yunying.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.model.Footer;
import com.calmevel.morecore.model.Invitation;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.GetMyInvitationRequest;
import com.calmevel.morecore.network.request.PostMyInvitationRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.GetMyInvitationResponse;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.OnLoadMoreListener;
import com.calmevel.moreviewtype.card.InvitationViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class MyInvitationActivity extends BaseImplActivity {
    private MoreAdapter adapter = new MoreAdapter();
    /**
     * Starts true so scrolling can trigger paging before any response; after that it mirrors
     * meta.more.
     */
    private boolean isLoadMore = true;
    /**
     * Advanced on every OK response. For example, once page 1 succeeds it becomes 2 and the next
     * scroll asks for page 2.
     */
    private int nextPage = 1;
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void onLoadMore(View v) {
            // Waits 300 ms, then fetches whatever nextPage holds at that moment.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyInvitation(nextPage);
                }
            }, 300);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation);
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.my_invitation);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.invitation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Scrolling this list is what triggers loading further pages.
        recyclerView.addOnScrollListener(loadMoreListener);
        adapter.userSoleRegister().register(buildInvitationViewType()).attachTo(recyclerView);
        // The list is filled only from this request's callback, not directly here.
        postMyInvitation();
    }

    private InvitationViewType buildInvitationViewType() {
        InvitationViewType viewType = new InvitationViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Invitation invitation = (Invitation) view.getTag();
                // Only codes with no invitee react to a tap; tapping any other code does nothing.
                if (invitation.invitee == null) {
                    String code = invitation.code;
                    // For example, code AB12 gives the share-space base URL followed by
                    // /active?invitation=AB12. That URL goes to the clipboard and the toast shows
                    // the code.
                    String url = NetworkController.INSTANCE.getShareSpaceUrl() + "/active?invitation=" + code;
                    StringUtils.INSTANCE.copy(url, MyInvitationActivity.this);
                    ToastUtil.INSTANCE.show(String.format(getString(R.string.code_share), code));
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        return viewType;
    }

    private void postMyInvitation() {
        PostMyInvitationRequest postMyInvitationRequest = new PostMyInvitationRequest();
        new RequestLogic
                .Builder()
                .setTaskId("postMyInvitation")
                .setRequest(postMyInvitationRequest)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // Runs regardless of respCode, so the list request follows the POST's
                        // reply even when that reply is an error.
                        getMyInvitation(nextPage);
                    }
                }).build().execute();
    }

    /**
     * Fetches one page of 10 codes in category all. The task id is the same for every page.
     */
    private void getMyInvitation(final int page) {
        GetMyInvitationRequest request = new GetMyInvitationRequest();
        request.addParams("category", "all");
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic
                .Builder()
                .setRequest(request)
                .setTaskId("getMyInvitation")
                .setListener(new KoalaTaskListener<GetMyInvitationResponse>() {
                    @Override
                    protected void onResponse(GetMyInvitationResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            isLoadMore = result.getMeta().more;
                            nextPage++;
                            // The trailing Footer is dropped before appending, so the new codes
                            // follow directly after the existing ones.
                            removeFooter();
                            adapter.loadData(result.getInvitation_codes());
                        } else {
                            // A failure shows the error for respError.code and leaves the paging
                            // state unchanged.
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Removes the last adapter item only when it is a Footer. An empty adapter is left alone.
     */
    private void removeFooter() {
        if (adapter.getItemCount() > 0) {
            Object data = adapter.getData(adapter.getItemCount() - 1);
            if (data instanceof Footer) {
                adapter.removeData(data);
            }
        }
    }

}
