/*
 * Reports soft keyboard show and hide from changes in the window's visible frame height. The
 * constructor hooks a global layout listener on the decor view, and attach is the only way to set
 * the callback. Events fire only on height changes of more than 200 pixels.
 */
package com.landeza.paipaicar.callback;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听器（基于 ViewTreeObserver）
 * 通过比较窗口可见高度的变化来判定键盘状态
 */
public class SoftKeyboardWatcher {
    /**
     * 软键盘监听回调接口
     * 提供显示/隐藏时的高度变化参数
     */
    public interface OnKeyboardChangeListener{
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden(int keyboardHeight);
    }

    private View decorView;
    private OnKeyboardChangeListener listener;
    // 上一次可见区域高度（用于与当前值比较）
    int lastVisibleHeight;

    // 获取 Activity 的根视图并注册全局布局监听
    public SoftKeyboardWatcher(Activity activity){
        this.decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    // 设置键盘状态监听器
    private void setOnSoftKeyBoardChangeListener(OnKeyboardChangeListener listener){
        this.listener = listener;
    }

    /**
     * As a field initialiser, this is assigned before the constructor body runs, so the listener
     * registered there is not null.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int currentVisibleHeight = rect.height();
            if(lastVisibleHeight == 0){
                lastVisibleHeight = currentVisibleHeight;
            } else {
                if(lastVisibleHeight != currentVisibleHeight) {
                    // For example, a baseline of 1800 and a current height of 1100 give a 700
                    // drop, which is over 200. That fires onKeyboardShown(700) and makes 1100 the
                    // new baseline. A change of 200 or less leaves the baseline unchanged.
                    if (lastVisibleHeight - currentVisibleHeight > 200) {
                        if(listener != null)
                            listener.onKeyboardShown(lastVisibleHeight - currentVisibleHeight);
                        lastVisibleHeight = currentVisibleHeight;
                    } else if (currentVisibleHeight - lastVisibleHeight > 200) {
                        if(listener != null)
                            listener.onKeyboardHidden(currentVisibleHeight - lastVisibleHeight);
                        lastVisibleHeight = currentVisibleHeight;
                    }
                }
            }
        }
    };

    /**
     * 注册键盘监听的静态方法
     * @param activity
     * @param listener
     */
    public static void attach(Activity activity , final OnKeyboardChangeListener listener){
        new SoftKeyboardWatcher(activity).setOnSoftKeyBoardChangeListener(listener);
    }
}
