/*
 * Shows the parking-space market as one pull-to-refresh list with two tabs, hourly (pageType 0)
 * and daily (pageType 1), each with its own CarPort list and adapter. Creating the view or
 * switching tabs goes through resetButton, which clears both lists, restyles the tabs and calls
 * getData to load page 1 into handler. A pull-down refresh reaches getData through message 3 on
 * refreshHandler. Load-more requests rows after the last id seen (fId) and appends them through
 * refreshHandler. Item taps post message 5 to handler, which opens the detail screen for the
 * current tab; both handlers share the lists, fId, pageType and isSendRequest.
 */
package com.mivono.parking.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.parking.R;
import com.mivono.parking.activitys.MarketDetailWithDayActivity;
import com.mivono.parking.activitys.MarketDetailWithHourActivity;
import com.mivono.parking.activitys.ParkChooseActivity;
import com.mivono.parking.adapter.ParkMarketWithDayAdapter;
import com.mivono.parking.adapter.ParkMarketWithHourAdapter;
import com.mivono.parking.bean.CarPort;
import com.mivono.parking.listener.OnRefreshListener;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.GsonUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;
import com.mivono.parking.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

@SuppressLint("ValidFragment")
public class MarketFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener,AdapterView.OnItemClickListener {
	private View view;
	private TextView tv_day, tv_hour;
	private RelativeLayout rl_hour, rl_day;
	private RefreshListView rv_parkmarket;
	private View v_hour, v_day;
	private ImageView iv_publish;
	private ParkMarketWithDayAdapter day_adapter;
	private ParkMarketWithHourAdapter hour_adapter;
	private Context context;
	private String data;
	/**
	 * Network state at the last check; getData trusts it without checking again, while
	 * onDownPullRefresh and onLoadingMore re-read it first.
	 */
	private boolean isNeworkConnected;
	/**
	 * Created lazily by the first getData call; both handlers dismiss it on their network-error
	 * path.
	 */
	private AnimalDialog dialog;
	/**
	 * Set to false when a load-more returns no rows, so load-more just shows "no more data"; reset
	 * whenever page 1 is loaded again (tab switch, refresh).
	 */
	private boolean isSendRequest = true;
	/**
	 * Load-more cursor: the id, as a string, of the last row in the current tab's list. Both
	 * handlers set it, and an empty result leaves the previous value.
	 */
	private String fId;
	/**
	 * 进来的时候默认走小时地方
	 * 0表示小时数据
	 * 1表示按天数据
	 */
	private int pageType = 0;
	/**
	 * 按天数据
	 * 按天 是1
	 */
	private ArrayList<CarPort> listDay = new ArrayList<CarPort>();// 停车位数据集合
	/**
	 * 按小时 是0
	 */
	private ArrayList<CarPort> listHour = new ArrayList<CarPort>();// 停车位数据集合


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// pageType is forced back to 0, so a recreated view always opens on the hourly tab. init
		// must run before resetButton, which needs the views and adapters that init looks up and
		// builds.
		view = inflater.inflate(R.layout.market_fragment, container, false);
		context = getActivity();
		pageType=0;
		isNeworkConnected = Utils.isNetworkConnected(context);
		init();
		resetButton();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		rl_hour = (RelativeLayout) view.findViewById(R.id.rl_hour);
		rl_hour.setOnClickListener(this);
		rl_day = (RelativeLayout) view.findViewById(R.id.rl_day);
		rl_day.setOnClickListener(this);
		v_hour = view.findViewById(R.id.v_hour);
		v_day = view.findViewById(R.id.v_day);
		rv_parkmarket = (RefreshListView) view.findViewById(R.id.rv_parkmarket);
		/********************** 跳转发布车位界面    !!!!!!!!!!!!!!!!!!!!!!!!!!!!!************************************/	
		iv_publish = (ImageView) view.findViewById(R.id.iv_publish);
		iv_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ParkChooseActivity.class);
				startActivity(intent);
			}
		});
		
		rv_parkmarket.setOnRefreshListener(this);
		rv_parkmarket.setOnItemClickListener(this);
		
		//构造一下adapter
		day_adapter = new ParkMarketWithDayAdapter(context, listDay);
		hour_adapter = new ParkMarketWithHourAdapter(context, listHour);
		// This adapter is only the starting one; handler's success case sets the adapter that
		// matches pageType after each page-1 load.
		if(pageType ==0){
			rv_parkmarket.setAdapter(day_adapter);
		}else{
			rv_parkmarket.setAdapter(hour_adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_hour://每小时
			// Tapping the tab that is already active does nothing, so it causes no reload.
			if(pageType !=0){
				pageType = 0;
				resetButton();
			}
			break;
		case R.id.rl_day://每天
			if(pageType !=1){
				pageType = 1;
				resetButton();
			}
			break;
		}
	}

	/**
	 * 发送网络请求,获取停车位数据
	 */
	private void getData() {
		if (dialog == null) {
			dialog = new AnimalDialog(context);
		}
		dialog.show();
		// Re-enables load-more, since a new page 1 starts a new cursor chain.
		isSendRequest = true;
		try {
			// URLEncoder turns the spaces into '+', giving "order+by+id+desc".
			String order = URLEncoder.encode("order by id desc", "UTF-8");
			if (isNeworkConnected) {
				String url="";
				// The tab maps inversely to the server field: hourly (pageType 0) asks for
				// publishType=1 and daily (pageType 1) for publishType=0.
				if(pageType ==0){
					url = RequestUtil.carportInfoUrl + "pageList?pageNum=" +1 +"&pagerOrder="+order+"&state=0&publishType=1";
				}else{
					url = RequestUtil.carportInfoUrl + "pageList?pageNum=" +1 +"&pagerOrder="+order+"&state=0&publishType=0";
				}
				LogUtil.e("url:"+url);
				HttpRequestUtil.get(url, handler);
			} else {
				Toast.makeText(context, "网络未连接,请连接网络", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpRequestUtil.HANDLER_NETWORK_ERROR:
				dialog.dismiss();
				Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.dismiss();
				Toast.makeText(context, "服务器维护中...", Toast.LENGTH_SHORT).show();
				break;
			case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
				String res = (String) msg.obj;
				LogUtil.d("请求车位的结果res:====" + res);
				//设置按小时的数据
				if(pageType ==0){
					data = ParseUtil.getDatas(res);
					listHour.clear();
					if(GsonUtil.getCarPorts(data)!=null){
						listHour.addAll(GsonUtil.getCarPorts(data));
					}
					//有数据之后
					if(listHour!=null){
						for(int i=0;i<listHour.size();i++){
							LogUtil.e(listHour.get(i).getTitle());
						}
						//获取最后一条数据id
						if(listHour.size()!=0){
							// The last row's id becomes the cursor for onLoadingMore; for rows
							// with ids 50 down to 41, fId becomes "41".
							fId= ""+listHour.get(listHour.size()-1).getId();
							LogUtil.e("adapter.notifyDataSetChanged()");
						}
						//设置适配器
						rv_parkmarket.setAdapter(hour_adapter);
					}
					
				}else if(pageType==1){
					data = ParseUtil.getDatas(res);
					listDay.clear();
					if(GsonUtil.getCarPorts(data)!=null){
						listDay.addAll(GsonUtil.getCarPorts(data));
					}
					//有数据之后
					if(listDay!=null){
						for(int i=0;i<listDay.size();i++){
							LogUtil.e(listDay.get(i).getTitle());
						}
						//获取最后一条数据id
						if(listDay.size()!=0){
							fId= ""+listDay.get(listDay.size()-1).getId();
							LogUtil.e("adapter.notifyDataSetChanged()");
						}
						//设置适配器
						rv_parkmarket.setAdapter(day_adapter);
					}
					
				}
				dialog.dismiss();
				break;
			// The id travels as a string extra "id": msg.obj+"" turns Long 42 into "42". This case
			// falls through to default, which only breaks.
			case 5:
				Intent intent=null;
				if(pageType ==0){
					intent = new Intent(context,MarketDetailWithHourActivity.class);
				}else{
					intent = new Intent(context,MarketDetailWithDayActivity.class);
				}
				
				intent.putExtra("id", msg.obj+"");
				LogUtil.d("(Long) msg.obj===="+msg.obj);
				startActivity(intent);
			default:
				break;
			}

		};
	};
	/**
	 * Receives load-more responses, plus message 3, which onDownPullRefresh sends to start a fresh
	 * page-1 load.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpRequestUtil.HANDLER_NETWORK_ERROR:
				dialog.dismiss();
				Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Page 1 is fetched again through handler, whose success case clears and refills
				// the current tab's list.
				getData();
				break;
			case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
				String res = (String) msg.obj;
				data = ParseUtil.getDatas(res);
				//按小时
				if(pageType ==0){
					List<CarPort> list = GsonUtil.getCarPorts(data);
					// An empty or unparsable page sets isSendRequest to false. Later load-more
					// calls then only show "no more data" until getData sets it back to true;
					// break leaves the switch without touching the list.
					if (list == null || list.size() == 0) {
						isSendRequest = false;
						break;
					}
					listHour.addAll(list);
					// The cursor moves to the end of the new page; a page ending in id 31 makes
					// the next request use fId=31.
					fId=list.get(list.size()-1).getId()+"";
					hour_adapter.notifyDataSetChanged();
				}else{
					//按天
					List<CarPort> list = GsonUtil.getCarPorts(data);
					if (list == null || list.size() == 0) {
						isSendRequest = false;
						break;
					}
					listDay.addAll(list);
					fId=list.get(list.size()-1).getId()+"";
					day_adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onDownPullRefresh() {
		// The list is disabled until the header is hidden, in either branch.
		rv_parkmarket.setEnabled(false);
		isNeworkConnected = Utils.isNetworkConnected(context);
		if (isNeworkConnected) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The one-second delay runs on the background thread; the message then goes to
					// refreshHandler, which calls getData.
					SystemClock.sleep(1000);
					refreshHandler.sendEmptyMessage(3);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if(pageType ==0){
						day_adapter.notifyDataSetChanged();
					}else{
						hour_adapter.notifyDataSetChanged();
					}
					// The header closes right after the delay is posted, not when the reload
					// finishes.
					rv_parkmarket.hideHeaderView();
					rv_parkmarket.setEnabled(true);
				}
			}.execute();
		} else {
			Toast.makeText(context, "网络未连接,请连接网络", Toast.LENGTH_SHORT).show();
			rv_parkmarket.hideHeaderView();
			rv_parkmarket.setEnabled(true);
		}
	}

	@Override
	public void onLoadingMore() {
		isNeworkConnected = Utils.isNetworkConnected(context);
		if (isNeworkConnected) {
			// isSendRequest only blocks extra requests after an empty page; an offline call shows
			// a toast and leaves the footer and enabled state as they are.
			if (isSendRequest) {
				rv_parkmarket.setEnabled(false);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(1000);
						try {
							String order = URLEncoder.encode("order by id desc", "UTF-8");
							// Fixed page size of 10 after fId, of the current tab's publishType.
							String url = RequestUtil.carportInfoUrl + "pageList?" + "fId="
							+ fId +"&pageSize="+ 10 +"&pagerOrder="+order+"&state=0&publishType="+(pageType ==0 ? 1 : 0);
							LogUtil.d("fId="+fId);
							LogUtil.d("url="+url);
							// For the daily tab with fId "31" the query is
							// fId=31&pageSize=10&pagerOrder=order+by+id+desc&state=0&publishType=0.
							HttpRequestUtil.get(url, refreshHandler);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// This notify fires once the request has been issued. The rows themselves
						// are appended and notified by refreshHandler when the response arrives.
						if(pageType ==0){
							hour_adapter.notifyDataSetChanged();
						}else{
							day_adapter.notifyDataSetChanged();
						}
						rv_parkmarket.hideFooterView();
						rv_parkmarket.setEnabled(true);
					}
				}.execute();
			} else {
				rv_parkmarket.hideFooterView();
				rv_parkmarket.setEnabled(true);
				Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "网络未连接,请连接网络", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * listview的点击监听方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is reduced by one to index the current tab's list, so position 1 maps to
		// element 0. Only hourly rows in state "6" are refused; daily rows are never checked.
		if(pageType ==0){
			if("6".equals(listHour.get(position-1).getState())){
				ToastUtils.showShort("该车位暂时无法购买!");
				return;
			}
			Long ids = listHour.get(position-1).getId();
			Message msg = new Message();
			msg.obj = ids;
			msg.what = 5;
			// Opening the detail screen is routed through handler's message 5 rather than started
			// here.
			handler.sendMessage(msg);
		}else{
			Long ids = listDay.get(position-1).getId();
			Message msg = new Message();
			msg.obj = ids;
			msg.what = 5;
			handler.sendMessage(msg);
		}

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);	
		// before its view exists (MainActivity opened on this tab) onCreateView loads the data
		if (isVisibleToUser && context != null) {
			LogUtil.e("Fragment:onResume");
			getData();
		} else {
			LogUtil.e("Fragment:onPause");
		}
	}
	
	/**
	 * 重置按钮样式
	 */
	private void resetButton() {
		// Both lists are emptied before page 1 is fetched, so rows from the other tab are not
		// shown while the request runs. The active tab gets red text and a visible underline, and
		// getData is always called last.
		listHour.clear();
		listDay.clear();
		//按小时
		if(pageType ==0){
			tv_hour.setTextColor(getResources().getColor(R.color.red));
			tv_day.setTextColor(getResources().getColor(R.color.text_black));
			v_hour.setVisibility(View.VISIBLE);
			v_day.setVisibility(View.INVISIBLE);
			hour_adapter.notifyDataSetChanged();
		}else{//按天
			tv_hour.setTextColor(getResources().getColor(R.color.text_black));
			tv_day.setTextColor(getResources().getColor(R.color.red));
			v_hour.setVisibility(View.INVISIBLE);
			v_day.setVisibility(View.VISIBLE);
			day_adapter.notifyDataSetChanged();
		}
		getData();
	}
	
}
