package com.mivono.parking.activitys;

import com.mivono.parking.fragment.HomepageFragment;
import com.mivono.parking.fragment.MarketFragment;
import com.mivono.parking.fragment.MineFragment;

public class ActivityIndex {
    WelcomeActivity WelcomeActivity;
    MainActivity MainActivity;
    /** fragment */
    HomepageFragment HomepageFragment;
    MarketFragment MarketFragment;
    MineFragment mineFragment;

    BaseActivity baseActivity;

    BaseApplication baseApplication;

}
