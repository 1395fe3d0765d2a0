/*
 * Shows a list of BankInfo entries, each row showing a bank's name and its image resource. getView
 * inflates the row layout only when no recycled view is passed in, and keeps the looked-up child
 * views in a ViewHolder stored as the view's tag, so later rows reuse both the view and the
 * lookups. getItem returns the BankInfo itself, and getItemId returns the position.
 */
package com.mivono.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.BankInfo;

import java.util.ArrayList;

/**
 * 银行列表
 */
public class BankAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<BankInfo> list = null;

    public BankAdapter(Context context, ArrayList<BankInfo> list) {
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout params declared on the row's XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.bank_item, null);

            holder = new ViewHolder();

            holder.iv_bankimgurl = (ImageView) convertView.findViewById(R.id.iv_bankimgurl);
            holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
            // The tag hands this holder back on later calls that receive this view as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are set on every call, new or recycled, so a reused row never keeps the
        // previous bank's name or icon.
        holder.tv_bankname.setText(list.get(position).getBankName());
        holder.iv_bankimgurl.setImageResource(list.get(position).getResId());
        return convertView;
    }

    /**
     * Holds the two child views, found once per inflated row.
     */
    class ViewHolder {
        ImageView iv_bankimgurl;
        TextView tv_bankname;
    }
}
