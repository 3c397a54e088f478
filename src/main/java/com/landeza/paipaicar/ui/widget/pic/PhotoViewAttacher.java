/*
 * Attaches to an ImageView as its touch and layout listener and drives its image matrix. Touches
 * go to a ScaleGestureDetector for pinches and to a GestureDetector for drags, taps and double
 * taps. Each gesture changes suppMatrix and ends in checkAndDisplayMatrix, which pulls the picture
 * back inside the view and hands baseMatrix followed by suppMatrix to the ImageView. A layout
 * change or update() refits the drawable into baseMatrix and resets suppMatrix. Touches are not
 * handled while the view has no drawable.
 */
package com.landeza.paipaicar.ui.widget.pic;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView. The picture is first fitted into the view (base matrix); pinch,
 * double tap and drag then change a second matrix on top of it. Scale 1 is the fitted size.
 * While the picture can still move, the parent (a pager) is kept from taking the drag; at an edge
 * the parent gets it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Length of an animated zoom, in milliseconds.
     */
    private static final long ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Gesture zoom and pan, applied after baseMatrix; its scale is what getScale reports.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused product of baseMatrix and suppMatrix, which the ImageView draws with.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    /**
     * Double tap cycles through these three levels; a pinch may go down to half of minScale and
     * springs back on release.
     */
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private View.OnClickListener onClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A degenerate pinch can produce NaN or infinity, which would corrupt the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Zooming in stops once the scale reaches maxScale and zooming out once it reaches
                // half of minScale, but a step back toward the range is always applied. Example:
                // at scale 3 with maxScale 3, a factor of 1.1 is dropped while 0.9 is applied.
                if ((scale < maxScale || factor < 1f) && (scale > minScale / 2 || factor > 1f)) {
                    // Scales around the fingers' midpoint, so the point under them stays in place.
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouch treat the down as handled, so the ImageView keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is in progress, movement belongs to the scale detector.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the last move reversed, so they are negated to make the
                // picture follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // At the edge the drag goes on to the pager, which turns the page.
                RectF rect = getDisplayRect();
                int viewWidth = getImageViewWidth();
                // One pixel of slack makes an edge that checkAndDisplayMatrix has just clamped
                // count as reached; a null rect counts as both edges.
                boolean atLeftEdge = rect == null || rect.left >= -1;
                boolean atRightEdge = rect == null || rect.right <= viewWidth + 1;
                // distanceX < 0 means the finger moves right, so at the left edge the pager may
                // take the drag and show the previous page.
                if ((distanceX < 0 && atLeftEdge) || (distanceX > 0 && atRightEdge)) {
                    requestParentIntercept(true);
                }
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only after the double-tap timeout passes without a second tap, so a
                // double tap never also clicks.
                if (onClickListener != null) {
                    onClickListener.onClick(PhotoViewAttacher.this.imageView);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Example with the default levels: 1.0 goes to 1.75, 1.75 goes to 3.0, and 3.0
                // returns to 1.0.
                if (scale < midScale) {
                    setScale(midScale, e.getX(), e.getY(), true);
                } else if (scale < maxScale) {
                    setScale(maxScale, e.getX(), e.getY(), true);
                } else {
                    setScale(minScale, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the x scale; every postScale uses the same factor on both axes, so it equals
        // the y scale.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
        // Raises the other levels where needed to keep min < mid < max. Example:
        // setMinimumScale(2) with the defaults gives mid 3.5 and max 6.125.
        if (midScale <= minScale) {
            midScale = minScale * 1.75f;
        }
        if (maxScale <= midScale) {
            maxScale = midScale * 1.75f;
        }
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // Replaces the listener installed in the constructor, so the built-in double-tap zoom and
        // the click callback no longer run.
        gestureDetector.setOnDoubleTapListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Zooms to scale around (focalX, focalY), in view coordinates.
     */
    public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        if (!animate) {
            // One postScale by the ratio to the current scale reaches the target, then the edges
            // are corrected.
            float delta = scale / getScale();
            suppMatrix.postScale(delta, delta, focalX, focalY);
            checkAndDisplayMatrix();
            return;
        }
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Each frame turns the elapsed time into progress t and interpolates linearly.
                // Example: going from 1.0 to 1.75, at 100 ms t is 0.5 and the target is 1.375;
                // only the ratio between target and current scale is applied.
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float target = startScale + (scale - startScale) * t;
                float delta = target / getScale();
                suppMatrix.postScale(delta, delta, focalX, focalY);
                checkAndDisplayMatrix();
                if (t < 1f) {
                    // Reposts on the next animation frame until t reaches 1; the last frame lands
                    // exactly on the target.
                    imageView.postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no drawable there is nothing to zoom; returning false leaves the touch to the
        // view's own handling.
        if (imageView.getDrawable() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The picture takes the gesture first; onScroll hands it back at an edge.
                requestParentIntercept(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch below the minimum springs back.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        // Animates back to minScale around the picture's current centre.
                        setScale(minScale, rect.centerX(), rect.centerY(), true);
                    }
                }
                break;
        }
        // Both detectors see every event. The scale detector goes first so onScroll can see that a
        // pinch is in progress, and gestureDetector is called before the || so it still runs when
        // the scale detector has handled the event.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds refits, because update() discards the current zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    /**
     * Fits the current drawable into the view again and drops any zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        baseMatrix.reset();
        // With no drawable, an unsized view or a drawable without intrinsic size, baseMatrix stays
        // the identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Scales uniformly to fit and centres the picture: a 1000x500 image in a 500x500 view
            // becomes 500x250 at y 125.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private void requestParentIntercept(boolean allow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            // requestDisallowInterceptTouchEvent is inverted here: allow=true lets the parent
            // intercept again.
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so pinch focus points and drag distances
        // are in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's bounds through the full matrix to get where the picture is drawn.
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the picture centred when it is smaller than the view, and keeps its edges at the
     * view's edges when it is larger.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            float deltaX = 0;
            float deltaY = 0;
            // Example: in a 500 px tall view, a 250 px picture with top 40 gets deltaY = 125 - 40
            // = 85, which centres it. An 800 px picture with top 30 gets -30, which moves its top
            // edge up to the view's top.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            // Corrections go into suppMatrix, so they carry into later gestures.
            suppMatrix.postTranslate(deltaX, deltaY);
        }
        // Runs even without a drawable, so the view always receives the current matrix.
        imageView.setImageMatrix(getDrawMatrix());
    }
}
