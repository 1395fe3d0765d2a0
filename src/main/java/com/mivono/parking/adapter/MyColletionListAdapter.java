/*
 * Shows one row per collected parking space: its title, a price or an address with a time range
 * depending on publish type, how long ago it was collected, a colored state line and an image.
 * getView reads these through each item's nested collection info, except createTime and
 * updateTime, which come from the item itself. Rows reuse recycled views through a ViewHolder
 * stored in each view's tag.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.MyCollectAllInfo;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.TimeUtil;

import java.util.ArrayList;

import org.xutils.x;

public class MyColletionListAdapter extends BaseAdapter{
    /**
     * 解析器
     */
    private LayoutInflater inflater = null;
    /**
     * The initial empty list is replaced by the constructor with the caller's list, held by
     * reference.
     */
    private ArrayList<MyCollectAllInfo> list = new ArrayList<>();
    private Bitmap bitmap;
    private Context context;

    public MyColletionListAdapter(Context context, ArrayList<MyCollectAllInfo> list) {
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

        // Returns the position itself as an Integer, not the collected item.
        return position;

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    // 获得每个Item样式
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // With no recycled view, the row is inflated against the parent without attaching, and
            // its child views are cached in a ViewHolder stored as the tag.
            convertView = inflater.inflate(R.layout.mine_parkcolletion_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.iv_mypublish_item_pic = (ImageView) convertView
                    .findViewById(R.id.iv_mypublish_item_pic);
            viewHolder.tv_mypublish_item_title = (TextView) convertView
                    .findViewById(R.id.tv_mypublish_item_title);
            viewHolder.tv_mypublish_item_price = (TextView) convertView
                    .findViewById(R.id.tv_mypublish_item_price);
            viewHolder.tv_state = (TextView) convertView
                    .findViewById(R.id.tv_state);
            viewHolder.tv_mycollection_item_distance = (TextView) convertView
                    .findViewById(R.id.tv_mycollection_item_distance);
            viewHolder.tv_mypublish_item_time = (TextView) convertView
                    .findViewById(R.id.tv_mypublish_item_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_mypublish_item_title
                .setText(list.get(position).getMyColletionInfo().getTitle());
        // publishType "0" shows a daily price built from the numeric price, and no time range. "1"
        // shows the address and a start-to-end time range. Any other type sets neither field.
        if("0".equals(list.get(position).getMyColletionInfo().getPublishType())){
            // Here the price is read as a double and passed to MoneyUtil.getYuan, and the result
            // is shown with the "元/天" suffix.
            double da = list.get(position).getMyColletionInfo().getPrice();
            String unit = MoneyUtil.getYuan(da);
            viewHolder.tv_mypublish_item_price.setText(unit + "元/天");
            viewHolder.tv_mypublish_item_time.setText("");
        }else if ("1".equals(list.get(position).getMyColletionInfo().getPublishType())) {
            // Both times keep only their first 16 characters, so each string needs at least 16 or
            // substring throws.
            String begintime = list.get(position).getCreateTime().substring(0, 16);
            String endtime = list.get(position).getMyColletionInfo().getEffTime()
                    .substring(0, 16);
            String time = begintime + " - " + endtime;
            viewHolder.tv_mypublish_item_time.setText(time);
            viewHolder.tv_mypublish_item_price.setText(list.get(position).getMyColletionInfo().getAddr());
        }


        // The item's updateTime is turned into relative text by TimeUtil.getNYearAgo and shown
        // with "收藏" appended.
        String datastr = list.get(position).getUpdateTime();
        String timestr = TimeUtil.getNYearAgo(datastr);
        viewHolder.tv_mycollection_item_distance.setText(timestr + "收藏");

        String myState = list.get(position).getMyColletionInfo().getState();
        // States "0", "1" and "2" each set a message and a text color; any other state leaves the
        // text and color as they were. A null state would make the string switch throw
        // NullPointerException.
        switch (myState) {
            case "0":
                viewHolder.tv_state.setText("车位可购买");
                viewHolder.tv_state.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
                break;
            case "1":
                viewHolder.tv_state.setText("该车位已被他人分享");
                viewHolder.tv_state.setTextColor(ContextCompat.getColor(context, R.color.text_gray_shallow));
                break;
            case "2":
                viewHolder.tv_state.setText("车位已下架");
                viewHolder.tv_state.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                break;
        }



        // The image path from the collection info is appended to RequestUtil.baseImgUrl and bound
        // by xUtils' image loader.
        String imgurl = RequestUtil.baseImgUrl
                + list.get(position).getMyColletionInfo().getImgUrl();
        x.image().bind(viewHolder.iv_mypublish_item_pic, imgurl);



        return convertView;
    }

    /**
     * Holds one row's child views, looked up once per inflated view and reached again through the
     * view's tag.
     */
    class ViewHolder {
        ImageView iv_mypublish_item_pic; // item的图片
        TextView tv_mypublish_item_title; // item的标题
        TextView tv_mypublish_item_price; // item的价格
        TextView tv_mycollection_item_distance; // 收藏时间距离现在多少时间
        TextView tv_mypublish_item_time; // 起止时间
        TextView tv_state; // 车位状态
    }
}
