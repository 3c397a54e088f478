package com.landeza.paipaicar.ui.widget.pic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be pinched, double-tapped and dragged. The zoom state lives in
 * its PhotoViewAttacher. A click is reported on a confirmed single tap.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher implementation;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher sets scale type MATRIX and takes this view's touch listener; calling
        // setScaleType or setOnTouchListener afterwards turns zoom off.
        implementation = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getIPhotoViewImplementation() {
        return implementation;
    }

    public void setMinimumScale(float minimumScale) {
        implementation.setMinimumScale(minimumScale);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        implementation.setOnDoubleTapListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Kept by the attacher so a click fires only on a confirmed single tap, never on the first
        // tap of a double tap.
        implementation.setOnClickListener(l);
    }

    // The ImageView constructor may set a drawable before implementation exists.
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (implementation != null) {
            // Every new picture is fitted again and any zoom is dropped.
            implementation.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (implementation != null) {
            implementation.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (implementation != null) {
            implementation.update();
        }
    }
}
