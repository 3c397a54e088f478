// Stand-in for XRefreshView (com.andview.refreshview), written from the app's callers.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one list (RecyclerView, ListView or any scrolling view). A drag down
 * while the list is at its top shows a header and, once released past the threshold, asks the
 * listener to refresh. A drag up while the list is at its end shows a footer and asks for the
 * next page. stopRefresh / stopLoadMore end those states.
 */
public class XRefreshView extends LinearLayout {

    /** Receives refresh and load-more requests. */
    public interface XRefreshViewListener {
        /** @param isPullDown true when the user pulled the list down, false for startRefresh() */
        void onRefresh(boolean isPullDown);

        /** @param isSilence true when the load was started by reaching the end (auto load) */
        void onLoadMore(boolean isSilence);
    }

    /** A listener with empty bodies, so only the wanted callbacks need overriding. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING_DOWN = 1;
    private static final int STATE_PULLING_UP = 2;

    private final TextView headerView;
    private final TextView footerView;
    private View contentView;
    private final int touchSlop;
    private final int triggerHeight;

    private XRefreshViewListener listener;
    private int pinnedTime;
    private boolean moveForHorizontal;
    private boolean pullLoadEnable;
    private boolean autoLoadMore = true;
    private boolean releaseToLoadMore;
    private boolean recyclerViewPullUp;
    private boolean pullUpWhenLoadCompleted;

    private boolean refreshing;
    private boolean loadingMore;
    private int dragState = STATE_IDLE;
    private float downX, downY;

    private final Runnable collapseHeader = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) {
                setHeaderHeight(0);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (56 * density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText("上拉加载更多");
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list declared in the layout sits between header and footer and takes the rest.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                contentView = child;
                break;
            }
        }
        if (contentView != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            contentView.setLayoutParams(lp);
            if (contentView instanceof RecyclerView) {
                ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && autoLoadMore && !recyclerView.canScrollVertically(1)) {
                            startLoadMore(true);
                        }
                    }
                });
            }
        }
        // The footer goes after the list that inflation added behind it.
        removeView(footerView);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** How long (ms) the header stays visible after stopRefresh before it closes. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /** When true, mostly horizontal drags are left to the children (e.g. a horizontal pager). */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    /** When true, scrolling the RecyclerView to its end asks for the next page by itself. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** When true a pull up loads on release past the threshold; otherwise as soon as it is reached. */
    public void enableReleaseToLoadMore(boolean enable) {
        this.releaseToLoadMore = enable;
    }

    /** When true the list can be dragged up at its end, which shows the footer. */
    public void enableRecyclerViewPullUp(boolean enable) {
        this.recyclerViewPullUp = enable;
    }

    /** When true a pull up is still allowed right after a load has completed. */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
        this.pullUpWhenLoadCompleted = enable;
    }

    /** Shows the header and asks the listener to refresh, as a pull down would. */
    public void startRefresh() {
        removeCallbacks(collapseHeader);
        refreshing = true;
        headerView.setText("正在刷新...");
        setHeaderHeight(triggerHeight);
        if (listener != null) {
            listener.onRefresh(false);
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerView.setText("刷新完成");
        removeCallbacks(collapseHeader);
        if (pinnedTime > 0) {
            postDelayed(collapseHeader, pinnedTime);
        } else {
            collapseHeader.run();
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("上拉加载更多");
        setFooterHeight(0);
    }

    private void startLoadMore(boolean silence) {
        if (loadingMore || refreshing || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        setFooterHeight(triggerHeight);
        if (listener != null) {
            listener.onLoadMore(silence);
        }
    }

    private boolean contentAtTop() {
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    private boolean contentAtEnd() {
        return contentView == null || !contentView.canScrollVertically(1);
    }

    private boolean canPullUp() {
        if (!pullLoadEnable || loadingMore || refreshing) {
            return false;
        }
        if (contentView instanceof RecyclerView && !recyclerViewPullUp) {
            return false;
        }
        // Right after a load the footer is still closing; only allow a new pull when asked to.
        return pullUpWhenLoadCompleted || footerView.getHeight() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (moveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                if (dy > touchSlop && !refreshing && !loadingMore && contentAtTop()) {
                    dragState = STATE_PULLING_DOWN;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && canPullUp() && contentAtEnd()) {
                    dragState = STATE_PULLING_UP;
                    downY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragState == STATE_IDLE) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragState == STATE_PULLING_DOWN) {
                    int h = (int) Math.max(0, dy / 2);
                    setHeaderHeight(h);
                    headerView.setText(h >= triggerHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    int h = (int) Math.max(0, -dy / 2);
                    setFooterHeight(h);
                    footerView.setText(h >= triggerHeight ? "释放加载更多" : "上拉加载更多");
                    if (!releaseToLoadMore && h >= triggerHeight) {
                        dragState = STATE_IDLE;
                        startLoadMore(false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragState == STATE_PULLING_DOWN) {
                    if (released && headerView.getLayoutParams().height >= triggerHeight) {
                        refreshing = true;
                        headerView.setText("正在刷新...");
                        setHeaderHeight(triggerHeight);
                        if (listener != null) {
                            listener.onRefresh(true);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                } else {
                    if (released && footerView.getLayoutParams().height >= triggerHeight) {
                        startLoadMore(false);
                    } else {
                        setFooterHeight(0);
                    }
                }
                dragState = STATE_IDLE;
                return true;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        // The height changes at once in this stub, while XRefreshView animates the header and
        // footer. Nothing here waits for an animation to end.
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
    }

    private void setFooterHeight(int height) {
        footerView.getLayoutParams().height = height;
        footerView.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(collapseHeader);
        super.onDetachedFromWindow();
    }
}
