package com.landeza.paipaicar.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * Draws each danmaku (the avatar image span followed by the comment, see SpanUtil) on a rounded,
 * translucent white pill, so avatar and text stay readable over the garage photo. The avatar sits
 * in the pill's round left end.
 */
public class DanmuCacheStuffer extends SpannedCacheStuffer {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public DanmuCacheStuffer() {
        // Alpha 0x99 is 153 of 255, about 60% opaque, so the photo shows through the pill.
        backgroundPaint.setColor(0x99FFFFFF);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        super.measure(danmaku, paint, fromWorkerThread);
        // Room at the right so the pill's round end does not cut into the text.
        danmaku.paintWidth += danmaku.paintHeight / 2;
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        // paintWidth already includes the room added in measure, so the pill covers it.
        rect.set(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
        // Half the height gives fully round ends: a 40 px tall pill gets radius 20, a half circle
        // at each end.
        float radius = danmaku.paintHeight / 2;
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
    }
}
