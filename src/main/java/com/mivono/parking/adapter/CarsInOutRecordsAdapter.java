/*
 * Lists parking in/out records. Each row shows the plate number, the entry time, the time parked,
 * the price as text from MoneyUtil.getYuan, and the park name. getView reuses rows through a
 * ViewHolder stored in the view tag. It calls DateInfoUtil.getbetweenduration only when both the
 * entry and the exit text are non-empty, and clears that field otherwise.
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
import com.mivono.parking.bean.CarsInOutRecordsInfo;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.MoneyUtil;

import java.util.ArrayList;

public class CarsInOutRecordsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<CarsInOutRecordsInfo> list = null;

    /**
     * @param context 传入一个上下文
     * @param list    传入一个list数据源
     */
    public CarsInOutRecordsAdapter(Context context, ArrayList<CarsInOutRecordsInfo> list) {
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

    /**
     * Declaring one view type means any convertView passed back is a carsinoutrecords_item row,
     * which the unchecked getTag cast below relies on.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //避免当数据过多的时候就行重复创建View
        if (convertView == null) {//创建视图

            //拿到模板文件
            convertView = inflater.inflate(R.layout.carsinoutrecords_item, parent, false);
            // The row above is inflated with the parent and attachToRoot false, so the XML layout
            // params apply while the ListView still does the attaching.
            holder = new ViewHolder();
            holder.tv_carsinoutrecords_platenum = (TextView) convertView.findViewById(R.id.tv_carsinoutrecords_platenum);
            holder.tv_carsinoutrecords_inDate = (TextView) convertView.findViewById(R.id.tv_carsinoutrecords_inDate);
            holder.tv_carsinoutrecords_outDate = (TextView) convertView.findViewById(R.id.tv_carsinoutrecords_outDate);
            holder.tv_carsinoutrecords_price = (TextView) convertView.findViewById(R.id.tv_carsinoutrecords_price);
            holder.tv_carsinoutrecords_parkno = (TextView) convertView.findViewById(R.id.tv_carsinoutrecords_parkno);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_carsinoutrecords_platenum.setText(list.get(position).getPlateNum());
        // Concatenating with "" turns a null getter result into the text "null", not an empty
        // string, so a null exit date (a car still inside) is read as "".
        String inDate = "" + list.get(position).getInDate();
        // Here null is mapped to an empty string explicitly, so only a non-null exit date can
        // reach the duration call below.
        String outDate = list.get(position).getOutDate() == null ? "" : list.get(position).getOutDate();
        holder.tv_carsinoutrecords_inDate.setText(inDate);
        // When either text is blank the duration field is set to "", which also clears any text
        // left over from a recycled row.
        if(!inDate.isEmpty()&&!outDate.isEmpty()){
            String duration = DateInfoUtil.getbetweenduration(inDate, outDate);
            // The field named for the exit date shows the computed duration, not the exit time
            // itself.
            holder.tv_carsinoutrecords_outDate.setText(duration);
        }else{
            holder.tv_carsinoutrecords_outDate.setText("");
        }
        // The price stays an int until display, when MoneyUtil.getYuan turns it into text.
        int price = list.get(position).getPrice();
        holder.tv_carsinoutrecords_price.setText(MoneyUtil.getYuan(price));
        holder.tv_carsinoutrecords_parkno.setText(list.get(position).getParkName());

        return convertView;
    }

    /**
     * Caches the five text views of one row, found once when the row is inflated.
     */
    class ViewHolder {
        TextView tv_carsinoutrecords_platenum;
        TextView tv_carsinoutrecords_inDate;
        TextView tv_carsinoutrecords_outDate;
        TextView tv_carsinoutrecords_price;
        TextView tv_carsinoutrecords_parkno;
    }


}
