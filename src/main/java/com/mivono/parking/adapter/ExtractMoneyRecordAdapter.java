/*
 * Lists withdrawal records. Each row shows the creation time reformatted to month-day hour:minute,
 * the amount followed by 元, the bank text from the record's description, the holder's name with
 * its first character masked, and a coloured status for state "0", "1" or "2". getView reuses rows
 * through a ViewHolder tag and calls getData on each call. Two static helpers parse date strings
 * with SimpleDateFormat in the default locale, and each helper throws on text it cannot parse.
 */
package com.mivono.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.BankInfo;
import com.mivono.parking.bean.ExtractMoneyRecordInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExtractMoneyRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<ExtractMoneyRecordInfo> list = null;
    private ArrayList<BankInfo> bankList = new ArrayList<>();

    public ExtractMoneyRecordAdapter(Context context, ArrayList<ExtractMoneyRecordInfo> list) {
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
        getData();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.extractmoneyrecord_item, parent, false);

            holder = new ViewHolder();
            holder.tv_extractmoneyrecord_data = (TextView) convertView.findViewById(R.id.tv_extractmoneyrecord_data);
            holder.tv_extractmoneyrecord_type = (TextView) convertView.findViewById(R.id.tv_extractmoneyrecord_type);
            holder.tv_extractmoneyrecord_amount = (TextView) convertView.findViewById(R.id.tv_extractmoneyrecord_amount);
            holder.tv_extractmoneyrecord_name = (TextView) convertView.findViewById(R.id.tv_extractmoneyrecord_name);
            holder.tv_extractmoneyrecord_state = (TextView) convertView.findViewById(R.id.tv_extractmoneyrecord_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the creation time fails to parse, the exception is only printed, and the date field
        // keeps whatever text the recycled row held.
        try {
            holder.tv_extractmoneyrecord_data.setText(dayForData(list.get(position).getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The amount is concatenated as the record gives it, e.g. 100 shows as "100元".
        holder.tv_extractmoneyrecord_amount.setText(list.get(position).getAmount() + "元");
        holder.tv_extractmoneyrecord_type.setText(list.get(position).getDescription().getBank());
        String name = list.get(position).getDescription().getName();
        // Masks the first character: "ABC" shows "*BC", a one-character name shows just "*", and a
        // null name throws NullPointerException.
        holder.tv_extractmoneyrecord_name.setText("*" + name.substring(1));
        // equals is called on the state itself, so a null state throws. A state outside "0" to "2"
        // changes neither the text nor the colour.
        if (list.get(position).getState().equals("0")) {
            holder.tv_extractmoneyrecord_state.setText("申请中");
            // Text and colour are set together in every branch, so a recycled row cannot show one
            // record's status in another record's colour.
            holder.tv_extractmoneyrecord_state.setTextColor(ContextCompat.getColor(context, R.color.button_orange_2));
        } else if (list.get(position).getState().equals("1")) {
            holder.tv_extractmoneyrecord_state.setText("提现失败");
            holder.tv_extractmoneyrecord_state.setTextColor(ContextCompat.getColor(context, R.color.new_text_red));
        } else if (list.get(position).getState().equals("2")) {
            holder.tv_extractmoneyrecord_state.setText("提现成功");
            holder.tv_extractmoneyrecord_state.setTextColor(ContextCompat.getColor(context, R.color.new_text_green));
        }

        return convertView;
    }

    /**
     * Converts Calendar's Sunday-first numbering (Sunday 1 through Saturday 7) to Monday-first:
     * Sunday maps to 7 and every other day to its value minus 1, e.g. Monday 2 gives 1. A string
     * that does not parse as yyyy-MM-dd makes parse throw ParseException.
     */
    public static int dayForWeek(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return 7;
        } else {
            return c.get(Calendar.DAY_OF_WEEK) - 1;
        }
    }

    /**
     * Parses a full yyyy-MM-dd HH:mm:ss stamp and re-formats it as MM-dd HH:mm, dropping the year
     * and the seconds. New formatters are made on each call because SimpleDateFormat keeps mutable
     * state and cannot be shared safely across threads.
     */
    public static String dayForData(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        Date date = format.parse(pTime);
        return format1.format(date);
    }

    /**
     * Pairs each bank name with the icon at the same index and appends a BankInfo carrying that
     * index. The two arrays must keep the same order and hold 25 entries each, since the loop runs
     * from 0 to 24 inclusive.
     */
    private void getData() {
        String bankName[] = {"中国农业银行", "北京银行", "中国银行", "中国建设银行", "中国光大银行", "福建兴业银行", "中信银行", "招商银行", "中国民生银行", "交通银行", "广发银行", "华夏银行", "杭州银行", "中国工商银行", "金华银行", "江苏银行", "宁波银行", "南京银行", "中国邮政", "上海银行", "平安银行", "上海浦东发展银行", "威海市商业银行", "温州银行", "支付宝"};
        int resId[] = {R.mipmap.sp_b_abc, R.mipmap.sp_b_bj, R.mipmap.sp_b_boc, R.mipmap.sp_b_ccb, R.mipmap.sp_b_cebb, R.mipmap.sp_b_cib, R.mipmap.sp_b_citic, R.mipmap.sp_b_cmb, R.mipmap.sp_b_cmbc, R.mipmap.sp_b_comm, R.mipmap.sp_b_gdb, R.mipmap.sp_b_hx, R.mipmap.sp_b_hzhou, R.mipmap.sp_b_icbc, R.mipmap.sp_b_jh, R.mipmap.sp_b_js, R.mipmap.sp_b_nb, R.mipmap.sp_b_njcb, R.mipmap.sp_b_psbc, R.mipmap.sp_b_sh, R.mipmap.sp_b_spa, R.mipmap.sp_b_spdb, R.mipmap.sp_b_whccb, R.mipmap.sp_b_wzcb, R.mipmap.zhifubao_wap};
        for (int i = 0; i <= 24; i++) {
            BankInfo info = new BankInfo(bankName[i], resId[i], i);
            bankList.add(info);
        }
    }

    /**
     * Caches the five text views of one row, found once per inflated row.
     */
    class ViewHolder {
        TextView tv_extractmoneyrecord_data;
        TextView tv_extractmoneyrecord_type;
        TextView tv_extractmoneyrecord_amount;
        TextView tv_extractmoneyrecord_name;
        TextView tv_extractmoneyrecord_state;
    }


}
