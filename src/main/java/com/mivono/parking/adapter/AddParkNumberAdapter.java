/*
 * Lists plate numbers from a ChePai list, one item_add_park_number row each, and reuses row views
 * through a ViewHolder kept in the view tag.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.ChePai;

import java.util.ArrayList;

/**
 * 我的车牌列表
 */
public class AddParkNumberAdapter extends BaseAdapter {
    private ArrayList<ChePai> list;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    public AddParkNumberAdapter(ArrayList<ChePai> list, Context context, Handler handler) {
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
        // Ids are positions, so they shift when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the parent's layout params for the row root.
            convertView = inflater.inflate(R.layout.item_add_park_number, null);
            holder = new ViewHolder();
            holder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so only the plate text is rewritten.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_plate.setText(list.get(position).getPlateNum());
        return convertView;
    }

    class ViewHolder {
        TextView tv_plate;
    }
}
