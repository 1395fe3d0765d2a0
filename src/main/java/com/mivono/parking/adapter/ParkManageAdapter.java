/*
 * Binds a list of WhiteListInfo entries to parkmanage_item rows. Each row shows the park name and
 * address, the place address, the end date, the plate and a picture, plus one of three panels
 * chosen from the entry's state. getView reuses rows through a ViewHolder kept as the view tag, so
 * each branch sets the panel visibility it depends on. A Handler takes a network response, copies
 * map coordinates into the whiteListInfo field and opens PublishWithDayActivity with that entry.
 */
package com.mivono.parking.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.parking.R;
import com.mivono.parking.activitys.PublishWithDayActivity;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ParkManageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private ArrayList<WhiteListInfo> list = null;
	private Context context;
	/**
	 * Message codes for handler. Only HANDLER_NETWORK_SUCCESS is handled; a message with what 0
	 * falls to the default case and is ignored.
	 */
	public final int HANDLER_NETWORK_ERROR = 0;
	public final int HANDLER_NETWORK_SUCCESS = 1;
	/**
	 * The entry that handler fills with coordinates and sends on to PublishWithDayActivity. It
	 * must be non-null before a success message carrying coordinates arrives, because handler
	 * dereferences it.
	 */
	private WhiteListInfo whiteListInfo;

	/**
	 * The caller's list is kept by reference, so the caller's changes show once
	 * notifyDataSetChanged is called.
	 */
	public ParkManageAdapter(Context context, ArrayList<WhiteListInfo> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list order changes.
		return position;
	}

	/**
	 * Inflates parkmanage_item only when no view is recycled; otherwise the ViewHolder in the tag
	 * supplies the child views, so findViewById runs once per row view.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the XML root are not applied.
			convertView = inflater.inflate(R.layout.parkmanage_item, null);
			holder = new ViewHolder();
			holder.tv_parksysinfo_name = (TextView) convertView
					.findViewById(R.id.tv_parksysinfo_name);
			holder.tv_parksysinfo_addr = (TextView) convertView
					.findViewById(R.id.tv_parksysinfo_addr);
			holder.tv_parkplace_addr = (TextView) convertView
					.findViewById(R.id.tv_parkplace_addr);
			holder.ll_to_share = (LinearLayout) convertView.findViewById(R.id.ll_to_share);
			holder.iv_to_share = (ImageView) convertView.findViewById(R.id.iv_to_share);
			holder.iv_parksys_imgurl = (ImageView) convertView.findViewById(R.id.iv_parksys_imgurl);
			
			holder.rl_to_share = (RelativeLayout) convertView.findViewById(R.id.rl_to_share);
			holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
			holder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
			
			holder.rl_shared = (RelativeLayout) convertView.findViewById(R.id.rl_shared);
			holder.tv_leased_information = (TextView) convertView.findViewById(R.id.tv_leased_information);
			holder.tv_leased_cycle = (TextView) convertView.findViewById(R.id.tv_leased_cycle);
			holder.tv_leased = (TextView) convertView.findViewById(R.id.tv_leased);
			
			holder.ll_buy = (LinearLayout) convertView.findViewById(R.id.ll_buy);
			holder.tv_to_buy_time = (TextView) convertView.findViewById(R.id.tv_to_buy_time);
			holder.tv_rent = (TextView) convertView.findViewById(R.id.tv_rent);
			holder.tv_buying_cycle = (TextView) convertView.findViewById(R.id.tv_buying_cycle);
			holder.tv_leaseing = (TextView) convertView.findViewById(R.id.tv_leaseing);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getParkSysInfo() is dereferenced without a check, so every entry needs park system info.
		holder.tv_parksysinfo_name.setText(list.get(position).getParkSysInfo().getName());
		holder.tv_parksysinfo_addr.setText(list.get(position).getParkSysInfo().getAddr());
		holder.tv_parkplace_addr.setText(list.get(position).getAddr());
		// The end time goes through DateInfoUtil.getYearMonthDay and gets a valid-until prefix.
		holder.tv_endtime.setText("有效期至:" + DateInfoUtil.getYearMonthDay(list.get(position).getEndTime()));
		holder.tv_plate.setText(list.get(position).getPlateNum());
		// The server's image path is appended to RequestUtil.baseImgUrl.
		String picurl = RequestUtil.baseImgUrl+list.get(position).getParkSysInfo().getImgUrl();

		// The parkspace drawable shows while the image loads and when loading fails.
		ImageOptions options = new ImageOptions.Builder()
				.setLoadingDrawableId(R.mipmap.parkspace)
				.setFailureDrawableId(R.mipmap.parkspace).build();
		x.image().bind(holder.iv_parksys_imgurl, picurl, options);

		// getStateStr() must not be null. A shared entry gets the buy panel, its lease period and
		// the cannot-share icon.
		if(list.get(position).getStateStr().equals("共享")){
			holder.rl_shared.setVisibility(View.GONE);
			holder.ll_buy.setVisibility(View.VISIBLE);
			holder.rl_to_share.setVisibility(View.GONE);
			// The buy panel shows the entry's own open time, whereas the owner branch uses the
			// park system's open time.
			holder.tv_to_buy_time.setText(list.get(position).getOpenTime());
			// When there is no remark, or it has no description, both texts are cleared so that a
			// recycled row does not show another item's period.
			if(list.get(position).getRemark() != null){
				if(list.get(position).getRemark().getDes() != null){
					holder.tv_buying_cycle.setText(list.get(position).getRemark().getDes());
					holder.tv_leaseing.setText(list.get(position).getRemark().getStartdate()+"～"+list.get(position).getRemark().getEnddate());
				}else{
					holder.tv_buying_cycle.setText("");
					holder.tv_leaseing.setText("");
				}
			}else{
				holder.tv_buying_cycle.setText("");
				holder.tv_leaseing.setText("");
			}
			
			// setBackground needs API 16, hence the TargetApi annotation on getView.
			holder.iv_to_share.setBackground(context.getResources().getDrawable(R.mipmap.cannot_share));
		}else if(list.get(position).getStateStr().equals("车主")){
			// The shared panel needs isExp "1" and a non-empty expTime. getExpTime() must not be
			// null because isEmpty() is called on it. isExp "0" shows the to-share panel instead,
			// and any other owner item shows no panel.
			if(list.get(position).getIsExp().equals("1") && !list.get(position).getExpTime().isEmpty()){
				holder.rl_shared.setVisibility(View.VISIBLE);
				holder.ll_buy.setVisibility(View.GONE);
				holder.rl_to_share.setVisibility(View.GONE);
				holder.tv_leased_information.setText(list.get(position).getParkSysInfo().getOpenTime() + "车主自行使用,其余时间出租");
				// Cycle 0 means all days, 1 working days only and 2 weekends only; any other value
				// leaves the text unchanged.
				if(list.get(position).getCycle().equals("0")){
					holder.tv_leased_cycle.setText("所用日期可用");
				}else if(list.get(position).getCycle().equals("1")){
					holder.tv_leased_cycle.setText("仅工作日可用");
				}else if(list.get(position).getCycle().equals("2")){
					holder.tv_leased_cycle.setText("仅周六,周日可用");
				}
				// Uses the same formatter as tv_endtime, with a to-date prefix.
				holder.tv_leased.setText("至" + DateInfoUtil.getYearMonthDay(list.get(position).getEndTime()));
				holder.iv_to_share.setBackground(context.getResources().getDrawable(R.mipmap.cannot_share));
			}else if(list.get(position).getIsExp().equals("0")){
				holder.rl_shared.setVisibility(View.GONE);
				holder.ll_buy.setVisibility(View.GONE);
				holder.rl_to_share.setVisibility(View.VISIBLE);
				holder.iv_to_share.setBackground(context.getResources().getDrawable(R.mipmap.can_share));
			}else{
				// Shown as a freshly inflated row: no panel and no icon, not a recycled row's.
				holder.rl_shared.setVisibility(View.GONE);
				holder.ll_buy.setVisibility(View.GONE);
				holder.rl_to_share.setVisibility(View.GONE);
				holder.iv_to_share.setBackground(null);
			}
		}
		
		return convertView;
	}
	
	// Opens the publish page once the parking place details with coordinates have arrived.
	private Handler handler = new Handler() {

		// A Handler built with no arguments uses the Looper of the thread that creates the
		// adapter, so this method runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case HANDLER_NETWORK_SUCCESS:

				// msg.obj must be the response body as a String, or the cast throws.
				String result = (String) msg.obj;
				try {
					// The body is parsed before the check, so a body that is not JSON goes
					// straight to the catch.
					JSONObject jobj = new JSONObject(result);
					// This is a substring test on the raw text. A body without data does nothing
					// and shows no toast; data appearing only inside a value passes, and getString
					// then throws into the catch.
					if(result.contains("data")){
						// getString returns the value's text whether data is a nested object or a
						// string, and that text is parsed again as an object.
						String data = jobj.getString("data");
						JSONObject jobj1 = new JSONObject(data);
						if(jobj1.has("mapLat") && jobj1.has("mapLng")){
							String mapLat = jobj1.getString("mapLat");
							String mapLng = jobj1.getString("mapLng");
							// The coordinates are written before the entry is serialised into the
							// Intent, so the activity receives them.
							whiteListInfo.getParkSysInfo().setMapLat(mapLat);
							whiteListInfo.getParkSysInfo().setMapLng(mapLng);
							LogUtil.e("local:"+ mapLat + ":" + mapLng);
							Intent intent = new Intent(context, PublishWithDayActivity.class);
							Bundle bundle = new Bundle();
							// The entry travels under the key WhiteListInfo, which the receiving
							// activity must read with the same key.
							bundle.putSerializable("WhiteListInfo", whiteListInfo);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}else{
							// Shown when data lacks mapLat or mapLng.
							Toast.makeText(context, "数据异常,请稍候再试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// Parse errors are only printed; the user sees no message.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Holds one row's child views, grouped into the to-share, shared and buy panels.
	 */
	class ViewHolder {
		TextView tv_parksysinfo_name;
		TextView tv_parksysinfo_addr;
		TextView tv_parkplace_addr;
		LinearLayout ll_to_share;
		ImageView iv_to_share;
		ImageView iv_parksys_imgurl;
		
		RelativeLayout rl_to_share;
		TextView tv_endtime;
		TextView tv_plate;
		TextView tv_date;
		TextView tv_cycle;
		
		RelativeLayout rl_shared;
		TextView tv_leased_information;
		TextView tv_leased_cycle;
		TextView tv_leased;
		
		LinearLayout ll_buy;
		TextView tv_to_buy_time;
		TextView tv_rent;
		TextView tv_buying_cycle;
		TextView tv_leaseing;
		
	}
}
