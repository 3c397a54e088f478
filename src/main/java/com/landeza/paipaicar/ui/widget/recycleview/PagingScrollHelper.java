/*
 * Makes a RecyclerView snap page by page, where a page is one full height or width of the view.
 * onScrolled sums every scroll delta into totalX/totalY, and a touch-down copies those totals into
 * startX/startY. On a fling, or when scrolling goes idle, a target page is chosen and a 300 ms
 * ValueAnimator scrolls the list to that page's offset. recyclerView and orientation must be set,
 * and the view must have a non-zero size, before any of this runs, because the page math divides
 * by its height or width.
 */
package com.landeza.paipaicar.ui.widget.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class PagingScrollHelper {
    int startY = 0;
    int startX = 0;

    Orientation orientation = Orientation.HORIZONTAL;

    ValueAnimator animator = null;

    enum Orientation {
        HORIZONTAL,
        VERTICAL,
        /**
         * NULL turns paging off: onFling returns false and the idle handler does nothing.
         */
        NULL
    }

    private MyOnScrollListener scrollListener = new MyOnScrollListener();
    private MyOnFlingListener flingListener = new MyOnFlingListener();
    private TouchPositionRecorder touchListener = new TouchPositionRecorder();
    /**
     * Running scroll offsets summed from onScrolled. They are the only record of position, so
     * pages come out right only if they start at 0 with the list at its start.
     */
    private int totalY = 0;
    private int totalX = 0;

    RecyclerView recyclerView = null;


    public interface OnPageChangeListener {
        void onPageChange(int index);
    }

    public class MyOnFlingListener extends RecyclerView.OnFlingListener {

        @Override
        public boolean onFling(int vX, int vY) {
            if (orientation != Orientation.NULL) {
                // The target is the page where the gesture started, moved one step in the sign of
                // the velocity. A zero velocity keeps the start page, which the idle handler uses
                // to snap back.
                int currentPage = getStartPage();
                int startPosition;
                int endPosition;
                if (orientation ==Orientation.VERTICAL) {
                    startPosition = totalY;
                    if (vY < 0) {
                        currentPage--;
                    } else if (vY >0){
                        currentPage++;
                    }
                    endPosition = currentPage * recyclerView.getHeight();
                } else {
                    startPosition = totalX;
                    if (vX < 0) {
                        currentPage--;
                    } else if (vX >0){
                        currentPage++;
                    }
                    endPosition = currentPage * recyclerView.getWidth();
                }
                // Keeps a backward fling from page 0 at offset 0.
                if (endPosition < 0) endPosition = 0;

                // The animator is built once and reused. A later fling cancels a running animation
                // and restarts from the current offset; cancelling also fires onAnimationEnd, so
                // the page listener can hear the page reached so far.
                if (animator == null) {
                    animator = ValueAnimator.ofInt(startPosition, endPosition);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int position = (int) animation.getAnimatedValue();
                            if (orientation == Orientation.VERTICAL) {
                                // Stepping by the animated position minus the live total, which
                                // onScrolled updates after each scrollBy, makes each frame land on
                                // the animated value instead of piling up deltas.
                                int dy = position - totalY;
                                recyclerView.scrollBy(0, dy);
                            } else {
                                int dx = position - totalX;
                                recyclerView.scrollBy(dx, 0);
                            }
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (pageChangeListener !=null) {
                                pageChangeListener.onPageChange(getCurrentPage());
                            }
                        }
                    });
                } else {
                    animator.cancel();
                    animator.setIntValues(startPosition,endPosition);
                }
                animator.start();
                return true;
            } else {
                return false;
            }
        }
    }

    private int getCurrentPage() {
        if (orientation == Orientation.VERTICAL) {
            // Integer division floors the offset to a page: totalY 2999 with height 1000 is page
            // 2.
            return totalY / recyclerView.getHeight();
        } else {
            return totalX /  recyclerView.getWidth();
        }
    }

    private int getStartPage() {
        if (orientation == Orientation.VERTICAL) {
            return startY / recyclerView.getHeight();
        } else {
            return startX /  recyclerView.getWidth();
        }
    }

    public class TouchPositionRecorder implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Snapshot of the offset when a gesture begins; getStartPage uses it as the page
                // to move from.
                startY = totalY;
                startX = totalX;
            }
            // Returns false so the RecyclerView still receives and handles the touch.
            return false;
        }
    }

    public class MyOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (orientation != Orientation.NULL) {
                    final int velocityX;
                    final int velocityY;

                    // 滑动距离超过半屏时翻到相邻页，否则回到起始页
                    if (orientation ==Orientation.VERTICAL) {
                        velocityX =0;
                        // Example with height 1000 and startY 2000: totalY 2600 has moved 600,
                        // more than half, so velocity 1000 targets page 3 at offset 3000. totalY
                        // 2400 has moved only 400, so velocity 0 returns to 2000.
                        if (Math.abs(totalY - startY) <= recyclerView.getHeight() / 2) {
                            velocityY = 0;
                        } else if (totalY - startY >= 0) {
                            velocityY = 1000;
                        } else {
                            velocityY = -1000;
                        }
                    } else {
                        velocityY = 0;
                        if (Math.abs(totalX - startX) <= recyclerView.getWidth() / 2) {
                            velocityX = 0;
                        } else if (totalX - startX >= 0) {
                            velocityX = 1000;
                        } else {
                            velocityX = -1000;
                        }
                    }
                    // These synthetic velocities carry only a sign; onFling ignores their size.
                    flingListener.onFling(velocityX,velocityY);
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Also fed by the animator's own scrollBy calls, which keeps the totals matching the
            // animated position.
            totalY += dy;
            totalX += dx;
        }
    }

    /**
     * Told the result of getCurrentPage when a page animation ends; may be null.
     */
    OnPageChangeListener pageChangeListener;

}
