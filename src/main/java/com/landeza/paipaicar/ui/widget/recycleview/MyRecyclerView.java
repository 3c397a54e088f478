/*
 * Replaces RecyclerView's fling with a fixed 500 ms Scroller run along the y axis. The y position
 * where a touch is released is stored in lastY. The fling listener starts the Scroller from there
 * toward 0 or toward the view's height, depending on the sign of the fling. Each onDraw then reads
 * the Scroller and scrolls by the change since the previous frame.
 */
package com.landeza.paipaicar.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnFlingListener(new FlingScroller());
        scroller = new Scroller(context);
    }

    Scroller scroller;

    int lastX;
    int lastY;

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // 按 Scroller 的当前位置继续滚动
        if (scroller.computeScrollOffset()) {
            // lastY doubles as the previous Scroller position, so dy is the per-frame step. With
            // lastY 300 and currY 420 the list scrolls 120 px.
            int y = scroller.getCurrY();
            int dy = y - lastY;
            Log.i("zzz", "dy=" + dy);
            scrollBy(0, dy);
            lastY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Recorded before super.onTouchEvent because RecyclerView detects the fling while handling
        // this same ACTION_UP, and onFling reads lastY.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            lastX = (int) e.getX();
            lastY = (int) e.getY();
        }
        return super.onTouchEvent(e);
    }

    class FlingScroller extends OnFlingListener {

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            Log.i("zzz", "vY=" + velocityY);
            int dy;
            // Only the sign of velocityY matters. With height 1200 and lastY 300, a negative
            // velocity runs 300 to 0 (dy -300); any other value runs 300 to 1200 (dy 900).
            if (velocityY < 0) {
                dy = 0 - lastY;
            } else {
                dy = getHeight() - lastY;
            }
            scroller.startScroll(0, lastY, 0, dy, 500);
            // Forces a draw so that onDraw starts consuming the Scroller; returning true keeps
            // RecyclerView from running its own fling.
            invalidate();
            return true;
        }
    }
}
