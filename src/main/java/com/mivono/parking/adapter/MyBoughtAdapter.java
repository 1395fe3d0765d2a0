/*
 * Shows one row per bought parking space, reading most fields from the bean's nested carport info.
 * Rows with publishType "1" show a range from the purchase's createTime to the carport's effTime
 * and put the address in the price field. Other rows clear the range and show a daily price. Every
 * row also gets an image bound by the xUtils loader, a relative age from TimeUtil, and a state
 * badge. The badge shows expired first whenever DateInfoUtil reports the bean's endTime as past,
 * and otherwise follows the bean's state.
 */
package com.mivono.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.BoughtCarPortBean;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.TimeUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyBoughtAdapter extends BaseAdapter {
        /**
         * 解析器
         */
        private LayoutInflater inflater = null;
        /**
         * Held by reference; getCount, getItem and getView read it directly, so it must not be
         * null.
         */
        private ArrayList<BoughtCarPortBean> list = null;
        private Context context;

        public MyBoughtAdapter(Context context, ArrayList<BoughtCarPortBean> list) {
                super();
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
        public long getItemId(int position) {

                return position;

        }

        // 获得每个Item样式
        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder = null;
                if (convertView == null) {
                        // With no recycled view, the row is inflated against the parent without
                        // attaching, and its child views are cached in a ViewHolder stored as the
                        // tag for later reuse.
                        convertView = inflater.inflate(R.layout.mypublish_adapter_item, parent,
                                false);
                        viewHolder = new ViewHolder();
                        viewHolder.iv_mypublish_item_pic = (ImageView) convertView
                                .findViewById(R.id.iv_mypublish_item_pic);
                        viewHolder.tv_mypublish_item_title = (TextView) convertView
                                .findViewById(R.id.tv_mypublish_item_title);
                        viewHolder.tv_mypublish_item_price = (TextView) convertView
                                .findViewById(R.id.tv_mypublish_item_price);
                        viewHolder.tv_mypublish_item_state = (TextView) convertView
                                .findViewById(R.id.tv_mypublish_item_state);
                        viewHolder.tv_mypublish_item_distance = (TextView) convertView
                                .findViewById(R.id.tv_mypublish_item_distance);
                        viewHolder.tv_mypublish_item_time = (TextView) convertView
                                .findViewById(R.id.tv_mypublish_item_time);

                        convertView.setTag(viewHolder);
                } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.tv_mypublish_item_title
                        .setText(list.get(position).getCarportInfo().getTitle());

                // Logs each row's publish type at error level through xUtils' LogUtil on every
                // draw.
                LogUtil.e("list.get(position).getCarportInfo().getPublishType()="+list.get(position).getCarportInfo().getPublishType());

                if ("1".equals(list.get(position).getCarportInfo().getPublishType())) {
                        LogUtil.e("快捷车位"+list.get(position).getCarportInfo().getAddr());
                        // Both times keep only their first 16 characters, so each string needs at
                        // least 16 or substring throws; the two parts are joined with " - ".
                        String begintime = list.get(position).getCreateTime().substring(0, 16);
                        String endtime = list.get(position).getCarportInfo().getEffTime()
                                .substring(0, 16);
                        String time = begintime + " - " + endtime;
                        viewHolder.tv_mypublish_item_time.setText(time);
                        viewHolder.tv_mypublish_item_price.setText(list.get(position).getCarportInfo().getAddr());
                } else {
                        LogUtil.e("长租车位");
                        // The range is cleared here because a recycled view may still hold one
                        // from a publishType "1" row.
                        viewHolder.tv_mypublish_item_time.setText("");
                        String priceStr = list.get(position).getCarportInfo().getPrice();
                        // A price string is passed through MoneyUtil.getYuan and then gets the
                        // "元/天" suffix; without one the price text is cleared.
                        if (!TextUtils.isEmpty(priceStr)) {
                                String priceyuan = MoneyUtil.getYuan(priceStr);
                                LogUtil.e("priceyuan:" + priceyuan);
                                viewHolder.tv_mypublish_item_price.setText(priceyuan + "元/天");
                        } else {
                                viewHolder.tv_mypublish_item_price.setText("");
                        }
                }
                // The carport's image path is appended to RequestUtil.baseImgUrl, and xUtils'
                // image loader binds the result to the row's ImageView.
                String imgurl = RequestUtil.baseImgUrl
                        + list.get(position).getCarportInfo().getImgUrl();
                x.image().bind(viewHolder.iv_mypublish_item_pic, imgurl);

                // The purchase's createTime, not the carport's, is passed to TimeUtil.getNYearAgo
                // for the relative-age text.
                String datastr = list.get(position).getCreateTime();
                viewHolder.tv_mypublish_item_distance
                        .setText(TimeUtil.getNYearAgo(datastr));
                // Expiry is checked before the state, so an expired purchase shows the gray badge
                // whatever its state value.
                if(DateInfoUtil.isExpired(list.get(position).getEndTime())){
                        viewHolder.tv_mypublish_item_state.setText("已过期");
                        viewHolder.tv_mypublish_item_state
                                .setTextColor(ContextCompat.getColor(context, R.color.white));
                        // setBackground needs API level 16, which the NewApi suppression on
                        // getView covers.
                        viewHolder.tv_mypublish_item_state.setBackground(context.getResources()
                                .getDrawable(R.drawable.graybackground_smalloval));
                }  else {
                        String mystate = list.get(position).getState();
                        // States "1" and "6" both show as sharing with a blue badge, and "7" shows
                        // as completed with a gray badge. Any other state shows no badge.
                        if ("1".equals(mystate)) {
                                viewHolder.tv_mypublish_item_state.setText("分享中");
                                viewHolder.tv_mypublish_item_state
                                        .setTextColor(ContextCompat.getColor(context, R.color.white));
                                viewHolder.tv_mypublish_item_state.setBackground(context
                                        .getResources().getDrawable(R.drawable.bluebackground_smalloval_2));
                        }  else if ("6".equals(mystate)) {
                                viewHolder.tv_mypublish_item_state.setText("分享中");
                                viewHolder.tv_mypublish_item_state
                                        .setTextColor(ContextCompat.getColor(context, R.color.white));
                                viewHolder.tv_mypublish_item_state.setBackground(context
                                        .getResources().getDrawable(R.drawable.bluebackground_smalloval_2));
                        }else if ("7".equals(mystate)) {
                                viewHolder.tv_mypublish_item_state.setText("已完成");
                                viewHolder.tv_mypublish_item_state
                                        .setTextColor(ContextCompat.getColor(context, R.color.white));
                                viewHolder.tv_mypublish_item_state.setBackground(context
                                        .getResources().getDrawable(R.drawable.graybackground_smalloval));
                        } else {
                                // Unknown states clear both the text and the background, so no
                                // badge from a recycled row remains.
                                viewHolder.tv_mypublish_item_state.setText("");
                                viewHolder.tv_mypublish_item_state.setBackground(null);
                        }
                }

                return convertView;
        }

        /**
         * Holds one row's child views, looked up once per inflated view and reached again through
         * the view's tag.
         */
        class ViewHolder {
                ImageView iv_mypublish_item_pic; // item的图片
                TextView tv_mypublish_item_title; // item的标题
                TextView tv_mypublish_item_price; // item的价格
                TextView tv_mypublish_item_distance; // 发布时间距离现在多少时间
                TextView tv_mypublish_item_time; // 起止时间

                TextView tv_mypublish_item_state; // 车位状态

        }
}
