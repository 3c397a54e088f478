// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/** Holds the callback a danmaku view reports its drawing progress to. */
public class DrawHandler {

    public interface Callback {
        /** The parser's danmakus are loaded; start() may be called now. */
        void prepared();

        /** Each frame, with the play clock. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku appeared on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every danmaku so far has been shown and has left the screen. */
        void drawingFinished();
    }

    private DrawHandler() {
    }
}
