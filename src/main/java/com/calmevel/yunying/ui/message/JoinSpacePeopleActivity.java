/*
 * Lists the join requests for the space and lets an admin act on them. onCreate wires the list and
 * calls requestJoinSpace, which loads the first page and writes the count into the toolbar title.
 * allow and delete each send one request for a single JoinSpace and, on success, redraw that
 * object's row in place or drop it from the adapter. When respCode is not OK, every handler shows
 * the server's error code through ErrorInfo.
 */
package com.calmevel.yunying.ui.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.model.JoinSpace;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.AllowJoinSpaceRequest;
import com.calmevel.morecore.network.request.DeleteJoinSpaceRequest;
import com.calmevel.morecore.network.request.JoinSpaceRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.JoinSpacePeopleResponse;
import com.calmevel.morecore.network.response.JoinSpaceResponse;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.card.JoinSpacePeopleViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

/**
 * Requests to join the space (admin): accept a pending one, or delete one with a long press.
 */
public class JoinSpacePeopleActivity extends BaseImplActivity {

    private MoreAdapter mAdapter = new MoreAdapter();
    /**
     * Kept as a field because requestJoinSpace sets the title once the count is known.
     */
    private SoleToolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_space_people);
        toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.join_people_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // userSoleRegister runs first and register second: in MoreAdapter a later registration for
        // the same data class replaces the earlier one, so this view type and its click listener
        // win over a global one for that class.
        mAdapter.userSoleRegister().register(buildJoinSpacePeopleViewType()).attachTo(list);
        requestJoinSpace();
    }

    private JoinSpacePeopleViewType buildJoinSpacePeopleViewType() {
        JoinSpacePeopleViewType viewType = new JoinSpacePeopleViewType();
        viewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the accept button of a pending request is clickable.
                JoinSpace joinSpace = (JoinSpace) view.getTag();
                if ("pending".equals(joinSpace.state)) {
                    allow(joinSpace);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Whatever its state, a long-pressed request goes to delete, which asks for
                // confirmation first.
                delete((JoinSpace) view.getTag());
                // Returning true consumes the long press, so no click fires on the same view after
                // it.
                return true;
            }
        });
        return viewType;
    }

    private void requestJoinSpace() {
        JoinSpaceRequest request = new JoinSpaceRequest();
        // Only the first page of up to 50 requests is fetched; meta.more tells whether the server
        // holds more.
        request.addParams("page", "1");
        request.addParams("per_page", "50");
        new RequestLogic.Builder().setTaskId("join_space_people").setRequest(request)
                .setListener(new KoalaTaskListener<JoinSpaceResponse>() {
                    @Override
                    protected void onResponse(JoinSpaceResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            // the count as the notify tab's row shows it
                            toolbar.setTitle(String.format(getString(R.string.space_join),
                                    result.getRequests().size() + (result.getMeta().more ? "+" : "")));
                            // The title reads, for example, 50+ for a full page with more to come
                            // and 12 for twelve requests; the old rows are cleared first so a
                            // reload replaces them instead of appending.
                            mAdapter.removeAllData();
                            mAdapter.loadData(result.getRequests());
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    private void allow(final JoinSpace joinSpace) {
        // The request id is appended so allow calls for different requests each get their own task
        // id.
        new RequestLogic.Builder().setTaskId("allow_join_space" + joinSpace.id)
                .setRequest(new AllowJoinSpaceRequest(joinSpace.id))
                .setListener(new KoalaTaskListener<JoinSpacePeopleResponse>() {
                    @Override
                    protected void onResponse(JoinSpacePeopleResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            // The row takes the state the server answers with, e.g. "approved".
                            joinSpace.state = result.getState();
                            // The list's own object was changed in place, so its index is looked
                            // up only to redraw it; -1 means the row is gone, for instance deleted
                            // while this request ran.
                            int index = mAdapter.getList().indexOf(joinSpace);
                            if (index >= 0) {
                                mAdapter.notifyItemChanged(index);
                            }
                        } else {
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    private void delete(final JoinSpace joinSpace) {
        // Nothing is sent until the user confirms; the negative button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.delete)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RequestLogic.Builder().setTaskId("delete_join_space" + joinSpace.id)
                                .setRequest(new DeleteJoinSpaceRequest(joinSpace.id))
                                .setListener(new KoalaTaskListener<GeneralResponse>() {
                                    @Override
                                    protected void onResponse(GeneralResponse result) {
                                        if (result.respCode == NetworkConstants.OK) {
                                            // removeData finds the object by indexOf and does
                                            // nothing when it is no longer in the list.
                                            mAdapter.removeData(joinSpace);
                                        } else {
                                            ErrorInfo.INSTANCE.showError(result.respError.code);
                                        }
                                    }
                                }).build().execute();
                    }
                }).setNegativeButton(R.string.back, null).show();
    }
}
