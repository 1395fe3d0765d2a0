/*
 * Adds nothing to FragmentAdapter: the detail pages are the fragments the caller passes in, in
 * that order.
 */
package com.mivono.parking.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 车位详情图片轮播的适配器
 */
public class DetailPagerAdapter extends FragmentAdapter {

    public DetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
