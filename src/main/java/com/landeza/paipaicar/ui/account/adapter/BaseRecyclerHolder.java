/*
 * Recycler view holder that keeps its row view and stores itself as that view's tag.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    Context context;
    private View rootView;
    private SparseArray<View> views;

    public BaseRecyclerHolder(View rootView) {
        // Takes the context from the row view.
        this(rootView, rootView.getContext());
    }

    public BaseRecyclerHolder(View rootView, Context context) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        views = new SparseArray<View>();
        // Code that has only the row view can get this holder back through getTag().
        this.rootView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }
}
