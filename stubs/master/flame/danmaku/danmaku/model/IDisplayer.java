// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model;

/** What danmakus are measured and drawn on. */
public interface IDisplayer {

    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_NONE = 0;
    int DANMAKU_STYLE_SHADOW = 1;
    int DANMAKU_STYLE_STROKEN = 2;
    int DANMAKU_STYLE_PROJECTION = 3;

    int getWidth();

    int getHeight();

    float getDensity();

    int getDensityDpi();

    int draw(BaseDanmaku danmaku);

    void recycle(BaseDanmaku danmaku);

    float getScaledDensity();

    int getSlopPixel();

    void prepare(BaseDanmaku danmaku, boolean fromWorkerThread);

    void measure(BaseDanmaku danmaku, boolean fromWorkerThread);

    void setHardwareAccelerated(boolean enable);

    boolean isHardwareAccelerated();

    int getMaximumCacheWidth();

    int getMaximumCacheHeight();

    void resetSlopPixel(float factor);

    void setDensities(float density, int densityDpi, float scaledDensity);

    void setSize(int width, int height);

    void setDanmakuStyle(int style, float[] data);

    void setMargin(int m);

    int getMargin();

    int getAllMarginTop();
}
