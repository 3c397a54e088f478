/*
 * Base recycler adapter holding the item list and the optional tap and long-press listeners that
 * subclasses call. The listeners receive the view, holder, item and position.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 默认Adapter
 * Adapter
 */

public abstract class DefaultAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener longClickListener;

    public boolean isEmpty() {
        // Null counts as empty, so subclasses can report zero rows before items are assigned.
        return items == null || items.size() == 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public void setonLongItemClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }
    public interface OnItemClickListener<T> {
        void onItemClick(View view, RecyclerView.ViewHolder holder, T obj, int position);
    }
    public interface OnItemLongClickListener<T>{
        /**
         * Returns whether the long press was consumed.
         */
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T obj, int position);
    }
}
