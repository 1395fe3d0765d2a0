/*
 * Supplies one item_province cell for each string in the list, for a grid of province
 * abbreviations.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;

import java.util.ArrayList;

/**
 * 绑定车牌时选择省份简称的网格
 */
public class AddProvinceAdapter extends BaseAdapter {
    private ArrayList<String> list;
    private LayoutInflater inflater;

    public AddProvinceAdapter(ArrayList<String> list, Context context) {
        // Kept by reference, so getView reads the caller's current list.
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, but with no holder tv_province is looked up again on every
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_province, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_province)).setText(list.get(position));
        return convertView;
    }
}
