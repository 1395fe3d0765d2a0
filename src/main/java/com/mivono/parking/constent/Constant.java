/*
 * Keeps app-wide static values and the saved-login helpers built on the private "state"
 * preferences file. setPhoneAndPwd writes the USERNAME and PASSWORD keys that autoLogin reads
 * back. autoLogin posts them to the login endpoint and, on success, replaces the stored user row
 * and sends message 1 to the caller's Handler. Every reader treats the literal "default" as a
 * missing value.
 */
package com.mivono.parking.constent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.mivono.parking.bean.PublishImage;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class Constant {

	/**
	 * Public and static, so one list lives as long as the process and is shared by every caller.
	 */
	public static List<PublishImage> picPathList = new ArrayList<PublishImage>();
	public static final int pay_type_alipay = 1;//支付方式支付宝
	public static final int pay_type_stopbarpay = 2;//支付方式停吧支付
	
	public static boolean isFirstStart = true;// 是否是第一次启动
	public static boolean isNeworkConnected;// 网络状态
	
	public static String getLogin_phone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("state",Context.MODE_PRIVATE);
		return sp.getString("phoneNo", "default");
	}


	public static String getLogin_pwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences("state",Context.MODE_PRIVATE);
		return sp.getString("pwd", "default");
	}

	public static final String APP_KEY = "YOUR_MOB_APP_KEY";
	public static final String APP_SECRET = "YOUR_MOB_APP_SECRET";
	public static final String MSG_INTERFACE_URL = "https://webapi.sms.mob.com/sms/verify";

	public static void setPhoneAndPwd(Context context,String username,String password) {
		SharedPreferences sp = context.getSharedPreferences("state",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("USERNAME", username);
		edit.putString("PASSWORD", password);
		// commit writes synchronously and returns only after the file is updated, so an autoLogin
		// called right afterwards sees the new values.
		edit.commit();

	}
	public static void autoLogin(final Context context, final Handler handler) {// 自动登录
		SharedPreferences sp = context.getSharedPreferences("state",Context.MODE_PRIVATE);
		String USERNAME = sp.getString("USERNAME", "default");
		String PASSWORD = sp.getString("PASSWORD", "default");
		LogUtil.e("USERNAME:" + USERNAME);
		// Sends the request only when both keys were stored; a value literally equal to "default"
		// counts as missing, and then nothing happens.
		if (!"default".equals(USERNAME) && !"default".equals(PASSWORD)) {		// 以前登录过程序还留有账号信息
			final String url = RequestUtil.userInfoUrl + "login";
			LogUtil.d("开始");
			final OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[] {
					new OkHttpClientManager.Param("phone",USERNAME),
					new OkHttpClientManager.Param("loginPwd", PASSWORD),
			};
			OkHttpClientManager.postAsyn(url,new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onResponse(String response) {
							LogUtil.d("response=" + response);
								String status = ParseUtil.getStatus(response);
								// Status "0" means wrong credentials; any other status is handled
								// as success and its data object is stored.
								if("0".equals(status)){
									Toast.makeText(context, "用户名/密码不正确", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
									JSONObject obj;
									try {
										obj = new JSONObject(response).getJSONObject("data");
										LogUtil.d("用户登录信息:data=" + obj.toString());
										// Delete before insert so the table holds only this user,
										// because readers take the first row.
										UserInfoDao.delete();
										//添加登录用户个人信息到数据库
										UserInfoDao.insertUserInfo(obj.toString());
										// Sent only after the row is saved; a JSON error skips it,
										// so the Handler gets no message.
										handler.sendEmptyMessage(1); // 成功
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
						}
					}, params);
		}
	}
}
