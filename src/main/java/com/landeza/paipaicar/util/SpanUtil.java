/*
 * Builds text that begins with a drawable followed by coloured text. The six-character placeholder
 * "bitmap" is prefixed, the whole string gets one foreground colour, and a DrawableSpan covers the
 * placeholder. The two methods differ only in that colour.
 */
package com.landeza.paipaicar.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.landeza.paipaicar.ui.widget.DrawableSpan;

public class SpanUtil {

    public static SpannableStringBuilder buildDarkSpan(Drawable drawable, String text) {

        String imgSrc = "bitmap";
        SpannableStringBuilder builder = new SpannableStringBuilder(imgSrc);
        builder.append(text);

        // For example, text "Hello" gives a length of 11. The colour then spans 0 to 11, and the
        // drawable spans 0 to 6.
        int end = builder.toString().length();
        //设置色值为#4A4D54
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4A4D54")), 0, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //用图片替换占位文字
        builder.setSpan(new DrawableSpan(drawable),
                0, imgSrc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public static SpannableStringBuilder buildTealSpan(Drawable drawable, String text) {

        String imgSrc = "bitmap";
        SpannableStringBuilder builder = new SpannableStringBuilder(imgSrc);
        builder.append(text);

        // INCLUSIVE_EXCLUSIVE means text inserted at the start takes on these spans, while text
        // appended at the end does not.
        int end = builder.toString().length();
        //设置色值为#21D8DB
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#21D8DB")), 0, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //用图片替换占位文字
        builder.setSpan(new DrawableSpan(drawable),
                0, imgSrc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
