/*
 * A horizontal RecyclerView with a PagerSnapHelper, so each fling settles on one item. Its inner
 * adapter binds banners taken from a BannerResponse. setData replaces the list and refreshes the
 * adapter, and each bound page forwards its clicks to whatever listener is set when the click
 * happens. resume and pause start and stop a runnable that reposts itself on the view's message
 * queue. The playing flag keeps resume from posting that runnable twice.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.morecore.model.Banner;
import com.calmevel.morecore.network.response.BannerResponse;
import com.calmevel.moreviewtype.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The space's banners, one page each, turning to the next page every few seconds while resumed;
 * after the last page it starts again at the first.
 */
public class RecyclerGallery extends RecyclerView {

    /**
     * Milliseconds between page turns, used both for the first post in resume and for every
     * repost.
     */
    private static final long TURN_DELAY = 4000;

    public interface OnBannerClickListener {
        void onBannerClick(Banner banner);
    }

    private final List<Banner> banners = new ArrayList<>();
    private OnBannerClickListener listener;
    /**
     * True between resume and pause; without it a second resume would queue another copy of turn
     * and pages would turn more often.
     */
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With zero or one banner there is nothing to turn to, but the runnable still reposts
            // itself, so turning starts once setData brings more banners.
            if (banners.size() > 1) {
                // The cast relies on init having set a LinearLayoutManager; with 3 banners and
                // page 2 showing, next is (2 + 1) % 3 = 0, and if nothing is laid out the position
                // is -1, which also gives 0.
                int current = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                int next = (current + 1) % banners.size();
                // Going back to the first page jumps without animation instead of smooth-scrolling
                // back across every page.
                if (next == 0) {
                    scrollToPosition(0);
                } else {
                    smoothScrollToPosition(next);
                }
            }
            // Reposting regardless of the banner count keeps the cycle alive until pause removes
            // it.
            postDelayed(this, TURN_DELAY);
        }
    };

    public RecyclerGallery(Context context) {
        super(context);
        init(context);
    }

    public RecyclerGallery(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new GalleryAdapter());
    }

    /**
     * Earlier banners are dropped before the response's banners are added, so the list only ever
     * holds the latest response.
     */
    public void setData(BannerResponse response) {
        banners.clear();
        banners.addAll(response.getBanners());
        getAdapter().notifyDataSetChanged();
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (!playing) {
            playing = true;
            // The first turn comes one full delay after resuming, not at once.
            postDelayed(turn, TURN_DELAY);
        }
    }

    public void pause() {
        playing = false;
        // Removes every queued instance of turn; calling it while not playing only clears the
        // flag.
        removeCallbacks(turn);
    }

    /**
     * Holds the four views of one page, looked up once when the page layout is inflated.
     */
    private static class PageHolder extends ViewHolder {
        final SimpleDraweeView image;
        final MyTextView title, subtitle, ad;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image_item_image);
            title = itemView.findViewById(R.id.banner_image_item_title);
            subtitle = itemView.findViewById(R.id.banner_image_item_subtitle);
            ad = itemView.findViewById(R.id.banner_ad);
        }
    }

    private class GalleryAdapter extends Adapter<PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_view_gallery_page, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // banner is final so the click listener below captures this page's banner; a recycled
            // holder gets a fresh listener on its next bind.
            final Banner banner = banners.get(position);
            holder.image.setImageURI(banner.image.getUrl());
            holder.title.setText(banner.title);
            holder.subtitle.setText(banner.subtitle);
            // GONE rather than INVISIBLE makes the ad label take no layout space on banners that
            // are not ads.
            holder.ad.setVisibility(banner.ad ? VISIBLE : GONE);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still hears
                    // clicks, and clicks before any is set do nothing.
                    if (listener != null) {
                        listener.onBannerClick(banner);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }
}
