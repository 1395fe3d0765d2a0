/*
 * Drives the home screen: four entry tiles and an advertisement carousel that rotates by itself.
 * onCreateView finds the views and wires the clicks, then shows a loading dialog and starts a GET
 * for the ad list. advertHandler receives the reply, builds one ImageView and one link per entry,
 * sets the pager adapter, adds indicator dots and starts rotation. The static ImageHandler moves
 * the static pager on every three seconds; onPageScrollStateChanged pauses it during a drag and
 * resumes it at rest, and onPageSelected lights the dot for the current page. Every tile except
 * find-park needs a stored user, else it opens the login screen.
 */
package com.mivono.parking.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivono.parking.R;
import com.mivono.parking.activitys.FindParkActivity;
import com.mivono.parking.activitys.ParkChooseActivity;
import com.mivono.parking.activitys.ParkManageActivity;
import com.mivono.parking.activitys.ParkingPayListActivity;
import com.mivono.parking.activitys.PwdLoginActivity;
import com.mivono.parking.adapter.AdvertisementViewPagerAdapter;
import com.mivono.parking.bean.ImageUrl;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.GsonUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.PermissionUtils;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint({"ValidFragment", "NewApi"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HomepageFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private View view;
    private LinearLayout ll_opendoor, ll_paycost, ll_findpark, ll_sharepark,
            ll_point;
    // Static so the static ImageHandler can reach it; it points at the pager of the most recently
    // created view.
    private static ViewPager viewPager;
    // One handler shared by all instances; it keeps at most one pending page-advance message.
    private static ImageHandler handler = new ImageHandler();
    private AdvertisementViewPagerAdapter mainadvertisementAdapter;

    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    // Starts empty so onPageSelected does nothing until addPoint has built the dots.
    private ImageView[] ivs = new ImageView[]{};
    private AnimalDialog dialog;
    // Link targets kept in the same order as imageViews, one per ad image.
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * 轮播控件的监听事件
     */

    private static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        /**
         * Pause request: it has no case of its own, so its only effect is the removal of pending
         * advances at the top of handleMessage.
         */
        protected static final int MSG_KEEP_SILENT = 2;
        /**
         * Resume request: schedules the next advance after MSG_DELAY instead of moving at once.
         */
        protected static final int MSG_BREAK_SILENT = 3;

        /**
         * 轮播间隔时间
         */
        protected static final long MSG_DELAY = 3000;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 清除所有消息
            if (handler.hasMessages(MSG_UPDATE_IMAGE)) {
                handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    if (viewPager != null)
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // Posting itself again keeps the loop running until a pause message clears it.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_BREAK_SILENT:
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                default:
                    break;
            }
        }

    }

    private Handler advertHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    // The loading dialog shown by init_AdvertViewpager is dismissed only in this
                    // branch.
                    dialog.dismiss();
                    response = (String) msg.obj;
                    LogUtil.d("ImgeUrlresponse:=====" + response);
                    data = ParseUtil.getDatas(response);
                    LogUtil.d("ImgeUrl data:=====" + data);
                    ArrayList<ImageUrl> imglist = new ArrayList<ImageUrl>();

                    imglist = GsonUtil.getImageUrl(data);
                    // Builds nothing when parsing gave null or the fragment is detached, since
                    // each ImageView needs the activity as its context.
                    if (imglist != null && getActivity() != null) {
                        for (int i = 0; i < imglist.size(); i++) {
                            LogUtil.d("ImgeUrl data imglist.get(0):=====" + imglist.get(0));
                            // 添加图片信息到imageviews
                            ImageView iv = new ImageView(getActivity());
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ImageOptions options = new ImageOptions.Builder()
                                    .build();
                            // Image paths from the server are relative and get baseImgUrl as a
                            // prefix.
                            String urlStr = RequestUtil.baseImgUrl
                                    + imglist.get(i).getImgUrl();
                            x.image().bind(iv, urlStr, options);
                            imageViews.add(iv);
                            LogUtil.d("imageViews.add(iv)");
                            // 添加链接信息到list
                            list.add(imglist.get(i).getLinkUrl());
                        }
                        mainadvertisementAdapter = new AdvertisementViewPagerAdapter(
                                getActivity(), imageViews, list);
                        viewPager.setAdapter(mainadvertisementAdapter);
                        addPoint();
                        // A large start leaves room to swipe left as well as right; with 3 images,
                        // onPageSelected maps 5000 to dot 5000 % 3 = 2.
                        viewPager.setCurrentItem(5000);// 设置初始化图片
                        // BREAK_SILENT starts rotation after a three-second wait instead of
                        // advancing straight away.
                        handler.sendEmptyMessage(ImageHandler.MSG_BREAK_SILENT); // 开始轮播
                    }
                    break;
                // The reply to an id submission is only logged; nothing else acts on it.
                case 6:// 提交id返回
                    response = (String) msg.obj;
                    LogUtil.d("response:" + response);
                    break;
                default:
                    break;
            }
        }

    };
    private String response;
    private String data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.homepage_fragment, container, false);
        init();
        setlisten();
        init_AdvertViewpager();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void init() {
        ll_paycost = (LinearLayout) view.findViewById(R.id.ll_paycost);
        ll_findpark = (LinearLayout) view.findViewById(R.id.ll_findpark);
        ll_sharepark = (LinearLayout) view.findViewById(R.id.ll_sharepark);
        ll_opendoor = (LinearLayout) view.findViewById(R.id.ll_opendoor);
    }

    private void setlisten() {
        ll_paycost.setOnClickListener(this);
        ll_findpark.setOnClickListener(this);
        ll_sharepark.setOnClickListener(this);
        ll_opendoor.setOnClickListener(this);
    }

    private void init_AdvertViewpager() {
        viewPager = (ViewPager) view.findViewById(R.id.advert_viewpager);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        // A fresh list on each view creation keeps ImageViews from an earlier view out of the new
        // adapter.
        imageViews = new ArrayList<ImageView>();
        // 获取首页展示图片数据
        String url = RequestUtil.advertImageUrl;
        // The dialog is built once per fragment and reused if the view is recreated.
        if (dialog == null) {
            dialog = new AnimalDialog(getActivity());
        }
        dialog.show();
        // The reply comes back through advertHandler, where HANDLER_NETWORK_SUCCESS carries the
        // body in msg.obj.
        HttpRequestUtil.get(url, advertHandler);
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_paycost:
                LogUtil.e("点击停车缴费");
                // A non-null stored user counts as logged in; otherwise the login screen opens
                // with type "1".
                if (getUserInfo() != null) {
                    startActivity(new Intent(getActivity(), ParkingPayListActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.ll_findpark:
                // Location permission comes first; FindParkActivity starts from mPermissionGrant
                // once the permission is granted.
                requestPermission();
                break;
            case R.id.ll_sharepark:
                if (getUserInfo() != null) {
                    startActivity(new Intent(getActivity(), ParkChooseActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.ll_opendoor:
                if (getUserInfo() != null) {
                    startActivity(new Intent(getActivity(), ParkManageActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
                    // This tile passes type "3" to the login screen, unlike the other two tiles,
                    // which pass "1".
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
                break;

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // At rest, schedules the next advance; the handler clears any earlier one first,
                // so only one stays pending.
                handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
                        ImageHandler.MSG_DELAY);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Dragging sends a pause, which cancels the queued advance so the page does not
                // move under the finger.
                handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (ivs != null && getActivity() != null && ivs.length > 0) {
            // Folds the ever-growing pager position into a dot index; e.g. with 4 dots, 5001
            // becomes 1, and a negative remainder such as -1 is shifted to 3.
            position = position % (ivs.length);
            if (position < 0) {
                position = position + ivs.length;
            }
            for (int i = 0; i < ivs.length; i++) {
                // Only the selected dot gets icon_point; every other dot is reset to point_1.
                if (i == position) {
                    ivs[position].setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_point));
                } else {
                    ivs[i].setBackground(getActivity().getResources().getDrawable(R.mipmap.point_1));
                }
            }
        }
    }

    private void addPoint() {
        // One dot per loaded image; this array replaces the empty one, so onPageSelected can index
        // it.
        ivs = new ImageView[imageViews.size()];
        // 添加小点
        // 并放到ll_point
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            // Dot size is half the width_3_80 dimension; e.g. 20 px gives margins of 5 px on three
            // sides and 10 px on the right.
            int width = (int) (getActivity().getResources().getDimension(
                    R.dimen.width_3_80) / 2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            lp.setMargins(width / 4, width / 4, (width / 4) * 2, width / 4);
            iv.setLayoutParams(lp);
            ivs[i] = iv;
            // Dots carry no background until onPageSelected sets one.
            ll_point.addView(ivs[i]);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * 6.0权限申请
     */

    private void requestPermission() {
        // Passes mPermissionGrant, whose CODE_LOCATION case opens FindParkActivity.
        PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_LOCATION, mPermissionGrant);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case PermissionUtils.CODE_LOCATION:
                    startActivity(new Intent(getActivity(), FindParkActivity.class));
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards the system result with the same callback, so a grant that arrives here also
        // opens FindParkActivity.
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions,
                grantResults, mPermissionGrant);
    }

}
