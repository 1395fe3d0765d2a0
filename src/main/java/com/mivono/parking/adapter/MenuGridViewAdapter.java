/*
 * Fills a grid with Menu entries, each cell showing the entry's title and its image resource.
 * getView inflates a new cell on every call and ignores the recycled view passed in, so no
 * ViewHolder tag is kept. getItem returns the position rather than the Menu.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.Menu;

import java.util.ArrayList;

/**
 * 适配器：菜单
 */
public class MenuGridViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<Menu> list = null;
    public MenuGridViewAdapter(Context context, ArrayList<Menu> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int i) {
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on each call, so every cell repeats the child lookups below,
        // and the recycled view argument is never used.
        View v = inflater.inflate(R.layout.item_menu_gridview_layout, null);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
        tv_title.setText(list.get(i).getTitle());
        iv_img.setImageResource(list.get(i).getImg_res());
        return v;
    }
}
