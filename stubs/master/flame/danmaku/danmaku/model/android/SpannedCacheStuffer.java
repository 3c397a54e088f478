// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Map;
import java.util.WeakHashMap;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Lays the danmaku's text out with a StaticLayout, so spans in it (colours, images such as an
 * avatar) are measured and drawn. Multi-line text keeps its line breaks.
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {

    private final Map<BaseDanmaku, StaticLayout> layouts = new WeakHashMap<BaseDanmaku, StaticLayout>();

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        // The layout keeps its paint, so it gets its own copy with this danmaku's size and colour.
        TextPaint own = new TextPaint(paint);
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, own));
        StaticLayout layout = new StaticLayout(text, own, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        layouts.put(danmaku, layout);
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        StaticLayout layout = layouts.get(danmaku);
        if (layout == null) {
            return;
        }
        drawBackground(danmaku, canvas, left, top);
        canvas.save();
        canvas.translate(left + danmaku.padding, top + danmaku.padding);
        layout.draw(canvas);
        canvas.restore();
    }

    /** Drawn under the text over the whole measured area; nothing by default. */
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        layouts.remove(danmaku);
        super.releaseResource(danmaku);
    }
}
