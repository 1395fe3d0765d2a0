/*
 * Shows a list of PushMessage items, one item_message_detail row each with the creation time and
 * the content, and reuses rows through a ViewHolder stored in the view tag.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.PushMessage;

import java.util.ArrayList;

/**
 * 某一类消息的列表: 时间和内容
 */
public class MessageDetailListViewAdapter extends BaseAdapter {
    private ArrayList<PushMessage> list;
    private LayoutInflater inflater;

    public MessageDetailListViewAdapter(Context context, ArrayList<PushMessage> list) {
        // Kept by reference, not copied.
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
        // Row ids are list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is built only when no recycled view is offered; the holder keeps both
            // TextViews so later binds skip findViewById.
            convertView = inflater.inflate(R.layout.item_message_detail, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The creation time is shown as the record gives it, without reformatting.
        holder.tv_time.setText(list.get(position).getCreateTime());
        holder.tv_content.setText(list.get(position).getContent());
        return convertView;
    }

    class ViewHolder {
        TextView tv_time;
        TextView tv_content;
    }
}
