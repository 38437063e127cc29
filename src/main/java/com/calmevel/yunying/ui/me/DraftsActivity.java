/*
 * Lists saved topic drafts from TopicDatabase in a RecyclerView. It shows an empty-state layout
 * when there are none. When drafts exist at creation, the adapter is attached and the activity
 * subscribes to DraftUpdateEvent, whose handler reloads the whole list from the database. Tapping
 * a draft reopens it in the publish screen for editing. A long press asks for confirmation, then
 * deletes the draft from both the database and the adapter. Whenever the adapter becomes empty,
 * updateCue() reveals the empty-state layout.
 */
package com.calmevel.yunying.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.DraftUpdateEvent;
import com.calmevel.morecore.store.db.TopicDatabase;
import com.calmevel.morecore.store.db.TopicDraft;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.card.DraftViewType;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

import java.util.List;

public class DraftsActivity extends BaseImplActivity {

    /**
     * Holds the same TopicDraft objects the item views carry as tags; removeData(position) relies
     * on adapter order matching the screen.
     */
    private MoreAdapter mAdapter = new MoreAdapter();
    private RelativeLayout draftNullLayout;

    /**
     * Replaces all adapter contents with a fresh database read on every update event rather than
     * patching single rows.
     */
    Subscription<DraftUpdateEvent> draftUpdateEventSubscription = new Subscription<DraftUpdateEvent>() {
        @Override
        public void handleMessage(DraftUpdateEvent message) {
            mAdapter.removeAllData();
            mAdapter.loadData(TopicDatabase.getAllDraft());
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getList().isEmpty()) {
                updateCue();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        draftNullLayout = findViewById(R.id.draft_null_layout);
        SoleToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setTitle(getString(R.string.drafts));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.draft_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        List<TopicDraft> draftList = TopicDatabase.getAllDraft();
        // With no drafts, the adapter is never attached and the subscription is never registered,
        // so later draft changes do not refresh this screen.
        if (draftList.isEmpty()) {
            draftNullLayout.setVisibility(View.VISIBLE);
            // An empty listener makes the overlay clickable, so it consumes taps instead of
            // passing them to views underneath.
            draftNullLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            mAdapter.userSoleRegister()
                    .register(buildDraftViewType())
                    .attachTo(recyclerView);
            mAdapter.loadData(draftList);
            EventBus.getDefault().register(draftUpdateEventSubscription);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy so the subscription cannot call into a destroyed
        // activity.
        EventBus.getDefault().unregister(draftUpdateEventSubscription);
    }

    private DraftViewType buildDraftViewType() {
        DraftViewType draftViewType = new DraftViewType();
        draftViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The view type is expected to store each row's TopicDraft as the view tag; the
                // cast fails otherwise.
                TopicDraft draft = (TopicDraft) view.getTag();
                Intent intent = new Intent();
                intent.putExtra(Constants.INSTANCE.getINTENT_DRAFT(), draft);
                // The true flag tells the publish screen that it was opened from a saved draft.
                intent.putExtra(Constants.INSTANCE.getINTENT_DRAFT_STATUS(), true);
                intent.setClass(DraftsActivity.this, PublishBoardContentActivity.class);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                TopicDraft draft = (TopicDraft) view.getTag();
                // Returning true consumes the long press so it does not also count as a click.
                deleteDraft(draft, position);
                return true;
            }
        });
        return draftViewType;
    }

    private void deleteDraft(final TopicDraft draft, final int position) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_draft)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by draftId in the database first, then by list position in the
                        // adapter, so the two stay aligned only while position still points at
                        // this draft.
                        TopicDatabase.removeDraft(draft.draftId);
                        mAdapter.removeData(position);
                        if (mAdapter.getList().isEmpty()) {
                            updateCue();
                        }
                    }
                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Only shows the empty-state layout; nothing in this class hides it again.
     */
    public void updateCue() {
        draftNullLayout.setVisibility(View.VISIBLE);
    }

}
