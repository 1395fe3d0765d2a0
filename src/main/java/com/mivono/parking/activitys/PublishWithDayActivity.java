/*
 * Collects the details for publishing a parking space and sends them to the server. The space
 * comes from the intent, the price from a dialog, the end date from DateSelectActivity, and the
 * time slot and weekly cycle from choice dialogs. Pictures are picked with ImageSelectActivity and
 * go up one at a time: uploadPhoto sends the picture at position, and handler stores the returned
 * URL, advances position and calls uploadPhoto again. The static Constant.picPathList holds the
 * picture paths and is shared with the grid adapter; filesList holds the URLs at the same indexes.
 * Publishing checks the fields, joins the URLs and posts once, with replies handled by
 * publish_handler.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.PublishImage;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.EditTextUtils;
import com.mivono.parking.utils.FileUtils;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.LatestReply;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.view.MivonoDialog;
import com.mivono.parking.view.MivonoDialogHight;
import com.mivono.parking.view.WrapGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 有存量车位发布页面
 */
public class PublishWithDayActivity extends BaseActivity implements View.OnClickListener {
    private final int REQUSET = 1;
    /**
     * Server URLs of the uploaded pictures. Index n holds the URL for the picture at
     * Constant.picPathList index n, and publishing joins them in that order.
     */
    private ArrayList<String> filesList = new ArrayList<>();

    private RelativeLayout rl_price, rl_date, rl_cycle, rl_time;
    private LinearLayout ll_goback, ll_address, ll_publish;
    private EditText et_description;
    private ImageView iv_description;
    //车位对象
    private WhiteListInfo info;
    private TextView tv_parkName, tv_parkAdd, tv_parkinfo, tv_price, tv_date, tv_cycle, tv_time;
    /**
     * price holds the amount in fen as text and stays null until the price dialog is confirmed.
     * Most of the others are only filled when publish is pressed, so they hold the values of the
     * last attempt.
     */
    private String price, city, area, addr, openTime, contacter, parkCode, phone, userId, months, effTime, mapLng, mapLat, id;
    private String code, name, title, model, fileUrls;

    /**
     * Index in Constant.picPathList of the picture being uploaded. While uploads run in order it
     * equals filesList.size(), which the remove button relies on.
     */
    private int position;
    /**
     * Only the reply to the latest upload reaches handler; starting the uploads again or removing
     * the picture going up drops the reply of the one running.
     */
    private LatestReply latestUpload = new LatestReply();
    private GVPhotoAdapter adapter;
    private WrapGridView gv_photo;
    private ImageView iv_time_right, iv_cycle_right;
    /**
     * Receives upload replies on the main thread. Only success is handled, so a failed upload ends
     * the chain without advancing position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    String s = (String) msg.obj;
                    LogUtil.d("图片上传成功：" + s);
                    String url = "";
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray array = jsonObject.getJSONArray("data");
                        // The URL is the first string in the reply's "data" array.
                        url = array.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty string is added when the reply cannot be parsed, so filesList keeps
                    // one entry per uploaded picture and stays aligned with the grid.
                    filesList.add(url);
                    LogUtil.e("上传图片返回的URL:" + url);
                    // Advancing first and then calling uploadPhoto starts the next picture. The
                    // chain ends when position reaches the empty placeholder or the end of the
                    // list.
                    position += 1;
                    uploadPhoto();
                    adapter.notifyDataSetChanged();

                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_publish_layout);
        initViews();
        initInfo();
    }

    private void initViews() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_date = (RelativeLayout) findViewById(R.id.rl_date);
        rl_cycle = (RelativeLayout) findViewById(R.id.rl_cycle);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
        tv_parkName = (TextView) findViewById(R.id.tv_parkName);
        tv_parkAdd = (TextView) findViewById(R.id.tv_parkAdd);
        tv_parkinfo = (TextView) findViewById(R.id.tv_parkinfo);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_description = (EditText) findViewById(R.id.et_description);
        iv_description = (ImageView) findViewById(R.id.iv_description);
        iv_time_right = (ImageView) findViewById(R.id.iv_time_right);
        iv_cycle_right = (ImageView) findViewById(R.id.iv_cycle_right);

        ll_goback.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        rl_date.setOnClickListener(this);
        rl_cycle.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        ll_publish.setOnClickListener(this);

        // The list is static, so it is emptied here and then given one entry with an empty path.
        // That entry is drawn as the add tile that opens the picture picker.
        Constant.picPathList.clear();
        PublishImage pi = new PublishImage();//永远是最后的图片添加
        pi.setPath("");
        Constant.picPathList.add(pi);
        gv_photo = (WrapGridView) findViewById(R.id.gv_photo);
        adapter = new GVPhotoAdapter();
        gv_photo.setAdapter(adapter);

    }

    /**
     * Draws Constant.picPathList as a grid. Entries with a path show the picture and a remove
     * button, and an entry with an empty path shows the add tile.
     */
    public class GVPhotoAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * This is the same list object as Constant.picPathList, not a copy. Changes made through
         * Constant show up after notifyDataSetChanged, and the clear in onDestroy empties it in
         * place.
         */
        private List<PublishImage> list = Constant.picPathList;

        public GVPhotoAdapter() {
            inflater = LayoutInflater.from(PublishWithDayActivity.this);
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

            String path = list.get(position).getPath();
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setIgnoreGif(false).build();
            ViewHolder holder;
            // Rows are recycled, so the two image views are looked up once per inflated row and
            // kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gv_photo_item, null);
                holder = new GVPhotoAdapter.ViewHolder();
                holder.iv_child_image = (ImageView) convertView.findViewById(R.id.iv_child_image);
                holder.cancelIV = (ImageView) convertView.findViewById(R.id.gv_child_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (GVPhotoAdapter.ViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind so that it captures the position of the row
            // as it is drawn now, not of the row the recycled view showed before.
            holder.cancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击x号会移除点击的这个路径的地址
                    LogUtil.e("移除前Constant.picPathList.size()=" + Constant.picPathList.size());
                    LogUtil.e("移除前filesList.size()=" + filesList.size());
                    LogUtil.e("position=" + position);
                    // Both lists are indexed by the same position, so the URL for the picture at
                    // index n sits at filesList index n, and the picture going up sits at index
                    // filesList.size(). A picture without a URL yet keeps filesList as it is; if it
                    // is the one going up, its reply is dropped and the picture now in its place
                    // goes up instead.
                    Constant.picPathList.remove(position);
                    if (position < filesList.size()) {
                        filesList.remove(position);
                        // The pictures after the removed one move down one slot, so the upload
                        // index moves with them. Example: URLs for 0 and 1 exist and picture 2 is
                        // going up at position 2. Removing 0 moves that picture to index 1, and
                        // position becomes 1, which matches the new filesList.size() of 1.
                        PublishWithDayActivity.this.position -= 1;
                    } else if (position == filesList.size()) {
                        latestUpload.drop();
                        uploadPhoto();
                    }
                    LogUtil.e("Constant.picPathList.size()=" + Constant.picPathList.size());
                    LogUtil.e("filesList.size()=" + filesList.size());
                    // After a removal, three entries with a picture last means there is no add
                    // tile, so an empty placeholder is appended to bring it back.
                    if (Constant.picPathList.size() == 3 && Constant.picPathList.get(Constant.picPathList.size() - 1).getPath() != "") {
                        PublishImage pi = new PublishImage();//永远是最后的图片添加
                        pi.setPath("");
                        Constant.picPathList.add(pi);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            // A recycled view may have held the add tile, so a picture row clears the click
            // listener. The add tile sets its own listener and hides the remove button.
            if (!"".equals(path)) {
                holder.cancelIV.setVisibility(View.VISIBLE);
                x.image().bind(holder.iv_child_image, path, imageOptions);
                holder.iv_child_image.setOnClickListener(null);
            } else {
                holder.iv_child_image.setImageResource(R.mipmap.add_mages);
                holder.cancelIV.setVisibility(View.GONE);
                holder.iv_child_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PublishWithDayActivity.this,
                                ImageSelectActivity.class);
                        // Request code 100 does not match the date branch in onActivityResult, so
                        // returning from the picker re-uploads the whole list.
                        startActivityForResult(intent, 100);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_child_image;
            ImageView cancelIV;
        }
    }

    /**
     * Reads the space passed as the serializable extra "WhiteListInfo". The same object later
     * supplies most of the publish parameters.
     */
    private void initInfo() {
        info = (WhiteListInfo) getIntent().getSerializableExtra("WhiteListInfo");
        tv_parkName.setText(info.getParkSysInfo().getTitle());
        tv_parkAdd.setText(info.getParkSysInfo().getAddr());
        tv_parkinfo.setText(info.getAddr());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picture list is static and would otherwise outlive this screen and show up the next
        // time it opens.
        Constant.picPathList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 上传图片 最大 720 * 480
     *
     */
    private final static int IMAGE_WIDTH = 720;
    private final static int IMAGE_HEIGHT = 480;

    /**
     * Decodes a picture file, sampled down so that it is about 720x480 or less when the source is
     * at least twice that size in both directions.
     */
    private Bitmap getBmp(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Integer division, and a scale is used only when both scales are above 1; the larger one
        // is taken. For 2880x1440, widthScale 4 and heightScale 3 give inSampleSize 4, which
        // decodes to about 720x360. For 1440x960 both scales are 2, which decodes to 720x480.
        // Anything narrower than 720 or shorter than 480 is decoded at full size.
        int widthScale = width / IMAGE_WIDTH;
        int heightScale = height / IMAGE_HEIGHT;
        if (heightScale > widthScale && widthScale > 1) {
            options.inSampleSize = heightScale;
        } else if (widthScale >= heightScale && heightScale > 1) {
            options.inSampleSize = widthScale;
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        // The second decode reads the pixels using the chosen inSampleSize.
        return BitmapFactory.decodeFile(filePath, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the date picker started from rl_date. Only this pair fills the end
        // date.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picked day arrives as epoch milliseconds and is shown as yyyy-MM-dd. Publishing
            // later parses that same text back as effTime.
            long time = intent.getLongExtra("SELETE_DATA_TIME", 0);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(new Date(time));
            tv_date.setText(date);
            tv_date.setTextColor(getResources().getColor(R.color.text_gray_dark));
        } else {
            // Any result other than a picked date, including the image picker started with request
            // code 100, drops every uploaded URL and uploads the whole picture list again from
            // index 0. The reply to an upload still running is then dropped.
            filesList.clear();
            latestUpload.drop();
            // A list with one entry or none has nothing to upload, so it is only redrawn.
            // Otherwise uploads restart from the first entry.
            if (Constant.picPathList.size() > 1) {
                position = 0;
                //上传图片
                uploadPhoto();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Guards the publish post. The first post clears it, and publish_handler sets it again on a
     * failed status or a network error.
     */
    private boolean canpublish = true;

    //上传图片到服务器,先进行压缩,在进行上传
    private void uploadPhoto() {
        // Stops when position is past the end or the entry is the empty placeholder. No upload
        // starts then, so handler is not called and the chain ends.
        if (position < Constant.picPathList.size()) {
            String path = Constant.picPathList.get(position).getPath();
            LogUtil.e("进循环：path=" + path);
            if (path != "") {
                // The sampled bitmap is saved to a new file named after the current time in
                // milliseconds, and that file is what gets sent.
                final File file = FileUtils.saveBitmap(getBmp(path), String.valueOf(System.currentTimeMillis()), 90);
                // The upload runs off the main thread. Its result comes back through handler,
                // which was created with the activity on the main thread, so the grid updates
                // happen there, unless the uploads have started again since this one started.
                final Handler reply = latestUpload.to(handler);
                // The network call runs on a new thread, and its reply reaches the main thread
                // through the handler taken just above.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (file.exists()) {
                            String url = RequestUtil.fileUpdateInfoUrl + "saveFile";
                            FileInputStream is = null;
                            try {
                                is = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The uploader's user id comes from the stored login and is sent
                                // together with the file and the "CARPORT" type.
                                String userId = getUserInfo().getUserId() + "";
                                LogUtil.e("id:" + userId);
                                HttpRequestUtil.upLoadFile(url, file, userId, "CARPORT", reply);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A missing saved file sends no request, so no reply reaches handler
                            // and the remaining pictures are not uploaded.
                            ToastUtils.showShort("文件不存在");
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.e("filesList.size: " + filesList.size());
        switch (view.getId()) {
            //返回:
            case R.id.ll_goback:
                finish();
                break;
            //分享单价:
            case R.id.rl_price:
                final MivonoDialog mivonoDialog = new MivonoDialog(this, R.layout.share_price_dialog_layout, R.style.MivonoDialog_theme2);
                mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                final EditText et_price = (EditText) mivonoDialog.getCustomView().findViewById(R.id.et_price);
                //设置价格范围:
                EditTextUtils.setRegion(this, et_price, 10.0, 100.0);
                et_price.setFocusable(true);
                et_price.setFocusableInTouchMode(true);
                et_price.requestFocus();
                // The soft keyboard is asked for 300 ms after the dialog is shown. The request
                // runs on the timer's thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) et_price.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_price, 0);
                    }
                }, 300);
                TextView enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
                ImageView iv_cancel = (ImageView) mivonoDialog.getCustomView().findViewById(R.id.iv_cancel);
                //确定:
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: empty, then zero, then outside 10 to 100. Only a
                        // value that passes all three is stored.
                        if (TextUtils.isEmpty(et_price.getText().toString())) {
                            ToastUtils.showShort("请输入要分享的价格");
                        } else if (Double.parseDouble(et_price.getText().toString()) == 0) {
                            ToastUtils.showShort("分享的价格不能为零元/天!");
                        } else if (Double.parseDouble(et_price.getText().toString()) > 100
                                || Double.parseDouble(et_price.getText().toString()) < 10) {
                            ToastUtils.showShort("分享的价格必须在10至100元/天!");

                        } else {

                            // Converted to fen, so 25 is sent as "2500". The checks above only
                            // let 10 to 100 through.
                            price = MoneyUtil.getFen(et_price.getText().toString()) + "";
                            tv_price.setText(et_price.getText().toString() + "元/天");
                            tv_price.setTextColor(getResources().getColor(R.color.text_gray_dark));
                            mivonoDialog.cancel();
                        }
                    }
                });
                //取消:
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mivonoDialog.cancel();
                    }
                });
                break;
            //选择分享时段
            case R.id.rl_time:
                // Each of the five options writes a fixed slot into tv_time and closes the dialog.
                // Publishing sends that text as openTime.
                final MivonoDialogHight mivonoDialog_time = new MivonoDialogHight(this, R.layout.share_time_dialog_layout, R.style.MivonoDialog_theme);
                mivonoDialog_time.showDialog(MivonoDialogHight.SHOWMODE_ALPHA, 0);
                TextView tv_1_time = (TextView) mivonoDialog_time.getCustomView().findViewById(R.id.tv_1);
                TextView tv_2_time = (TextView) mivonoDialog_time.getCustomView().findViewById(R.id.tv_2);
                TextView tv_3_time = (TextView) mivonoDialog_time.getCustomView().findViewById(R.id.tv_3);
                TextView tv_4_time = (TextView) mivonoDialog_time.getCustomView().findViewById(R.id.tv_4);
                TextView tv_5_time = (TextView) mivonoDialog_time.getCustomView().findViewById(R.id.tv_5);
                tv_1_time.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_time.setText("8:30-18:30");
                        tv_time.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        mivonoDialog_time.cancel();
                    }
                });
                tv_2_time.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_time.setText("8:00-19:00");
                        tv_time.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        mivonoDialog_time.cancel();
                    }
                });
                tv_3_time.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // A slot may cross midnight, as this one does. It is sent as text with no
                        // checks on its order.
                        tv_time.setText("18:30-8:30");
                        tv_time.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        mivonoDialog_time.cancel();
                    }
                });
                tv_4_time.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_time.setText("19:00-8:00");
                        tv_time.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        mivonoDialog_time.cancel();
                    }
                });
                tv_5_time.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_time.setText("00:00-23:59");
                        tv_time.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        mivonoDialog_time.cancel();
                    }
                });
                break;
            case R.id.rl_date:
                // The chosen date comes back through onActivityResult with request code 1.
                Intent intent = new Intent(this, DateSelectActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_cycle:

                //modelType:0全日1工作日2双休日
                final MivonoDialog mivonoDialog_cycle = new MivonoDialog(this, R.layout.share_cycle_dialog_layout, R.style.MivonoDialog_theme);
                mivonoDialog_cycle.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                final TextView tv_all_cycle = (TextView) mivonoDialog_cycle.getCustomView().findViewById(R.id.tv_all);
                TextView tv_work_cycle = (TextView) mivonoDialog_cycle.getCustomView().findViewById(R.id.tv_work);
                TextView tv_holiday_cycle = (TextView) mivonoDialog_cycle.getCustomView().findViewById(R.id.tv_holiday);
                tv_all_cycle.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_cycle.setText("全日");
                        tv_cycle.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        modelType = 0;
                        mivonoDialog_cycle.cancel();
                    }
                });
                tv_work_cycle.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_cycle.setText("工作日");
                        tv_cycle.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        modelType = 1;
                        mivonoDialog_cycle.cancel();
                    }
                });
                tv_holiday_cycle.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        tv_cycle.setText("双休日");
                        tv_cycle.setTextColor(getResources().getColor(R.color.text_gray_dark));
                        modelType = 2;
                        mivonoDialog_cycle.cancel();
                    }
                });
                break;
            //发布
            case R.id.ll_publish:

                LogUtil.e("filesList.size: " + filesList.size());
                // Joins the URLs with commas and no trailing separator, so ["a","b"] becomes
                // "a,b". An empty list gives "".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < filesList.size(); i++) {
                    buffer.append(filesList.get(i));
                    if (i < filesList.size() - 1) {
                        buffer.append(",");
                    }
                }
                String url = RequestUtil.publishUrl;
                code = info.getCode();
                name = info.getParkSysInfo().getName();
                title = info.getParkSysInfo().getTitle();
                // An unchosen cycle gives "-1", which the checks below reject.
                model = modelType + "";
                des = et_description.getText().toString();
                // An empty description is replaced with a fixed default text before sending.
                if (TextUtils.isEmpty(des)) {
                    des = "这家伙很懒什么都没有留下";
                }

                city = info.getParkSysInfo().getCity();
                area = info.getParkSysInfo().getArea();
                addr = info.getAddr();
                // openTime and effTime are read from the labels, so they are sent exactly as
                // shown.
                openTime = tv_time.getText().toString();
                contacter = getUserInfo().getNickName();
                parkCode = info.getParkCode();
                phone = info.getParkSysInfo().getPhone();
                userId = info.getUserId();
                id = info.getId();
                months = "";
                effTime = tv_date.getText().toString();
                fileUrls = buffer.toString();
                LogUtil.e("fileUrls:" + fileUrls);
                mapLng = info.getParkSysInfo().getMapLng();
                mapLat = info.getParkSysInfo().getMapLat();
                LogUtil.e("code:" + code);
                LogUtil.e("name:" + name);
                LogUtil.e("title:" + title);
                LogUtil.e("model:" + model);
                LogUtil.e("des:" + des);
                LogUtil.e("price:" + price);
                LogUtil.e("city:" + city);
                LogUtil.e("area:" + area);
                LogUtil.e("addr:" + addr);
                LogUtil.e("openTime:" + openTime);
                LogUtil.e("contacter:" + contacter);
                LogUtil.e("parkCode:" + parkCode);
                LogUtil.e("phone:" + phone);
                LogUtil.e("userId:" + userId);
                LogUtil.e("months:" + months);
                LogUtil.e("effTime:" + effTime);
                LogUtil.e("fileUrls:" + fileUrls);
                LogUtil.e("mapLng:" + mapLng);
                LogUtil.e("mapLat:" + mapLat);

                // Only the first missing item is reported: pictures, end date, time slot, cycle,
                // then price.
                if (filesList.size() == 0) {
                    ToastUtils.showShort("请至少上传一张图片");
                } else if (TextUtils.isEmpty(effTime)) {
                    ToastUtils.showShort("请选择车位租期");
                } else if (TextUtils.isEmpty(openTime)) {
                    ToastUtils.showShort("请选择分享时段");
                } else if (model.equals("-1")) {
                    ToastUtils.showShort("请选择分享周期");
                } else if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort("请输入分享价格");
                } else {

                    //计算从今天到租期结束日之间按分享周期可用的天数,为0时不允许发布
                    SimpleDateFormat current = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = current.format(new Date());
                    List<String> list;
                    try {
                        list = DateInfoUtil.getInfo(current.parse(currentDate), current.parse(effTime), (modelType + 1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        list = null;
                    }
                    if (list.size() > 0) {
                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("code", code),
                                new OkHttpClientManager.Param("name", name),
                                new OkHttpClientManager.Param("title", title),
                                new OkHttpClientManager.Param("model", model),
                                new OkHttpClientManager.Param("des", des),
                                new OkHttpClientManager.Param("publishType", "0"),
                                new OkHttpClientManager.Param("price", price),
                                new OkHttpClientManager.Param("city", city),
                                new OkHttpClientManager.Param("area", area),
                                new OkHttpClientManager.Param("addr", addr),
                                new OkHttpClientManager.Param("openTime", openTime),
                                new OkHttpClientManager.Param("contacter", contacter),
                                new OkHttpClientManager.Param("parkCode", parkCode),
                                new OkHttpClientManager.Param("phone", phone),
                                new OkHttpClientManager.Param("userId", userId),
                                new OkHttpClientManager.Param("months", months),
                                new OkHttpClientManager.Param("effTime", effTime),
                                new OkHttpClientManager.Param("fileUrls", fileUrls),
                                new OkHttpClientManager.Param("mapLng", mapLng),
                                new OkHttpClientManager.Param("mapLat", mapLat),
                                new OkHttpClientManager.Param("id", id)};
                        //防止重复提交
                        if (canpublish) {
                            HttpRequestUtil.post(url, getUserInfo().getToken(), params, publish_handler);
                        }
                        canpublish = false;

                    } else {
                        ToastUtils.showShort("当前发布模式下,可用天数等于0,不允许发布");
                    }

                }
                LogUtil.e("code=" + code + "name" + name + "title=" + title + "model=" + model +
                        "des=" + des + "price=" + price + "city=" + city + "area=" + area +
                        "addr=" + addr + "openTime=" + openTime + "contacter=" + contacter +
                        "parkCode=" + parkCode + "phone=" + phone + "userId=" + userId +
                        "months=" + months + "effTime=" + effTime + "fileUrls=" + fileUrls +
                        "mapLng=" + mapLng + "mapLat=" + mapLat + "id=" + id);
                break;
        }
    }

    /**
     * The description sent as des, filled from et_description when publish is pressed.
     */
    private String des = "";
    //-1未选择0全日1工作日2双休日
    private int modelType = -1;
    /**
     * Handles the publish reply on the main thread. Status "1" opens MyPublishActivity and closes
     * this screen, and any other status allows another attempt.
     */
    private Handler publish_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    String result = (String) msg.obj;
                    LogUtil.e("发布之后返回的结果状态:" + result);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        // The status is only read when the reply text contains "status". A reply
                        // without it changes nothing, and canpublish stays false.
                        if (result.contains("status")) {
                            if ("1".equals(object.getString("status"))) {
                                ToastUtils.showShort("发布成功");
                                Intent intent = new Intent(PublishWithDayActivity.this, MyPublishActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                canpublish = true;
                                ToastUtils.showShort("发布失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    // A network error allows publishing again without any message.
                    canpublish = true;
                    break;
            }
        }
    };
}
