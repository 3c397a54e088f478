/*
 * Draws a divider after each visible RecyclerView child and reserves room for it. getItemOffsets
 * loads the theme's listDivider drawable on first use and insets each item's bottom or right edge
 * by the drawable's size. onDraw then paints the drawable into that gap: below each child in
 * vertical mode, or to its right otherwise.
 */
package com.landeza.paipaicar.ui.widget.recycleview;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    /**
     * Stays 0 unless assigned, and 0 equals LinearLayoutManager.HORIZONTAL, so by default the
     * horizontal branches in onDraw and getItemOffsets are taken.
     */
    private int orientation;
    /**
     * One-attribute array for obtainStyledAttributes; index 0 of the result holds the listDivider
     * drawable.
     */
    private static final int ATTRS[] = {android.R.attr.listDivider};

    //绘制 item 分割线
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider spans the parent's padded width and starts past the child's bottom margin, so
     * it lands in the gap getItemOffsets added. Example: child bottom 200, bottomMargin 8 and
     * divider height 2 give bounds top 208, bottom 210. Only attached children are visited, not
     * every adapter item.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        //获得离左边界的距离（也就是左padding）
        final int left = parent.getPaddingLeft();
        //获得右边的边界（也就是RecyclerView的宽度-右padding）
        final int right = parent.getWidth() - parent.getPaddingRight();
        //得到所有的子view的个数
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //获得子view，因为只有一列
            final View child = parent.getChildAt(i);
            //得到子view的布局参数
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //子view底部的距离
            final int top = child.getBottom() + params.bottomMargin;
            //divider底部的位置
            final int bottom = top + divider.getIntrinsicHeight();
            //设置divider的边界
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
    //绘制横向 item 分割线
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Mirrors drawVertical: the divider starts past the child's right margin and fills the
            // parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // The theme's list divider, read once; offsets come before the first draw.
        if (divider == null) {
            TypedArray a = parent.getContext().obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            // The TypedArray must be recycled once the drawable has been read from it.
            a.recycle();
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Bottom inset only, matching where drawVertical paints; the other branch insets the
            // right edge instead.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
