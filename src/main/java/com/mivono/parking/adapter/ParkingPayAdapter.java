/*
 * Builds one item_parking_pay row per CarState: plate, park name, entry time, the price converted
 * by MoneyUtil.getYuan with a 元 suffix, and a paid or unpaid label. Rows are recycled through a
 * ViewHolder stored in the view tag, so every field is rewritten on each bind to keep an earlier
 * row's values from showing.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.CarState;
import com.mivono.parking.utils.MoneyUtil;

import java.util.ArrayList;

/**
 * 停车缴费列表: 车牌、停车场、入场时间、费用和支付状态
 */
public class ParkingPayAdapter extends BaseAdapter {
    private ArrayList<CarState> list;
    private LayoutInflater inflater;

    public ParkingPayAdapter(Context context, ArrayList<CarState> list) {
        // Kept by reference, so the caller's changes show after notifyDataSetChanged.
        this.list = list;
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
        // Ids are positions, not record ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_parking_pay, null);
            holder = new ViewHolder();
            // The five TextViews are looked up once per new row and kept in the holder.
            holder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
            holder.tv_park_name = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarState carState = list.get(position);
        holder.tv_plate.setText(carState.getPlateNum());
        holder.tv_park_name.setText(carState.getParkName());
        // The entry time gets a label prefix and is otherwise shown as given.
        holder.tv_start_time.setText("入场时间:" + carState.getInDate());
        holder.tv_price.setText(MoneyUtil.getYuan(carState.getPrice()) + "元");
        // 状态 3 的记录已经支付过
        holder.tv_state.setText("3".equals(carState.getState()) ? "已支付" : "待支付");
        return convertView;
    }

    class ViewHolder {
        TextView tv_plate;
        TextView tv_park_name;
        TextView tv_start_time;
        TextView tv_price;
        TextView tv_state;
    }
}
