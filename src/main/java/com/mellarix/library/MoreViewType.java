package com.mellarix.library;

import android.support.annotation.LayoutRes;

import com.mellarix.library.action.MoreClickListener;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Shows items of one class: MoreAdapter inflates layoutId for each row, then calls initView and
 * bindData with the row's holder on every bind. Declared in Java so that Kotlin callers may use
 * both setMoreClickListener(..) and moreClickListener = ...
 */
public abstract class MoreViewType<T> {

    @LayoutRes
    final int layoutId;
    final Class<T> dataClass;
    private MoreClickListener moreClickListener;

    public MoreViewType(@LayoutRes int layoutId, KClass<T> clazz) {
        this.layoutId = layoutId;
        this.dataClass = JvmClassMappingKt.getJavaClass(clazz);
    }

    public abstract void initView(MoreViewHolder holder);

    public abstract void bindData(T data, MoreViewHolder holder);

    public MoreClickListener getMoreClickListener() {
        return moreClickListener;
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }
}
