/*
 * Fills list rows for the user's own published entries from an ArrayList of MyPublishInfo kept by
 * reference. getView reuses a recycled row through its ViewHolder and then rewrites its views: a
 * status badge chosen first from the expiry time and then from the state code, the relative
 * publish time, and the picture loaded by xUtils from the base image URL. It also shows either a
 * time range with an address or a per-day price, depending on the publish type.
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
import com.mivono.parking.bean.MyPublishInfo;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.TimeUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyPublishAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<MyPublishInfo> list = null;
    private Context context;
    /**
     * The context is kept for colors and drawables used while binding, and the inflater is made
     * once here rather than on each getView.
     */
    public MyPublishAdapter(Context context, ArrayList<MyPublishInfo> list) {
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
        // Returns the MyPublishInfo itself, so callers can cast it back to read the entry.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means no recycled row is available. The layout is then inflated
        // against parent without attaching it, and its views are looked up once and stored in the
        // tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mypublish_adapter_item, parent, false);
            holder = new ViewHolder();

            holder.iv_mypublish_item_pic = (ImageView) convertView.findViewById(R.id.iv_mypublish_item_pic);
            holder.tv_mypublish_item_title = (TextView) convertView.findViewById(R.id.tv_mypublish_item_title);
            holder.tv_mypublish_item_price = (TextView) convertView.findViewById(R.id.tv_mypublish_item_price);
            holder.tv_mypublish_item_state = (TextView) convertView.findViewById(R.id.tv_mypublish_item_state);
            holder.tv_mypublish_item_distance = (TextView) convertView.findViewById(R.id.tv_mypublish_item_distance);
            holder.tv_mypublish_item_time = (TextView) convertView.findViewById(R.id.tv_mypublish_item_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_mypublish_item_title.setText(list.get(position).getTitle());

        // An expired entry gets the expired badge whatever its state; only unexpired entries reach
        // the state switch.
        boolean isExpired = DateInfoUtil.isExpired(list.get(position).getEffTime());
        if (!isExpired){
            String state = list.get(position).getState();
            LogUtil.e("state:"+state);
            // Switching on a String needs state to be non-null. Codes 1 and 6 share the sharing
            // badge, and 2, 3 and 4 share the taken-down badge; a code with no case leaves the
            // badge untouched.
            switch (state) {
                case "0":
                    holder.tv_mypublish_item_state.setText("发布中");
                    holder.tv_mypublish_item_state.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tv_mypublish_item_state.setBackground(context.getResources().getDrawable(R.drawable.bluebackground_smalloval_2));
                    break;
                case "1":
                case "6":
                    holder.tv_mypublish_item_state.setText("分享中");
                    holder.tv_mypublish_item_state.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tv_mypublish_item_state.setBackground(context.getResources().getDrawable(R.drawable.bluebackground_smalloval_3));
                    break;
                case "2":
                case "3":
                case "4":
                    holder.tv_mypublish_item_state.setText("已下架");
                    holder.tv_mypublish_item_state.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tv_mypublish_item_state.setBackground(context.getResources().getDrawable(R.drawable.graybackground_smalloval));
                    break;
                case "5":
                    holder.tv_mypublish_item_state.setText("待审核");
                    holder.tv_mypublish_item_state.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tv_mypublish_item_state.setBackground(context.getResources().getDrawable(R.drawable.orangebackground_smalloval));
                    break;

            }
        }else{
            holder.tv_mypublish_item_state.setText("信息已过期");
            holder.tv_mypublish_item_state.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_mypublish_item_state.setBackground(context.getResources().getDrawable(R.drawable.graybackground_smalloval));
        }
        // The relative creation time, with the suffix meaning published, goes into the view named
        // for distance, so that view shows when the entry was posted.
        String nYearAgo = TimeUtil.getNYearAgo(list.get(position).getCreateTime());
        String str = nYearAgo+"发布";
        LogUtil.e("str:"+str);
        holder.tv_mypublish_item_distance.setText(nYearAgo+"发布");
        // getImgUrl is a path appended to RequestUtil.baseImgUrl, and xUtils loads it
        // asynchronously into this row's ImageView.
        String url = RequestUtil.baseImgUrl + list.get(position).getImgUrl();
        x.image().bind(holder.iv_mypublish_item_pic, url);
        LogUtil.e("list.get(position).getPublishType()="+list.get(position).getPublishType());
        // Publish type 1 uses the time view for a range from creation to expiry and the price view
        // for the address. Every other type clears the time view and shows a price instead.
        if ("1".equals(list.get(position).getPublishType())) {
            // Each timestamp is cut to its first 16 characters, so both must be at least that long
            // or substring throws.
            String timeRange = list.get(position).getCreateTime().substring(0, 16) + " - " + list.get(position).getEffTime().substring(0, 16);
            holder.tv_mypublish_item_time.setText(timeRange);
            holder.tv_mypublish_item_price.setText(list.get(position).getAddr());
        } else {
            holder.tv_mypublish_item_time.setText("");
            // The price is converted and shown with a per-day suffix; an empty price clears the
            // text.
            if (!TextUtils.isEmpty(list.get(position).getPrice())) {
                String priceyuan = MoneyUtil.getYuan(list.get(position).getPrice());
                LogUtil.e("priceyuan:"+priceyuan);
                holder.tv_mypublish_item_price.setText(priceyuan + "元/天");
            } else {
                holder.tv_mypublish_item_price.setText("");
            }
        }
        return convertView;
    }

    /**
     * Caches the six child views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        ImageView iv_mypublish_item_pic;
        TextView tv_mypublish_item_title;
        TextView tv_mypublish_item_price;
        TextView tv_mypublish_item_state;
        TextView tv_mypublish_item_distance;
        TextView tv_mypublish_item_time;
    }

}
