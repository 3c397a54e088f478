package com.landeza.paipaicar.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that folds its height to 0 and unfolds it back to its laid-out height. The
 * full height is taken after the first layout, so initExpand must run before the first toggle.
 */
public class ExpandLayout extends RelativeLayout {

    private int viewHeight;
    private boolean isExpand = true;
    private ValueAnimator animator;

    public ExpandLayout(Context context) {
        super(context);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the starting state. false folds the layout as soon as its full height is known.
     */
    public void initExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Posted so the height is read after the layout has been measured; before that
        // getMeasuredHeight returns 0.
        post(new Runnable() {
            @Override
            public void run() {
                viewHeight = getMeasuredHeight();
                if (!ExpandLayout.this.isExpand) {
                    setViewHeight(0);
                }
            }
        });
    }

    /**
     * Animates from the current state to the other one over duration milliseconds.
     */
    public void toggleExpand(long duration) {
        // A toggle before the posted read falls back to the current measured height.
        if (viewHeight <= 0) {
            viewHeight = getMeasuredHeight();
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Starts from the last height set, which is mid-way if a running animation was just
        // cancelled. Negative values are the MATCH_PARENT or WRAP_CONTENT constants, not sizes, so
        // the measured height is used then.
        int from = getLayoutParams() != null && getLayoutParams().height >= 0 ? getLayoutParams().height : getMeasuredHeight();
        int to = isExpand ? 0 : viewHeight;
        // The state flips when the animation starts, so a second toggle during it reverses from
        // the current height.
        isExpand = !isExpand;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setViewHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setViewHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
