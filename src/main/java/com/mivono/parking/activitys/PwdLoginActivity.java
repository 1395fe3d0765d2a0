/*
 * Drives a login screen with two panels in one layout: phone plus password, and phone plus SMS
 * code. Both paths post to the server with OkHttpClientManager.postAsyn. When the status is not
 * "0", the response's "data" object replaces the user info held by UserInfoDao, and message 1 goes
 * to the handler. The handler then opens MainActivity, closes this screen and registers the phone
 * as the push alias. Quick login relies on the get-code button having been pressed first, because
 * that is the only place phonequick is filled. TimeCount keeps that button disabled for 20 seconds
 * after each valid request.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.squareup.okhttp.Request;
import com.mivono.parking.R;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

@SuppressLint("NewApi")
public class PwdLoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_goback;
	private RelativeLayout rl_register;
	private LinearLayout ll_pwd_login;
	private EditText et_input_phonenumber;
	private EditText et_confirm_password;
	private LinearLayout ll_remember_password;
	private ImageView iv_remember_password;
	private TextView forget_password;
	private ImageView iv_password_error;
	private TextView tv_login;
	private TextView tv_quick_login;
	private LinearLayout ll_quicklogin;
	private EditText et_quick_input_phonenumber;
	private TextView tv_getcode;
	private EditText et_input_code;
	private TextView tv_login_quick;
	private TextView tv_pwd_login;
	/**
	 * Set only when the get-code button is pressed, so quick login sends the number the code was
	 * requested for, not whatever the field holds later.
	 */
	private String phonequick;
	private TimeCount time;
	/**
	 * Read by handler case 1 as the push alias; it is filled from the password field at password
	 * login, or copied from phonequick after quick login succeeds.
	 */
	private String phone;

	/**
	 * Created during construction on the UI thread, so both messages run there: 0 performs the
	 * quick-login request and 1 performs the post-login navigation that both login paths share.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.d("快速登录");
				String code = et_input_code.getText().toString();
				// Only emptiness is checked here; the code's format is left for the server to
				// judge.
				if (code.isEmpty()) {
					ToastUtils.showShort("验证码不能为空");
				} else {

					String url = RequestUtil.quickloginUrl;
					OkHttpClientManager.Param[] params = { new OkHttpClientManager.Param("phone", phonequick),
							new OkHttpClientManager.Param("code", code) };
					OkHttpClientManager.postAsyn(url,
							new OkHttpClientManager.ResultCallback<String>() {

								@Override
								public void onResponse(String response) {
									String status = ParseUtil
											.getStatus(response);
									// Only the literal status "0" counts as failure; any other
									// status value goes down the success path.
									if ("0".equals(status)) {
										ToastUtils.showShort("用户名/密码不正确");
									} else {
										ToastUtils.showShort("登录成功");
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(
													response)
													.getJSONObject("data");
											// Existing stored user info is cleared before the new
											// "data" object is inserted.
											UserInfoDao.delete();
											UserInfoDao.insertUserInfo(jsonObject
													.toString());
											// Copied so case 1 uses the quick-login number as the
											// push alias.
											phone = phonequick;
											handler.sendEmptyMessage(1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onError(Request request, Exception e) {

								}
							}, params);

				}
				break;
			case 1:
				// 跳转首页
				LogUtil.e("跳转首页phone:" + phone);
				Intent toHomeActivity = new Intent(PwdLoginActivity.this,
						MainActivity.class);
				// The caller passes "type" as a String; it is forwarded to MainActivity as an int,
				// so "2" arrives as 2. Without the extra, nothing is forwarded.
				if (getIntent().getStringExtra("type") != null) {
					int type = Integer.parseInt(getIntent().getStringExtra(
							"type"));
					toHomeActivity.putExtra("type", type);
				}
				startActivity(toHomeActivity);
				finish();
				// Runs after finish() is requested. The result goes to mTagsCallback, which
				// ignores it.
				JPushInterface.setAlias(PwdLoginActivity.this,
						phone, mTagsCallback);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_login);
		// Views must be looked up before setlistener attaches click handlers to them.
		initview();
		setlistener();
	}

	private void initview() {
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);

		rl_register = (RelativeLayout) findViewById(R.id.rl_register);
		ll_pwd_login = (LinearLayout) findViewById(R.id.ll_pwd_login);
		et_input_phonenumber = (EditText) findViewById(R.id.et_input_phonenumber);

		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

		ll_remember_password = (LinearLayout) findViewById(R.id.ll_remember_password);
		iv_remember_password = (ImageView) findViewById(R.id.iv_remember_password);

		forget_password = (TextView) findViewById(R.id.forget_password);

		iv_password_error = (ImageView) findViewById(R.id.iv_password_error);

		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_quick_login = (TextView) findViewById(R.id.tv_quick_login);

		ll_quicklogin = (LinearLayout) findViewById(R.id.ll_quicklogin);
		et_quick_input_phonenumber = (EditText) findViewById(R.id.et_quick_input_phonenumber);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_input_code = (EditText) findViewById(R.id.et_input_code);
		tv_login_quick = (TextView) findViewById(R.id.tv_login_quick);
		tv_pwd_login = (TextView) findViewById(R.id.tv_pwd_login);

	}

	private void setlistener() {
		ll_goback.setOnClickListener(this);
		rl_register.setOnClickListener(this);
		ll_remember_password.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_quick_login.setOnClickListener(this);
		iv_password_error.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
		tv_login_quick.setOnClickListener(this);
		tv_pwd_login.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goback:
			finish();
			break;
		case R.id.rl_register:
			// 跳转到注册
			Intent intent = new Intent(PwdLoginActivity.this,
					SendCodeRegisterActivity.class);

			startActivity(intent);

			break;
		case R.id.forget_password:
			Intent toForgotPasswordActivity = new Intent(PwdLoginActivity.this,
					ForgotPasswordActivity.class);
			startActivity(toForgotPasswordActivity);
			break;
		case R.id.iv_password_error:
			et_confirm_password.setText("");
			break;
		// Both modes share one screen; switching only swaps which panel is visible and clears
		// neither panel's input.
		case R.id.tv_quick_login:
			// 跳转到快速登录
			ll_pwd_login.setVisibility(View.GONE);
			ll_quicklogin.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_pwd_login:
			// 跳转到密码登陆
			ll_quicklogin.setVisibility(View.GONE);
			ll_pwd_login.setVisibility(View.VISIBLE);
			break;
		// The number is validated before the countdown starts. The countdown starts before the
		// request is sent, so the button stays locked for 20 seconds whether or not the SMS
		// request succeeds.
		case R.id.tv_getcode:
			phonequick = et_quick_input_phonenumber.getText().toString();
			if (phonequick.isEmpty()) {
				ToastUtils.showShort("号码不能为空");
			} else {
				boolean mobileNumber = Utils.isMobileNumber(phonequick);
				if (mobileNumber) {
					// 20000 ms total with 1000 ms ticks. onTick shows whole seconds left, so 15400
					// ms remaining displays as 15.
					time = new TimeCount(20000, 1000);
					time.start();
					phonequick = et_quick_input_phonenumber.getText().toString();
					if (phonequick.isEmpty()) {
						ToastUtils.showShort("号码不能为空");
					} else {
						if (Utils.isMobileNumber(phonequick)) {// 验证手机号码

							String url = RequestUtil.sendphonecodeUrl;
							// The progress dialog is dismissed in both callbacks, so it closes on
							// success and on failure alike.
							final AnimalDialog dialog = new AnimalDialog(
									PwdLoginActivity.this);
							LogUtil.d("开始");
							dialog.show();
							OkHttpClientManager.Param[] params = {
									new OkHttpClientManager.Param("phone", phonequick),
									new OkHttpClientManager.Param("type", "1") };
							OkHttpClientManager.postAsyn(url,
									new OkHttpClientManager.ResultCallback<String>() {

										@Override
										public void onResponse(String response) {
											dialog.dismiss();
											LogUtil.d("request=" + response);

										}

										@Override
										public void onError(Request request,
												Exception e) {
											dialog.dismiss();

										}
									}, params);
						} else {
							ToastUtils.showShort("请输入正确的手机号码");

						}

					}

				} else {
					ToastUtils.showShort("请输入正确的手机号码");

				}

			}
			break;
		case R.id.tv_login_quick:
			// Defers the quick-login work to handler message 0, which runs on this same thread
			// after the click returns.
			handler.sendEmptyMessage(0);
			break;
		case R.id.tv_login:
			phone = et_input_phonenumber.getText().toString();
			// Leading and trailing spaces are trimmed before the length rule. For example, "
			// 1234567 " becomes 7 characters and is rejected.
			final String pwd = et_confirm_password.getText().toString()
					.trim();
			if (phone == null || phone.length() == 0) {
				ToastUtils.showShort("手机号不能为空");

			} else {
				boolean mobileNumber = Utils.isMobileNumber(phone);
				if (mobileNumber) {
					if (pwd.isEmpty()) {
						ToastUtils.showShort("请输入密码");
					} else {
						// The password must have at least 8 characters after trimming, or the
						// request is never sent.
						if (pwd.length() < 8) {
							ToastUtils.showShort("密码长度不应小于8位");
						} else {
							// The login endpoint is built by appending "login" to userInfoUrl.
							String url = RequestUtil.userInfoUrl + "login";
							LogUtil.d("开始");
							OkHttpClientManager.Param[] params = { new OkHttpClientManager.Param("phone", phone),
									new OkHttpClientManager.Param("loginPwd", pwd) };

							OkHttpClientManager.postAsyn(url,
									new OkHttpClientManager.ResultCallback<String>() {

										@Override
										public void onResponse(String response) {
											String status = ParseUtil
													.getStatus(response);
											if ("0".equals(status)) {
												ToastUtils
														.showShort("用户名/密码不正确");
											} else {
												ToastUtils.showShort("登录成功");
												// Only the password path saves phone and password
												// through Constant. This happens before the JSON is
												// parsed, so they are kept even if "data" is
												// missing.
												Constant.setPhoneAndPwd(PwdLoginActivity.this, phone, pwd);
												JSONObject jsonObject;
												try {
													jsonObject = new JSONObject(
															response)
															.getJSONObject("data");
													UserInfoDao.delete();
													UserInfoDao
															.insertUserInfo(jsonObject
																	.toString());
													// Reads the user back through getUserInfo just after
													// the insert, to log the stored id.
													LogUtil.d("id="
															+ getUserInfo()
																	.getUserId());
													handler.sendEmptyMessage(1);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}

										@Override
										public void onError(Request request,
												Exception e) {
										}
									}, params);
						}
					}
				} else {
					ToastUtils.showShort("请输入正确的手机号码");

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inner class, so it can reach tv_getcode directly. onTick keeps the button unclickable and
	 * grey; onFinish restores the red style and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once when the 20 seconds elapse; this is the only place the button is made
			// clickable again.
			tv_getcode.setText("重新获取");
			tv_getcode.setTextColor(getResources().getColor(R.color.red));
			tv_getcode.setBackground(getResources().getDrawable(
					R.drawable.red_border_oval));

			tv_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays disabled for the whole countdown.
			tv_getcode.setClickable(false);
			tv_getcode.setTextColor(getResources().getColor(
					R.color.text_gray_shallow));
			tv_getcode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			tv_getcode.setBackground(getResources().getDrawable(
					R.drawable.gray_oval_border));

		}
	}

	/**
	 * Handles the result of setAlias; the code, alias and tags it receives are not used.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {

		}

	};
}
