/*
 * Fills parkmarket_with_day_item rows from CarPort listings: a badge, a picture, a title, the
 * publisher's nickname, a price in yuan and the time since publishing. Rows are reused through a
 * ViewHolder in the view tag, and the badge is hidden before each decision so a recycled row does
 * not keep it. The nickname comes from serialising the user info with Gson and reading nickName
 * back with org.json, and the price passes through MoneyUtil.getYuan.
 */
package com.mivono.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.bean.CarPort;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ParkMarketWithDayAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CarPort> itemList;

	public ParkMarketWithDayAdapter(Context context, ArrayList<CarPort> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CarPort, so getItemAtPosition yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){

			convertView = LayoutInflater.from(context).inflate(R.layout.parkmarket_with_day_item, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.iv_parkmarket_image_czb = (TextView) convertView.findViewById(R.id.iv_parkmarket_image_czb);
			holder.parkImage = (ImageView) convertView.findViewById(R.id.iv_parkmarket_image);
			holder.tv_parkmarket_name = (TextView) convertView.findViewById(R.id.tv_parkmarket_name);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_parkmarket_distance);
			holder.price = (TextView) convertView.findViewById(R.id.tv_parkmarket_price);
			holder.tv_publish_user = (TextView) convertView.findViewById(R.id.tv_publish_user);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		// The badge is shown only when the code is non-null and contains chezunbao.
		holder.iv_parkmarket_image_czb.setVisibility(View.GONE);
		if(itemList.get(position).getCode() != null && itemList.get(position).getCode().contains("chezunbao")){
			holder.iv_parkmarket_image_czb.setVisibility(View.VISIBLE);
		}
		String url = itemList.get(position).getImgUrl();
		// A null image path shows the nownopic1 drawable; otherwise xUtils loads the base URL plus
		// the path.
		if(url == null){
			holder.parkImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.nownopic1));
		}else{
			ImageOptions imageOptions = new ImageOptions.Builder().build();
			x.image().bind(holder.parkImage, RequestUtil.baseImgUrl+url, imageOptions);
		}
		holder.tv_parkmarket_name.setText(itemList.get(position).getTitle());

		// A null user info serialises to the text null and makes the JSONObject constructor throw.
		// In that case, or when nickName is missing, the name stays empty rather than null.
		String json = new Gson().toJson(itemList.get(position).getUserInfo());
		JSONObject jobj = null;
		String nickName = "";
		try {
			jobj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jobj != null) {
			try {
				nickName = jobj.getString("nickName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		holder.tv_publish_user.setText(nickName);

		String price = itemList.get(position).getPrice();
		// The price is in fen, shown in yuan: "899" shows as "8.99".
		holder.price.setText(MoneyUtil.getYuan(price));
		String createTime = itemList.get(position).getCreateTime();
		// The distance view shows the creation time as converted by TimeUtil.getNYearAgo, followed
		// by a published suffix.
		holder.distance.setText(TimeUtil.getNYearAgo(createTime)+"发布");

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_item;
		TextView iv_parkmarket_image_czb;
		ImageView parkImage;
		TextView tv_parkmarket_name;
		TextView distance;
		TextView price;
		TextView tv_publish_user;
	}
}
