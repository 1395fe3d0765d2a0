/*
 * Shows a user's coupons. Each row gets its expiry date, its amount, and a pair of images chosen
 * by the coupon's state string. getView reuses rows through a ViewHolder tag, cuts the end time
 * down to its date part, and picks icons for state "0", "1" or "2", logging each branch through
 * xUtils LogUtil. getItem returns the position, not the UserCouponModel.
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
import com.mivono.parking.bean.UserCouponModel;
import com.mivono.parking.utils.MoneyUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

/**
 * 优惠卷列表
 */
public class CouponListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<UserCouponModel> list = null;

    public CouponListViewAdapter(Context context, ArrayList<UserCouponModel> list) {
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
        // Callers of getItem get the position back as an Integer and must index the list
        // themselves.
        return position;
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
            // Rows are inflated without a parent, so the root's XML layout params are not applied.
            convertView = inflater.inflate(R.layout.coupon_item, null);

            holder = new ViewHolder();

            holder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);

            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
            holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the text before the first space is kept: a value shaped like yyyy-MM-dd HH:mm:ss
        // shows just yyyy-MM-dd, a value with no space is shown whole, and a null end time throws
        // NullPointerException.
        holder.tv_endtime.setText("有效期至:"+list.get(position).getEndTime().split(" ")[0]);
        // The amount is in fen, shown in yuan: "1250" shows 12.50.
        holder.tv_price.setText(MoneyUtil.getYuan(list.get(position).getAmount()));
        // Putting the literal on the left means a null state matches no branch instead of
        // throwing. A state other than these three sets no image, so a recycled row keeps the
        // icons of the coupon it showed before.
        if("0".equals(list.get(position).getState())){
            LogUtil.e("未使用....."+list.get(position).getState());
            holder.iv_coupon.setImageResource(R.mipmap.coupon_icon);
            holder.iv_state.setImageResource(R.mipmap.coupon_car_icon);
        }else if("1".equals(list.get(position).getState())){
            LogUtil.e("已使用....."+list.get(position).getState());
            holder.iv_coupon.setImageResource(R.mipmap.coupon_icon_uses);
            holder.iv_state.setImageResource(R.mipmap.coupon_uses_icon);
        }else if("2".equals(list.get(position).getState())){
            LogUtil.e("已过期....."+list.get(position).getState());
            holder.iv_coupon.setImageResource(R.mipmap.coupon_icon_uses);
            holder.iv_state.setImageResource(R.mipmap.icon_expired);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row.
     */
    class ViewHolder {
        ImageView iv_coupon;
        ImageView iv_state;
        TextView tv_title;
        TextView tv_endtime;
        TextView tv_price;
        TextView tv_use;

    }
}
