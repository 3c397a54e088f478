// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Shows danmakus over its area. prepare() loads the parser's danmakus (DrawHandler.Callback
 * .prepared follows on the main thread); after start() the play clock runs and each danmaku
 * enters at its time: scrolling ones cross from the right edge to the left on one of the lines,
 * fixed ones stay centred at the top or bottom. A tap on danmakus is reported to the
 * OnDanmakuClickListener.
 */
public class DanmakuView extends View implements IDanmakuView {

    /**
     * Fixed time in ms that a danmaku stays on screen in this stub. Scrolling danmakus use it
     * scaled by the scroll speed factor; fixed danmakus use it as it is.
     */
    private static final long BASE_DURATION = 3800;
    /**
     * The stub advances with a fixed 16 ms tick posted on the main-thread handler. The library
     * draws from its own drawing thread instead.
     */
    private static final long FRAME_INTERVAL = 16;

    /** A danmaku on screen. */
    private static class Shown {
        final BaseDanmaku danmaku;
        final int line;
        final long startTime;
        Bitmap cache;

        Shown(BaseDanmaku danmaku, int line, long startTime) {
            this.danmaku = danmaku;
            this.line = line;
            this.startTime = startTime;
        }
    }

    /**
     * Every tick, parse and callback in this stub runs on the main looper. The library prepares
     * and draws on a separate handler thread of its own.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Danmakus pending = new Danmakus();
    private final List<Shown> shown = new ArrayList<Shown>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final GestureDetector gestureDetector;
    private final TextPaint fpsPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    private DanmakuContext config = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private long startUptime;
    private boolean showFps;
    private boolean drawingCache;
    private boolean finishedReported = true;
    private float lineHeight;
    private int frames;
    private long fpsSince;
    private float fps;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fpsPaint.setColor(Color.RED);
        fpsPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return clickListener != null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reported at once: the danmakus move on, so a later check would miss them.
                IDanmakus hits = danmakusAt(e.getX(), e.getY());
                boolean handled = !hits.isEmpty() && clickListener.onDanmakuClick(hits);
                return handled || clickListener.onViewClick(DanmakuView.this);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                IDanmakus hits = danmakusAt(e.getX(), e.getY());
                if (!hits.isEmpty()) {
                    clickListener.onDanmakuLongClick(hits);
                }
            }
        });
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, DanmakuContext config) {
        if (config != null) {
            this.config = config;
        }
        this.config.setDisplaySize(getWidth(), getHeight());
        parser.setConfig(this.config);
        // The parser runs on the main thread here. The library parses on its drawing thread, and
        // prepared() reaches the callback from that thread, not from the main one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                IDanmakus danmakus = parser.getDanmakus();
                if (danmakus != null) {
                    for (BaseDanmaku danmaku : danmakus.getCollection()) {
                        pending.addItem(danmaku);
                    }
                }
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
                schedule(0);
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            startUptime = SystemClock.uptimeMillis();
        }
        schedule(0);
    }

    @Override
    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startUptime : 0;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        // The stub stamps live danmakus with the current play time before queueing them, so they
        // are due at once.
        if (item.isLive) {
            item.setTime(getCurrentTime());
        }
        pending.addItem(item);
        schedule(0);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void showFPS(boolean show) {
        showFps = show;
        invalidate();
    }

    /** When true each danmaku is drawn once into a bitmap that is then reused every frame. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    private void schedule(long delay) {
        if (!started) {
            return;
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    private long scrollDuration() {
        return (long) (BASE_DURATION * Math.max(0.1f, config.getScrollSpeedFactor()));
    }

    private long durationOf(BaseDanmaku danmaku) {
        return danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL ? scrollDuration() : BASE_DURATION;
    }

    private void onTick() {
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        // Danmakus that have left the screen.
        Iterator<Shown> it = shown.iterator();
        while (it.hasNext()) {
            Shown s = it.next();
            if (now - s.startTime >= durationOf(s.danmaku)) {
                it.remove();
                release(s);
            }
        }
        // Danmakus that are due; one that finds no line waits for the next frame.
        for (BaseDanmaku danmaku : pending.getCollection()) {
            if (danmaku.getTime() > now) {
                break;
            }
            if (getWidth() == 0 || getHeight() == 0) {
                break;
            }
            // With duplicate merging on, this stub drops a due danmaku whose text equals one
            // already on screen. It does not merge the two.
            if (isDuplicate(danmaku)) {
                pending.removeItem(danmaku);
                continue;
            }
            measure(danmaku);
            int line = findLine(danmaku, now);
            if (line >= 0) {
                pending.removeItem(danmaku);
                shown.add(new Shown(danmaku, line, now));
                finishedReported = false;
                if (callback != null) {
                    callback.danmakuShown(danmaku);
                }
            }
        }
        invalidate();
        if (!shown.isEmpty()) {
            schedule(FRAME_INTERVAL);
        } else {
            if (!finishedReported) {
                finishedReported = true;
                if (callback != null && pending.isEmpty()) {
                    callback.drawingFinished();
                }
            }
            BaseDanmaku next = pending.first();
            if (next != null) {
                schedule(Math.max(FRAME_INTERVAL, next.getTime() - now));
            }
        }
    }

    private boolean isDuplicate(BaseDanmaku danmaku) {
        if (!config.isDuplicateMergingEnabled() || danmaku.text == null) {
            return false;
        }
        String text = danmaku.text.toString();
        for (Shown s : shown) {
            if (s.danmaku.text != null && text.equals(s.danmaku.text.toString())) {
                return true;
            }
        }
        return false;
    }

    private void measure(BaseDanmaku danmaku) {
        if (danmaku.isMeasured()) {
            return;
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        stuffer.prepare(danmaku, false);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        float size = danmaku.textSize > 0 ? danmaku.textSize : 18 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(size * config.getScaleTextSize());
        paint.setColor(danmaku.textColor);
        switch (config.getDanmakuStyle()) {
            case IDisplayer.DANMAKU_STYLE_SHADOW:
            case IDisplayer.DANMAKU_STYLE_STROKEN:
                paint.setShadowLayer(config.getDanmakuStyleValue(0, 3f), 0, 0, danmaku.textShadowColor);
                break;
            case IDisplayer.DANMAKU_STYLE_PROJECTION:
                paint.setShadowLayer(1f, config.getDanmakuStyleValue(0, 2f), config.getDanmakuStyleValue(1, 2f), danmaku.textShadowColor);
                break;
            default:
                break;
        }
        stuffer.measure(danmaku, paint, false);
        lineHeight = Math.max(lineHeight, danmaku.paintHeight);
    }

    private int lineCount(int type) {
        float step = lineHeight + config.getDanmakuMargin();
        int fit = step > 0 ? Math.max(1, (int) ((getHeight() - config.getDanmakuMargin()) / step)) : 1;
        int max = config.getMaximumLines(type);
        return max > 0 ? Math.min(max, fit) : fit;
    }

    /**
     * A line where the danmaku fits now without catching up with the one ahead of it; -1 when
     * none is free and overlapping is prevented for its type (unless it has priority).
     */
    private int findLine(BaseDanmaku danmaku, long now) {
        int lines = lineCount(danmaku.getType());
        float width = getWidth();
        long duration = durationOf(danmaku);
        int best = 0;
        float bestRoom = -Float.MAX_VALUE;
        for (int line = 0; line < lines; line++) {
            float room = Float.MAX_VALUE;
            for (Shown s : shown) {
                if (s.line != line || s.danmaku.getType() != danmaku.getType()) {
                    continue;
                }
                if (danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
                    float right = xOf(s, now) + s.danmaku.paintWidth;
                    room = Math.min(room, width - right);
                    // When the one ahead leaves, the new one must not have reached the left edge.
                    long left = s.startTime + duration - now;
                    float travelled = (float) left / duration * (width + danmaku.paintWidth);
                    if (travelled > width) {
                        room = Math.min(room, width - travelled);
                    }
                } else {
                    room = -1;
                }
            }
            if (room >= 0) {
                return line;
            }
            if (room > bestRoom) {
                bestRoom = room;
                best = line;
            }
        }
        if (danmaku.priority > 0 || !config.isOverlappingPrevented(danmaku.getType())) {
            return best;
        }
        return -1;
    }

    /**
     * A scrolling danmaku crosses the display of the context it was made for, from that
     * display's right edge (0 for a context no view was prepared with) out at the left.
     */
    private float xOf(Shown s, long now) {
        if (s.danmaku.getType() != BaseDanmaku.TYPE_SCROLL_RL) {
            return (getWidth() - s.danmaku.paintWidth) / 2;
        }
        float width = s.danmaku.context == null ? getWidth() : s.danmaku.context.getDisplayWidth();
        float progress = (float) (now - s.startTime) / scrollDuration();
        return width - progress * (width + s.danmaku.paintWidth);
    }

    private float yOf(Shown s) {
        float step = lineHeight + config.getDanmakuMargin();
        float offset = config.getDanmakuMargin() + s.line * step;
        if (s.danmaku.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
            return getHeight() - offset - s.danmaku.paintHeight;
        }
        return offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getCurrentTime();
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        for (Shown s : shown) {
            BaseDanmaku danmaku = s.danmaku;
            danmaku.layout(null, xOf(s, now), yOf(s));
            if (drawingCache && s.cache == null && danmaku.paintWidth >= 1 && danmaku.paintHeight >= 1) {
                s.cache = Bitmap.createBitmap((int) Math.ceil(danmaku.paintWidth), (int) Math.ceil(danmaku.paintHeight), Bitmap.Config.ARGB_8888);
                stuffer.drawDanmaku(danmaku, new Canvas(s.cache), 0, 0);
            }
            if (drawingCache && s.cache != null) {
                canvas.drawBitmap(s.cache, danmaku.getLeft(), danmaku.getTop(), null);
            } else {
                stuffer.drawDanmaku(danmaku, canvas, danmaku.getLeft(), danmaku.getTop());
            }
        }
        if (showFps) {
            frames++;
            long uptime = SystemClock.uptimeMillis();
            if (uptime - fpsSince >= 1000) {
                fps = frames * 1000f / Math.max(1, uptime - fpsSince);
                frames = 0;
                fpsSince = uptime;
            }
            canvas.drawText(String.format(Locale.US, "fps %.1f", fps), 10, getHeight() - 10, fpsPaint);
        }
    }

    /** The danmakus on screen under x, y (with a little slop), in time order. */
    private IDanmakus danmakusAt(float x, float y) {
        Danmakus hits = new Danmakus();
        float slop = 8 * getResources().getDisplayMetrics().density;
        long now = getCurrentTime();
        RectF rect = new RectF();
        for (Shown s : shown) {
            float left = xOf(s, now);
            float top = yOf(s);
            rect.set(left - slop, top - slop, left + s.danmaku.paintWidth + slop, top + s.danmaku.paintHeight + slop);
            if (rect.contains(x, y)) {
                hits.addItem(s.danmaku);
            }
        }
        return hits;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return handled;
    }

    private void release(Shown s) {
        config.getCacheStuffer().releaseResource(s.danmaku);
        if (s.cache != null) {
            s.cache.recycle();
            s.cache = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        config.setDisplaySize(w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        for (Shown s : shown) {
            release(s);
        }
        shown.clear();
        super.onDetachedFromWindow();
    }
}
