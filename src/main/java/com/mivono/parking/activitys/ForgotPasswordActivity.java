/*
 * Runs a three-step password reset: enter a phone number, confirm an SMS code, then set a new
 * password. The phone button posts to "isPhone", and requstHandler reads the result; unless the
 * number turns out unregistered, it requests a code with type "2". A successful send makes handler
 * show the code panel and start a 20-second resend countdown. Submitting the code posts it for
 * checking, and success reveals the password panel; the new password is then posted to
 * "codeResetPwd" and the user is sent to PwdLoginActivity. The phone and inputCode fields carry
 * values between the steps, so the steps must run in order.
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

import com.squareup.okhttp.Request;
import com.mivono.parking.R;
import com.mivono.parking.broadcast.SMSBroadcastReceiver;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xutils.common.util.LogUtil;

/**
 * 忘记密码
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback;
    private RelativeLayout rl_login;
    /**
     * Step indicator views: v_line1 and tv_2 are recoloured when the code step opens, v_line2 and
     * tv_3 when the password step opens; tv_1 is only looked up.
     */
    private View v_line1, v_line2, tv_1, tv_2, tv_3;
    private LinearLayout ll_input_phonenumber;
    private EditText et_input_phonenumber;
    private LinearLayout ll_agree;
    private TextView tv_sendcode;
    private LinearLayout ll_submit;
    private EditText et_input_code;
    private TextView tv_recover;
    private TextView tv_submit;
    /**
     * Resend countdown, created once in initview and started each time a code is sent.
     */
    private TimeCount time;
    private LinearLayout ll_setpwd;
    private EditText et_setpwd;
    private EditText et_confirm_password;
    private TextView tv_register;
    /**
     * What values for requstHandler; handler also takes HANDLER_JUMP_PWDLOGIN and the bare numbers
     * 17, 18, 20 and 23.
     */
    private static final int HANDLER_UNREGISTERED_OR_REGISTERED_SUCCESS = 0;// 请求成功
    private static final int HANDLER_UNREGISTERED_OR_REGISTERED_ERROR = 1;// 请求失败
    private static final int HANDLER_SENDCODE = 2;// 发送验证码
    private static final int HANDLER_JUMP_PWDLOGIN = 3;// 跳转到密码登录

    /**
     * phone is set when the send button is pressed and inputCode when the code is submitted; the
     * check and reset requests both read these fields, not the text boxes.
     */
    private String phone, inputCode;
    private TextView tv_title;
    /**
     * Progress dialog, created on the first code request and reused for later resends.
     */
    private AnimalDialog dialog;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";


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
        setContentView(R.layout.activity_forgot_password);
        initview();
        setlistener();
    }

    /**
     * Binds every view and leaves only the phone-entry panel visible, so the page always opens on
     * step one.
     */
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
        // 20,000 ms total with a tick every 1,000 ms, which gives a 20-second resend lockout.
        time = new TimeCount(1000 * 20, 1000);
        ll_setpwd = (LinearLayout) findViewById(R.id.ll_setpwd);
        et_setpwd = (EditText) findViewById(R.id.et_setpwd);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        ll_input_phonenumber.setVisibility(View.VISIBLE);
        ll_submit.setVisibility(View.GONE);
        ll_setpwd.setVisibility(View.GONE);
    }

    /**
     * Every button routes to onClick, which switches on the view id.
     */
    private void setlistener() {
        ll_goback.setOnClickListener(this);
        rl_login.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);//发送验证码
        tv_submit.setOnClickListener(this);//提交手机验证码
        tv_register.setOnClickListener(this);//提交新密码
        tv_recover.setOnClickListener(this);//重新发送验证码
    }

    /**
     * Dispatches all buttons; each validation failure shows a toast and returns before any request
     * is made.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback://返回
                this.finish();
                break;
            case R.id.rl_login:
                Intent login = new Intent(ForgotPasswordActivity.this, PwdLoginActivity.class);
                startActivity(login);
                break;
            case R.id.tv_register://重置密码
            {
                // Both entries are trimmed, so surrounding spaces never count toward the length: "
                // abcdefgh  " is 8 characters and passes. The checks run in order: empty, length,
                // confirmation empty, mismatch, then phone. A 7-character password stops at the
                // length check, and 20 characters is accepted.
                String pwd1 = et_setpwd.getText().toString().trim();
                String pwd2 = et_confirm_password.getText().toString().trim();
                //校验密码，并判断前后两次密码是否一致
                if (pwd1.isEmpty()) {
                    ToastUtils.showShort("请输入密码");
                    return;
                } else if (pwd1.length() > 20 || pwd1.length() < 8) {
                    ToastUtils.showShort("请输入8-20的密码");
                    return;
                } else if (pwd2.isEmpty()) {
                    ToastUtils.showShort("请再次输入密码");
                    return;
                } else if (!pwd1.equals(pwd2)) {
                    ToastUtils.showShort("两次输入密码不一致");
                    return;
                } else if (phone == null) {
                    // phone is null only if the send-code step never ran on this screen.
                    ToastUtils.showShort("手机号异常,请重新注册");
                    return;
                }
                LogUtil.d("找回密码");
                LogUtil.d("phone" + phone);
                LogUtil.d("code" + inputCode);
                // Sends phone, the code from step two and the new password together, so the server
                // checks the code again with the reset.
                String url = RequestUtil.userInfoUrl + "codeResetPwd";
                OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("phone", phone), new OkHttpClientManager.Param("code", inputCode), new OkHttpClientManager.Param("newPwd", pwd1),};
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Failures are only logged; the user gets no toast and stays on the
                        // password step.
                        LogUtil.e("Exception=" + e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        LogUtil.d("找回密码 response: " + result);
                        if ("1".equals(ParseUtil.getStatus(result))) {
                            ToastUtils.showShort("修改密码成功！请重新登录");
                            // Goes through handler to open PwdLoginActivity; this activity is not
                            // finished, so Back returns to it.
                            handler.sendEmptyMessage(HANDLER_JUMP_PWDLOGIN);
                        } else {
                            ToastUtils.showShort("密码修改失败");
                        }
                    }
                }, params);
            }
                break;
            case R.id.tv_sendcode://发送验证码
                // Not trimmed, unlike the code and the passwords; the raw text is what gets
                // validated and stored.
                phone = et_input_phonenumber.getText().toString();
                if (phone.isEmpty()) {
                    ToastUtils.showShort("号码不能为空");
                    return;
                } else if (!Utils.isMobileNumber(phone)) {
                    ToastUtils.showShort("请输入正确的手机号");
                    return;
                } else {
                    // 发送手机号判断是否注册，已注册则发送验证码，未注册则提示注册
                    final OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("phone", phone)};
                    String url = RequestUtil.userInfoUrl + "isPhone";
                    LogUtil.e("url:" + url);
                    // Both callbacks only pack the outcome into a Message for requstHandler, which
                    // decides whether to warn or send the code.
                    OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Message msg = new Message();
                            msg.what = HANDLER_UNREGISTERED_OR_REGISTERED_ERROR;
                            // The exception text travels in msg.obj, but the ERROR case shows a
                            // fixed toast and does not read it.
                            msg.obj = e.toString();
                            requstHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(String result) {
                            Message msg = new Message();
                            msg.what = HANDLER_UNREGISTERED_OR_REGISTERED_SUCCESS;
                            msg.obj = result.toString();
                            requstHandler.sendMessage(msg);
                        }
                    }, params);
                }
                break;
            case R.id.tv_submit://提交验证码
                // The check runs as message 18 on handler, which reads the phone from the send
                // step together with this code.
                inputCode = et_input_code.getText().toString().trim();
                if (inputCode.isEmpty()) {
                    ToastUtils.showShort("验证码不能为空");
                    return;
                } else {
                    //校验验证码
                    handler.sendEmptyMessage(18);
                }
                break;
            case R.id.tv_recover:
                LogUtil.d("重新发送验证码开始");
                // Resending skips the registration check and reuses the phone stored by the first
                // send, so editing the phone box afterwards has no effect.
                requstHandler.sendEmptyMessage(HANDLER_SENDCODE);
                LogUtil.d("重新发送验证码成功");
                break;
        }
    }

    /**
     * Created on the thread that builds the activity, so its cases run on the main thread and can
     * show dialogs and start requests from network results.
     */
    public Handler requstHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case HANDLER_UNREGISTERED_OR_REGISTERED_SUCCESS:
                    // 这个手机号是否注册过
                    String value = msg.obj.toString();
                    // For this endpoint a status of "1" means the number is unregistered, the
                    // reverse of the send, check and reset endpoints, where "1" means success. Any
                    // other status, including a missing one, leads to the code being sent.
                    String status = ParseUtil.getStatus(value);

                    if (status.equals("1")) {
                        // 此号码未注册，提示先注册
                        new AlertDialog.Builder(ForgotPasswordActivity.this).setTitle("系统提示").setMessage("尊敬的车主，该手机号未注册，请先注册")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setNegativeButton("返回登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "Return to login" opens PwdLoginActivity; the positive
                                        // button only closes the dialog and leaves the user on
                                        // step one.
                                        handler.sendEmptyMessage(HANDLER_JUMP_PWDLOGIN);

                                    }
                                }).show();

                    } else {
                        // 此号码已注册，发送验证码
                        requstHandler.sendEmptyMessage(HANDLER_SENDCODE);

                    }
                    break;
                // Sent only when the isPhone request itself fails, so a network error reads as a
                // failed code send.
                case HANDLER_UNREGISTERED_OR_REGISTERED_ERROR:
                    ToastUtils.showShort("短信验证码发送失败");
                    break;
                case HANDLER_SENDCODE:
                {
                    //发送手机验证码
                    String url = RequestUtil.sendphonecodeUrl;

                    // The dialog is shown before the request and dismissed in both callbacks, so
                    // it does not stay up on failure.
                    if (dialog == null) {
                        dialog = new AnimalDialog(ForgotPasswordActivity.this);
                    }
                    dialog.show();
                    // Type "2" is sent here and in the check request (message 18); the two calls
                    // share that value.
                    OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("phone", phone), new OkHttpClientManager.Param("type", "2")};
                    OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(String result) {
                            dialog.dismiss();
                            LogUtil.e("request=" + result);
                            // Status "1" moves the page to the code step and starts the countdown;
                            // any other status shows the failure. onError only hides the spinner
                            // and leaves the page where it was.
                            if ("1".equals(ParseUtil.getStatus(result))) {
                                handler.sendEmptyMessage(17);
                            } else {
                                ToastUtils.showShort("短信验证码发送失败");
                            }
                        }
                    }, params);
                }
                break;
            }
        }
    };
    /**
     * Drives page changes and follow-up requests; 17 and 18 start steps two and three.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_JUMP_PWDLOGIN://跳转到密码登录
                    Intent intent = new Intent(ForgotPasswordActivity.this, PwdLoginActivity.class);
                    startActivity(intent);
                    break;
                // Reached only after the server confirms the code was sent; switches to the code
                // panel and starts the countdown, which keeps tv_recover disabled for 20 seconds.
                case 17:
                    //验证码发送
                    ToastUtils.showShort("验证码已发送");
                    //设置页面状态，验证手机验证码
                    ll_input_phonenumber.setVisibility(View.GONE);
                    ll_submit.setVisibility(View.VISIBLE);
                    ll_setpwd.setVisibility(View.GONE);
                    v_line1.setBackground(getResources().getDrawable(R.color.blue2));
                    tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                    time.start();
                    break;
                // Shows the String in msg.obj as a toast; a sender must put a String there or the
                // cast fails.
                case 23:
                    ToastUtils.showShort((String) msg.obj);
                    break;
                // Opens MainActivity without finishing this screen.
                case 20:
                    Intent mainIntent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    break;
                // Posts the stored phone and inputCode; the password panel opens only on status
                // "1".
                case 18://检验手机验证码
                {
                    final String url2 = RequestUtil.checkPhoneCodeUrl;
                    LogUtil.e("验证验证码url:" + url2);
                    final OkHttpClientManager.Param[] params3 = {new OkHttpClientManager.Param("phone", phone), new OkHttpClientManager.Param("code", inputCode), new OkHttpClientManager.Param("type", "2"),};
                    OkHttpClientManager.postAsyn(url2, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // A network failure is only logged; the page stays on the code step
                            // with no message.
                            LogUtil.e("Exception=" + e.toString());
                        }

                        @Override
                        public void onResponse(String result) {
                            LogUtil.e("验证验证码response: " + result);
                            if ("1".equals(ParseUtil.getStatus(result))) {
                                ToastUtils.showShort("验证成功");
                                //设置页面状态，修改密码
                                ll_input_phonenumber.setVisibility(View.GONE);
                                ll_submit.setVisibility(View.GONE);
                                ll_setpwd.setVisibility(View.VISIBLE);
                                // Marks step three done in the indicator, matching what case 17
                                // does for step two.
                                v_line2.setBackground(getResources().getDrawable(R.color.blue2));
                                tv_3.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                            } else {
                                ToastUtils.showShort("验证失败");
                            }
                        }
                    }, params3);
                }
                break;
            }
        }
    };

    /**
     * 打印result
     */
    private void showResponseResult(HttpResponse response) {
        // Takes an Apache HttpResponse and does nothing for null; otherwise it reads the entity
        // body line by line and logs it.
        if (null == response) {
            return;
        }

        HttpEntity httpEntity = response.getEntity();
        try {
            InputStream inputStream = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String result = "";
            String line = "";
            // Line breaks are dropped as lines are joined, so a two-line body "a" and "b" logs as
            // "ab".
            while (null != (line = reader.readLine())) {
                result += line;
            }
            System.out.println(result);
            LogUtil.e("result=" + result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown that locks the resend button while it runs and unlocks it when it ends; it must be
     * an inner class because it changes tv_recover.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Turns the button red and clickable again so that a resend can request a new code.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            tv_recover.setText("重新获取");
            tv_recover.setTextColor(getResources().getColor(R.color.red));
            tv_recover.setBackground(getResources().getDrawable(R.drawable.red_border_oval));
            tv_recover.setClickable(true);

        }

        /**
         * Each tick keeps the button unclickable and grey, with the remaining whole seconds in its
         * text.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_recover.setClickable(false);
            tv_recover.setTextColor(getResources().getColor(R.color.text_gray_shallow));
            // Integer division rounds down: 15,400 ms left shows "重新获取(15)".
            tv_recover.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
            tv_recover.setBackground(getResources().getDrawable(R.drawable.gray_oval_border));
        }
    }


}
