/*
 * Shows one bound plate number and unbinds it after the user confirms. The plate text comes from
 * the "province" extra, and the id sent to the delete endpoint comes from the "userId" extra. The
 * reply is handled in requesthandler, which closes the screen when the unbind succeeds.
 */
package com.mivono.parking.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * @description 解绑车牌号
 */

public class PlateDetailActivity extends BaseActivity implements View.OnClickListener {


    private View title;
    private LinearLayout ll_goback;
    private LinearLayout ll_delete_chepai_goto;
    private TextView tv_delete_chepai_no;

    /**
     * Read from the launching intent only when the delete row is clicked.
     */
    private String plateId = null;
    private AnimalDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_chepainumber);
        init();
        ll_goback.setOnClickListener(this);
        ll_delete_chepai_goto.setOnClickListener(this);
    }

    private void init() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_delete_chepai_goto = (LinearLayout) findViewById(R.id.ll_delete_chepai_goto);
        tv_delete_chepai_no = (TextView) findViewById(R.id.tv_delete_chepai_no);

        // The displayed plate comes from the "province" extra.
        String number = getIntent().getStringExtra("province");
        tv_delete_chepai_no.setText(number);

    }

    //解绑请求回调
    private Handler requesthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = msg.obj.toString();
                    LogUtil.e("response:" + response);

                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        if (status.equals("0")) {
                            String msgR = jsonObj.getString("msg");
                            ToastUtils.showShort(msgR);
                        } else if (status.equals("1")) {
                            ToastUtils.showShort("解绑成功");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.ll_delete_chepai_goto:
                // The "userId" extra is what gets sent as the id parameter of the delete request.
                plateId = getIntent().getExtras().getString("userId");
                LogUtil.d("id:" + plateId);
                // The positive button, labelled cancel, does nothing; the negative one, labelled
                // confirm, sends the request.
                new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确认解除绑定？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String url = RequestUtil.userPlateInfoUrl + "del?id=" + plateId;
                        // Created on first use; requesthandler dismisses it on success and on
                        // failure.
                        if (dialog == null) {
                            dialog = new AnimalDialog(PlateDetailActivity.this);
                        }
                        dialog.show();
                        HttpRequestUtil.get(url, requesthandler);
                    }
                }).show();

                break;
        }
    }

}
