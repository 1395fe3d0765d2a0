/*
 * Turns a list of CarsInOutRecordsInfo records into notification rows saying that a car with a
 * given plate has entered or left a named park. The direction depends only on whether the record
 * has an out date. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.mivono.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.CarsInOutRecordsInfo;

import java.util.ArrayList;

public class ParkingMessageListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<CarsInOutRecordsInfo> list = null;
	private Context context;

	public ParkingMessageListViewAdapter(Context context, ArrayList<CarsInOutRecordsInfo> list) {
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
		// Returns the position, not the record, so getItemAtPosition yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.parking_message_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The icon field is looked up under the id iv_image.
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content;
		// TextUtils.isEmpty treats null and the empty string alike, so a record with no out date
		// counts as an entry and gets the drove-in title and text.
		if (!TextUtils.isEmpty(list.get(position).getOutDate())) {
			content = "车牌为:" + list.get(position).getPlateNum() + "的车辆已离开" + list.get(position).getParkName();
			holder.tv_title.setText("你的车辆已驶出停车场");
		} else {
			content = "车牌为:" + list.get(position).getPlateNum() + "的车辆已驶入" + list.get(position).getParkName();
			holder.tv_title.setText("你的车辆已驶入停车场");
		}
		holder.tv_content.setText(content);

		// The creation time is shown as received, with no formatting.
		holder.tv_time.setText(list.get(position).getCreateTime());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
	}

}
