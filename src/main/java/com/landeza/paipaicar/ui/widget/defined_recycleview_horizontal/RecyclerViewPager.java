/*
 * Pairs a PagerSnapHelper with a scroll listener. The snap helper does the settling, and each time
 * scrolling goes idle updateCurrentPosition reads the adapter position of the snapped view into
 * currentPosition and notifies the listeners if it changed. setCurrentItem either snaps a laid-out
 * target into place or scrolls toward it, and relies on the same idle callback to report the
 * change.
 */
package com.landeza.paipaicar.ui.widget.defined_recycleview_horizontal;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that moves one page at a time: after any fling, drag or scroll it settles with
 * one item centred. Listeners hear the old and new position whenever the centred item changes.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private List<OnPageChangedListener> pageChangedListeners = new ArrayList<>();
    /**
     * Starts at 0 with no notification, so no event fires for the first page.
     */
    private int currentPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching installs the helper's fling and scroll handling on this view; this is done
        // here because the other two constructors chain to this one.
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentPosition();
                }
            }
        });
    }

    private void updateCurrentPosition() {
        if (getLayoutManager() == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(getLayoutManager());
        if (snapView == null) {
            return;
        }
        // NO_POSITION is returned when the view's adapter position is not known, and then the
        // stored position stays as it is.
        int position = getChildAdapterPosition(snapView);
        if (position != NO_POSITION && position != currentPosition) {
            int oldPosition = currentPosition;
            currentPosition = position;
            // Iterates over a copy, so a listener may add listeners while being notified.
            for (OnPageChangedListener listener : new ArrayList<>(pageChangedListeners)) {
                listener.onPageChanged(oldPosition, position);
            }
        }
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Scrolls smoothly to the page; the snap then centres it and the listeners are told.
     */
    public void setCurrentItem(int position) {
        if (getAdapter() == null || getLayoutManager() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        View target = getLayoutManager().findViewByPosition(position);
        if (target == null) {
            // The target is not laid out yet, so no snap distance can be measured; scrolling to it
            // comes first.
            smoothScrollToPosition(position);
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), target);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            // Once this scroll goes idle, the scroll listener updates the position and notifies
            // the listeners.
            smoothScrollBy(distance[0], distance[1]);
        } else {
            // The target is already centred, so no scroll happens and no idle callback follows;
            // the position is updated here directly.
            updateCurrentPosition();
        }
    }
}
