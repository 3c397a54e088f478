/*
 * Builds a full-screen dialog that pages through a comma-separated list of image URLs, with one
 * zoomable PhotoView per URL and a row of dots marking the current page. create inflates the
 * layout, stores the dialog and then calls setupViews. setupViews builds the pages, starts loading
 * every image through the shared ImageLoader, wires the pager and builds the dots. A confirmed
 * single tap or a click dismisses the dialog, a double tap steps the zoom, and each page change
 * reloads that page's image and moves the highlighted dot. One spinning loading view on the
 * activity's decor view is shared by every load, so the first load to end hides it.
 */
package com.landeza.paipaicar.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.ui.widget.pic.PhotoView;
import com.landeza.paipaicar.ui.widget.pic.ShowImagePageAdapter;
import com.landeza.paipaicar.ui.widget.pic.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog {
    /**
     * Set by create before setupViews runs; every tap and click handler checks it for null before
     * dismissing.
     */
    Dialog dialog;
    private ViewPagerFixed viewPager;
    private LinearLayout indicatorContainer;
    /**
     * Holds one dot per URL and is rebuilt on each setupViews, so its length always equals the
     * page count.
     */
    private ImageView[] indicatorViews;
    /**
     * Pages in URL order, so an index here, in picUrls and in the pager all refer to the same
     * image.
     */
    private List<ImageView> photoViews = new ArrayList<ImageView>();
    private String[] picUrls;
    /**
     * Created on the first showLoading call and reused by every later show and hide.
     */
    private View loadingView;

    /**
     * picUrls is a comma-separated URL list and position is the page shown first. For example,
     * "a.jpg,b.jpg" with position 1 opens on b.jpg with the second dot lit.
     */
    public Dialog create(final Activity activity, String picUrls, int position) {

        View view = View.inflate(activity, R.layout.show_pic, null);
        // Assigned before setupViews so the listeners built there find a non-null dialog to
        // dismiss.
        dialog = new Dialog(activity, R.style.ShowPicDialog);
        dialog.setContentView(view);
        setupViews(view, activity, picUrls, position);
        return dialog;
    }

    private void setupViews(View view, final Activity activity, String picUrls, int position) {
        viewPager = (ViewPagerFixed) view.findViewById(R.id.vp_image_list);
        indicatorContainer = (LinearLayout) view.findViewById(R.id.pic_indicator);
        // Pages left from an earlier create call on this instance are dropped.
        photoViews.clear();
        // String.split drops trailing empty strings, so "a,b," gives two pages, while an empty
        // string gives one page with an empty URL.
        this.picUrls = picUrls.split(",");
        for (final String picUrl : this.picUrls) {
            final PhotoView photo = new PhotoView(activity);
            // Captured per page so this page's double-tap handler scales only its own photo.
            final PhotoViewAttacher implementation = photo.getIPhotoViewImplementation();

            // Pins the bottom of the double-tap zoom cycle at the unscaled size.
            photo.setMinimumScale(1.0f);
            photo.setBackgroundColor(activity.getResources().getColor(R.color.newColor3));
            // onSingleTapConfirmed fires only when the tap is not the first half of a double tap,
            // so a double tap zooms instead of closing the dialog.
            photo.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (implementation == null) {
                        return false;
                    }
                    try {
                        float scale = implementation.getScale();
                        float x = e.getX();
                        float y = e.getY();

                        // Step the zoom up from minimum to medium to maximum, then back
                        if (scale < implementation.getMinimumScale()) {
                            // A scale under the minimum, for example 0.8 against a minimum of 1.0,
                            // snaps back to the minimum, centred on the tap point.
                            implementation.setScale(implementation.getMinimumScale(), x, y, true);
                        } else if (scale >= implementation.getMinimumScale() && scale < implementation.getMediumScale()) {
                            implementation.setScale(implementation.getMediumScale(), x, y, true);
                        } else if (scale < implementation.getMaximumScale()) {
                            implementation.setScale(implementation.getMaximumScale(), x, y, true);
                        } else {
                            // At or above the maximum, the cycle wraps back to the minimum.
                            implementation.setScale(implementation.getMinimumScale(), x, y, true);
                        }
                        return true;
                    } catch (ArrayIndexOutOfBoundsException e1) {

                    }
                    // Reports the double tap as handled even when scaling threw.
                    return true;

                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {

                    // Returning false leaves the move and up events inside a double tap unconsumed
                    // by this listener.
                    return false;
                }
            });
            // Added before loading starts, so the list position equals the index of picUrl in
            // picUrls.
            photoViews.add(photo);


            // Loads every page up front; each start shows the shared loading view, and each end of
            // any kind hides it.
            ImageLoader.getInstance().displayImage(picUrl, photo, ImageOptions.getImageOptions(0), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    showLoading(activity);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load shows a short toast before hiding the loading view.
                    Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
                    hideLoading();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    hideLoading();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            });


            photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

        }

        ShowImagePageAdapter adapter = new ShowImagePageAdapter(photoViews);
        // Dismisses on a click that reaches the pager itself rather than a photo.
        viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        viewPager.setAdapter(adapter);
        // The current item is set before the page-change listener is attached, so the opening page
        // does not fire onPageSelected; the dots for it are set by the final updateIndicator call
        // instead.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // pos is a pager position; it indexes both picUrls and photoViews, which have the
                // same length.
                String url = ImagePreviewDialog.this.picUrls[pos];
                // Requests the selected page's image again each time the page is selected, driving
                // the same loading view as the first load.
                ImageLoader.getInstance().displayImage(url, photoViews.get(pos), ImageOptions.getImageOptions(0), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        showLoading(activity);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        hideLoading();
                        Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        hideLoading();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
                // Moves the highlight to the page now shown.
                updateIndicator(pos);

                PhotoView view = (PhotoView) photoViews.get(pos);
                final PhotoViewAttacher implementation = view.getIPhotoViewImplementation();
                // Replaces the double-tap listener set during page creation with one of the same
                // behaviour, bound to this page's attacher.
                view.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (implementation == null) {
                            return false;
                        }
                        try {
                            float scale = implementation.getScale();
                            float x = e.getX();
                            float y = e.getY();

                            if (scale < implementation.getMinimumScale()) {
                                implementation.setScale(implementation.getMinimumScale(), x, y, true);
                            } else if (scale >= implementation.getMinimumScale() && scale < implementation.getMediumScale()) {
                                implementation.setScale(implementation.getMediumScale(), x, y, true);
                            } else if (scale < implementation.getMaximumScale()) {
                                implementation.setScale(implementation.getMaximumScale(), x, y, true);
                            } else {
                                implementation.setScale(implementation.getMinimumScale(), x, y, true);
                            }
                            return true;
                        } catch (ArrayIndexOutOfBoundsException e1) {

                        }
                        return true;

                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {

                        return false;
                    }
                });
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // Sized from the split URL list, so there is one dot per page.
        indicatorViews = new ImageView[this.picUrls.length];

        // Clears dots left from an earlier create call on the same layout before adding new ones.
        indicatorContainer.removeAllViews();
        for (int i = 0; i < indicatorViews.length; i++) {
            View indicator = LayoutInflater.from(activity).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicatorViews[i] = (ImageView) indicator.findViewById(R.id.image_indicator);
            indicatorContainer.addView(indicator);
        }
        // Lights the opening page's dot, since onPageSelected does not fire for it.
        updateIndicator(position);
    }

    /**
     * Resets every dot to icon_point_pre, then sets only the dot at index to icon_point. With
     * three dots and index 1, the result is pre, point, pre; an index of 3 or more leaves no dot
     * lit.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < indicatorViews.length; i++) {
            indicatorViews[i].setBackgroundResource(R.mipmap.icon_point_pre);
        }
        if (indicatorViews.length > index) {
            indicatorViews[index].setBackgroundResource(R.mipmap.icon_point);
        }
    }

    public void showLoading(Activity activity) {
        // The first call inflates the view and attaches it to the activity's decor view; later
        // calls only change its visibility.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_car_view_full, null);
            ViewGroup llRoot = (ViewGroup) activity.getWindow().getDecorView();
            llRoot.addView(loadingView);
            ImageView ivCarWheel = (ImageView) loadingView.findViewById(R.id.ivCarWheel);
            // The rotate animation runs with a linear interpolator, so the wheel spins at a
            // constant speed.
            Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate1);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            ivCarWheel.setAnimation(operatingAnim);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        try {
            // Does nothing before the first showLoading call, and any exception while hiding is
            // ignored.
            if (loadingView != null && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

}
