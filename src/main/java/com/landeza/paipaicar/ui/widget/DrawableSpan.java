package com.landeza.paipaicar.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a drawable in place of the text it spans, centred on the line's text. The drawable's
 * bounds give its size, so they must be set before the span is drawn.
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            // Grows the line when the drawable is taller than the text, evenly above and below.
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            int textHeight = textFm.descent - textFm.ascent;
            // Integer division drops an odd pixel. Example: ascent -24, descent 6 (30 px text) and
            // a 40 px drawable give extra 5, so the line runs from -29 to 11.
            int extra = Math.max(0, bounds.height() - textHeight) / 2;
            fm.ascent = textFm.ascent - extra;
            fm.descent = textFm.descent + extra;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is bounds.right, so a left bound above 0 leaves that much space before the
        // drawable.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text's vertical centre on this line, from its baseline y.
        int centerY = y + (fm.descent + fm.ascent) / 2;
        // ascent is negative, so the centre is above the baseline: ascent -24 and descent 6 put it
        // 9 px above y; a 40 px drawable then starts 29 px above y.
        int transY = centerY - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
