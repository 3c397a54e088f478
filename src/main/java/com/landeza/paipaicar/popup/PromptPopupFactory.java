/*
 * Lazily created single instance that builds prompt popups. The ToggleCallback overload returns a
 * new two-button Prompt1Popup, and the NotifyCallback overload returns a new one-button
 * Prompt2Popup.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.widget.PopupWindow;

import com.landeza.paipaicar.callback.NotifyCallback;
import com.landeza.paipaicar.callback.ToggleCallback;

public class PromptPopupFactory extends PopupWindow {
    private static PromptPopupFactory promptPopupFactory;

    private PromptPopupFactory() {

    }

    public static PromptPopupFactory getInstance() {
        if (promptPopupFactory == null) {
            promptPopupFactory = new PromptPopupFactory();
        }
        return promptPopupFactory;
    }

    /**
     * The two overloads differ only in callback type, so a bare null callback makes the call
     * ambiguous and must be cast.
     */
    public PopupWindow getPopupWindow(Activity mActivity, String title, String ctx, String left, String right, ToggleCallback callBack){
        return new Prompt1Popup(mActivity, title, ctx, left, right, callBack);
    }
    
    public PopupWindow getPopupWindow(Activity mActivity, String title, String ctx, String confirm, String none, NotifyCallback callBack){
        return new Prompt2Popup(mActivity, title, ctx, confirm, none, callBack);
    }
}
