// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * Picks one of a list of items (shown by their String.valueOf). Confirming tells the
 * OnItemPickListener the index and the item.
 */
public class SinglePicker<T> extends WheelPicker {

    private final List<T> items = new ArrayList<T>();
    private int selectedIndex = 0;
    private int itemWidth = 0;
    private OnItemPickListener<T> onItemPickListener;
    private View column;

    public SinglePicker(Activity activity, T[] items) {
        this(activity, Arrays.asList(items));
    }

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Ignored when the index is outside the items, so the first item stays selected. */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }

    /** Width of the column in dp; 0 fills the dialog. */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.onItemPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        column = makeColumn(names, selectedIndex, new OnColumnChangeListener() {
            @Override
            public void onChanged(int index) {
                selectedIndex = index;
            }
        });
        int width = itemWidth > 0 ? dp(itemWidth) : LinearLayout.LayoutParams.MATCH_PARENT;
        layout.addView(column, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = getColumnIndex(column);
        if (onItemPickListener != null) {
            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
