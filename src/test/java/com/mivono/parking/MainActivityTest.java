/*
 * Drives the main screen's three tabs under Robolectric. Each tap on a tab layout is checked
 * against the page the pager shows and the label colours. A final back press must return to the
 * first page.
 */
package com.mivono.parking;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mivono.parking.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ServerTestBase {

    /** The tab shown is `page` and only its text is red; the other two are grey. */
    private static void shows(MainActivity main, int page) {
        assertEquals(page, ((ViewPager) main.findViewById(R.id.index_viewpager)).getCurrentItem());
        int[] tabs = {R.id.tv_ll_homepage, R.id.tv_market, R.id.tv_mine};
        // Index i follows the order of the tabs array: home is 0, market is 1, mine is 2.
        for (int i = 0; i < 3; i++) {
            int colour = main.getResources().getColor(i == page ? R.color.button_red : R.color.graytext);
            assertEquals(colour, ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchPagesAndBackReturnsHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.index_viewpager)).getAdapter().getCount());
        // Each pair is a tab layout id and the page it must show. The taps end on the market page
        // (1), so the back press afterwards has to move the pager to 0.
        int[][] taps = {{R.id.ll_market, 1}, {R.id.ll_mine, 2}, {R.id.ll_homepage, 0}, {R.id.ll_market, 1}};
        for (int[] tap : taps) {
            click(main.getWindow().getDecorView(), tap[0]);
            shows(main, tap[1]);
        }
        main.onBackPressed();
        shows(main, 0);
    }
}
