/*
 * Builds a message summary screen with three rows: offers, parking records and notices. On create
 * it sends two GET requests for the current user. messageHandler fills the offer and notice lists
 * from one reply and calls refreshUI, while inOutHandler fills the parking record list from the
 * other and writes the parking row directly. Each row opens a detail screen with a pageType that
 * matches the type codes used when sorting the push messages. initViews must bind the views before
 * initData sends the requests, since both handlers write to those views.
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

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.bean.CarsInOutRecordsInfo;
import com.mivono.parking.bean.PushMessage;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_goback,ll_coupon,ll_parking,ll_notice;
	private TextView tv_coupon_content,tv_coupon_time,tv_coupon_count,
					tv_parking_content,tv_parking_time,tv_parking_count,
					tv_notice_content,tv_notice_time,tv_notice_count;
	private RelativeLayout rl_coupon_round,rl_parking_round,rl_notice_round;
	/**
	 * Unread totals, counted from entries whose isRead is "0". refreshUI uses them to set each
	 * row's badge.
	 */
	private int coupon_count = 0,notice_count = 0;
	private ArrayList<PushMessage> list_coupon = new ArrayList<PushMessage>();
	private ArrayList<PushMessage> list_notice = new ArrayList<PushMessage>();
	/**
	 * Parking in/out records from the second request; only the list's size and its first entry
	 * reach the screen.
	 */
	private ArrayList<CarsInOutRecordsInfo> list = new ArrayList<>();
	
	/**
	 * Handles the push-message reply (what == 1, obj is the JSON string). Type "0" goes to the
	 * coupon row and type "2" to the notice row. Other types are dropped.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS){
				// Emptied before parsing so that a repeat reply does not append to the earlier
				// entries.
				clearLists();
				LogUtil.e("respons:" + msg.obj);
				String respons = (String)msg.obj;
				
				PushMessage bean;
				JSONObject json;
				
				try {
					json = new JSONObject(respons);
					String status = json.get("status").toString();
					// Only status "1" fills the lists. Any other status leaves them empty, and
					// refreshUI then shows the no-message text.
					if("1".equals(status)){
						Gson gson = new Gson();
						JSONArray array = json.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							 bean = gson.fromJson(array.get(i).toString(), PushMessage.class);
							 
							 if("0".equals(bean.getType())){	// type 0优惠活动 1停车动态 2系统通知 3意见反馈
								list_coupon.add(bean);
								if("0".equals(bean.getIsRead())){
									coupon_count++;
								}
							}else if("2".equals(bean.getType())){
								list_notice.add(bean);
								if("0".equals(bean.getIsRead())){
									notice_count++;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after parsing whether or not it threw, so the rows show whatever the lists
				// hold at that point.
				refreshUI();
			}
		}
	};

	private Handler inOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what){
			case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
				// Cleared first so each reply replaces the record list rather than extending it.
				list.clear();
				String strInfo = (String) msg.obj;

				try {
					// A reply without the text "data" anywhere leaves the parking row as it was
					// rather than clearing it.
					if (strInfo.contains("data")) {
						LogUtil.e("data：" + strInfo);
						JSONObject json = new JSONObject(strInfo);
						JSONArray jsonArr = new JSONArray(
								json.getString("data"));
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObject = jsonArr.getJSONObject(i);
							CarsInOutRecordsInfo orderInfo = new Gson()
									.fromJson(jsonObject.toString(),
											CarsInOutRecordsInfo.class);
							list.add(orderInfo);
						}
						// The request asks for create_time descending, and the date shown comes
						// from the first record. An empty array blanks both the content and the
						// time fields.
						if (list.size() > 0) {
							tv_parking_content.setText("点击查看详情");
							// Splitting on spaces and taking index 0 keeps only the text before
							// the first space, so a value like "day time" shows just the day part.
							tv_parking_time.setText(list.get(0)
									.getCreateTime().split(" ")[0]);
						}else {
							tv_parking_content.setText("");
							tv_parking_time.setText("");
						}
						LogUtil.e("" + list.size());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_layout);
		initViews();
		initData();
	}

	private void initData() {
		// Clears the offer and notice lists before the two requests go out. The requests are
		// independent, so their replies may arrive in either order.
		clearLists();
		String url = RequestUtil.userPushMessageByUserIdUrl + "?userId=" + getUserInfo().getUserId();
		LogUtil.e("message_url:"+url);
		HttpRequestUtil.get(url, messageHandler);
		// Stays empty if encoding throws, so the request is then sent with an empty pagerOrder
		// value.
		String pagerOrder = "";
		try {
			// Encodes the sort clause for the query string; each space becomes "+".
			pagerOrder = URLEncoder.encode("order by create_time desc",
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String parkingRecordUrl = RequestUtil.carsinoutUrl
				+ "/queryInOrOut?userId=" + getUserInfo().getUserId()
				+ "&pagerOrder=" + pagerOrder;
		LogUtil.e("inOutUrl:" + parkingRecordUrl);
		HttpRequestUtil.get(parkingRecordUrl, inOutHandler);
	}
	
	private void clearLists(){
		list_coupon.clear();
		list_notice.clear();
	}

	private void initViews() {
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		ll_goback.setOnClickListener(this);
		
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		tv_coupon_content = (TextView) findViewById(R.id.tv_coupon_content);
		tv_coupon_time = (TextView) findViewById(R.id.tv_coupon_time);
		tv_coupon_count = (TextView) findViewById(R.id.tv_coupon_count);
		rl_coupon_round = (RelativeLayout) findViewById(R.id.rl_coupon_round);
		ll_coupon.setOnClickListener(this);
		
		ll_parking = (LinearLayout) findViewById(R.id.ll_parking);
		tv_parking_content = (TextView) findViewById(R.id.tv_parking_content);
		tv_parking_time = (TextView) findViewById(R.id.tv_parking_time);
		tv_parking_count = (TextView) findViewById(R.id.tv_parking_count);
		rl_parking_round = (RelativeLayout) findViewById(R.id.rl_parking_round);
		ll_parking.setOnClickListener(this);
		
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time);
		tv_notice_count = (TextView) findViewById(R.id.tv_notice_count);
		rl_notice_round = (RelativeLayout) findViewById(R.id.rl_notice_round);
		ll_notice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The pageType extras 0, 1 and 2 match the message type codes noted in messageHandler:
		// offers, parking updates and system notices.
		switch (v.getId()) {
		case R.id.ll_goback:
			MessageActivity.this.finish();
			break;
		case R.id.ll_coupon:
			intent = new Intent(MessageActivity.this,MessageDetailActivity.class);
			intent.putExtra("pageType", 0);
			startActivity(intent);
			break;
		case R.id.ll_parking:
			intent = new Intent(MessageActivity.this,
					ParkingMessageActivity.class);
			intent.putExtra("pageType", 1);
			startActivity(intent);
			break;
		case R.id.ll_notice:
			intent = new Intent(MessageActivity.this,MessageDetailActivity.class);
			intent.putExtra("pageType", 2);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Fills the offer and notice rows in the same way. An empty list gives the no-message text.
	 * Otherwise the last entry in reply order supplies the content and date, and the unread count
	 * sets the badge.
	 */
	private void refreshUI(){
		// Hidden first so a row with no unread entries shows no badge.
		rl_coupon_round.setVisibility(View.INVISIBLE);
		if(list_coupon.size() == 0){
			tv_coupon_content.setText("暂无消息");
		}else{
			String content = list_coupon.get(list_coupon.size()-1).getContent();
			// Content over 15 characters is cut: a 20-character text shows its first 15 characters
			// followed by "...".
			if(content.length()>15){
				content = content.substring(0, 15) + "...";
			}
			tv_coupon_content.setText("" + content);
			tv_coupon_time.setText(list_coupon.get(list_coupon.size()-1).getCreateTime().split(" ")[0]);
			if(coupon_count > 0){
				rl_coupon_round.setVisibility(View.VISIBLE);
				// Counts above 9 show a plain dot with no digits. With 12 unread the row gets
				// icon_round_point and empty text, while 3 unread shows "3" on icon_round_null.
				if(coupon_count > 9){
					tv_coupon_count.setText("");
					rl_coupon_round.setBackgroundResource(R.mipmap.icon_round_point);
				}else{
					tv_coupon_count.setText(""+coupon_count);
					rl_coupon_round.setBackgroundResource(R.mipmap.icon_round_null);
				}
			}
		}
		
		// Same steps as the offer row, using the notice list and notice_count.
		rl_notice_round.setVisibility(View.INVISIBLE);
		if(list_notice.size() == 0){
			tv_notice_content.setText("暂无消息");
		}else{
			String content = list_notice.get(list_notice.size()-1).getContent();
			if(content.length()>15){
				content = content.substring(0, 15) + "...";
			}
			tv_notice_content.setText("" + content);
			tv_notice_time.setText(list_notice.get(list_notice.size()-1).getCreateTime().split(" ")[0]);
			if(notice_count > 0){
				rl_notice_round.setVisibility(View.VISIBLE);
				if(notice_count > 9){
					tv_notice_count.setText("");
					rl_notice_round.setBackgroundResource(R.mipmap.icon_round_point);
				}else{
					tv_notice_count.setText(""+notice_count);
					rl_notice_round.setBackgroundResource(R.mipmap.icon_round_null);
				}
			}
		}
	}
}
