/*
 * Pager adapter whose pages are views built in advance, with each page view also serving as its
 * own key.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CarPageAdatper extends PagerAdapter {
    private List<View> pages;


    public CarPageAdatper(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page view already attached to another parent would make addView throw, so each view in
        // pages must be unattached when it is instantiated.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
