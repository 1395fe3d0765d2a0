/*
 * Hosts the app's three main tabs (home, market, mine) in a ViewPager, and on creation starts a
 * version check and an automatic login. Tab state lives in the type field: bottom-bar clicks, page
 * swipes, the back key and an optional "type" launch extra all change the page, and each calls
 * setTable so the icons and labels match the selected index. The version check shows a loading
 * dialog and sends an HTTP request. versionHandler then parses the reply, compares it with the
 * installed versionCode, and offers an optional or forced download through DownLoadService. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and the push alias
 * is refreshed on every resume.
 */
package com.mivono.parking.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.FragmentAdapter;
import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.bean.VersionInfo;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.fragment.HomepageFragment;
import com.mivono.parking.fragment.MarketFragment;
import com.mivono.parking.fragment.MineFragment;
import com.mivono.parking.services.DownLoadService;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.ExampleUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.VersionThanUtils;
import com.mivono.parking.view.MivonoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the selected tab, matching the order of the fragments list: 0 home, 1 market, 2
     * mine. onPageSelected keeps it in step with the pager, and onClick and onBackPressed read it
     * to decide how to move.
     */
    private int type = 0;
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    private List<Fragment> fragments;
    private LinearLayout ll_market;
    private LinearLayout ll_mine;
    private LinearLayout ll_homepage;
    private ImageView iv_homepage;
    private ImageView iv_market;
    private ImageView iv_mine;
    private TextView tv_homepage;
    private TextView tv_market;
    private TextView tv_mine;
    private TextView tv_tongxunlu;

    /**
     * True from onResume until onPause. Being public and static, it can be read from other classes
     * without a reference to this activity.
     */
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    /**
     * Action the message receiver is registered for; onReceive also checks it, so intents with any
     * other action are ignored.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Extra keys for the push broadcast; onReceive reads the message and extras values under
     * KEY_MESSAGE and KEY_EXTRAS.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Installed versionCode, read once in onCreate. The version handler calls getLocalVersion
     * again rather than reading this field.
     */
    private int localVersion;
    /**
     * Loading dialog shown during the version request. versionUpdate creates it lazily and reuses
     * it, and it is dismissed when a success message reaches versionHandler.
     */
    private AnimalDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //注册广播
        registerMessageReceiver();



        localVersion = getLocalVersion();
        LogUtil.e("hahha " +localVersion);
        LogUtil.e("getLocalversionName() " +getLocalversionName());
        // The version request and the auto-login start before the fragments and views exist. Their
        // replies arrive later through versionHandler and loginHandler, which were created with
        // this activity.
        versionUpdate();
        Constant.autoLogin(this, loginHandler);

        // The order of this list fixes each tab's page index, which setTable, onClick,
        // onBackPressed and onRequestPermissionsResult all rely on.
        fragments = new ArrayList<>();
        fragments.add(new HomepageFragment());
        fragments.add(new MarketFragment());
        fragments.add(new MineFragment());

        // initView must run before setTable, because setTable touches the icon and label views
        // that initView looks up. initView also ends with a setTable call, so the next line
        // repeats it.
        initView();
        setTable(type);

        // A launching intent can choose the starting tab; for example, type=2 opens the mine page
        // with its icon highlighted. Without the extra, the home tab stays selected.
        if(getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
            setTable(type);
            viewPager.setCurrentItem(type);
        }
    }

    //注册推送广播
    private void registerMessageReceiver() {
        // A missing push app key only produces a toast; the receiver is registered either way.
        if (ExampleUtil.getAppKey(this.getApplicationContext()) == null){
            ToastUtils.showShort("AppKey异常");
        }
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The highest priority lets this receiver run ahead of other receivers of the same ordered
        // broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Reacts only to MESSAGE_RECEIVED_ACTION. It builds a text from the message extra and appends
     * the extras line only when extras is non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    /**
     * Handles the reply to the version request; only a success message is acted on. The reply must
     * have the shape {status:"1", data:{data:[...]}}, and the first array element is mapped to
     * VersionInfo with Gson. An update dialog appears only when VersionThanUtils reports the
     * server version as newer than the installed versionCode. A JSON error is only printed.
     */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String jsonString = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getString("status").equals("1")) {
                            String s = jsonObject.getJSONObject("data").getJSONArray("data").get(0).toString();
                            Gson gson = new Gson();
                            final VersionInfo versioninfo = gson.fromJson(s,VersionInfo.class);
                            if (VersionThanUtils.getVersioncodeThan(getLocalVersion(), versioninfo.getVersion())) {

                                // isForce 0 offers an optional update: confirming starts the
                                // download, while cancelling just closes the dialog.
                                if(versioninfo.getIsForce() == 0 ) {
                                    final MivonoDialog mivonoDialog = new MivonoDialog(MainActivity.this, R.layout.versionupdate_dialog_layout, R.style.MivonoDialog_theme);
                                    mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                                    TextView enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
                                    TextView cancel = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_cancel);
                                    TextView tvcontext = (TextView) mivonoDialog.getCustomView().findViewById(R.id.tv_context);
                                    tvcontext.setText("亲爱的用户，停巴新版客户端已发布，全面优化使用体验，建议您立即更新升级。");

                                    enter.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The download address is trimmed and passed to
                                            // DownLoadService as the "url" extra. The service
                                            // carries out the download while the dialog closes.
                                            String url = versioninfo.getDownloadUrl().trim();
                                            LogUtil.e("url:" + url);
                                            // 开启服务下载
                                            Intent downloadIntent = new Intent(MainActivity.this, DownLoadService.class);
                                            downloadIntent.putExtra("url", url);
                                            startService(downloadIntent);
                                            mivonoDialog.cancel();
                                        }
                                    });
                                    cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mivonoDialog.cancel();
                                        }
                                    });
                                } else if (versioninfo.getIsForce() == 1) {
                                    // isForce 1 is a forced update. It shows the same dialog with
                                    // a different text, but cancelling also finishes this
                                    // activity. Any isForce value other than 0 or 1 shows no
                                    // dialog at all.
                                    final MivonoDialog mivonoDialog = new MivonoDialog(MainActivity.this, R.layout.versionupdate_dialog_layout, R.style.MivonoDialog_theme);
                                    mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                                    TextView enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
                                    TextView cancel = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_cancel);
                                    TextView tvcontext = (TextView) mivonoDialog.getCustomView().findViewById(R.id.tv_context);
                                    tvcontext.setText("当前版本已失效，请更新至新版本！");

                                    enter.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String url = versioninfo.getDownloadUrl().trim();
                                            LogUtil.e("url:" + url);
                                            // 开启服务下载
                                            Intent downloadIntent = new Intent(MainActivity.this, DownLoadService.class);
                                            downloadIntent.putExtra("url", url);
                                            startService(downloadIntent);
                                            mivonoDialog.cancel();
                                        }
                                    });
                                    cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mivonoDialog.cancel();
                                            finish();
                                        }
                                    });
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the loading dialog, then issues a GET for version info with the query type=1 and
     * isActivate=1. The reply is handed to versionHandler.
     */
    private void versionUpdate() {
        String url = RequestUtil.appVersionInfoUrl+ "?type=1&isActivate=1";
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        dialog.show();
        HttpRequestUtil.get(url, versionHandler);
    }

    /**
     * Returns the installed versionCode, or -1 if the package lookup throws.
     */
    public int getLocalVersion() {
        int localVersion = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    /**
     * Returns the installed versionName, or the string " -1" if the lookup throws. In this class
     * it is used only for logging.
     */
    public String getLocalversionName() {
        String localVersion = " -1";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Binds the fragment list to the pager and wires page changes and bottom-bar clicks. It also
     * looks up the icon and label views that setTable uses, so it must run before any setTable
     * call.
     */
    private void initView() {

        viewPager = (ViewPager) findViewById(R.id.index_viewpager);
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls that change the page, so type
                // follows the visible page. This includes the return to home from onBackPressed.
                type = position;
                setTable(type);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ll_market = (LinearLayout) findViewById(R.id.ll_market);
        ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
        ll_homepage = (LinearLayout) findViewById(R.id.ll_homepage);
        ll_market.setOnClickListener(this);
        ll_mine.setOnClickListener(this);
        ll_homepage.setOnClickListener(this);

        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_homepage = (ImageView) findViewById(R.id.iv_homepage);
        iv_market = (ImageView) findViewById(R.id.iv_market);

        tv_homepage = (TextView) findViewById(R.id.tv_ll_homepage);
        tv_market = (TextView) findViewById(R.id.tv_market);
        tv_mine = (TextView) findViewById(R.id.tv_mine);

        setTable(type);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Tabs 0 and 2 are two pages apart. Jumping between them uses setCurrentItem with
            // false, so the pager switches at once instead of scrolling past the market page. A
            // move between neighbouring pages keeps the smooth scroll.
            case R.id.ll_homepage:
                setTable(0);
                if (type == 2) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(0);
                }
                type = 0;
                break;
            case R.id.ll_market:
                type = 1;
                setTable(type);
                viewPager.setCurrentItem(1);

                break;
            case R.id.ll_mine:
                // Mirrors the home case: coming from home (type 0), the pager jumps straight to
                // page 2 without animating. type is updated only after the move, so the check
                // still sees the previous tab.
                setTable(2);
                if (type == 0) {
                    viewPager.setCurrentItem(2, false);
                } else {
                    viewPager.setCurrentItem(2);
                }
                type = 2;
                break;
        }
    }

    /**
     * Resets every icon to its plain drawable and every label to gray, then marks only the given
     * position red. For example, position 1 leaves home and mine gray and shows the red market
     * icon and label. A position outside 0 to 2 leaves all three plain.
     */
    public void setTable(int position) {
        iv_homepage.setBackground(getResources().getDrawable(R.mipmap.ic_home));
        iv_market.setBackground(getResources().getDrawable(R.mipmap.ic_market));
        iv_mine.setBackground(getResources().getDrawable(R.mipmap.ic_mine));
        tv_market.setTextColor(getResources().getColor(R.color.graytext));
        tv_homepage.setTextColor(getResources().getColor(R.color.graytext));
        tv_mine.setTextColor(getResources().getColor(R.color.graytext));

        switch (position) {
            case 0:
                iv_homepage.setBackground(getResources().getDrawable(R.mipmap.ic_home_red));
                tv_homepage.setTextColor(getResources().getColor(R.color.button_red));

                break;
            case 1:
                iv_market.setBackground(getResources().getDrawable(R.mipmap.ic_market_red));
                tv_market.setTextColor(getResources().getColor(R.color.button_red));

                break;
            case 2:
                iv_mine.setBackground(getResources().getDrawable(R.mipmap.ic_mine_red));
                tv_mine.setTextColor(getResources().getColor(R.color.button_red));

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only to the home fragment at index 0; the market and
        // mine fragments never receive them here.
        fragments.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back opens the launcher instead of finishing, so this activity stays
        // alive behind it. On any other tab it returns to home, and onPageSelected then resets
        // type to 0.
        if (type == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            setTable(0);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume and cleared in onPause.
        isForeground = true;
        super.onResume();
        setAlias();

    }

    //设置别名
    private void setAlias() {

        // Resumes push delivery on every resume. It then sets the push alias to the user's phone
        // number, but only when getUserInfo returns a user with a non-empty phone. The callback
        // only logs the alias it got back.
        JPushInterface.resumePush(this);
        if(getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().getPhone())) {
            JPushInterface.setAlias(this, getUserInfo().getPhone(), new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    LogUtil.d("JPush Alias is:" + alias);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws an exception.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Receives the outcome of the Constant.autoLogin call started in onCreate. Only what == 1 is
     * handled, and it only logs whether getUserInfo now returns a user.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    UserInfo userInfo = getUserInfo();
                    if (userInfo != null) {
                        LogUtil.e("重新登录成功:" + userInfo.toString());
                    } else {
                        LogUtil.e("重新登录失败!");
                    }
                    break;
            }
        }
    };

}
