/*
 * Builds the account page: it inflates the layout, fills a ten-entry grid menu and routes every
 * tap to an activity. Each route first checks getUserInfo(). When that returns null, the tap opens
 * PwdLoginActivity instead of the target. onResume redraws the header on every return to the page.
 * For a logged-in user it shows the name, masked phone and avatar, and starts two GET requests
 * whose replies land in walletHandler (balance) and couponHandler (usable coupon count). The views
 * must be found and the adapter created before the menu is filled, which is why onCreateView calls
 * the setup methods in a fixed order.
 */
package com.mivono.parking.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.activitys.CarInOutRecordsActivity;
import com.mivono.parking.activitys.CouponActivity;
import com.mivono.parking.activitys.MessageActivity;
import com.mivono.parking.activitys.MineLicencePlateActivity;
import com.mivono.parking.activitys.MyBoughtParkActivity;
import com.mivono.parking.activitys.MyCollectionActivity;
import com.mivono.parking.activitys.MyPointActivity;
import com.mivono.parking.activitys.MyProfileActivity;
import com.mivono.parking.activitys.MyPublishActivity;
import com.mivono.parking.activitys.MyWalletActivity;
import com.mivono.parking.activitys.OpinionActivity;
import com.mivono.parking.activitys.ParkManageActivity;
import com.mivono.parking.activitys.PwdLoginActivity;
import com.mivono.parking.activitys.debug.DebugActivity;
import com.mivono.parking.adapter.MenuGridViewAdapter;
import com.mivono.parking.bean.Menu;
import com.mivono.parking.bean.UserCouponModel;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的页面
 */
@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment implements View.OnClickListener {
	private ImageView iv_userphoto;
	private RelativeLayout rl_set;

	private TextView tv_user_name;
	private TextView tv_login_register;
	private TextView tv_user_phone;
	private TextView tv_mine_money;
	private TextView tv_coupons;
	private RelativeLayout rl_message;
	private LinearLayout ll_mywallet;
	private LinearLayout ll_userid;
	private LinearLayout ll_coupon;
	private LinearLayout ll_point;
	private GridView gv_menu;
	private View view;
	private MenuGridViewAdapter adapter;
	/**
	 * Backing data for the grid menu. Its index order is the position order that onItemClick
	 * switches on, so the two must be changed together.
	 */
	private ArrayList<Menu> list = new ArrayList<>();
	/**
	 * Created lazily on the first logged-in resume and reused afterwards. It is shown only while
	 * the wallet request runs and is dismissed by walletHandler.
	 */
	private AnimalDialog dialog;
	/**
	 * Count of coupons that are neither used nor expired. couponHandler recomputes it from zero on
	 * each successful reply.
	 */
	private int couponCount = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initview must run before initMenu: initMenu ends with adapter.notifyDataSetChanged(),
		// and the adapter is only created inside initview.
		view = inflater.inflate(R.layout.mine_fragment, container, false);
		initview();
		initMenu();
		setlistener();
		return view;
	}

	private void initMenu() {
		// Clearing first keeps entries from doubling when the fragment's view is created again and
		// this runs a second time.
		list.clear();
		// The loop index becomes the grid position. For example, i = 3 builds the icon_parking_lot
		// entry, and position 3 in onItemClick opens ParkManageActivity.
		for(int i=0;i<10;i++){
			Menu menu = new Menu();
			switch (i){
				case 0:
					menu.setImg_res(R.mipmap.icon_wallet);
					menu.setTitle("钱包");
					break;
				case 1:
					menu.setImg_res(R.mipmap.icon_coupon);
					menu.setTitle("优惠券");
					break;
				case 2:
					menu.setImg_res(R.mipmap.icon_integral);
					menu.setTitle("积分");
					break;
				case 3:
					menu.setImg_res(R.mipmap.icon_parking_lot);
					menu.setTitle("车位管理");
					break;
				case 4:
					menu.setImg_res(R.mipmap.icon_myplat);
					menu.setTitle("我的车牌");
					break;
				case 5:
					menu.setImg_res(R.mipmap.icon_parking_record);
					menu.setTitle("停车记录");
					break;
				case 6:
					menu.setImg_res(R.mipmap.icon_release);
					menu.setTitle("我的发布");
					break;
				case 7:
					menu.setImg_res(R.mipmap.icon_order);
					menu.setTitle("我的订单");
					break;
				case 8:
					menu.setImg_res(R.mipmap.icon_collection);
					menu.setTitle("我的收藏");
					break;
				case 9:
					menu.setImg_res(R.mipmap.icon_feedback);
					menu.setTitle("意见反馈");
					break;
			}
			list.add(menu);
		}
		// The grid only shows the new entries once the adapter is told that the data changed.
		adapter.notifyDataSetChanged();
	}

	private void initview() {
		iv_userphoto = (ImageView) view.findViewById(R.id.iv_userphoto);
		rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
		rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		ll_userid = (LinearLayout) view.findViewById(R.id.ll_userid);
		tv_login_register = (TextView) view.findViewById(R.id.tv_login_register);
		tv_user_phone = (TextView) view.findViewById(R.id.tv_user_phone);
		ll_mywallet = (LinearLayout) view.findViewById(R.id.ll_mywallet);
		ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		tv_mine_money = (TextView) view.findViewById(R.id.tv_mine_money);
		tv_coupons = (TextView) view.findViewById(R.id.tv_coupons);
		gv_menu = (GridView) view.findViewById(R.id.gv_menu);
		// The adapter is built here over the list while it is still empty; initMenu fills it
		// afterwards.
		adapter = new MenuGridViewAdapter(getActivity(),list);
		gv_menu.setAdapter(adapter);
	}

	private void setlistener() {
		iv_userphoto.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		tv_login_register.setOnClickListener(this);
		ll_mywallet.setOnClickListener(this);
		ll_coupon.setOnClickListener(this);
		ll_point.setOnClickListener(this);
		// A long press on the settings row opens DebugActivity. Returning true consumes the press,
		// so the ordinary onClick for rl_set does not also fire.
		rl_set.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Intent intent = new Intent(getActivity(), DebugActivity.class);
				startActivity(intent);
				return true;
			}
		});
		gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 9 follow the order built in initMenu. Every entry needs a
				// logged-in user. Without one, the tap opens PwdLoginActivity with no extras,
				// unlike the tv_login_register path, which adds a "type" extra.
				switch (position){
					case 0:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), MyWalletActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 1:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), CouponActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 2:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), MyPointActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 3:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), ParkManageActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 4:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), MineLicencePlateActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 5:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), CarInOutRecordsActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 6:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), MyPublishActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 7:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), MyBoughtParkActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 8:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					case 9:
						if(getUserInfo() != null) {
							Intent intent = new Intent(getActivity(), OpinionActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
							startActivity(intent);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is refreshed in onResume, not onCreateView, so a login or logout done in a
		// launched activity shows up when the user comes back.
		if (getUserInfo() != null) {
			tv_user_name.setText(getUserInfo().getNickName());
			String s = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getPhone());
			// Keeps characters 0 to 2 and everything from index 7 on. An 11-character value shows
			// its first 3 characters, four asterisks, then its last 4. The value needs at least 7
			// characters for both substring calls to succeed.
			tv_user_phone.setText(s.substring(0, 3) + "****" + s.substring(7));
			String userId = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getUserId());
			// The wallet query is the base walletInfoUrl with "get?userId=" and the id appended.
			String url = RequestUtil.walletInfoUrl + "get?userId=" + userId;
			LogUtil.d("url===" + url);
			// One dialog instance is kept for the fragment's lifetime rather than building a new
			// one on each resume.
			if (dialog == null) {
				dialog = new AnimalDialog(getActivity());
			}
			dialog.show();
			// The request returns at once; the balance text changes later, when walletHandler
			// receives the result message.
			HttpRequestUtil.get(url, walletHandler);
			String imgUrl = getUserInfo() ==null ?"":getUserInfo().getImgUrl();
			// The avatar path from the user record is relative and is prefixed with baseImgUrl.
			// xUtils then loads the image into iv_userphoto asynchronously with default options.
			String photoUrl = RequestUtil.baseImgUrl + imgUrl;
			LogUtil.d("map"+ url);
			ImageOptions imageOptions = new ImageOptions.Builder().build();
			x.image().bind(iv_userphoto, photoUrl, imageOptions);
			// In the logged-in state the login prompt is hidden and the name and id block are
			// shown. The else branch reverses all three visibilities.
			tv_login_register.setVisibility(View.GONE);
			tv_user_name.setVisibility(View.VISIBLE);
			ll_userid.setVisibility(View.VISIBLE);
			// The coupon request runs without the loading dialog, so its reply only changes
			// tv_coupons.
			String couponUrl = RequestUtil.hostUrl + "/mivono-itr-restful/services/userCouponRestful/couponByUserId?userId="+ getUserInfo().getUserId();
			LogUtil.e("url:"+url);
			HttpRequestUtil.get(couponUrl,couponHandler);
		}else {
			// The logged-out branch resets balance, coupon count, name, phone and avatar. Without
			// this, values from the previous user would stay on screen after a logout.
			tv_mine_money.setText("0元");
			tv_coupons.setText("0张");
			tv_user_name.setText("");
			tv_user_phone.setText("");
			iv_userphoto.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.userphoto));
			ll_userid.setVisibility(View.GONE);
			tv_login_register.setVisibility(View.VISIBLE);
			tv_user_name.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id. Both the settings row and the avatar open MyProfileActivity for a
		// logged-in user.
		switch (v.getId()) {
			case R.id.rl_set:
				if (getUserInfo() !=null) {
					startActivity(new Intent(getActivity(), MyProfileActivity.class));
				}else {
					startActivity(new Intent(getActivity(), PwdLoginActivity.class));
				}
				break;
			case R.id.rl_message:
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), MessageActivity.class));
				}else {
					startActivity(new Intent(getActivity(), PwdLoginActivity.class));
				}
				break;
			case R.id.iv_userphoto:
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), MyProfileActivity.class));
				}else {
					startActivity(new Intent(getActivity(), PwdLoginActivity.class));
				}
				break;
			case R.id.ll_mywallet:
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), MyWalletActivity.class));
				}else {
					startActivity(new Intent(getActivity(), PwdLoginActivity.class));
				}
				break;
			case R.id.ll_point:
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), MyPointActivity.class));
				}else {
					startActivity(new Intent(getActivity(), PwdLoginActivity.class));
				}
				break;
			case R.id.ll_coupon:
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), CouponActivity.class));
				}else {
					startActivity(new Intent(getActivity(), PwdLoginActivity.class));
				}
				break;
			case R.id.tv_login_register:
				Intent intent = new Intent(getActivity(), PwdLoginActivity.class);
				// The "type" value "3" is only passed along here; PwdLoginActivity decides what it
				// means.
				intent.putExtra("type", "3");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private Handler walletHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Only a success message carries a response string in msg.obj. Any other message value
			// just dismisses the dialog and leaves the balance text as it was.
			if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
				// The dialog is dismissed in both branches, so any reply, successful or not, takes
				// the loading dialog down.
				dialog.dismiss();
				String res = (String) msg.obj;
				LogUtil.d("res=:" + res);
				String money = ParseUtil.getMoney(res);
				// A null result from ParseUtil.getMoney leaves the previous balance text in place
				// instead of writing "null元".
				if (money != null) {
					tv_mine_money.setText(money + "元");
				}
			} else {
				dialog.dismiss();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler couponHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failure messages are ignored, so the coupon text keeps its last value.
			if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
				LogUtil.e("respons:"+msg.obj);
				// The reset must happen before counting, or each resume would add to the total
				// from the previous reply.
				couponCount = 0;
				String response = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(response);
					// The text is updated only when the status field reads "1". Any other status
					// leaves tv_coupons unchanged, even though the counter has already been reset.
					if("1".equals(object.get("status").toString())){
						Gson gson = new Gson();
						UserCouponModel couponModel;
						JSONArray jsonArray = object.getJSONArray("data");
						// Each array element is mapped to UserCouponModel with Gson. For example,
						// three coupons where one has isUsed "1" and one is past its end time give
						// couponCount 1 and the text "1张".
						for (int i = 0;i<jsonArray.length();i++){
							couponModel = gson.fromJson(jsonArray.get(i).toString(),UserCouponModel.class);
							// count only coupons that are neither used nor expired
							if(!"1".equals(couponModel.getIsUsed()) && !DateInfoUtil.isExpired(couponModel.getEndTime())){
								++couponCount;
							}

						}
						tv_coupons.setText(couponCount+"张");
					}
				} catch (JSONException e) {
					// A malformed response stops parsing here. The coupon text keeps its previous
					// value, while couponCount may hold a partial count.
					e.printStackTrace();
				}
			}
		}
	};
}
