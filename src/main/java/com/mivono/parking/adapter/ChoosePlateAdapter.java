package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.ChePai;

import java.util.ArrayList;

public class ChoosePlateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ChePai> platList;

    /**
     * Only the plate list is kept; the context is used just to get the inflater.
     */
    public ChoosePlateAdapter(Context context, ArrayList<ChePai> platList){
        this.platList = platList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return platList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChePai itself, so click handlers can cast getItem to ChePai.
        return platList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only new rows are inflated and looked up. A recycled row reuses the ViewHolder stored in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chooseplate_item, null);
            holder = new ViewHolder();
            holder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_plate.setText(platList.get(position).getPlateNum());
        return convertView;
    }

    class ViewHolder {
        TextView tv_plate;
    }
}
