/*
 * Shows one row per bill with its creation time, its pay type text, a payment-method label and a
 * signed amount in yuan. getView maps the bill's payType strings "1" to "8" onto cases 0 to 7,
 * which choose the label and whether the amount is shown as positive. The amount string is parsed
 * as hundredths of a yuan and divided by 100 for display.
 */
package com.mivono.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.BillsBean;

import java.util.ArrayList;

/**
 * 描述：账单列表的Adapter
 */

public class MyBillsAdapter extends BaseAdapter {
    /**
     * 解析器
     */
    private LayoutInflater inflater = null;
    /**
     * Held by reference; getCount, getItem and getView read it directly, so it must not be null.
     */
    private ArrayList<BillsBean> list = null;
    private Context context;

    public MyBillsAdapter(Context context, ArrayList<BillsBean> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters, while the list view itself adds the row.
            convertView = inflater.inflate(R.layout.item_mybills, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createTime);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_payStateStr = (TextView) convertView.findViewById(R.id.tv_payStateStr);
            viewHolder.tv_payTypeStr = (TextView) convertView.findViewById(R.id.tv_payTypeStr);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_createtime.setText(list.get(position).getCreateTime());
        viewHolder.tv_payTypeStr.setText(list.get(position).getPayTypeStr());
        // 金额符号：支出为负，收入为正
        int sign = -1;
        // payType "1" to "8" becomes 0 to 7 and anything else becomes -1. A null payType would
        // make the string switch throw NullPointerException.
        int int_payType = 0;
        switch (list.get(position).getPayType()) {
        case "1":
            int_payType = 0;
            break;
        case "2":
            int_payType = 1;
            break;
        case "3":
            int_payType = 2;
            break;
        case "4":
            int_payType = 3;
            break;
        case "5":
            int_payType = 4;
            break;
        case "6":
            int_payType = 5;
            break;
        case "7":
            int_payType = 6;
            break;
        case "8":
            int_payType = 7;
            break;

        default:
            int_payType = -1;
            break;
        }
        // Cases 1, 3 and 7 and the default flip the sign to positive; cases 0, 2, 4, 5 and 6 keep
        // it negative. The default case sets no label.
        switch (int_payType) {
        case 0:
            viewHolder.tv_payStateStr.setText("支付宝");
            break;
        case 1:
            viewHolder.tv_payStateStr.setText("充值");
            sign = 1;
            break;
        case 2:
            viewHolder.tv_payStateStr.setText("余额");
            break;
        case 3:
            viewHolder.tv_payStateStr.setText("余额");
            sign = 1;
            break;
        case 4:
            viewHolder.tv_payStateStr.setText("支付宝");
            break;
        case 5:
            viewHolder.tv_payStateStr.setText("余额");
            break;
        case 6:
            viewHolder.tv_payStateStr.setText("余额");
            break;
        case 7:
            viewHolder.tv_payStateStr.setText("余额");
            sign = 1;
            break;

        default:
            sign = 1;
            break;
        }

        // For example, payType "2" with amount "1500" gives 1500 × 1 / 100 = 15.0, shown as
        // "15.0元", and payType "1" with amount "250" gives "-2.5元". A non-numeric amount makes
        // parseDouble throw NumberFormatException.
        double price = Double.parseDouble(list.get(position).getAmount()) * sign;
        double price_yuan = price / 100.0;
        viewHolder.tv_price.setText(price_yuan + "元");

        return convertView;
    }

    class ViewHolder {
        TextView tv_createtime; // 时间
        TextView tv_price; // 金额
        TextView tv_payStateStr; // 支付方式
        TextView tv_payTypeStr; // 支付类型

    }
}
