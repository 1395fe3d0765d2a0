/*
 * Withdrawal screen: the user picks a bank, enters a name and an account, and submits the amount
 * passed in through the "extractmoney" extra. getData builds 25 BankInfo entries whose bank IDs
 * equal their list indexes. The field bank holds the chosen index as a string, defaulting to "24",
 * the last entry. The popup sets bank, and onClick reads it both to choose the validation rule and
 * to look up the bank name to send. The server's reply comes back to handler, which closes the
 * screen on status "1".
 */
package com.mivono.parking.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.adapter.BankAdapter;
import com.mivono.parking.bean.BankInfo;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 提现界面
 * */
public class ExtractMoneyActivity extends BaseActivity implements OnClickListener {

    /**
     * Root view of the layout; the bank popup is anchored to it.
     */
    private View myView;
    // 选择银行Popupwindow
    private PopupWindow bankpopupWindow;
    /**
     * Kept so onClick can read the "extractmoney" amount again when submitting.
     */
    Intent intent;
    private TextView tv_extractmoney_bank;
    private ImageView iv_extractmoney_img;
    private EditText et_extractmoney_name;
    private EditText et_extractmoney_account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myView = LayoutInflater.from(this).inflate(R.layout.activity_extractmoney_layout, null);
        setContentView(myView);
        initView();
        getData();
    }

    /**
     * 初始化数据
     */
    private void getData() {
        // bankName and resId are parallel arrays of 25 entries each; position i in one matches
        // position i in the other.
        String[] bankName = {"中国农业银行", "北京银行", "中国银行", "中国建设银行", "中国光大银行", "福建兴业银行", "中信银行", "招商银行", "中国民" +
                "生银行", "交通银行", "广发银行", "华夏银行", "杭州银行", "中国工商银行", "金华银行", "江苏银行", "宁波银行", "南京银行",
                "中国邮政", "上海银行", "平安银行", "上海浦东发展银行", "威海市商业银行", "温州银行", "支付宝"};
        int[] resId = {R.mipmap.sp_b_abc, R.mipmap.sp_b_bj, R.mipmap.sp_b_boc, R.mipmap.sp_b_ccb, R.mipmap.sp_b_cebb,
                R.mipmap.sp_b_cib, R.mipmap.sp_b_citic, R.mipmap.sp_b_cmb, R.mipmap.sp_b_cmbc, R.mipmap.sp_b_comm,
                R.mipmap.sp_b_gdb, R.mipmap.sp_b_hx, R.mipmap.sp_b_hzhou, R.mipmap.sp_b_icbc,
                R.mipmap.sp_b_jh, R.mipmap.sp_b_js, R.mipmap.sp_b_nb, R.mipmap.sp_b_njcb, R.mipmap.sp_b_psbc, R.mipmap.sp_b_sh,
                R.mipmap.sp_b_spa, R.mipmap.sp_b_spdb, R.mipmap.sp_b_whccb, R.mipmap.sp_b_wzcb, R.mipmap.zhifubao_app};
        //将数据添加到集合中
        for (int i = 0; i <= 24; i++) {
            BankInfo bankinfo = new BankInfo(bankName[i], resId[i], i);
            list.add(bankinfo);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void initView() {
        LinearLayout ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        LinearLayout ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        LinearLayout ll_extractmoney_selectbank = (LinearLayout) findViewById(R.id.ll_extractmoney_selectbank);
        tv_extractmoney_bank = (TextView) findViewById(R.id.tv_extractmoney_bank);
        iv_extractmoney_img = (ImageView) findViewById(R.id.iv_extractmoney_img);
        et_extractmoney_name = (EditText) findViewById(R.id.et_extractmoney_name);
        et_extractmoney_account = (EditText) findViewById(R.id.et_extractmoney_account);
        TextView tv_extractmoney_money = (TextView) findViewById(R.id.tv_extractmoney_money);
        intent = getIntent();
        tv_extractmoney_money.setText(intent.getStringExtra("extractmoney"));
        // Shows the icon for entry 24 so the screen matches the default bank "24" before anything
        // is picked.
        iv_extractmoney_img
                .setBackground(ContextCompat.getDrawable(ExtractMoneyActivity.this, R.mipmap.zhifubao_app));
        ll_goback.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        ll_extractmoney_selectbank.setOnClickListener(this);
        // The two text fields fall to the default branch of onClick, so these listeners have no
        // effect there.
        et_extractmoney_name.setOnClickListener(this);
        et_extractmoney_account.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_goback:
            this.finish();
            break;
        case R.id.ll_extractmoney_selectbank:
            showPopupwindowForBank();
            break;
        //选择提现支付
        case R.id.ll_pay:
            LogUtil.e("" + getUserInfo().getUserId());
            String userId = getUserInfo().getUserId().toString();

            // The amount comes from the original extra, not the text shown on screen, converted by
            // MoneyUtil.getFen.
            String amount = "" + MoneyUtil.getFen(intent.getStringExtra("extractmoney"));
            String name = "" + et_extractmoney_name.getText();
            String account = "" + et_extractmoney_account.getText();

            if (!name.equals("") && !account.equals("")) {
                // && binds tighter than ||, so this reads (bank is 24 and the account is
                // non-empty) or (bank is not 24 and Utils.isBankNumber accepts the account). For
                // example, bank "24" accepts any non-empty account, while bank "7" needs an
                // account Utils.isBankNumber approves.
                if (Integer.parseInt(bank) == 24 && !"".equals(account) || Integer.parseInt(bank) != 24
                        && Utils.isBankNumber(account)) {
                    String url = RequestUtil.userWithdrawalInfoAdd;
                    //将提现账户信息作为描述传入到服务器
                    JSONObject json = new JSONObject();
                    try {
                        json.put("account", account);
                        json.put("bank", list.get(Integer.parseInt(bank)).getBankName());
                        json.put("name", name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The userId, amount and description go in one request, and its reply is
                    // delivered to handler.
                    HttpRequestUtil.post(url, new OkHttpClientManager.Param[] {
                            new OkHttpClientManager.Param("userId", userId),
                            new OkHttpClientManager.Param("amount", amount),
                            new OkHttpClientManager.Param("description", json.toString()) }, handler);
                } else {
                    ToastUtils.showShort("账户输入错误");
                }
            } else {
                ToastUtils.showShort("请完善提现信息");
            }
            break;
        default:
            break;
        }
    }

    /**
     * handler switches on these two values of msg.what.
     */
    public final int HANDLER_NETWORK_SUCCESS = 1; // 网络访问成功

    public final int HANDLER_NETWORK_ERROR = 0; // 网络访问失败
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case HANDLER_NETWORK_ERROR:
                ToastUtils.showShort("网络错误");
                break;
            case HANDLER_NETWORK_SUCCESS:
                String jsonStr = msg.obj.toString();
                LogUtil.e("余额提现接口返回的数据：" + jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Only status "1" closes the screen; any other status keeps the form so the
                    // user can retry. A JSONException shows no toast at all.
                    if (jsonObject.getString("status").equals("1")) {
                        ToastUtils.showShort("提现成功");
                        finish();
                    } else {
                        ToastUtils.showShort("提现失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
        };
    };
    /**
     * Filled once by getData and shared by BankAdapter and the bank lookups in onClick.
     */
    private ArrayList<BankInfo> list = new ArrayList<>();

    /**
     * Popupwindow选择银行方式
     */
    private void showPopupwindowForBank() {
        // A fresh content view is inflated on every call, while the PopupWindow itself is reused.
        View view = View.inflate(getApplicationContext(), R.layout.choosebank_popupwindow_layout, null);
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popupwindow_choosebank);
        ListView lv_choosebank = (ListView) view.findViewById(R.id.lv_choosebank);
        lv_choosebank.setAdapter(new BankAdapter(this, list));
        lv_choosebank.setOnItemClickListener(new OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                tv_extractmoney_bank.setText(list.get(position).getBankName());
                // Stores the bank ID as a string; since IDs equal indexes, onClick's
                // Integer.parseInt(bank) lands on this same entry.
                bank = "" + list.get(position).getBankId();
                iv_extractmoney_img.setBackground(ContextCompat.getDrawable(ExtractMoneyActivity.this, list.get
                        (position).getResId()));
                bankpopupWindow.dismiss();
            }
        });
        // The popup fills the screen, so a tap on its backdrop outside the list closes it.
        view.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                bankpopupWindow.dismiss();
            }
        });
        // 动画效果
        view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in));
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_bottom_in));
        // The window is created only once, on first use; later calls only swap in the new content
        // and show it again.
        if (bankpopupWindow == null) {
            bankpopupWindow = new PopupWindow(this);
            bankpopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            bankpopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            bankpopupWindow.setBackgroundDrawable(null);
            bankpopupWindow.setFocusable(true);
            bankpopupWindow.setOutsideTouchable(true);
        }
        bankpopupWindow.setContentView(view);
        bankpopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        bankpopupWindow.update();
    }

    /**
     * Defaults to index 24, the last entry, which uses the non-empty-account rule in onClick.
     */
    private String bank = "24";
}
