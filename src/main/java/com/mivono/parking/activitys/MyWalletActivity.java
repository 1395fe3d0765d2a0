/*
 * Shows the user's wallet balance and links to the bill details, top-up and withdrawal screens.
 * Each time the activity resumes, it shows a loading dialog and asks the wallet service for the
 * balance through HttpRequestUtil.get, passing requesthandler. That handler later closes the
 * dialog and, on success, writes the parsed amount into tv_mywallet_sum. onCreate must bind the
 * views before onResume runs, because the handler writes to tv_mywallet_sum.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;

import org.xutils.common.util.LogUtil;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Shared by every tap; onClick sets it back to null first, so it never holds an intent from an
     * earlier tap.
     */
    private Intent intent;
    private LinearLayout ll_goback;
    private RelativeLayout rl_payment_details;
    private TextView tv_charge_money;
    private TextView tv_withdrawal;

    private TextView tv_mywallet_sum;
    private String mywallet_sum;
    /**
     * Created once in onResume and kept, so every refresh shows and dismisses the same dialog.
     */
    private AnimalDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        initview();
        setlistener();
    }

    private void initview() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        rl_payment_details = (RelativeLayout) findViewById(R.id.rl_payment_details);
        tv_charge_money = (TextView) findViewById(R.id.tv_charge_money);
        tv_withdrawal = (TextView) findViewById(R.id.tv_withdrawal);
        tv_mywallet_sum = (TextView) findViewById(R.id.tv_mywallet_sum);

    }

    private void setlistener() {
        ll_goback.setOnClickListener(this);
        rl_payment_details.setOnClickListener(this);
        tv_charge_money.setOnClickListener(this);
        tv_withdrawal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        intent = null;
        switch (v.getId()) {
            case R.id.ll_goback:
                this.finish();
                break;
            case R.id.rl_payment_details:
                intent = new Intent(this, MyBillsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_charge_money:
                intent = new Intent(this, ChargeMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_withdrawal:
                intent = new Intent(this, WithdrawalActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 网络请求结果
    private Handler requesthandler = new Handler() {
        // Runs on the thread that built this activity, so views can be updated here. Only what ==
        // 1 updates the balance; a failure only closes the loading dialog.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    // The dialog is dismissed before parsing, so it has already closed if reading
                    // the response fails.
                    dialog.dismiss();
                    String res = (String) msg.obj;
                    LogUtil.d("res=:" + res);
                    // ParseUtil.getMoney reduces the raw response text to the amount, and the
                    // string it returns is shown unchanged.
                    String data = ParseUtil.getMoney(res);
                    LogUtil.d("data=:" + data);

                    tv_mywallet_sum.setText(data);
                    mywallet_sum = data;
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    // 在onResume中来更新钱包数据
    @Override
    protected void onResume() {
        super.onResume();
        // For a user id of 42, the request goes to walletInfoUrl followed by "get?userId=42".
        // Coming back from any screen opened in onClick also triggers a fresh request.
        String userId = String.valueOf(getUserInfo().getUserId());
        String url = RequestUtil.walletInfoUrl + "get?userId=" + userId;
        LogUtil.d("url:" + url);
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        dialog.show();
        // The reply arrives later through requesthandler, and the dialog stays visible until then.
        HttpRequestUtil.get(url, requesthandler);
    }

}
