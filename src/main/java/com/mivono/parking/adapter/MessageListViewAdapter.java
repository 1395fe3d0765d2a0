/*
 * Fills a fixed four-row message list, one row per category list passed to the constructor, in
 * order: discount, parking, notice and feedback. For each row, getView sets the category's icon
 * and title and a preview of the last element of that category's list. It also shows the part of
 * that element's creation time before the first space, and an unread badge counted from entries
 * whose isRead is "0". The lists are held by reference and read again on every getView call, so
 * changes to them show when the list is redrawn. Rows reuse recycled views through a ViewHolder
 * kept in each view's tag.
 */
package com.mivono.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.PushMessage;

import java.util.ArrayList;

/**
 * 描述：消息界面listView适配
 */

public class MessageListViewAdapter extends BaseAdapter {
    /**
     * 解析器
     */
    private LayoutInflater inflater = null;
    /**
     * Each category list is only read here. Its last element supplies the row preview and all its
     * elements feed the unread count. getView calls size() on every list, so none may be null.
     */
    private ArrayList<PushMessage> discountList = null;
    private ArrayList<PushMessage> parkingList = null;
    private ArrayList<PushMessage> noticeList = null;
    private ArrayList<PushMessage> feedbackList = null;
    private Context context;

    /**
     * The four lists are stored as given, with no copy, and must be passed in the order that
     * matches switch cases 0 to 3 in getView.
     */
    public MessageListViewAdapter(Context context, ArrayList<PushMessage> discountList,
            ArrayList<PushMessage> parkingList, ArrayList<PushMessage> noticeList,
            ArrayList<PushMessage> feedbackList) {
        this.discountList = discountList;
        this.parkingList = parkingList;
        this.noticeList = noticeList;
        this.feedbackList = feedbackList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is always four, whatever the list sizes; positions 0 to 3 select the
        // category in getView's switch.
        return 4;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself as an Integer, not a message from any list.
        return position;

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    // 获得每个Item样式
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available. The layout is inflated and its
        // child views are cached in a ViewHolder set as the tag, so later calls with a recycled
        // row skip findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_main_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.rl_round = (RelativeLayout) convertView.findViewById(R.id.rl_round);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The badge is first reset to hidden with the plain background because a recycled view may
        // still show the previous row's badge; it becomes visible only when the row's unread count
        // is positive.
        viewHolder.rl_round.setVisibility(View.INVISIBLE);
        viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_null);
        switch (position) {
        case 0:
            viewHolder.iv_icon.setImageResource(R.mipmap.icon_discount);
            viewHolder.tv_title.setText("优惠活动");
            if (discountList.size() > 0) {
                // The last element gives the preview. Content longer than 15 characters keeps its
                // first 15 and gets "..." appended, so a 20-character message shows as 18
                // characters.
                String content = discountList.get(discountList.size() - 1).getContent();
                if (content.length() > 15) {
                    content = content.substring(0, 15) + "...";
                }
                viewHolder.tv_content.setText("" + content);
                // Only the text before the first space of createTime is shown; a value with no
                // space is shown whole.
                viewHolder.tv_time.setText(
                        discountList.get(discountList.size() - 1).getCreateTime().split(" ")[0]);
            } else {
                // An empty category shows the placeholder and clears the time, so a recycled row
                // keeps no old text.
                viewHolder.tv_content.setText("暂无消息!");
                viewHolder.tv_time.setText("");
            }
            // An entry counts as unread only when isRead equals "0"; calling equals on the literal
            // also treats a null isRead as read.
            int count_0 = 0;
            for (int i = 0; i < discountList.size(); i++) {
                if ("0".equals(discountList.get(i).getIsRead())) {
                    count_0 = count_0 + 1;
                }
            }
            if (count_0 > 0) {
                viewHolder.rl_round.setVisibility(View.VISIBLE);
                // Counts from 1 to 9 appear as digits on the plain background. Above 9, for
                // example 12, the digits are cleared and the dot background replaces them.
                if (count_0 > 9) {
                    viewHolder.tv_count.setText("");
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_point);
                } else {
                    viewHolder.tv_count.setText("" + count_0);
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_null);
                }
            }

            break;

        // Cases 1 to 3 repeat case 0's steps for the parking, notice and feedback lists, each with
        // its own icon and title.
        case 1:
            viewHolder.iv_icon.setImageResource(R.mipmap.icon_tips);
            viewHolder.tv_title.setText("停车动态");
            if (parkingList.size() > 0) {
                String content = parkingList.get(parkingList.size() - 1).getContent();
                if (content.length() > 15) {
                    content = content.substring(0, 15) + "...";
                }
                viewHolder.tv_content.setText("" + content);
                viewHolder.tv_time.setText(
                        parkingList.get(parkingList.size() - 1).getCreateTime().split(" ")[0]);

            } else {
                viewHolder.tv_content.setText("暂无消息!");
                viewHolder.tv_time.setText("");
            }
            int count_1 = 0;
            for (int i = 0; i < parkingList.size(); i++) {
                if ("0".equals(parkingList.get(i).getIsRead())) {
                    count_1 = count_1 + 1;
                }
            }
            if (count_1 > 0) {
                viewHolder.rl_round.setVisibility(View.VISIBLE);
                if (count_1 > 9) {
                    viewHolder.tv_count.setText("");
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_point);
                } else {
                    viewHolder.tv_count.setText("" + count_1);
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_null);
                }
            }

            break;

        case 2:
            viewHolder.iv_icon.setImageResource(R.mipmap.icon_notice);
            viewHolder.tv_title.setText("系统通知");
            if (noticeList.size() > 0) {
                String content = noticeList.get(noticeList.size() - 1).getContent();
                if (content.length() > 15) {
                    content = content.substring(0, 15) + "...";
                }
                viewHolder.tv_content.setText("" + content);
                viewHolder.tv_time.setText(
                        noticeList.get(noticeList.size() - 1).getCreateTime().split(" ")[0]);
            } else {
                viewHolder.tv_content.setText("暂无消息!");
                viewHolder.tv_time.setText("");
            }
            int count_2 = 0;
            for (int i = 0; i < noticeList.size(); i++) {
                if ("0".equals(noticeList.get(i).getIsRead())) {
                    count_2 = count_2 + 1;
                }
            }
            if (count_2 > 0) {
                viewHolder.rl_round.setVisibility(View.VISIBLE);
                if (count_2 > 9) {
                    viewHolder.tv_count.setText("");
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_point);
                } else {
                    viewHolder.tv_count.setText("" + count_2);
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_null);
                }
            }

            break;

        case 3:
            viewHolder.iv_icon.setImageResource(R.mipmap.icon_feedback);
            viewHolder.tv_title.setText("意见反馈");
            if (feedbackList.size() > 0) {
                String content = feedbackList.get(feedbackList.size() - 1).getContent();
                if (content.length() > 15) {
                    content = content.substring(0, 15) + "...";
                }
                viewHolder.tv_content.setText("" + content);
                viewHolder.tv_time.setText(
                        feedbackList.get(feedbackList.size() - 1).getCreateTime().split(" ")[0]);
            } else {
                viewHolder.tv_content.setText("暂无消息!");
                viewHolder.tv_time.setText("");
            }
            int count_3 = 0;
            for (int i = 0; i < feedbackList.size(); i++) {
                if ("0".equals(feedbackList.get(i).getIsRead())) {
                    count_3 = count_3 + 1;
                }
            }
            if (count_3 > 0) {
                viewHolder.rl_round.setVisibility(View.VISIBLE);
                if (count_3 > 9) {
                    viewHolder.tv_count.setText("");
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_point);
                } else {
                    viewHolder.tv_count.setText("" + count_3);
                    viewHolder.rl_round.setBackgroundResource(R.mipmap.icon_round_null);
                }
            }

            break;
        }

        return convertView;
    }

    /**
     * Holds one row's child views so they are looked up once per inflated view and then reached
     * through the view's tag.
     */
    class ViewHolder {
        ImageView iv_icon;// item的图片
        TextView tv_title; // item的标题
        TextView tv_count; // item未读数量
        TextView tv_content; // item的内容
        TextView tv_time; // item的时间
        RelativeLayout rl_round;// item红点提示

    }
}
