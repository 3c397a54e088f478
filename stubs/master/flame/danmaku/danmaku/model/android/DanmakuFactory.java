// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Makes danmakus of the types the view can show. */
public class DanmakuFactory {

    protected DanmakuFactory() {
    }

    /**
     * A new danmaku of the given type (TYPE_SCROLL_RL, TYPE_FIX_TOP or TYPE_FIX_BOTTOM) for the
     * display of the context (a scrolling one crosses that display's width), or null for any
     * other type or no context. The view it is shown in applies its own settings when drawing.
     */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (context == null) {
            return null;
        }
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                BaseDanmaku danmaku = new BaseDanmaku(type);
                danmaku.context = context;
                return danmaku;
            default:
                // Left-to-right and special types give null here; the library makes them.
                return null;
        }
    }
}
