/*
 * Lists white-list entries, binding each row from a WhiteListInfo and its nested park-system info.
 * getView reuses rows through a ViewHolder. It fills the lot name in fake bold, both addresses,
 * the plate number and an optional expiry date, then loads the lot picture with xUtils, showing
 * the same placeholder while loading and on failure.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ParkChooseAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<WhiteListInfo> list = null;

    /**
     * Only the inflater is built from context, and the list is kept by reference. getView calls
     * getParkSysInfo() on every entry, so each entry needs a non-null one.
     */
    public ParkChooseAdapter(Context context, ArrayList<WhiteListInfo> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the root element's layout attributes from the XML
            // are ignored.
            convertView = inflater.inflate(R.layout.parkchoose_item, null);
            holder = new ViewHolder();

            holder.tv_parksysinfo_name = (TextView) convertView.findViewById(R.id.tv_parksysinfo_name);
            holder.tv_parksysinfo_addr = (TextView) convertView.findViewById(R.id.tv_parksysinfo_addr);
            holder.tv_parkplace_addr = (TextView) convertView.findViewById(R.id.tv_parkplace_addr);
            holder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
            holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            holder.iv_parksys_imgurl = (ImageView) convertView.findViewById(R.id.iv_parksys_imgurl);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_parksysinfo_name.setText(list.get(position).getParkSysInfo().getName());
        holder.tv_parksysinfo_name.getPaint().setFakeBoldText(true);
        holder.tv_parksysinfo_addr.setText(list.get(position).getParkSysInfo().getAddr());
        holder.tv_parkplace_addr.setText(list.get(position).getAddr());
        holder.tv_plate.setText(list.get(position).getPlateNum());
        // The expiry line is set only when an end time is present, and cleared otherwise so that a
        // recycled row does not keep another entry's date.
        if (list.get(position).getEndTime() != null) {
            String endTime = list.get(position).getEndTime();
            // DateInfoUtil.getYearMonthDay reduces the end time to a year-month-day form placed
            // after the validity prefix.
            holder.tv_endtime.setText("有效期至:"+DateInfoUtil.getYearMonthDay(endTime));
        } else {
            holder.tv_endtime.setText("");
        }
        // The image path from the park-system info is appended to the base URL. The parkspace
        // image serves as both the loading and the failure picture, so a missing image still shows
        // something.
        String url = RequestUtil.baseImgUrl + list.get(position).getParkSysInfo().getImgUrl();
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.parkspace)
                .setFailureDrawableId(R.mipmap.parkspace)
                .build();
        x.image().bind(holder.iv_parksys_imgurl, url, imageOptions);
        return convertView;
    }

    /**
     * Caches the six child views of one row and is kept as that row's tag.
     */
    class ViewHolder {
        ImageView iv_parksys_imgurl;
        TextView tv_parksysinfo_name;
        TextView tv_parksysinfo_addr;
        TextView tv_parkplace_addr;
        TextView tv_plate;
        TextView tv_endtime;
    }

}
