package com.mivono.parking;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mivono.parking.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void tabsSwitchPagesAndBackReturnsHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.index_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        int red = main.getResources().getColor(R.color.button_red);

        click(main.getWindow().getDecorView(), R.id.ll_market);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_market)).getCurrentTextColor());

        click(main.getWindow().getDecorView(), R.id.ll_mine);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());

        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_ll_homepage)).getCurrentTextColor());
    }
}
