/*
 * Shows the signed-in user's profile and lets them change the avatar or log out. On every resume,
 * setdata downloads the avatar on a background thread and asks the server for the user's plates;
 * both results reach the main thread through requesthandler. Changing the avatar is a chain of
 * steps: onClickImage opens the picker, onActivityResult uploads the compressed file,
 * upLoadFilehandler stores the returned URL in imageUrl and posts an edit request, and edithandler
 * rewrites the local UserInfo record and reloads the avatar. The fields bitmap and imageUrl carry
 * data from one step of these chains to the next.
 */
package com.mivono.parking.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mivono.parking.R;
import com.mivono.parking.bean.ChePai;
import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.AppFileUtils;
import com.mivono.parking.utils.GsonUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.view.MivonoDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

/**
 * 作用:用户设置
 */

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback;
    private RelativeLayout rl_user_photo;//头像布局
    private RelativeLayout rl_user_phone;//手机号布局
    private RelativeLayout rl_user_nickname;//昵称布局
    private RelativeLayout rl_user_gender;//性别布局
    private RelativeLayout rl_user_birth;//出生年月布局
    private RelativeLayout rl_user_park;//我的车牌号布局
    private RelativeLayout rl_aboutus;//关于我们布局
    private RelativeLayout rl_user_certification;//实名验证布局
    private RelativeLayout rl_account_security;//账号安全布局
    private LinearLayout ll_log_out;//退出登录布局
    private Context context;
    private TextView tv_user_nickname;
    private TextView tv_user_phone;
    private TextView tv_user_gender;
    private TextView tv_user_birth;
    private TextView tv_user_park;
    private ImageView iv_userphoto;
    /**
     * Written by background threads and read by requesthandler on message 0, so each download must
     * finish assigning it before that message is sent.
     */
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        context = this;
        // initview must run before setlistener, because setlistener attaches listeners to the
        // views that initview looks up.
        initview();
        setlistener();
    }

    private void initview() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        rl_user_photo = (RelativeLayout) findViewById(R.id.rl_user_photo);
        rl_user_phone = (RelativeLayout) findViewById(R.id.rl_user_phone);
        rl_user_nickname = (RelativeLayout) findViewById(R.id.rl_user_nickname);
        rl_user_gender = (RelativeLayout) findViewById(R.id.rl_user_gender);
        rl_user_birth = (RelativeLayout) findViewById(R.id.rl_user_birth);
        rl_user_park = (RelativeLayout) findViewById(R.id.rl_user_park);
        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
        rl_user_certification = (RelativeLayout) findViewById(R.id.rl_user_certification);
        rl_account_security = (RelativeLayout) findViewById(R.id.rl_account_security);
        ll_log_out = (LinearLayout) findViewById(R.id.ll_log_out);
        iv_userphoto = (ImageView) findViewById(R.id.iv_userphoto);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
        tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
        tv_user_birth = (TextView) findViewById(R.id.tv_user_birth);
        tv_user_park = (TextView) findViewById(R.id.tv_user_park);
    }

    private void setlistener() {
        ll_goback.setOnClickListener(this);
        rl_user_photo.setOnClickListener(this);
        rl_user_phone.setOnClickListener(this);
        rl_user_nickname.setOnClickListener(this);
        rl_user_gender.setOnClickListener(this);
        rl_user_birth.setOnClickListener(this);
        rl_user_park.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_user_certification.setOnClickListener(this);
        rl_account_security.setOnClickListener(this);
        ll_log_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_user_photo:
                onClickImage();
                break;
            case R.id.rl_user_phone:
                break;
            case R.id.rl_user_nickname:
                startActivity(new Intent(context, AlterNickNameActivity.class));
                break;
            case R.id.rl_user_gender:
                break;
            case R.id.rl_user_birth:

                break;
            case R.id.rl_user_park:
                startActivity(new Intent(context, MineLicencePlateActivity.class));


                break;
            case R.id.rl_aboutus:

                break;
            case R.id.rl_user_certification:
                break;
            case R.id.rl_account_security:
                startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
                break;
            case R.id.ll_log_out:
                // Logout asks for confirmation first; the dialog's own layout supplies the confirm
                // and cancel buttons.
                final MivonoDialog dialog;
                dialog = new MivonoDialog(context, R.layout.myprofile_dialog_layout, R.style.MivonoDialog_theme);
                dialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                final TextView bt_cancel;
                final TextView bt_enter;
                bt_enter = (TextView) dialog.getCustomView().findViewById(R.id.bt_enter);
                bt_cancel = (TextView) dialog.getCustomView().findViewById(R.id.bt_cancel);
                bt_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        // Stored credentials are overwritten and every UserInfo row is deleted
                        // only when a user is present; the toast and finish() happen either way.
                        if (getUserInfo()!=null){
                            try {
                                Constant.setPhoneAndPwd(context,"default","default");
                                UserInfoDao.dbManager.delete(UserInfo.class);

                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        Toast.makeText(context, "已退出", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                break;
        }
    }

    /**
     * Called from onResume, so the avatar, phone and plate are refreshed whenever this screen
     * comes back into view, for example after the nickname or plate screens close.
     */
    private void setdata() {
        new Thread(new Runnable() {
            public void run() {

                // With no user, imgUrl is empty and the download is attempted on
                // RequestUtil.baseImgUrl alone.
                String imgUrl = getUserInfo()==null?"":getUserInfo().getImgUrl();
                final String photoUrl = RequestUtil.baseImgUrl + imgUrl;
                LogUtil.d("map" + photoUrl);
                bitmap = getHttpBitmap(photoUrl);
                LogUtil.d("map" + bitmap + "");
                // The bitmap is handed over by a message because views may only be touched on the
                // main thread.
                requesthandler.sendEmptyMessage(0);
            }
        }).start();
        String phone=getUserInfo().getPhone()==null?"":getUserInfo().getPhone();
        // Masks the middle digits. For example, "13812345678" gives "138" + "****" + "5678" =
        // "138****5678". Numbers shorter than 7 characters are shown unmasked, which avoids
        // substring(7) failing.
        tv_user_phone.setText(phone.length()<7?phone:phone.substring(0,3)+"****"+phone.substring(7));
        tv_user_nickname.setText(getUserInfo().getNickName());

        String userId = String.valueOf(getUserInfo().getUserId());
        // The reply arrives at requesthandler as HttpRequestUtil.HANDLER_NETWORK_SUCCESS.
        HttpRequestUtil.get(RequestUtil.userPlateInfoUrl+"pageList?userId="+userId,requesthandler);

    }

    /**
     * Handles two message sources: what == 0 from the avatar download threads, and network replies
     * from the plate list request. Java requires switch case labels to be distinct, so
     * HANDLER_NETWORK_SUCCESS cannot also be 0.
     */
    private Handler requesthandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    iv_userphoto.setImageBitmap(bitmap);
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    String response = (String) msg.obj;
                    LogUtil.e("response" + response);
                    ArrayList<ChePai> chePais = GsonUtil.getChePais(ParseUtil.getChePais(response));
                    // Only the first plate is shown; an empty list leaves tv_user_park with its
                    // earlier text.
                    if (chePais.size()>0){
                        tv_user_park.setText(chePais.get(0).getPlateNum());
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Blocking download that must run off the main thread. It returns null when anything throws,
     * such as a malformed URL, the 6000 ms connect timeout or an I/O error, and also when
     * BitmapFactory cannot decode the stream.
     */
    private Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setdata();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the picker launched by onClickImage are handled, and only when the user
        // confirmed a selection.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0) {
                // The compressed path is available because onClickImage enables compress(true).
                final String picPath = selectList.get(0).getCompressPath();
                try {
                    File upPic = new File(picPath);
                    // Uploads the file tagged "ICON" along with the user id, or an empty string
                    // when there is no user. The reply goes to upLoadFilehandler.
                    HttpRequestUtil.upLoadFile(RequestUtil.fileUpdateInfoUrl + "saveFile", upPic
                            , String.valueOf(getUserInfo()==null?"":getUserInfo().getUserId()), "ICON", upLoadFilehandler);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Set by upLoadFilehandler before the edit request is sent, and read later by edithandler to
     * build the updated record. It must keep the uploaded URL until that reply arrives.
     */
    private String imageUrl;
    private Handler upLoadFilehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = msg.obj.toString();
                LogUtil.e("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a reply shaped like {"data":[url, ...]} and uses the first element.
                    // A missing key or an empty array throws JSONException, which is caught, so no
                    // edit request is sent.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    imageUrl = jsonArray.getString(0);
                    String url = RequestUtil.userInfoUrl + "edit";

                    String userId = getUserInfo().getUserId()+"";
                    // Sends the new avatar URL to the user edit endpoint. The token appears both
                    // as a form parameter and as the separate token argument of post.
                    OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("userId",userId),
                            new OkHttpClientManager.Param("token",getUserInfo().getToken()),
                            new OkHttpClientManager.Param("imgUrl",imageUrl),
                    };
                    LogUtil.e("userId:"+userId);
                    HttpRequestUtil.post(url,getUserInfo().getToken(), params,edithandler);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Opens the gallery for exactly one image, with the camera allowed, then a free-style crop
     * shown under a circular dimmed layer, and compression into AppFileUtils.getImgPath(). The
     * choice returns to onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void onClickImage() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath(AppFileUtils.getImgPath())
                .enableCrop(true)
                .compress(true)
                .hideBottomControls(true)
                .compressSavePath(AppFileUtils.getImgPath())
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(true)
                .minimumCompressSize(100)
                .synOrAsy(true)
                .isDragFrame(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private Handler edithandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                switch (msg.what) {
                    case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                        String respone = msg.obj.toString();
                        LogUtil.e("respone" + respone);

                        JSONObject jsonObject = new JSONObject(respone);

                        String status = jsonObject.getString("status");
                        // Any status other than "1" only shows the failure toast, so the stored
                        // record and the displayed avatar stay unchanged.
                        if (status.equals("1")) {
                            Toast.makeText(context, "修改图片成功", Toast.LENGTH_LONG).show();
                            // Builds a new record by copying each field of the current user and
                            // replacing only imgUrl with the uploaded URL.
                            UserInfo info = new UserInfo();
                            info.setId(getUserInfo().getId());
                            info.setUserId(getUserInfo().getUserId());
                            info.setNickName(getUserInfo().getNickName());
                            info.setPhone(getUserInfo().getPhone());
                            info.setImgUrl(imageUrl);
                            info.setIsAuth(getUserInfo().getIsAuth());
                            info.setUserName(getUserInfo().getUserName());
                            info.setIdNumber(getUserInfo().getIdNumber());
                            info.setToken(getUserInfo().getToken());

                            // Deleting before inserting keeps a single stored user, so later
                            // getUserInfo() calls return the record with the new imgUrl.
                            UserInfoDao.delete();
                            UserInfoDao.insertUserInfo(info);

                            // Reloads the avatar from the updated record, using the same
                            // download-then-message-0 path as setdata.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String imgUrl = getUserInfo()==null?"":getUserInfo().getImgUrl();
                                    final String photoUrl = RequestUtil.baseImgUrl + imgUrl;
                                    LogUtil.d("map" + photoUrl);
                                    bitmap = getHttpBitmap(photoUrl);
                                    LogUtil.d("map" + bitmap + "");
                                    requesthandler.sendEmptyMessage(0);
                                }
                            }).start();
                        } else {
                            Toast.makeText(context, "修改图片失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
