/*
 * Keeps one header view outside the list's children and draws it over the rows after they are
 * drawn. onScroll finds the section of the first visible adapter row and asks the adapter for that
 * section's header, passing the previous header as convertView. It measures the header and works
 * out how far the next section's header pushes it up; dispatchDraw then paints it at that offset.
 * The list is its own scroll listener, and the nested OnItemClickListener removes list header
 * views from the position before converting it to section coordinates.
 */
package com.landeza.paipaicar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView of sections whose adapter implements PinnedSectionedHeaderAdapter. The header of the
 * section at the top stays pinned above the rows, and the next header pushes it up. Clicks are
 * reported as (section, position in section).
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Flat list positions: every section is its header row followed by its items.
     */
    public interface PinnedSectionedHeaderAdapter {
        /**
         * True when the flat position is a section's header row rather than an item.
         */
        boolean isSectionHeader(int position);

        /**
         * Section of a flat position; used both to pick the pinned header and to route clicks.
         */
        int getSectionForPosition(int position);

        /**
         * Index of an item within its section; called only for non-header positions.
         */
        int getPositionInSectionForPosition(int position);

        /**
         * Builds or rebinds the header for a section; convertView is the header currently pinned,
         * or null.
         */
        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    /**
     * Null when the adapter does not implement the interface, which turns pinning off.
     */
    private PinnedSectionedHeaderAdapter sectionedAdapter;
    private View currentHeader;
    private int currentSection = -1;
    /**
     * Zero, or negative while the next header is pushing the pinned one up.
     */
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Pinning depends on this listener staying registered; another call to setOnScrollListener
        // would replace it.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter drops the old header and section, so the next onScroll builds a fresh
        // header instead of rebinding a view from the old adapter.
        sectionedAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        currentHeader = null;
        currentSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem includes list header views, so subtracting them gives the position in
        // the sectioned adapter. While a list header is at the top, the value is negative and
        // nothing is pinned.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionedAdapter == null || position < 0 || visibleItemCount == 0
                || position >= ((ListAdapter) sectionedAdapter).getCount()) {
            currentHeader = null;
            headerOffset = 0;
            invalidate();
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(position);
        // The header is rebuilt and remeasured only when the top section changes, not on every
        // scroll frame.
        if (section != currentSection || currentHeader == null) {
            currentHeader = sectionedAdapter.getSectionHeaderView(section, currentHeader, this);
            currentSection = section;
            measureHeader();
        }
        // Reset each frame so the header sits at the top unless the next header overlaps it.
        headerOffset = 0;
        // The next section's header pushes the pinned one up as it reaches it.
        int next = position + 1;
        if (visibleItemCount > 1 && next < ((ListAdapter) sectionedAdapter).getCount()
                && sectionedAdapter.isSectionHeader(next)) {
            View nextChild = getChildAt(1);
            if (nextChild != null && nextChild.getTop() < currentHeader.getMeasuredHeight()) {
                // Example: with a pinned header 40 px tall and the next header's top at 25 px, the
                // offset is -15, so the pinned header's bottom meets the next header's top.
                headerOffset = nextChild.getTop() - currentHeader.getMeasuredHeight();
            }
        }
        invalidate();
    }

    private void measureHeader() {
        if (currentHeader == null) {
            return;
        }
        // Fixes the width to the list's content width so the header spans the rows.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = currentHeader.getLayoutParams();
        // A fixed layout height is honoured; otherwise the header takes its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        currentHeader.measure(widthSpec, heightSpec);
        // Laid out at the origin; dispatchDraw translates the canvas to put it in place.
        currentHeader.layout(0, 0, currentHeader.getMeasuredWidth(), currentHeader.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header width comes from getWidth, so a resize needs a new measurement.
        measureHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (currentHeader != null && getChildCount() > 0) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
            canvas.clipRect(0, 0, currentHeader.getMeasuredWidth(), currentHeader.getMeasuredHeight());
            currentHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * Overload for the section-aware listener; it is registered as a plain AdapterView listener,
     * which routes through its onItemClick below.
     */
    public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    /**
     * Maps a row click to a section header click or an item click within its section.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            ListAdapter adapter = (ListAdapter) parent.getAdapter();
            int position = rawPosition;
            // When the list has header views its adapter is wrapped, so it is unwrapped and the
            // position shifted to index the sectioned adapter.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                position -= ((ListView) parent).getHeaderViewsCount();
            }
            // Clicks on list header or footer views, or on adapters without sections, are ignored.
            if (!(adapter instanceof PinnedSectionedHeaderAdapter) || position < 0 || position >= adapter.getCount()) {
                return;
            }
            PinnedSectionedHeaderAdapter sectioned = (PinnedSectionedHeaderAdapter) adapter;
            int section = sectioned.getSectionForPosition(position);
            // A header row reports only its section; an item row also reports its index within the
            // section.
            if (sectioned.isSectionHeader(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, sectioned.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
