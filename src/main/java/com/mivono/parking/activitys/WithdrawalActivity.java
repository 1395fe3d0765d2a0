/*
 * Lets the user withdraw wallet balance to a chosen bank account. Each onResume fetches the
 * balance into balanceText, shows it and prefills the amount field. The text watcher and the
 * preset buttons compare typed or preset amounts with that balance, to enable Pay or to highlight
 * a preset. A bank is picked from a popup list built once in onCreate, and its position is kept in
 * bank. Pay validates the amount, name and account, then posts userId, amount and a JSON
 * description; handler closes the screen on status "1" and re-enables Pay otherwise.
 */
package com.mivono.parking.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.adapter.BankAdapter;
import com.mivono.parking.bean.BankInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.PointLengthFilter;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

	// 可用余额
	private String balanceText = "0.00";
	/**
	 * Numeric copy of balanceText, refreshed only inside setbtninitbackground; each preset case
	 * calls that method first, so it compares against the latest balance.
	 */
	private double mywallet_sum;
	/**
	 * Position in list of the selected bank, kept as text. It starts at 24, the last entry
	 * getBankData builds, so Pay works without opening the picker. Bank ids equal list positions,
	 * so this value also serves as the index for list.get.
	 */
	private String bank = "24";

	//获取用户输入的姓名
	private TextView et_extractmoney_name;
	//获取用户输入的账号
	private TextView et_extractmoney_account;
	//本次提现的金额
	private TextView tv_withdrawal_amount;
	private TextView tv_money_fifty, tv_money_hundred, tv_money_twohundred, tv_money_fivehundred;
	private RelativeLayout rl_extractmoney_selectbank;
	private LinearLayout ll_goback, ll_golist, ll_pay;
	/**
	 * Amount of the preset button tapped last. It is 0 until one is tapped, so after a balance
	 * load the second branch of setbtninitbackground matches whenever the balance is at least 50.
	 */
	private int presetAmount = 0;
	//手动输入的金额
	private EditText et_withdrawal_amount;
	/**
	 * Both response handlers below switch on msg.what against these two values.
	 */
	public final int HANDLER_NETWORK_SUCCESS = 1;
	public final int HANDLER_NETWORK_ERROR = 0;
	private AnimalDialog dialog;
	private TextView tv_money;
	private TextView tv_extractmoney_bank;
	private ArrayList<BankInfo> list = new ArrayList<BankInfo>();
	private PopupWindow bankpopupWindow;
	private ImageView iv_extractmoney_img;
	/**
	 * Root view kept so the bank popup can be anchored to it with showAtLocation.
	 */
	private View myView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myView = LayoutInflater.from(this).inflate(R.layout.activity_withdrawal_layout, null);
		setContentView(myView);
		// initView must run before setlistener, which uses the views it finds; getBankData fills
		// list before the picker can be opened.
		initView();
		getBankData();
		setlistener();
	}

	private void setlistener() {
		rl_extractmoney_selectbank.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		ll_golist.setOnClickListener(this);
		ll_pay.setOnClickListener(this);
		tv_money_fifty.setOnClickListener(this);
		tv_money_hundred.setOnClickListener(this);
		tv_money_twohundred.setOnClickListener(this);
		tv_money_fivehundred.setOnClickListener(this);
	}

	/**
	 * Resets every preset button to a white background. The text turns gray when the balance is
	 * under 50 and black when the balance covers presetAmount; otherwise only a toast is shown and
	 * the colours stay as they were. Example: a balance of 120 after a tap on 200 falls through to
	 * the toast.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setbtninitbackground() {
		mywallet_sum = Double.parseDouble(balanceText);
		// 按钮全部置灰
		if (mywallet_sum < 50) {
			tv_money_fivehundred.setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray));
			tv_money_twohundred.setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray));
			tv_money_hundred.setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray));
			tv_money_fifty.setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray));

			tv_money_fivehundred.setBackgroundColor(getResources().getColor(R.color.white));
			tv_money_twohundred.setBackgroundColor(getResources().getColor(R.color.white));
			tv_money_hundred.setBackgroundColor(getResources().getColor(R.color.white));
			tv_money_fifty.setBackgroundColor(getResources().getColor(R.color.white));
		} else if (mywallet_sum >= presetAmount) {
			tv_money_fivehundred.setTextColor(ContextCompat.getColor(this, R.color.text_title_black));
			tv_money_twohundred.setTextColor(ContextCompat.getColor(this, R.color.text_title_black));
			tv_money_hundred.setTextColor(ContextCompat.getColor(this, R.color.text_title_black));
			tv_money_fifty.setTextColor(ContextCompat.getColor(this, R.color.text_title_black));

			tv_money_fivehundred.setBackgroundColor(getResources().getColor(R.color.white));
			tv_money_twohundred.setBackgroundColor(getResources().getColor(R.color.white));
			tv_money_hundred.setBackgroundColor(getResources().getColor(R.color.white));
			tv_money_fifty.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			//提示不可用
			ToastUtils.showShort("剩余金额不足以提现");
		}
	}

	public void initView() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		et_extractmoney_name = (TextView) findViewById(R.id.et_extractmoney_name);
		et_extractmoney_account = (TextView) findViewById(R.id.et_extractmoney_account);
		tv_extractmoney_bank = (TextView) findViewById(R.id.tv_extractmoney_bank);
		iv_extractmoney_img = (ImageView) findViewById(R.id.iv_extractmoney_img);
		rl_extractmoney_selectbank = (RelativeLayout) findViewById(R.id.rl_extractmoney_selectbank);
		tv_money_fifty = (TextView) findViewById(R.id.tv_money_fifty);
		tv_money_hundred = (TextView) findViewById(R.id.tv_money_hundred);
		tv_money_twohundred = (TextView) findViewById(R.id.tv_money_twohundred);
		tv_money_fivehundred = (TextView) findViewById(R.id.tv_money_fivehundred);
		// Uses the same id as et_withdrawal_amount, so preset text set here edits the input box
		// and fires its watcher.
		tv_withdrawal_amount = (TextView) findViewById(R.id.et_withdrawal_amount);
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		ll_golist = (LinearLayout) findViewById(R.id.ll_golist);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);

		et_withdrawal_amount = (EditText) findViewById(R.id.et_withdrawal_amount);
		et_withdrawal_amount.setFilters(new InputFilter[]{new PointLengthFilter()});
		et_withdrawal_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field disables Pay and shows it in gray.
				if (s.length() <= 0) {
					ll_pay.setEnabled(false);
					ll_pay.setBackgroundColor(getResources().getColor(R.color.text_color_gray));
				} else {
					double et_amount = Double.parseDouble(s.toString().trim());
					double balance = Double.parseDouble(balanceText);
					// Pay is enabled only when the balance is positive and covers the typed
					// amount. With a balance of 80, typing 100 keeps it gray, while typing 50
					// turns it red.
					if (balance >= et_amount && balance > 0.0) {
						ll_pay.setEnabled(true);
						ll_pay.setBackgroundColor(getResources().getColor(R.color.button_red));
					} else {
						ll_pay.setEnabled(false);
						ll_pay.setBackgroundColor(getResources().getColor(R.color.text_color_gray));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ll_goback:
				finish();
				break;
			case R.id.ll_golist:
				Intent intent = new Intent(this, ExtractMoneyRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_pay:

				//提现金额
				String amount = et_withdrawal_amount.getText().toString().trim();
				// The checks below use the parsed doubles, while the raw text is what gets sent.
				double balance = Double.parseDouble(balanceText);
				double w_amount = Double.parseDouble(amount);
				//获取用户ID
				String user_id = getUserInfo().getUserId().toString();
				//真实姓名
				String name = et_extractmoney_name.getText().toString();
				//提现人的银行账号
				String account = et_extractmoney_account.getText().toString();
				// The checks run in order: empty wallet, amount outside (0, balance], missing name
				// or account, then account format. The first failure shows its toast and returns
				// without sending a request. Example: a balance of 80 with 100 entered stops at
				// the second check.
				if (balance <= 0) {
					ToastUtils.showShort("剩余金额不足以提现");
					return;
				}
				if (w_amount > balance || w_amount <= 0) {
					ToastUtils.showShort("提现金额错误");
					return;
				}
				if (name.isEmpty() || account.isEmpty()) {
					ToastUtils.showShort("请完善提现信息");
					return;
				}
				//验证银行账号
				boolean status = false;
				// For bank 24 any non-empty account passes; every other bank needs
				// Utils.isBankNumber to accept the account.
				if (Integer.parseInt(bank) == 24 && !"".equals(account)) {
					status = true;
				} else {
					status = Utils.isBankNumber(account);
				}
				if (status != true) {
					ToastUtils.showShort("账户输入错误");
					return;
				}
				//				userId 用户Id
				//				description 提现描述
				String url = RequestUtil.userWithdrawalInfoAdd;
				JSONObject json = new JSONObject();
				try {
					json.put("account", account);
					// bank works as the list index here because getBankData gives each BankInfo
					// its position as its id.
					json.put("bank", list.get(Integer.parseInt(bank)).getBankName());
					json.put("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// amount carries the value MoneyUtil.getFen returns for the typed text.
				// description carries the JSON with the account, bank name and name.
				OkHttpClientManager.Param[] param =
					{new OkHttpClientManager.Param("userId", user_id),
						new OkHttpClientManager.Param("amount", MoneyUtil.getFen(amount) + ""),
						new OkHttpClientManager.Param("description", json.toString())};
				LogUtil.e("userId=" + user_id);
				LogUtil.e("MoneyUtil.getFen(amount)+\"\"=" + MoneyUtil.getFen(amount) + "");
				LogUtil.e("json=" + json.toString());
				// Pay stays off until the reply, so a second tap cannot send the withdrawal twice.
				ll_pay.setEnabled(false);
				// The reply goes to handler, which either closes the screen or re-enables Pay.
				HttpRequestUtil.post(url, param, handler);
				break;

			case R.id.rl_extractmoney_selectbank:
				//选择银行
				showPopupwindowForBank();
				break;
			case R.id.tv_money_fifty:
				// presetAmount is set before setbtninitbackground, so that method's colour check
				// uses this preset.
				presetAmount = 50;
				setbtninitbackground();

				// The amount is filled in and this button highlighted only when the balance covers
				// the preset; otherwise nothing is filled in.
				if (mywallet_sum >= 50) {
					tv_withdrawal_amount.setText("50");
					tv_withdrawal_amount.setTextColor(getResources().getColor(R.color.text_title_black));
					tv_money_fifty.setTextColor(ContextCompat.getColor(this, R.color.white));
					tv_money_fifty.setBackgroundColor(getResources().getColor(R.color.button_orange_1));

				}
				break;
			case R.id.tv_money_hundred:
				presetAmount = 100;
				setbtninitbackground();

				// Same pattern as the 50 preset, using its own orange shade.
				if (mywallet_sum >= 100) {
					tv_withdrawal_amount.setText("100");
					tv_withdrawal_amount.setTextColor(getResources().getColor(R.color.text_title_black));
					tv_money_hundred.setTextColor(ContextCompat.getColor(this, R.color.white));
					tv_money_hundred.setBackgroundColor(getResources().getColor(R.color.button_orange_2));

				}
				break;
			case R.id.tv_money_twohundred:
				presetAmount = 200;
				setbtninitbackground();

				if (mywallet_sum >= 200) {
					tv_withdrawal_amount.setText("200");
					tv_withdrawal_amount.setTextColor(getResources().getColor(R.color.text_title_black));
					tv_money_twohundred.setTextColor(ContextCompat.getColor(this, R.color.white));
					tv_money_twohundred.setBackgroundColor(getResources().getColor(R.color.button_orange_3));

				}
				break;
			case R.id.tv_money_fivehundred:
				presetAmount = 500;
				setbtninitbackground();

				if (mywallet_sum >= 500) {
					tv_withdrawal_amount.setText("500");
					tv_withdrawal_amount.setTextColor(getResources().getColor(R.color.text_title_black));
					tv_money_fivehundred.setTextColor(ContextCompat.getColor(this, R.color.white));
					tv_money_fivehundred.setBackgroundColor(getResources().getColor(R.color.button_orange_4));

				}
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is fetched on every resume, so coming back from the records screen refreshes
		// it. Nothing is requested when there is no user id.
		if (getUserInfo().getUserId() != null) {
			String userId = String.valueOf(getUserInfo().getUserId());
			String url = RequestUtil.walletInfoUrl + "get?userId=" + userId;
			// The loading dialog is created once and reused; requesthandler dismisses it on either
			// result.
			if (dialog == null) {
				dialog = new AnimalDialog(this);
			}
			dialog.show();
			HttpRequestUtil.get(url, requesthandler);
		}
	}

	private Handler requesthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_NETWORK_SUCCESS:
					dialog.dismiss();
					LogUtil.e("janedoe");
					String res = (String) msg.obj;
					LogUtil.d("res=:" + res);
					// The balance text taken from the reply becomes balanceText, which every later
					// parse and check uses.
					String data = ParseUtil.getMoney(res);
					LogUtil.d("data=:" + data);
					balanceText = data;
					String tv_money_data = balanceText + " " + "元";
					tv_money.setText(tv_money_data);
					// Prefilling the whole balance fires the text watcher, so Pay is enabled right
					// after a load whenever the balance is positive.
					et_withdrawal_amount.setText(balanceText);
					// Recolours the presets for the new balance; presetAmount keeps the last
					// tapped value across refreshes.
					setbtninitbackground();
					break;
				case HANDLER_NETWORK_ERROR:
					dialog.dismiss();
					LogUtil.d("data=:" + "失败");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 提现接口返回结果处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_NETWORK_SUCCESS:
					// A status of "1" in the JSON reply counts as success and closes the screen.
					// Any other status, or a network error, re-enables Pay so the user can try
					// again.
					String res = msg.obj.toString();
					LogUtil.e("余额提现接口返回的数据：" + res);
					try {
						JSONObject json = new JSONObject(res);
						String status = json.getString("status");
						if (status.equals("1")) {
							ToastUtils.showShort("提现成功(2-7天内到账)");
							WithdrawalActivity.this.finish();
						} else {
							ll_pay.setEnabled(true);
							ToastUtils.showShort("提现失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_NETWORK_ERROR:
					ll_pay.setEnabled(true);
					ToastUtils.showShort("网络错误");
					break;
			}
		}
	};

	/**
	 * 获取银行数据列表
	 */
	private void getBankData() {
		// Names and icons are paired by index, so both arrays must keep the same length and the
		// same order.
		String[] bankNames = {"中国农业银行", "北京银行", "中国银行", "中国建设银行",
			"中国光大银行", "福建兴业银行", "中信银行",
			"招商银行", "中国民生银行", "交通银行", "广发银行", "华夏银行", "杭州银行", "中国工商银行",
			"金华银行", "江苏银行", "宁波银行", "南京银行", "中国邮政", "上海银行", "平安银行", "上海浦东发展银行",
			"威海市商业银行", "温州银行", "支付宝"};

		int[] bankIcons = {R.mipmap.sp_b_abc, R.mipmap.sp_b_bj, R.mipmap.sp_b_boc,
			R.mipmap.sp_b_ccb, R.mipmap.sp_b_cebb, R.mipmap.sp_b_cib, R.mipmap.sp_b_citic,
			R.mipmap.sp_b_cmb, R.mipmap.sp_b_cmbc, R.mipmap.sp_b_comm, R.mipmap.sp_b_gdb, R.mipmap.sp_b_hx,
			R.mipmap.sp_b_hzhou, R.mipmap.sp_b_icbc, R.mipmap.sp_b_jh, R.mipmap.sp_b_js, R.mipmap.sp_b_nb,
			R.mipmap.sp_b_njcb, R.mipmap.sp_b_psbc, R.mipmap.sp_b_sh, R.mipmap.sp_b_spa,
			R.mipmap.sp_b_spdb, R.mipmap.sp_b_whccb, R.mipmap.sp_b_wzcb, R.mipmap.zhifubao_app};

		// Builds entries 0 to 24 inclusive, with each position as the bank id that Pay relies on.
		// The bound must match the array length of 25. Entries are appended, and the method runs
		// once from onCreate.
		for (int i = 0; i <= 24; i++) {
			BankInfo info = new BankInfo(bankNames[i], bankIcons[i], i);
			list.add(info);
		}
	}

	/**
	 * 显示选择银行列表
	 */
	private void showPopupwindowForBank() {
		// A new content view is inflated on every call, while the PopupWindow itself is created
		// once and reused.
		View view = View.inflate(getApplicationContext(), R.layout.choosebank_popupwindow_layout, null);
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popupwindow_choosebank);
		ListView listView = (ListView) view.findViewById(R.id.lv_choosebank);
		listView.setAdapter(new BankAdapter(this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//把选中的银行名字显示出来
				tv_extractmoney_bank.setText(list.get(i).getBankName());
				// Stores the picked id so that Pay uses this bank's name and account rule.
				bank = list.get(i).getBankId() + "";

				iv_extractmoney_img.setBackground(ContextCompat.getDrawable(WithdrawalActivity.this, list.get(i).getResId()));
				bankpopupWindow.dismiss();
			}
		});
		// Tapping the backdrop outside the list closes the popup and leaves the bank unchanged.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bankpopupWindow.dismiss();
			}
		});
		//加载动画
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
		if (bankpopupWindow == null) {
			bankpopupWindow = new PopupWindow(this);
			// Full-screen, focusable and outside-touchable, so the backdrop covers the activity
			// and a touch outside can dismiss it.
			bankpopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			bankpopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			bankpopupWindow.setBackgroundDrawable(null);
			bankpopupWindow.setFocusable(true);
			bankpopupWindow.setOutsideTouchable(true);
		}
		bankpopupWindow.setContentView(view);
		//设置PoponwindowsView显示的位置
		bankpopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
		bankpopupWindow.update();
	}
}
