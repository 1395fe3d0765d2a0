/*
 * Feeds a fixed list of ImageViews to a ViewPager as an endless loop. getCount reports
 * Integer.MAX_VALUE, and instantiateItem folds each virtual position onto the list by remainder.
 * destroyItem leaves views where they are, so instantiateItem detaches a view from any current
 * parent before adding it again.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

public class AdvertisementViewPagerAdapter extends PagerAdapter {

    private ArrayList<ImageView> imageList;
    private Context context;
    private ArrayList<String> list;

    public AdvertisementViewPagerAdapter(Context context, ArrayList<ImageView> imageList, ArrayList<String> list) {
        this.context = context;
        this.imageList = imageList;
        this.list = list;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public int getCount() {
        // A near-unbounded count keeps swiping going for a very long time; the real page comes
        // from the remainder in instantiateItem.
        return Integer.MAX_VALUE;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 images, position 7 becomes 1. With an empty list the remainder throws
        // ArithmeticException, so the list must hold at least one view.
        position %= imageList.size();
        // Java's remainder keeps the sign, so -1 with 3 images stays -1 and becomes 3 + -1 = 2.
        if (position < 0) {
            position = imageList.size() + position;
        }
        ImageView view = imageList.get(position);
        // The same ImageView can be asked for while still attached. A View has only one parent, so
        // addView would throw IllegalStateException unless it is removed first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        // Returning the view itself lets isViewFromObject match pages by identity.
        return view;
    }
}
