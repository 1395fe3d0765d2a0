/*
 * Fragment-capable base activity that hides the title, applies the light status bar mode, and
 * reads the first stored UserInfo straight from the xUtils database.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.StatusBarUtils;

import org.xutils.ex.DbException;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.StatusBarLightMode(this);
    }

    public UserInfo getUserInfo() {

        // The empty object is returned only when the query throws; otherwise whatever findFirst
        // returns is returned, which may be null when no user is stored.
        UserInfo userinfo = new UserInfo();
        try {
            userinfo = UserInfoDao.dbManager.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userinfo;
    }
}
