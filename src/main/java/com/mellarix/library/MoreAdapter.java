package com.mellarix.library;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellarix.library.link.MultiLink;
import com.mellarix.library.link.SoleLinkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * A RecyclerView adapter over a list of items of any classes: each item is shown by the view type
 * registered for its class, either one view type (register, or app-wide through
 * userSoleRegister) or one chosen per item by a MultiLink (multiRegister). Declared in Java so
 * that Kotlin callers may use both adapter.list and getList().
 */
public class MoreAdapter extends RecyclerView.Adapter<MoreViewHolder> {

    private final List<Object> list = new ArrayList<>();
    private final Map<Class<?>, MoreViewType<?>> soleLinks = new HashMap<>();
    private final Map<Class<?>, MultiLink<?>> multiLinks = new HashMap<>();
    /**
     * The view types met so far; the index is the item view type. typeKeys tells them apart: the
     * registered view type itself, or a MultiLink with the class of the view type it chose.
     */
    private final List<MoreViewType<?>> viewTypes = new ArrayList<>();
    private final List<Object> typeKeys = new ArrayList<>();
    private boolean firstShowAnim;
    private int lastAnimPosition = -1;
    /**
     * Set by removeAllNotRefresh: the list was cleared without telling the RecyclerView, so the
     * next change is announced as a whole new data set.
     */
    private boolean stale;

    public MoreAdapter register(MoreViewType<?> viewType) {
        multiLinks.remove(viewType.dataClass);
        soleLinks.put(viewType.dataClass, viewType);
        return this;
    }

    public <T> MoreAdapter multiRegister(KClass<T> clazz, MultiLink<T> link) {
        return multiRegister(JvmClassMappingKt.getJavaClass(clazz), link);
    }

    public <T> MoreAdapter multiRegister(Class<T> clazz, MultiLink<T> link) {
        soleLinks.remove(clazz);
        multiLinks.put(clazz, link);
        return this;
    }

    /**
     * Adds the view types registered for the whole app through MoreType.soleRegister.
     */
    public MoreAdapter userSoleRegister() {
        for (MoreViewType<?> viewType : SoleLinkManager.getGlobalTypes()) {
            register(viewType);
        }
        return this;
    }

    public MoreAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /**
     * When on, each row fades in the first time its position is shown.
     */
    public void firstShowAnim(boolean firstShowAnim) {
        this.firstShowAnim = firstShowAnim;
    }

    public List<Object> getList() {
        return list;
    }

    public Object getData(int position) {
        return list.get(position);
    }

    public void loadData(Object data) {
        if (data instanceof List) {
            // a list handed over as Any (PrivateLetterFragment.loadData) is loaded item by item
            loadData((List<?>) data);
            return;
        }
        list.add(data);
        notifyInserted(list.size() - 1, 1);
    }

    public void loadData(List<?> data) {
        int start = list.size();
        list.addAll(data);
        notifyInserted(start, data.size());
    }

    public void loadData(int position, Object data) {
        list.add(position, data);
        notifyInserted(position, 1);
    }

    public void removeData(Object data) {
        int position = list.indexOf(data);
        if (position >= 0) {
            removeData(position);
        }
    }

    public void removeData(int position) {
        list.remove(position);
        if (!refreshIfStale()) {
            notifyItemRemoved(position);
        }
    }

    public void replaceData(int position, Object data) {
        list.set(position, data);
        if (!refreshIfStale()) {
            notifyItemChanged(position);
        }
    }

    public void removeAllData() {
        list.clear();
        stale = false;
        lastAnimPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Empties the list without redrawing the rows; the next change of the list redraws them all.
     */
    public void removeAllNotRefresh() {
        list.clear();
        stale = true;
        lastAnimPosition = -1;
    }

    private void notifyInserted(int position, int count) {
        if (!refreshIfStale()) {
            notifyItemRangeInserted(position, count);
        }
    }

    private boolean refreshIfStale() {
        if (!stale) {
            return false;
        }
        stale = false;
        notifyDataSetChanged();
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        Object data = list.get(position);
        Class<?> clazz = data.getClass();
        MultiLink<Object> link = (MultiLink<Object>) multiLinks.get(clazz);
        MoreViewType<?> viewType;
        Object key;
        if (link != null) {
            viewType = link.link(data);
            // A MultiLink may hand out a new instance each time: one slot per link and view type
            // class, and the latest instance binds.
            key = Arrays.asList(link, viewType.getClass());
        } else {
            viewType = soleLinks.get(clazz);
            key = viewType;
        }
        if (viewType == null) {
            throw new IllegalStateException("No view type registered for " + clazz.getName());
        }
        int index = typeKeys.indexOf(key);
        if (index < 0) {
            typeKeys.add(key);
            viewTypes.add(viewType);
            return viewTypes.size() - 1;
        }
        viewTypes.set(index, viewType);
        return index;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewTypes.get(viewType).layoutId, parent, false);
        return new MoreViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MoreViewHolder holder, int position) {
        MoreViewType<Object> viewType = (MoreViewType<Object>) viewTypes.get(holder.getItemViewType());
        holder.moreClickListener = viewType.getMoreClickListener();
        viewType.initView(holder);
        viewType.bindData(list.get(position), holder);
        if (firstShowAnim && position > lastAnimPosition) {
            lastAnimPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
