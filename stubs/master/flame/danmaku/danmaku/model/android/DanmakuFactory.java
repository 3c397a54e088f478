// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Makes danmakus of the types the view can show. */
public class DanmakuFactory {

    protected DanmakuFactory() {
    }

    /**
     * A new danmaku of the given type (TYPE_SCROLL_RL, TYPE_FIX_TOP or TYPE_FIX_BOTTOM), or null
     * for any other type. The context it will be shown with applies its settings when drawing.
     */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                return new BaseDanmaku(type);
            default:
                return null;
        }
    }
}
