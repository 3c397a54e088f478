// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * One danmaku: its text (plain or spanned), look, type and the time (ms on the view's clock) at
 * which it enters the screen. The view measures it (paintWidth / paintHeight) before showing it
 * and places it with layout().
 */
public class BaseDanmaku {

    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays centred near the bottom. */
    public static final int TYPE_FIX_BOTTOM = 4;
    /** Stays centred near the top. */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    /** In px; 0 or less means the view's default size. */
    public float textSize;
    /** Space inside the danmaku around its text, in px. */
    public int padding;
    /** Greater than 0: shown at once even when no line is free. */
    public byte priority;
    /** A live danmaku is timed when it is added, not by its own time. */
    public boolean isLive;
    /** Set by measuring; -1 until then. */
    public float paintWidth = -1;
    public float paintHeight = -1;
    /** The context it was made for (DanmakuFactory.createDanmaku); null if made directly. */
    public DanmakuContext context;

    private final int type;
    private long time;
    private float left;
    private float top;

    /**
     * Concrete here. In the library BaseDanmaku is abstract, and each type's subclass does its own
     * layout.
     */
    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isMeasured() {
        return paintWidth >= 0 && paintHeight >= 0;
    }

    /**
     * Places the danmaku with its top-left corner at x, y. An unmeasured danmaku is first
     * measured by the displayer, if one is given.
     */
    public void layout(IDisplayer displayer, float x, float y) {
        if (!isMeasured() && displayer != null) {
            displayer.measure(this, false);
        }
        left = x;
        top = y;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return left + Math.max(paintWidth, 0);
    }

    public float getBottom() {
        return top + Math.max(paintHeight, 0);
    }
}
