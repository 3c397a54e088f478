// Stand-in for android-pickers (cn.addapp.pickers), written from the app's callers.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Common part of the pickers: a bottom dialog with a top bar (cancel, title, confirm) above the
 * picker's columns. In wheel mode each column is a NumberPicker, otherwise a single-choice list.
 * Confirming calls onSubmit() and closes the dialog.
 */
public abstract class WheelPicker {

    /** Told when the user moves a column to another index. */
    protected interface OnColumnChangeListener {
        void onChanged(int index);
    }

    protected final Activity activity;
    protected boolean canLoop = true;
    protected boolean wheelModeEnable = true;
    protected int topPadding = 0;
    protected int selectedTextColor = 0xFF0288CE;
    protected int unSelectedTextColor = 0xFF999999;

    private CharSequence titleText = "";
    private int titleTextColor = Color.BLACK;
    private int titleTextSize = 0;
    private int topBackgroundColor = Color.WHITE;
    private int topHeight = 40;
    private int topLineColor = 0xFFDDDDDD;
    private int topLineHeight = 1;
    private int cancelTextColor = Color.BLACK;
    private int cancelTextSize = 0;
    private int submitTextColor = Color.BLACK;
    private int submitTextSize = 0;
    private int backgroundColor = Color.WHITE;

    private Dialog dialog;
    private TextView titleView;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** Whether the wheels wrap around from the last item to the first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** true: columns are wheels; false: columns are plain lists. */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    /** Space above the columns, in dp. */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    /** In sp. */
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTopBackgroundColor(int topBackgroundColor) {
        this.topBackgroundColor = topBackgroundColor;
    }

    /** In dp. */
    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    /** In px. */
    public void setTopLineHeight(int topLineHeight) {
        this.topLineHeight = topLineHeight;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }

    public void setSubmitTextColor(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    public void setSubmitTextSize(int submitTextSize) {
        this.submitTextSize = submitTextSize;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnSelectedTextColor(int unSelectedTextColor) {
        this.unSelectedTextColor = unSelectedTextColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** The picker's columns. Called each time the dialog is built. */
    protected abstract View makeCenterView();

    /** Called when the user confirms. */
    protected abstract void onSubmit();

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(makeContentView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private View makeContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        RelativeLayout top = new RelativeLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(topHeight)));

        TextView cancel = makeTopText("取消", cancelTextColor, cancelTextSize);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        top.addView(cancel, lp);

        titleView = makeTopText(titleText, titleTextColor, titleTextSize);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(titleView, lp);

        TextView submit = makeTopText("确定", submitTextColor, submitTextSize);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmit();
            }
        });
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        top.addView(submit, lp);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLineHeight));

        View center = makeCenterView();
        center.setPadding(center.getPaddingLeft(), center.getPaddingTop() + dp(topPadding), center.getPaddingRight(), center.getPaddingBottom());
        root.addView(center, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView makeTopText(CharSequence text, int color, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        if (sizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    protected int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * One column showing items with the given index selected. Only user moves are reported;
     * setColumnItems changes the shown items without reporting.
     */
    protected View makeColumn(String[] items, int selected, final OnColumnChangeListener listener) {
        if (wheelModeEnable) {
            NumberPicker wheel = new NumberPicker(activity);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= 29) {
                // NumberPicker.setTextColor exists only from API 29, so on older devices the
                // wheels keep the theme's text colour. unSelectedTextColor is never applied to
                // wheels, only to the list mode.
                wheel.setTextColor(selectedTextColor);
            }
            setColumnItems(wheel, items, selected);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    listener.onChanged(newVal);
                }
            });
            return wheel;
        }
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setColumnItems(list, items, selected);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onChanged(position);
                ((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
            }
        });
        return list;
    }

    /** Replaces a column's items (made by makeColumn) and selects the given index. */
    protected void setColumnItems(View column, String[] items, int selected) {
        int count = Math.max(items.length, 1);
        if (items.length == 0) {
            items = new String[]{""};
        }
        int index = Math.max(0, Math.min(selected, count - 1));
        if (column instanceof NumberPicker) {
            NumberPicker wheel = (NumberPicker) column;
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(count - 1);
            wheel.setDisplayedValues(items);
            wheel.setValue(index);
            // NumberPicker wraps only when it has more values than it shows at once. A short list
            // therefore never loops, whatever canLoop says.
            wheel.setWrapSelectorWheel(canLoop);
        } else {
            final ListView list = (ListView) column;
            list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(list.isItemChecked(position) ? selectedTextColor : unSelectedTextColor);
                    return view;
                }
            });
            list.setItemChecked(index, true);
            list.setSelection(index);
        }
    }

    /** The index a column (made by makeColumn) shows as selected. */
    protected int getColumnIndex(View column) {
        if (column instanceof NumberPicker) {
            return ((NumberPicker) column).getValue();
        }
        int index = ((ListView) column).getCheckedItemPosition();
        return index < 0 ? 0 : index;
    }
}
