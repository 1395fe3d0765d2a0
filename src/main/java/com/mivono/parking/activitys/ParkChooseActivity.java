/*
 * Lists the user's parking-space entries that can still be published and starts publishing for the
 * one the user taps. Each onResume empties the shared list and requests the user's entries.
 * handler parses the reply into WhiteListInfo objects and keeps only those that have park data,
 * whose end time is still ahead, and whose state and isExp are both "0"; it then refreshes the
 * adapter that wraps the same list. Tapping a row stores it in whiteListInfo and opens a bottom
 * popup for day or hour publishing. That choice sets selectDay and requests the park's location,
 * and handler_parkcode copies the coordinates onto the stored entry before opening the matching
 * publish screen.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ParkChooseAdapter;
import com.mivono.parking.bean.ParkSysInfo;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.bean.WhiteListUserInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**车位选择页面
 */

public class ParkChooseActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Root view inflated in onCreate; kept so the share popup has a view to anchor to in
     * showAtLocation.
     */
    private View myView;
    private LinearLayout ll_tips;
    private ParkChooseAdapter adapter;
    /**
     * Created on the first tap and reused for later ones; only its content view is replaced on
     * each showing.
     */
    private PopupWindow sharepopupWindow;
    /**
     * The row last tapped. The popup's day/hour clicks and handler_parkcode both read it, so it
     * must be set before the popup opens. It is the same object held in list, so the coordinates
     * written later also land on the listed entry.
     */
    private WhiteListInfo whiteListInfo;
    /**
     * Loading dialog, created lazily in getData and shown for both requests; onClick shows it
     * without a null check, relying on getData having run from onResume first.
     */
    private AnimalDialog dialog;
    Intent intent;

    /**
     * Both handlers treat message what 1 as a finished request whose obj is the response body
     * string, and 0 as a failed one.
     */
    public final int HANDLER_NETWORK_SUCCESS = 1;
    public final int HANDLER_NETWORK_ERROR = 0;
    /**
     * Set by onClick just before the park-location request and read only when handler_parkcode
     * gets its answer, so it decides which publish screen opens.
     */
    private boolean selectDay = true; // true表示包天发布  false表示按小时发布

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating by hand instead of setContentView(id) keeps a reference to the root in myView.
        myView = LayoutInflater.from(this).inflate(R.layout.activity_parkchoose_layout,null);
        setContentView(myView);
        LogUtil.e("车位选择页面初始化！");
        initView();
    }

    private void initView(){
        LinearLayout ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_goback.setOnClickListener(this);
        ListView lV = (ListView) findViewById(R.id.lv_parkmanage);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        // setEmptyView makes the list view switch to ll_tips by itself whenever the adapter has no
        // rows.
        lV.setEmptyView(ll_tips);
        ll_tips.setVisibility(View.VISIBLE);
        // The adapter wraps the same list instance that handler fills and onResume clears, so each
        // change to list needs notifyDataSetChanged before it shows.
        adapter = new ParkChooseAdapter(this,list);
        lV.setAdapter(adapter);
        lV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                whiteListInfo = list.get(i);
                LogUtil.e("whiteListInfo.getIsExp():" + whiteListInfo.getIsExp());
                // The parser gives every entry a non-null isExp (default "0"), so equals is safe
                // to call here. A value of "1" is refused with a toast; any other value opens the
                // chooser.
                if (whiteListInfo.getIsExp().equals("1")){
                    ToastUtils.showShort("不能重复发布");
                }else {
                    showPopupwindowForShare();
                }
            }
        });
    }

    /**
     * Requests the user's entries, newest id first, and hands the reply to handler. Without a
     * logged-in user it opens the password login screen with type "1" and closes this one, so no
     * request is made and no dialog is created.
     */
    private void getData(){
        if (getUserInfo() != null){
            String pageOrder = "";
            try {
                // The ordering clause travels as a query parameter, so its spaces are encoded as
                // plus signs (order+by+id+desc). Every Java platform supports UTF-8, so the catch
                // is not expected to run; if it did, pageOrder would stay empty.
                pageOrder = URLEncoder.encode("order by id desc","UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (dialog == null){
                dialog = new AnimalDialog(this);
            }
            dialog.show();
            String url = RequestUtil.pageListUrl+"?userId="+getUserInfo().getUserId()+"&pagerOrder="+pageOrder;
            // The answer arrives later as a message to handler, not as a return value.
            HttpRequestUtil.get(url,handler);
            LogUtil.e("url="+url);
        }else {
            Intent intent = new Intent(this, PwdLoginActivity.class);
            intent.putExtra("type","1");
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so its messages run on the UI thread and may touch list, the adapter and the views
     * directly.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = (String) msg.obj;
                    LogUtil.e("车位选择返回数据response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The contains checks look at the raw text, so they only skip a body with
                        // no "data" anywhere. If the word appears but the key is missing,
                        // getString throws, and the catch below ends parsing before anything is
                        // added.
                        if (response.contains("data")){
                        String data = jsonObject.getString("data");
                        // The entries sit two levels deep: response.data is a JSON object, carried
                        // here as a string, whose own data field is the array.
                        if (data.contains("data")){
                            jsonObject = new JSONObject(data);
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            LogUtil.e("读取前jsonArray.length():" + jsonArray.length());
                            for (int i = 0;i < jsonArray.length();i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                WhiteListInfo info = new WhiteListInfo();
                                // Each optional field falls back to an empty string when absent,
                                // except isExp, which falls back to "0", and remark, which falls
                                // back to null. As a result, the equals checks on state and isExp
                                // below never meet null.
                                if (obj.has("addr")){
                                    info.setAddr(obj.getString("addr"));
                                }else {
                                    info.setAddr("");
                                }

                                if (obj.has("isExp")){
                                    info.setIsExp(obj.getString("isExp"));
                                }else {
                                    info.setIsExp("0");
                                }

                                if (obj.has("code")){
                                    info.setCode(obj.getString("code"));
                                }else {
                                    info.setCode("");
                                }

                                if (obj.has("createTime")){
                                    info.setCreateTime(obj.getString("createTime"));
                                }else {
                                    info.setCreateTime("");
                                }

                                if (obj.has("endTime")){
                                    info.setEndTime(obj.getString("endTime"));
                                }else {
                                    info.setEndTime("");
                                }

                                if (obj.has("id")){
                                    info.setId(obj.getString("id"));
                                }else {
                                    info.setId("");
                                }

                                if (obj.has("model")){
                                    info.setModel(obj.getString("model"));
                                }else {
                                    info.setModel("");
                                }

                                if (obj.has("openTime")){
                                    info.setOpenTime(obj.getString("openTime"));
                                }else {
                                    info.setOpenTime("");
                                }

                                if (obj.has("phone")){
                                    info.setPhone(obj.getString("phone"));
                                }else {
                                    info.setPhone("");
                                }

                                if (obj.has("parkCode")){
                                    info.setParkCode(obj.getString("parkCode"));
                                }else {
                                    info.setParkCode("");
                                }

                                if (obj.has("plateNum")){
                                    info.setPlateNum(obj.getString("plateNum"));
                                }else {
                                    info.setPlateNum("");
                                }

                                if (obj.has("startTime")){
                                    info.setStartTime(obj.getString("startTime"));
                                }else {
                                    info.setStartTime("");
                                }

                                if (obj.has("state")){
                                    info.setState(obj.getString("state"));
                                }else {
                                    info.setState("");
                                }

                                if (obj.has("remark")){
                                    String remark = obj.getString("remark");
                                    // remark is nested JSON that Gson maps onto
                                    // WhiteListInfo.Remark; a missing remark leaves the field null
                                    // rather than an empty Remark.
                                    info.setRemark(new Gson().fromJson(remark,WhiteListInfo.Remark.class));
                                }else {
                                    info.setRemark(null);
                                }

                                if (obj.has("stateStr")){
                                    info.setStateStr(obj.getString("stateStr"));
                                }else {
                                    info.setStateStr("");
                                }

                                if (obj.has("updateTime")){
                                    info.setUpdateTime(obj.getString("updateTime"));
                                }else {
                                    info.setUpdateTime("");
                                }

                                if (obj.has("userId")){
                                    info.setUserId(obj.getString("userId"));
                                }else {
                                    info.setUserId("");
                                }

                                if (obj.has("userName")){
                                    info.setUserName(obj.getString("userName"));
                                }else {
                                    info.setUserName("");
                                }

                                if (obj.has("expTime")){
                                    info.setExpTime(obj.getString("expTime"));
                                }else {
                                    info.setExpTime("");
                                }

                                // An entry without parkSysInfo cannot be listed or published, so
                                // it is skipped and the later entries are still read. userInfo has
                                // no fallback: if it is missing, getString throws and ends the
                                // whole loop, keeping the entries added so far.
                                if (!obj.has("parkSysInfo")){
                                    continue;
                                }
                                Gson gson = new Gson();
                                // Both nested objects are mapped by Gson onto their bean classes,
                                // with one Gson instance per entry.
                                String userInfo = obj.getString("userInfo");
                                info.setWhiteListUserInfo(gson.fromJson(userInfo,WhiteListUserInfo.class));
                                String parkInfo = obj.getString("parkSysInfo");
                                info.setParkSysInfo(gson.fromJson(parkInfo,ParkSysInfo.class));

                                Date date = null;
                                try {
                                    // An entry is listed only when the current time is before its
                                    // endTime and both state and isExp are "0". endTime must match
                                    // "yyyy-MM-dd HH:mm:ss" and is read in the device's default
                                    // time zone. An empty value (the fallback) or another format
                                    // throws ParseException, which is caught per entry, so that
                                    // entry is dropped and the loop goes on.
                                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.getEndTime());
                                    if (new Date().before(date)){
                                        if (info.getState().equals("0") && info.getIsExp().equals("0")){
                                            list.add(info);
                                        }
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            LogUtil.e("读取后list.size = "+list.size());
                            // Shows the hint explicitly when nothing qualified; the empty view set
                            // in initView also shows it once the adapter reports no rows.
                            if (list.size() == 0){
                                ll_tips.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Runs whether or not parsing threw, so entries added before a JSONException
                    // still appear.
                    adapter.notifyDataSetChanged();
                    break;
                case HANDLER_NETWORK_ERROR:
                    // On a failed request the dialog closes and a toast reports the error; list
                    // stays as onResume left it, empty.
                    dialog.dismiss();
                    ToastUtils.showShort("请求数据出错");
                    break;
            }
        }
    };

    /**
     * Builds the day/hour chooser as a full-screen popup shown at the bottom. The content view is
     * inflated again on every call, while the PopupWindow itself is made only once.
     */
    private void showPopupwindowForShare(){
        View view = View.inflate(getApplicationContext(), R.layout.choose_share_popupwindow_layout, null);
        LinearLayout ll_popupwindow_chooseshare = (LinearLayout) view.findViewById(R.id.ll_popupwindow_chooseshare);
        RelativeLayout rl_choose_day = (RelativeLayout) view.findViewById(R.id.rl_choose_day);
        RelativeLayout rl_choose_hour = (RelativeLayout) view.findViewById(R.id.rl_choose_hour);
        // Both choices go to the activity's onClick, which tells them apart by view id.
        rl_choose_day.setOnClickListener(this);
        rl_choose_hour.setOnClickListener(this);

        // A click on the root view itself, rather than on one of the two rows, closes the popup
        // without choosing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharepopupWindow.dismiss();
            }
        });
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        ll_popupwindow_chooseshare.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
        if (sharepopupWindow == null) {
            sharepopupWindow = new PopupWindow(this);
            sharepopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background together with focusable and outside-touchable lets a touch outside the
            // content, or the back key, close the popup.
            sharepopupWindow.setBackgroundDrawable(new BitmapDrawable());
            sharepopupWindow.setFocusable(true);
            sharepopupWindow.setOutsideTouchable(true);
        }
        sharepopupWindow.setContentView(view);
        sharepopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // myView supplies the window to show in; update applies the settings above to the window
        // now showing.
        sharepopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        sharepopupWindow.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_goback:
                this.finish();
                break;
            case R.id.rl_choose_day://包天
                sharepopupWindow.dismiss();
                selectDay = true;
                // Example: a tapped entry whose ParkSysInfo id is 7 gives
                // parkLocalUrl?type=102&refId=7. getParkSysInfo is not null here, because the
                // parser skips entries without parkSysInfo.
                int parkId1 = whiteListInfo.getParkSysInfo().getId();
                String url1 = RequestUtil.parkLocalUrl+"?type=102&refId="+parkId1;
                LogUtil.e("parkcode_url:" + url1);
                dialog.show();
                HttpRequestUtil.get(url1,handler_parkcode);
                break;
            case R.id.rl_choose_hour:
                sharepopupWindow.dismiss();
                selectDay = false;
                int parkId2 = whiteListInfo.getParkSysInfo().getId();
                String url2 = RequestUtil.parkLocalUrl+"?type=102&refId="+parkId2;
                LogUtil.e("parkcode_url:" + url2);
                dialog.show();
                HttpRequestUtil.get(url2,handler_parkcode);
                break;
        }
    }

    /**
     * Handles the park-location reply. If its data object has both mapLat and mapLng, they are
     * stored on the selected entry's ParkSysInfo. Then PublishWithDayActivity or
     * PublishWithHourActivity opens according to selectDay, with the whole entry under the key
     * "WhiteListInfo". Without both coordinates a toast is shown and nothing opens; a failed
     * request only closes the dialog.
     */
    private Handler handler_parkcode = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = (String) msg.obj;
                    LogUtil.e("车场返回数据response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (response.contains("data")){
                            String data = jsonObject.getString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            if (jsonObject1.has("mapLat") && jsonObject1.has("mapLng")){
                                String mapLat = jsonObject1.getString("mapLat");
                                String mapLng = jsonObject1.getString("mapLng");
                                // The coordinates are written before the intent is built, so the
                                // entry handed to the publish screen carries them.
                                whiteListInfo.getParkSysInfo().setMapLat(mapLat);
                                whiteListInfo.getParkSysInfo().setMapLng(mapLng);
                                LogUtil.e("local:" + mapLat + ":" + mapLng);

                                if (selectDay){
                                    Intent intent = new Intent(ParkChooseActivity.this, PublishWithDayActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("WhiteListInfo",whiteListInfo);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(ParkChooseActivity.this, PublishWithHourActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("WhiteListInfo",whiteListInfo);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }else {
                                ToastUtils.showShort("数据异常,请稍候再试");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        list.clear();//回来后进行删除list数据，防止数据叠加现象
        // The list view is told at once, so it shows no row that the adapter no longer has.
        adapter.notifyDataSetChanged();
        // This call is what fills the list, on the first resume after onCreate and on every return
        // to the screen; onCreate itself makes no request.
        getData();

    }

    /**
     * Declared last but set by its initializer during construction, before onCreate runs initView,
     * so it is never null there. The adapter shares this instance, so it is cleared and refilled
     * in place, never reassigned.
     */
    private ArrayList<WhiteListInfo> list = new ArrayList<WhiteListInfo>();
}
