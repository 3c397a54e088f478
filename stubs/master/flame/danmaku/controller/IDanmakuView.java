// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** A view that shows danmakus. */
public interface IDanmakuView {

    /** Told about taps; each method returns true when it handled the tap. */
    interface OnDanmakuClickListener {
        /** A tap on one or more danmakus (those under the finger, in time order). */
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        /** A tap on the view that no danmaku handled. */
        boolean onViewClick(IDanmakuView view);
    }

    void addDanmaku(BaseDanmaku item);

    /** The play clock in ms since start(); 0 before. */
    long getCurrentTime();

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void start();

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);
}
