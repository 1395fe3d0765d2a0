/*
 * Fills parkmarket_with_hour_item rows from CarPort listings with a picture, a title, the
 * effective time and a status line. The status is chosen from openTime, effTime and state through
 * DateInfoUtil.isExpired, and gives one of four texts: expired, already bought, open, or will open
 * at the open time. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.CarPort;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ParkMarketWithHourAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CarPort> itemList;

	public ParkMarketWithHourAdapter(Context context, ArrayList<CarPort> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CarPort, so getItemAtPosition yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){

			convertView = LayoutInflater.from(context).inflate(R.layout.parkmarket_with_hour_item, null);
			holder = new ViewHolder();
			holder.iv_parkmarket_image = (ImageView) convertView.findViewById(R.id.iv_parkmarket_image);
			holder.tv_parkmarket_name = (TextView) convertView.findViewById(R.id.tv_parkmarket_name);
			holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.rl_state = (RelativeLayout) convertView.findViewById(R.id.rl_state);

			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		String url = itemList.get(position).getImgUrl();
		// A null image path shows the nownopic1 drawable; otherwise xUtils loads the base URL plus
		// the path.
		if(url == null){
			holder.iv_parkmarket_image.setImageDrawable(context.getResources().getDrawable(R.mipmap.nownopic1));
		}else{
			ImageOptions imageOptions = new ImageOptions.Builder().build();
			x.image().bind(holder.iv_parkmarket_image, RequestUtil.baseImgUrl+url, imageOptions);
		}
		holder.tv_parkmarket_name.setText(itemList.get(position).getTitle());
		
		String endtime = itemList.get(position).getEffTime();
		// effTime is shown exactly as received, without date formatting.
		holder.tv_endtime.setText(endtime);
		
		// Logs the open time and the publish type at error level every time a row is bound.
		LogUtil.e("itemList.get(position).getOpenTime()=" + itemList.get(position).getOpenTime());
		LogUtil.e("itemList.get(position).getPublishType()=" + itemList.get(position).getPublishType());
		// This branch needs a non-null openTime for which isExpired returns true. Otherwise the
		// else branch runs, and a null openTime is concatenated there as the text null.
		if(itemList.get(position).getOpenTime()!=null && DateInfoUtil.isExpired(itemList.get(position).getOpenTime())){
			
			// An effTime for which isExpired returns true takes precedence over state. Otherwise
			// state 6 shows as bought, and any other state, including null through the
			// constant-first equals, shows as open.
			if(DateInfoUtil.isExpired(itemList.get(position).getEffTime())){
				holder.tv_state.setText("该车位已过期");
			}else{
				if("6".equals(itemList.get(position).getState())){
					holder.tv_state.setText("该车位已被购买");
				}else{
					holder.tv_state.setText("车位开放中");
				}
			}
		}else{
			holder.tv_state.setText("车位将于" + itemList.get(position).getOpenTime() + "开放");
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_parkmarket_image;
		TextView tv_parkmarket_name;
		TextView tv_state;
		TextView tv_endtime;
		
		RelativeLayout rl_state;
	}
}
