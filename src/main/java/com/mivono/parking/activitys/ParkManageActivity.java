/*
 * Shows the user's parking-space entries whose end time is still ahead, and the back button closes
 * the screen. onCreate builds the list view over the list field and requests the entries once,
 * with a page size of 1000. handler parses the nested reply into WhiteListInfo objects, skips
 * entries without park data or with a past or unreadable end time, and refreshes the adapter.
 * Unlike the choose screen, state and isExp are not checked, and the list is loaded only at
 * creation, not on resume.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ParkManageAdapter;
import com.mivono.parking.bean.ParkSysInfo;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**车位管理
 */
public class ParkManageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback;
    /**
     * Wraps the same list that handler fills, so each change to list is followed by
     * notifyDataSetChanged.
     */
    private ParkManageAdapter adapter;
    private LinearLayout ll_tips;

    /**
     * Loading dialog created lazily in getData and closed by both branches of handler.
     */
    private AnimalDialog dialog;
    Intent intent;

    /**
     * Message what 1 carries the response body string in obj; 0 marks a failed request.
     */
    public final int HANDLER_NETWORK_SUCCESS = 1;
    public final int HANDLER_NETWORK_ERROR = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkmanage_layout);
        initView();
        setListener();
        // The data is loaded only here, so coming back to this screen shows the list as first
        // loaded.
        getData();
    }

    private void initView(){
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ListView lV = (ListView) findViewById(R.id.lv_parkmanage);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        adapter = new ParkManageAdapter(this,list);
        lV.setAdapter(adapter);
        // With an empty view set, the list view itself switches to ll_tips whenever the adapter
        // has no rows.
        lV.setEmptyView(ll_tips);
        lV.setVisibility(View.VISIBLE);
    }

    /**
     * Without a logged-in user it opens the password login screen with type "1" and finishes, so
     * no request is made and no dialog is created.
     */
    private void getData(){
        if (getUserInfo() != null){
            String pageOrder = "";
            try {
                pageOrder = URLEncoder.encode("order by id desc","UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The ordering clause is URL-encoded, so its spaces become plus signs
            // (order+by+id+desc); pageSize=1000 asks for one large page instead of paging.
            final String url = RequestUtil.pageListUrl+"?pageSize=1000&userId="+getUserInfo().getUserId()+"&pagerOrder="+pageOrder;
            LogUtil.e("车位管理：" + url);
            if (dialog == null){
                dialog = new AnimalDialog(this);
            }
            dialog.show();
            HttpRequestUtil.get(url, handler);
        }else {
            Intent intent = new Intent(this, PwdLoginActivity.class);
            intent.putExtra("type","1");
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Built with the no-argument constructor during construction on the main thread, so its
     * messages run on the UI thread and can change list and the views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = (String) msg.obj;
                    LogUtil.e("车位管理返回数据："+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // These contains checks look at the raw text. If "data" appears but the
                        // key is missing, getString throws JSONException, and the catch below
                        // leaves list empty.
                        if (response.contains("data")){
                            String data = jsonObject.getString("data");
                            if (data.contains("data")){
                                // The entries sit two levels deep: response.data is a JSON object
                                // whose own data field is the array.
                                jsonObject = new JSONObject(data);
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                for (int i = 0 ; i < jsonArray.length() ; i ++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    WhiteListInfo info = new WhiteListInfo();

                                    // Absent fields fall back to an empty string, isExp to "0" and
                                    // remark to an empty Remark, so the endTime parse and later
                                    // getters do not meet null.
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

                                    if (obj.has("cycle")){
                                        info.setCycle(obj.getString("cycle"));
                                    }else {
                                        info.setCycle("");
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

                                    if (obj.has("expTime")){
                                        info.setExpTime(obj.getString("expTime"));
                                    }else {
                                        info.setExpTime("");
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
                                        Log.e("remarkStr----------->",remark);
                                        info.setRemark(new Gson().fromJson(remark,WhiteListInfo.Remark.class));
                                    }else {
                                        // Remark is an inner class, so building one needs an
                                        // enclosing WhiteListInfo; a throwaway instance serves
                                        // only that purpose. A missing remark thus gives an empty
                                        // Remark rather than null as on the choose screen.
                                        WhiteListInfo mainInfo = new WhiteListInfo();
                                        info.setRemark(mainInfo.new Remark());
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

                                    // An entry without parkSysInfo cannot be shown (the adapter
                                    // reads its name), so it is skipped and the later entries are
                                    // still read.
                                    if (!obj.has("parkSysInfo")){
                                        continue;
                                    }
                                    Gson gson = new Gson();
                                    // userInfo is not read here, so an entry without it is still
                                    // listed.
                                    String parkSysInfo_str = obj.getString("parkSysInfo");
                                    LogUtil.e("parksysinfo_str.toString():"+parkSysInfo_str);
                                    ParkSysInfo parkSysInfo = gson.fromJson(parkSysInfo_str,ParkSysInfo.class);
                                    info.setParkSysInfo(parkSysInfo);

                                    Date date;
                                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        // endTime must match "yyyy-MM-dd HH:mm:ss" and is read in
                                        // the device's default time zone. An empty value (the
                                        // fallback) or another format throws ParseException, which
                                        // is caught per entry, so that entry is dropped and the
                                        // loop continues.
                                        date = formatter.parse(info.getEndTime());
                                        Date nowDate = new Date();
                                        if (nowDate.before(date)){//如果当前时间小于结束时间,则添加此数据,如果大于结束时间，此数据不添加
                                            list.add(info);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Shows the hint explicitly when nothing qualified; the empty view
                                // would also show it once the adapter reports no rows.
                                if (list.size() == 0){
                                    ll_tips.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing threw, so entries added before a JSONException
                    // still appear.
                    adapter.notifyDataSetChanged();
                    break;
                case HANDLER_NETWORK_ERROR:
                    // A failed request only closes the dialog; no message is shown and the list
                    // stays empty.
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_goback:
                this.finish();
                break;
        }
    }

    /**
     * Only the back button is wired, and onClick handles no other id.
     */
    private void setListener(){
        ll_goback.setOnClickListener(this);
    }

    /**
     * Declared last but set by its initializer during construction, before onCreate runs initView.
     * The adapter shares this instance, so it must be changed in place, not reassigned.
     */
    private ArrayList<WhiteListInfo> list = new ArrayList<WhiteListInfo>();
}
