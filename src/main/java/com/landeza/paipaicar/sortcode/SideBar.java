/*
 * Draws a fixed column of 27 labels, A to Z and then "#", each in an equal slice of the padded
 * height, and maps touches back to a slice. Touch handling stores the highlighted slice in choose,
 * tells the listener and the bubble TextView, and calls invalidate so onDraw repaints from choose.
 * Lifting or cancelling the touch clears choose and hides the bubble. The listener and bubble are
 * set with setTextView and setOnTouchingLetterChangedListener, and either may be left unset.
 */
package com.landeza.paipaicar.sortcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter column at the right of the brand list. Touching or sliding over a letter reports it
 * and shows it in the bubble TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onLetterSelected(String s);
	}

	public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into letters of the highlighted label, or -1 when no finger is down; it also keeps a
	 * label from being reported again while the finger stays in its slice.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		// With 27 labels and 540 px of content height, each slot is 20 px.
		float singleHeight = height / (float) letters.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < letters.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Text fills 80% of a slot but is capped at 12dp, so a tall bar does not get oversized
			// letters.
			paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * density));
			paint.setColor(i == choose ? Color.parseColor("#21D8DB") : Color.parseColor("#4A4D54"));
			float x = width / 2f - paint.measureText(letters[i]) / 2f;
			// Ascent is negative, so subtracting half of (descent + ascent) moves the baseline
			// down until the glyph is centred in its slot.
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Uses the same slot mapping as onDraw: with 540 px of content height and no top padding,
		// y=250 gives 250/540*27 = 12.5, cast to 12, "M". A touch more than a slot above the
		// content gives a negative index, and a touch below it gives 27 or more; the check below
		// ignores both.
		int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Fires only when the finger enters a different slot, so sliding within one label does not
		// repeat the callback.
		if (index != choose && index >= 0 && index < letters.length) {
			if (listener != null) {
				listener.onLetterSelected(letters[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		return true;
	}
}
