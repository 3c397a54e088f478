// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;

/** The settings a DanmakuView shows danmakus with. Every setter returns this for chaining. */
public class DanmakuContext {

    /** Makes the danmakus parsers and callers add. */
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int danmakuStyle = IDisplayer.DANMAKU_STYLE_DEFAULT;
    private float[] danmakuStyleValues = new float[0];
    private boolean duplicateMergingEnabled = false;
    private float scrollSpeedFactor = 1f;
    private float scaleTextSize = 1f;
    /**
     * Spanned by default in this stub; the library's default stuffer draws plain text
     * (SimpleTextCacheStuffer).
     */
    private BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();
    private final Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    private final Map<Integer, Boolean> overlappingPrevented = new HashMap<Integer, Boolean>();
    private int danmakuMargin = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * Text outline: DANMAKU_STYLE_SHADOW (radius), DANMAKU_STYLE_STROKEN (width) or
     * DANMAKU_STYLE_PROJECTION (x offset, y offset), drawn in each danmaku's textShadowColor.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        // Setters here only store values; the library's also notify a view already using the
        // context, which then redraws.
        danmakuStyle = style;
        danmakuStyleValues = values == null ? new float[0] : values;
        return this;
    }

    /** When true a danmaku whose text is already on screen is not shown again. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        duplicateMergingEnabled = enable;
        return this;
    }

    /** Multiplies how long a scrolling danmaku takes to cross the view (greater is slower). */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /** Multiplies every danmaku's text size. */
    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        if (stuffer != null) {
            cacheStuffer = stuffer;
        }
        cacheStuffer.setProxy(proxy);
        return this;
    }

    /** Most lines each danmaku type may use; a type not in the map may use all that fit. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    /** For each type, true keeps danmakus from overlapping: they wait for a free line. */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingPrevented.clear();
        if (pairs != null) {
            overlappingPrevented.putAll(pairs);
        }
        return this;
    }

    /** Space between lines, in px. */
    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }

    /**
     * The size of the view this context is prepared on (DanmakuView.prepare), kept up to date by
     * that view; 0 x 0 for a context no view was prepared with.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDanmakuStyle() {
        return danmakuStyle;
    }

    public float getDanmakuStyleValue(int index, float fallback) {
        return index < danmakuStyleValues.length ? danmakuStyleValues[index] : fallback;
    }

    public boolean isDuplicateMergingEnabled() {
        return duplicateMergingEnabled;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    /** 0 when the type has no limit. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines == null ? 0 : lines;
    }

    public boolean isOverlappingPrevented(int type) {
        Boolean prevented = overlappingPrevented.get(type);
        return prevented != null && prevented;
    }

    public int getDanmakuMargin() {
        return danmakuMargin;
    }
}
