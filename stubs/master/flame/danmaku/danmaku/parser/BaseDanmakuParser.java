// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Turns a data source into danmakus. Subclasses implement parse(), reading mDataSource and
 * making danmakus with mContext.mDanmakuFactory.
 */
public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;
    protected DanmakuContext mContext;
    private IDanmakus mDanmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        mDanmakus = null;
        return this;
    }

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    /** Parses once and then returns the same danmakus; the data source is released after. */
    public IDanmakus getDanmakus() {
        if (mDanmakus == null) {
            // The library's parser uses mContext as set; this one makes a default.
            if (mContext == null) {
                mContext = DanmakuContext.create();
            }
            mDanmakus = parse();
            release();
        }
        return mDanmakus;
    }

    protected abstract IDanmakus parse();

    public void release() {
        if (mDataSource != null) {
            mDataSource.release();
        }
        mDataSource = null;
    }
}
