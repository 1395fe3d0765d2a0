/*
 * Runs a phone-number registration in three steps: check that the number is free and send an SMS
 * code, verify the code, then set a password and register. onClick starts each step, and network
 * callbacks post Messages to requstHandler (availability check, code sending) or to handler (step
 * changes, code check, push alias, jump to login). The fields phone and inputCode carry values
 * between steps: phone is set only when the send-code button is pressed, and inputCode only when
 * submit is pressed. The panels ll_input_phonenumber, ll_submit and ll_setpwd are shown one at a
 * time. A successful registration sets a push alias on the phone number, and MainActivity opens
 * once that alias is confirmed.
 */
package com.mivono.parking.activitys;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.squareup.okhttp.Request;
import com.mivono.parking.R;
import com.mivono.parking.broadcast.SMSBroadcastReceiver;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 发送验证码
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SendCodeRegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private LinearLayout ll_goback;
    private RelativeLayout rl_login;
    private EditText et_input_phonenumber;
    private LinearLayout ll_agree;
    private TextView tv_sendcode;
    private LinearLayout ll_submit;
    private EditText et_input_code;
    private TextView tv_recover;
    private TextView tv_submit;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    /**
     * Countdown started after each successful code send; while it runs, tv_recover is not
     * clickable.
     */
    private TimeCount time;
    /**
     * Read from the input only when the send-code button is pressed, then reused by the
     * code-sending, code-check, register and alias steps; it stays null until that first press,
     * which the register branch checks for.
     */
    private String phone;
    private LinearLayout ll_setpwd;
    private EditText et_setpwd;
    private EditText et_confirm_password;
    private TextView tv_register;
    private LinearLayout ll_input_phonenumber;
    private View v_line1;
    private View v_line2;
    private View tv_1;
    private View tv_2;
    private View tv_3;
    private TextView tv_title;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_sendcode);
        initview();
        setlistener();
    }
    private void initview() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        v_line1 = findViewById(R.id.v_line1);
        v_line2 = findViewById(R.id.v_line2);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        ll_input_phonenumber = (LinearLayout) findViewById(R.id.ll_input_phonenumber);
        et_input_phonenumber = (EditText) findViewById(R.id.et_input_phonenumber);
        ll_agree = (LinearLayout) findViewById(R.id.ll_agree);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        et_input_code = (EditText) findViewById(R.id.et_input_code);
        tv_recover = (TextView) findViewById(R.id.tv_recover);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // Counts down 60 seconds in one-second ticks, so the resend label shows at most 60 seconds
        // remaining.
        time = new TimeCount(60000, 1000);
        ll_setpwd = (LinearLayout) findViewById(R.id.ll_setpwd);
        et_setpwd = (EditText) findViewById(R.id.et_setpwd);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        tv_register = (TextView) findViewById(R.id.tv_register);

        // Only the phone panel starts visible; handler reveals the code panel after a send
        // succeeds and the password panel after the code check passes.
        ll_input_phonenumber.setVisibility(View.VISIBLE);
        ll_submit.setVisibility(View.GONE);
        ll_setpwd.setVisibility(View.GONE);
    }

    private void setlistener() {
        ll_goback.setOnClickListener(this);
        rl_login.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_recover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_login://点击登陆

                startActivity(new Intent(this, PwdLoginActivity.class));
                break;
            case R.id.tv_sendcode:

                // Overwritten on every press, so pressing again with another number changes the
                // number that every later step uses.
                phone = et_input_phonenumber.getText().toString();

                if (phone.isEmpty()) {
                    ToastUtils.showShort("号码不能为空");
                    return;

                } else {
                    if (!Utils.isMobileNumber(phone)) {
                        ToastUtils.showShort("请输入正确的手机号");
                        return;
                    }
                    // Before any code is sent, the server's isPhone endpoint is asked whether this
                    // number exists; the error text or the raw body is forwarded to requstHandler,
                    // which decides whether to send the code.
                    OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("phone", phone)};
                    OkHttpClientManager.postAsyn(RequestUtil.userInfoUrl + "isPhone", new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            Message msg = new Message();
                            msg.what = HANDLER_UNREGISTERED_OR_REGISTERED_ERROR;
                            msg.obj = e.toString();
                            requstHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(String response) {
                            Message msg = new Message();
                            msg.what = HANDLER_UNREGISTERED_OR_REGISTERED_SUCCESS;
                            msg.obj = response.toString();
                            requstHandler.sendMessage(msg);
                        }
                    }, params);
                }

                break;
            // Resend skips the isPhone check and goes straight to HANDLER_SENDCODE with the stored
            // phone; onTick makes this button unclickable until the countdown finishes.
            case R.id.tv_recover:
                LogUtil.d("重新发送验证码开始");
                requstHandler.sendEmptyMessage(HANDLER_SENDCODE);
                LogUtil.d("重新发送验证码成功");

                break;
            case R.id.tv_submit:
                // Kept in a field because handler's check-code step reads it, and the register
                // request sends it again along with the password.
                inputCode = et_input_code.getText().toString().trim();
                if (inputCode.isEmpty()) {
                    ToastUtils.showShort("验证码不能为空");
                    return;
                }

                handler.sendEmptyMessage(HANDLER_CHECK_CODE);
                break;

            case R.id.tv_register:

                final String pwd = et_setpwd.getText().toString().trim();
                String repwd = et_confirm_password.getText().toString().trim();

                // Checks run in order: empty, length from 8 to 20 inclusive, empty confirmation,
                // then match; for example, a 7-character password stops at the length toast even
                // when both fields agree.
                if (pwd.isEmpty()) {
                    ToastUtils.showShort("请输入密码");
                    return;
                } else if (pwd.length() > 20 || pwd.length() < 8) {
                    ToastUtils.showShort("请输入8-20的密码");
                    return;
                } else if (repwd.isEmpty()) {
                    ToastUtils.showShort("请再次输入密码");
                    return;
                } else if (!pwd.equals(repwd)) {
                    ToastUtils.showShort("两次输入密码不一致");
                    return;
                }
                // Null when the send-code button was never pressed on this screen.
                if (phone == null) {
                    ToastUtils.showShort("手机号异常,请重新注册");
                    return;
                }

                String url = RequestUtil.userInfoUrl + "regist" ;
                LogUtil.e("注册url:" + url);

                // Registration sends the stored phone, the code entered at step two and the new
                // password together.
                OkHttpClientManager.Param[] params ={new OkHttpClientManager.Param("phone", phone),
                        new OkHttpClientManager.Param("code", inputCode),new OkHttpClientManager.Param("loginPwd",pwd)};

                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e("Exception=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("response: " + response);

                        // Status "1" means success: the phone and password are saved through
                        // Constant, the "data" object is stored through UserInfoDao, and the alias
                        // step is queued. If "data" is missing, the JSONException is only printed,
                        // so the alias step and MainActivity are never reached, although the toast
                        // has shown and the credentials are already saved.
                        if ("1".equals(ParseUtil.getStatus(response))) {

                            ToastUtils.showShort("注册成功");
                            Constant.setPhoneAndPwd(SendCodeRegisterActivity.this,phone, pwd);
                            try {
                                JSONObject object = new JSONObject(response);
                                //注册成功缓存用户信息
                                LogUtil.e("response=" +response);
                                JSONObject jsonObject = object.getJSONObject("data");
                                UserInfoDao.delete();
                                UserInfoDao.insertUserInfo(jsonObject.toString());
                                handler.sendEmptyMessage(HANDLER_SETALIAS);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showShort("注册失败");
                        }
                    }
                }, params);


                break;
        }
    }
    /**
     * Handles the isPhone result, its failure and the actual code send; both the send button and
     * the resend button lead here.
     */
    public Handler requstHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UNREGISTERED_OR_REGISTERED_SUCCESS:
                    // An isPhone status of "0" is read as an existing account: the dialog's login
                    // button goes to PwdLoginActivity through handler, and cancel does nothing.
                    // Any other status goes on to send the code.
                    boolean isRegistered = ParseUtil.getStatus(msg.obj.toString()).equals("0");
                    if (isRegistered) {
                        //已经注册过了
                        new AlertDialog.Builder(SendCodeRegisterActivity.this)
                                .setTitle("系统提示")
                                .setMessage("尊敬的车主，该手机号已注册，请使用手机号和密码进行登录")
                                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.sendEmptyMessage(HANDLER_JUMP_PWDLOGIN);
                                    }

                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        requstHandler.sendEmptyMessage(HANDLER_SENDCODE);
                    }
                    break;

                case HANDLER_UNREGISTERED_OR_REGISTERED_ERROR:
                    // A failed availability request shows the same toast as a failed SMS send.
                    ToastUtils.showShort("短信验证码发送失败");
                    break;

                case HANDLER_SENDCODE:

                    String url = RequestUtil.sendphonecodeUrl;
                    // The progress dialog covers the send request and is dismissed in both the
                    // error and response callbacks.
                    final AnimalDialog dialog = new AnimalDialog(SendCodeRegisterActivity.this);
                    LogUtil.d("开始");
                    dialog.show();
                    // The same type value "0" is also sent by the check-code request in handler.
                    OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("phone", phone),
                            new OkHttpClientManager.Param("type", "0")};

                    OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            LogUtil.d("request=" +response);
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");


                                // Only status "1" advances to step two and starts the countdown;
                                // any other status shows a toast, and a body that is not JSON is
                                // only printed.
                                if (status.equals("1")) {

                                    handler.sendEmptyMessage(HANDLER_CODE_SUCCESS);

                                } else {
                                    ToastUtils.showShort("短信验证码发送失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, params);

            }

        }

    };
    /**
     * Receives the result of setting the push alias; only code 0 opens MainActivity. Code 6002 and
     * all other codes are only logged, so the user stays on this screen.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {

                case 0:
                    LogUtil.e("设置别名成功");
                    Intent intent = new Intent(SendCodeRegisterActivity.this, MainActivity.class);
                    startActivity(intent);

                    break;

                case 6002:
                    LogUtil.e("Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;

                default:
                    LogUtil.e("Failed with errorCode = " + code);
            }

        }
    };

    private void showResponseResult(HttpResponse response) {
        if (null == response) {
            return;
        }

        HttpEntity httpEntity = response.getEntity();
        try {
            InputStream inputStream = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            System.out.println(result);
            LogUtil.e("result=" + result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * requstHandler uses codes 0, 1 and 2, and handler uses 3, 17, 18 and 20, so the two switches
     * never share a code.
     */
    private static final int HANDLER_SENDCODE = 2;
    private static final int HANDLER_UNREGISTERED_OR_REGISTERED_SUCCESS = 0;
    private static final int HANDLER_UNREGISTERED_OR_REGISTERED_ERROR = 1;
    private static final int HANDLER_JUMP_PWDLOGIN = 3;

    /**
     * Moves the screen between steps and runs the code check, alias setting and login jump.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CODE_SUCCESS:
                    ToastUtils.showShort("验证码已发送");
                    ll_input_phonenumber.setVisibility(View.GONE);
                    ll_submit.setVisibility(View.VISIBLE);
                    ll_setpwd.setVisibility(View.GONE);
                    // Turns the first connector and the second step marker blue to show progress;
                    // the code check later colors the second connector and third marker the same
                    // way.
                    v_line1.setBackground(getResources().getDrawable(R.color.blue2));
                    tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                    // Runs after every successful send, including a resend, so each send restarts
                    // the full 60 seconds.
                    time.start();
                    break;
                case HANDLER_CHECK_CODE:
                    String url = RequestUtil.checkPhoneCodeUrl;
                    LogUtil.e("验证验证码url:" + url);
                    OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("phone", phone),
                            new OkHttpClientManager.Param("code", inputCode),
                            new OkHttpClientManager.Param("type", "0")};

                    OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtil.e("Exception=" + e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtil.e("验证验证码response: " + response);
                            // Success switches to the password panel; failure leaves the code
                            // panel visible so the user can retry or resend.
                            if ("1".equals(ParseUtil.getStatus(response))) {
                                ToastUtils.showShort("验证成功");
                                ll_input_phonenumber.setVisibility(View.GONE);
                                ll_submit.setVisibility(View.GONE);
                                ll_setpwd.setVisibility(View.VISIBLE);
                                v_line2.setBackground(getResources().getDrawable(R.color.blue2));
                                tv_3.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                            } else {
                                ToastUtils.showShort("验证失败");
                            }
                        }
                    }, params);
                    break;
                case HANDLER_SETALIAS:
                    LogUtil.e("给用户设置推送的别名");
                    // Uses the registered phone number as the alias; mTagsCallback decides whether
                    // MainActivity opens.
                    JPushInterface.setAlias(SendCodeRegisterActivity.this, phone, mTagsCallback);
                    break;
                case HANDLER_JUMP_PWDLOGIN:
                    Intent intent = new Intent(SendCodeRegisterActivity.this, PwdLoginActivity.class);
                    startActivity(intent);
                    break;

            }

        }

    };
    private static final int HANDLER_CODE_SUCCESS = 17;
    private static final int HANDLER_CHECK_CODE = 18;
    private static final int HANDLER_SETALIAS = 20;
    private String inputCode;

    /**
     * Controls the resend button: it is disabled and gray while counting, then red and clickable
     * when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes resend available again once the full countdown has elapsed.
            tv_recover.setText("重新获取");
            tv_recover.setTextColor(getResources().getColor(R.color.red));
            tv_recover.setBackground(getResources().getDrawable(R.drawable.red_border_oval));
            tv_recover.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_recover.setClickable(false);
            tv_recover.setTextColor(getResources().getColor(R.color.text_gray_shallow));
            // Integer division truncates, so 45999 ms left shows "重新获取(45)".
            tv_recover.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            tv_recover.setBackground(getResources().getDrawable(R.drawable.gray_oval_border));
        }
    }
}
