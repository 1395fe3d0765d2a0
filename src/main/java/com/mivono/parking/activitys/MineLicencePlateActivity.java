/*
 * Shows the user's bound licence plates and lets the user add one or open one. Each onResume calls
 * setData, which builds a fresh adapter over the shared list, shows a loading dialog and requests
 * the plate list. requesthandler closes the dialog and replaces the list contents when the reply
 * arrives. Adding a plate is refused once three are listed, and tapping a plate opens its detail
 * screen.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivono.parking.R;
import com.mivono.parking.adapter.AddParkNumberAdapter;
import com.mivono.parking.bean.ChePai;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.GsonUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class MineLicencePlateActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_goback,ll_addpark;
    private ListView lv_licenceplate_list;
    private ArrayList<ChePai>list=new ArrayList<>();
    private AddParkNumberAdapter addParkNumberAdapter;
    private String userId;
    /**
     * Created on the first setData call and reused on later resumes.
     */
    private AnimalDialog dialog;
    /**
     * The same handler is also given to the adapter. The dialog it dismisses is created in setData
     * before any request is sent.
     */
    private Handler requesthandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String carinfo = (String) msg.obj;
                    LogUtil.d("response" + carinfo);
                    // The reply is parsed in two steps: ParseUtil extracts the plate data from the
                    // string, then GsonUtil turns it into ChePai objects.
                    ArrayList<ChePai> chepailist = GsonUtil.getChePais(ParseUtil.getChePais(carinfo));
                    // Cleared and refilled in place, because the adapter holds this same list
                    // instance.
                    list.clear();
                    list.addAll(chepailist);
                    addParkNumberAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_licenceplate);
        initview();
        // Loading is left to onResume, which also runs after onCreate. The list is therefore
        // fetched on first show and again each time the user comes back from another screen.
        setlistener();
    }

    private void setData() {
    	// A new adapter is built on every resume, always over the same list field.
    	addParkNumberAdapter = new AddParkNumberAdapter(list, this,requesthandler);
        lv_licenceplate_list.setAdapter(addParkNumberAdapter);
        userId = String.valueOf(getUserInfo().getUserId());
		String url = RequestUtil.userPlateInfoUrl + "pageList?userId=" + userId;
		LogUtil.e("url:" + url);
        if (dialog == null) {
            dialog = new AnimalDialog(MineLicencePlateActivity.this);
        }
        // Shown before the request is sent, so the handler has a dialog to dismiss in both the
        // success and the error case.
        dialog.show();
		HttpRequestUtil.get(url, requesthandler);
        lv_licenceplate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MineLicencePlateActivity.this,PlateDetailActivity.class);
                // The plate number is sent under the "province" key and the record id, as a
                // string, under "userId".
                intent.putExtra("province",list.get(position).getPlateNum());
                intent.putExtra("userId",""+list.get(position).getId());
                LogUtil.d("list.get(position).getId()"+list.get(position).getId());
                startActivity(intent);
            }
        });
    }
    
    private void initview() {
    	ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
    	lv_licenceplate_list = (ListView) findViewById(R.id.lv_licenceplate_list);
    	ll_addpark = (LinearLayout) findViewById(R.id.ll_addpark);
    }
    
    private void setlistener() {
        ll_goback.setOnClickListener(this);
        ll_addpark.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        case R.id.ll_goback:
            finish();
            break;
		case R.id.ll_addpark:

            // The limit is three plates. With 2 listed the bind screen opens; with 3 listed a
            // toast is shown instead.
            if (list.size()<3) {

                Intent intent = new Intent(MineLicencePlateActivity.this, BindPlateNumberActivity.class);
                // Coming back from the bind screen triggers onResume, which reloads the list.
                startActivityForResult(intent,555);
            }else {
                ToastUtils.showShort("每个用户最多绑定三个车牌");
            }

			break;
		}
    }
}
