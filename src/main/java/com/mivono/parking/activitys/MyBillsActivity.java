/*
 * Shows the current user's paid bills, newest first. onCreate binds the list view and adapter,
 * then getData shows a loading dialog and requests one page of pay order logs. The handler unwraps
 * the nested reply and keeps bills with payState "2". It sorts them by creation time and refreshes
 * the adapter, or shows a tip view when no bill qualifies.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.MyBillsAdapter;
import com.mivono.parking.bean.BillsBean;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyBillsActivity extends BaseActivity {

	/**
	 * Message codes the handler switches on. They must equal the what values the request utility
	 * sends, or the replies fall through the switch unhandled.
	 */
	public final int HANDLER_NETWORK_SUCCESS = 1;
	public final int HANDLER_NETWORK_ERROR = 0;
	private MyBillsAdapter adapter;
	private LinearLayout ll_tips;
	private ArrayList<BillsBean> list = new ArrayList<>();
	private AnimalDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybills_layout);
		initView();
		getData();
	}

	private void getData() {

		try {
			// the encoded value is not used; the URL carries the order clause as written
			URLEncoder.encode("order+by+create_time+desc", "UTF-8");
			// Asks for a single page of up to 1000 entries, so the screen holds at most that many
			// records and does no further paging.
			String url = RequestUtil.baseURL + "/payOrderLog/pageList?userId=" + getUserInfo().getUserId()+"&pageSize=1000&pagerOrder=order+by+create_time+desc&pageNum=1";
			LogUtil.e("\u8d26\u5355\u8bb0\u5f55\uff1a" + url);
			if (dialog == null) {
				dialog = new AnimalDialog(MyBillsActivity.this);
			}
			dialog.show();
			HttpRequestUtil.get(url, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		LinearLayout ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
		ll_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyBillsActivity.this.finish();
			}
		});

		ListView lv_bills = (ListView) findViewById(R.id.lv_bills);
		adapter = new MyBillsAdapter(this, list);
		lv_bills.setAdapter(adapter);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_NETWORK_SUCCESS:
					dialog.dismiss();
					String string = (String) msg.obj;
					LogUtil.d("账单记录返回数据：" + string);
					try {
						JSONObject json = new JSONObject(string);
						// The reply is nested twice: the outer "data" holds an object string whose
						// own "data" is the array of bills. A reply lacking either layer leaves
						// the list untouched.
						if (string.contains("data")) {
						    String data1 = json.getString("data");
							if (data1.contains("data")) {
								JSONObject json1 = new JSONObject(data1);
								JSONArray jsonArr = new JSONArray(json1.getString("data"));
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObject = jsonArr.getJSONObject(i);
									BillsBean billsBean = new Gson().fromJson(jsonObject.toString(), BillsBean.class);
									// Only bills with payState "2" are kept; all others are
									// skipped.
									if (billsBean.getPayState().equals("2")) {
										list.add(billsBean);
									}
								}
								LogUtil.e("list.size = " + list.size());
								// With no kept bills the tip view is shown and no sort runs.
								if (list.size() == 0) {
									ll_tips.setVisibility(View.VISIBLE);
								} else {

									// The sort works in place and returns the same list, so the
									// adapter still points at the list it renders.
									list = sortByCreateTime(list);
									adapter.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException | ParseException e) {
						// A createTime that fails to parse during the sort lands here. Swaps made
						// before the failure stay in the list, and the adapter is still refreshed
						// below.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					break;
				case HANDLER_NETWORK_ERROR:
					dialog.dismiss();
					break;
			}
		}
	};

	/**
	 * Orders bills newest first: it compares every pair and swaps them when the earlier index
	 * holds the older time. Bills at times 1, 3 and 2 seconds become [3,1,2] after the first swap
	 * and [3,2,1] after the second. Each comparison parses both createTime strings with the
	 * yyyy-MM-dd HH:mm:ss pattern, and a string not in that form throws ParseException.
	 */
	private ArrayList<BillsBean> sortByCreateTime(ArrayList<BillsBean> list) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = i + 1; j < list.size(); j++) {
				Date date_i = sdf.parse(list.get(i).getCreateTime());
				Date date_j = sdf.parse(list.get(j).getCreateTime());
				if (date_i.getTime() < date_j.getTime()) {
					BillsBean bill = list.get(j);
					list.set(j, list.get(i));
					list.set(i, bill);
				}
			}
		}
		return list;
	}

}
