/*
 * Lists the current user's push messages of one type. The type arrives as the "pageType" extra; it
 * picks the screen title and is sent with the request. The handler refills the list the adapter
 * was built on and tells the adapter to redraw. initViews must run before initData so that the
 * adapter exists when the reply arrives.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.MessageDetailListViewAdapter;
import com.mivono.parking.bean.PushMessage;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv_message;
	private LinearLayout ll_goback;
	private MessageDetailListViewAdapter adapter;
	private int pageType;
	private TextView tv_title;
	/**
	 * Shared with the adapter. The handler changes this instance rather than replacing it, so the
	 * adapter sees the new entries.
	 */
	private ArrayList<PushMessage> list = new ArrayList<PushMessage>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS){
				// Each reply replaces the previous entries.
				clearLists();
				LogUtil.e("respons:" + msg.obj);
				String respons = (String)msg.obj;
				
				PushMessage bean;
				JSONObject json;
				
				try {
					json = new JSONObject(respons);
					String status = json.get("status").toString();
					// Only status "1" adds entries; otherwise the list stays empty and the screen
					// shows no rows.
					if("1".equals(status)){
						Gson gson = new Gson();
						JSONArray array = json.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							 bean = gson.fromJson(array.get(i).toString(), PushMessage.class);
							 list.add(bean);
						}
					}
					
					LogUtil.e("list.size:" + list.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Called even after a parse failure, so the list shows whatever was added before
				// the failure.
				adapter.notifyDataSetChanged();
			}
	}};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_layout);
		// Defaults to 0 (offers) when the extra is missing. It is read before initViews because
		// the title depends on it.
		pageType = getIntent().getIntExtra("pageType", 0);
		initViews();
		initData();
	}
	
	private void initData(){
		clearLists();
		String url = RequestUtil.userPushMessageByTypeUrl + "?userId=" + getUserInfo().getUserId() + "&type=" + pageType;
		LogUtil.e("url:"+url);
		HttpRequestUtil.get(url,handler);
	}
	
	private void clearLists(){
		list.clear();
	}

	private void initViews() {
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Values 0 to 3 follow the push message type codes; any other value gets a generic title.
		switch(pageType){
		case 0:tv_title.setText("优惠活动");break;
		case 1:tv_title.setText("停车动态");break;
		case 2:tv_title.setText("系统通知");break;
		case 3:tv_title.setText("意见反馈");break;
		default:tv_title.setText("其他消息");break;  
		}
		ll_goback.setOnClickListener(this);
		
		lv_message = (ListView) findViewById(R.id.lv_message);
		lv_message.setDividerHeight(0);
		adapter = new MessageDetailListViewAdapter(this, list);
        lv_message.setAdapter(adapter);
        
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
        	
		});
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_goback:MessageDetailActivity.this.finish();break;
		default:break;
		}
	}
}
