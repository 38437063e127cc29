package com.mellarix.library;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.mellarix.library.action.MoreClickListener;

/**
 * A row of MoreAdapter: caches the child views its view type looks up, and routes clicks on the
 * children it is given to the view type's MoreClickListener.
 */
public class MoreViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    /**
     * The listener of the view type that bound this row last; read when a click happens.
     */
    MoreClickListener moreClickListener;

    public MoreViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewOften(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public void addOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onItemClick(v, getLayoutPosition());
                }
            }
        });
    }

    public void addOnLongClickListener(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return moreClickListener != null && moreClickListener.onItemLongClick(v, getLayoutPosition());
            }
        });
    }
}
