/*
 * Base for the app's activities: sets up a title-less window with a translucent, light-mode status
 * bar, and offers a user lookup that never returns null.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.StatusBarUtil;
import com.mivono.parking.utils.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and before any subclass calls setContentView, because
        // requestWindowFeature has to come before content is added.
        initSystemSet();
        super.onCreate(savedInstanceState);
    }

    private void initSystemSet() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtils.StatusBarLightMode(this);
    }

    /**
     * When nothing is stored, callers get an empty UserInfo whose fields are null instead of a
     * null reference.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = UserInfoDao.getUserInfo();
        if (userInfo == null)
            userInfo = new UserInfo();
        return userInfo;
    }
}
