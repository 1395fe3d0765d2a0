package com.mivono.parking.activitys;

import com.mivono.parking.fragment.HomepageFragment;
import com.mivono.parking.fragment.MarketFragment;
import com.mivono.parking.fragment.MineFragment;

/**
 * Holds package-private fields of the app's screen, fragment and application types; nothing in
 * this class assigns or reads them.
 */
public class ActivityIndex {
    WelcomeActivity welcomeActivity;
    MainActivity mainActivity;
    /** fragment */
    HomepageFragment homepageFragment;
    MarketFragment marketFragment;
    MineFragment mineFragment;

    BaseActivity baseActivity;

    BaseApplication baseApplication;

}
