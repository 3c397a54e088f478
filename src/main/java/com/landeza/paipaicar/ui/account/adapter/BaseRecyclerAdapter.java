/*
 * Recycler adapter base that inflates every row from one layout and forwards row taps and long
 * presses, with the row's item and position, to the listeners held in DefaultAdapter. Subclasses
 * supply context and layoutId, bind rows by overriding onBindViewHolder, and can turn off clicks
 * per view type through isClickEnabled.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带点击监听器的RecyclerAdapter
 * Adapter
 */

public abstract class BaseRecyclerAdapter<T> extends DefaultAdapter<T> {
    protected Context context;
    protected int layoutId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = new BaseRecyclerHolder(
                LayoutInflater.from(context).inflate(layoutId, parent, false));
        // Listeners are attached once per created holder, not per bind, and they read the position
        // at click time so they stay correct after rows move.
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // isEmpty covers a null items list, which would otherwise throw here.
        return isEmpty() ? 0 : items.size();
    }

    protected boolean isClickEnabled(int viewType) {
        return true;
    }

    protected void bindClickListeners(final ViewGroup parent, final BaseRecyclerHolder holder, int viewType) {
        if (isClickEnabled(viewType)) {
            // 注册点击事件
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int i = holder.getAdapterPosition();
                        T t = items.get(i);
                        itemClickListener.onItemClick(v, holder, t, i);
                    }
                }
            });
            holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public boolean onLongClick(View v) {
                    boolean isLong = false;
                    if (longClickListener != null) {
                        int i = holder.getAdapterPosition();
                        isLong = longClickListener.onItemLongClick(v, holder, items.get(i), i);
                    }
                    // Returning false when no long-click listener is set leaves the press
                    // unconsumed.
                    return isLong;
                }
            });
        }
    }
}
