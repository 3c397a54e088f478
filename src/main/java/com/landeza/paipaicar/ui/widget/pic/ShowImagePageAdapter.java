package com.landeza.paipaicar.ui.widget.pic;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per ImageView, in list order. The views are made by the caller and only added to and
 * removed from the pager here.
 */
public class ShowImagePageAdapter extends PagerAdapter {

    private List<ImageView> imageViews;

    public ShowImagePageAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        // A null list means no pages, not an error.
        return imageViews == null ? 0 : imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The ImageView itself is the key instantiateItem returns, so identity decides which page
        // a view belongs to.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        // A view can have only one parent, and addView throws if it still has one, so a view the
        // pager asks for again is first taken off its old parent.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
