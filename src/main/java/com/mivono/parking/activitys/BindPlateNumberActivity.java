/*
 * Lets the user enter a licence plate and bind it to their account on the server. A province
 * prefix is picked from a grid filled from a comma-separated constant, and the rest is typed into
 * a field whose length limit switches between six and seven characters with a checkbox. Confirming
 * stores the plate as the activity result, shows a progress dialog and posts the full plate with
 * the user id. requesthandler dismisses the dialog and closes the screen only when the server
 * answers status "1". provinceListShown and selectedProvince carry the picker state between
 * clicks.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.parking.R;
import com.mivono.parking.adapter.AddProvinceAdapter;
import com.mivono.parking.constent.AllCapTransformationMethod;
import com.mivono.parking.constent.ProvinceConstant;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 绑定车辆
 */
public class BindPlateNumberActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_number);
        init();
        setData();
    }

    private LinearLayout ll_goback;
    private TextView tv_addpark_no;
    private View rl_addpark_no;
    private GridView gv_provincelist;
    private LinearLayout ll_addpark_goto;
    private EditText et_addpark_no;
    /**
     * Static, so all instances share one list; it is cleared and refilled each time the grid
     * opens, and the adapter is built on this same list reference.
     */
    private static ArrayList<String> list = new ArrayList<>();
    private AddProvinceAdapter adapter;
    private CheckBox checkbox_park;

    private void init() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        tv_addpark_no = (TextView) findViewById(R.id.tv_addpark_no);
        rl_addpark_no = findViewById(R.id.rl_addpark_no);
        gv_provincelist = (GridView) findViewById(R.id.gv_provincelist);
        ll_addpark_goto = (LinearLayout) findViewById(R.id.ll_addpark_goto);
        et_addpark_no = (EditText) findViewById(R.id.et_addpark_no);
        et_addpark_no.requestFocus();
        // Tapping back into the plate field hides the province grid and resets the flag, so the
        // next tap on the prefix opens the grid instead of closing it.
        et_addpark_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gv_provincelist.setVisibility(View.GONE);
                    provinceListShown = false;
                }
            }
        });
        et_addpark_no.setTransformationMethod(new AllCapTransformationMethod());
        // The default limit is six characters; the checkbox listener replaces this filter array
        // rather than adding to it, so the limits never stack.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        et_addpark_no.setFilters(filters);
        adapter = new AddProvinceAdapter(list, this);
        gv_provincelist.setAdapter(adapter);

        gv_provincelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the grid shows, so the tapped cell and the
                // stored province always match.
                selectedProvince = list.get(position);
                tv_addpark_no.setText(selectedProvince);
                gv_provincelist.setVisibility(View.GONE);
            }
        });

        checkbox_park = (CheckBox) findViewById(R.id.checkbox_park);
        checkbox_park.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The text is cleared on every toggle because a new length filter only applies to
                // later input and would not shorten text that is already there.
                et_addpark_no.setText("");
                if (isChecked) {
                    //设置七位
                    InputFilter[] filters = {new InputFilter.LengthFilter(7)};
                    et_addpark_no.setFilters(filters);
                    et_addpark_no.setHint("输入车牌号后八位");
                    et_addpark_no.setMaxLines(7);
                }else {
                    InputFilter[] filters = {new InputFilter.LengthFilter(6)};
                    et_addpark_no.setFilters(filters);
                    et_addpark_no.setHint("输入车牌号后六位");
                    et_addpark_no.setMaxLines(6);
                }
            }
        });
        // If the box is already unchecked, this call does not fire the listener, so the
        // six-character filter set above stays in force.
        checkbox_park.setChecked(false);
    }

    private void setData() {
        ll_goback.setOnClickListener(this);
        rl_addpark_no.setOnClickListener(this);
        ll_addpark_goto.setOnClickListener(this);
    }

    /**
     * provinceListShown toggles the grid on each prefix tap; selectedProvince stays null until a
     * grid cell is tapped.
     */
    private boolean provinceListShown = false;
    private String selectedProvince = null;
    private AnimalDialog dialog;

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_addpark_no:

                //隐藏软键盘
                Utils.closeSoftKeyboard(this);
                if (!provinceListShown) {

                    // Focus is cleared first so that a later tap on the field gains focus again,
                    // which fires the listener that hides the grid.
                    et_addpark_no.clearFocus();
                    gv_provincelist.setVisibility(View.VISIBLE);
                    provinceListShown = true;
                    // Each comma-separated entry becomes one grid cell; for example, a string
                    // "a,b,c" gives three cells.
                    province = ProvinceConstant.province.split(",");
                    list.clear();
                    for (int i = 0; i < province.length; i++) {
                        list.add(province[i]);
                    }
                } else {
                    gv_provincelist.setVisibility(View.GONE);
                    provinceListShown = false;
                }
                break;
            case R.id.ll_addpark_goto:
                String addpark_no = et_addpark_no.getText().toString();
                // The transformation method only changes how the text is displayed, and the text
                // read back is as typed, so it is upper-cased here: a typed "ab123" becomes
                // "AB123".
                addpark_no = addpark_no.toUpperCase();
                // With no province picked, "沪" is used as the prefix.
                if (selectedProvince == null) {
                    selectedProvince = "沪";
                }
                Intent intent = new Intent();
                intent.putExtra("addpark_no", addpark_no);
                intent.putExtra("p", selectedProvince);
                // The result (code 666, extras addpark_no and p) is set before the request is
                // sent, so it is delivered whenever this activity finishes, including through the
                // back area after a failed bind.
                this.setResult(666, intent);

                //向服务器发送添加车牌
                String user_id = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getUserId());

                LogUtil.d("车牌是：" + selectedProvince + addpark_no);
                LogUtil.d("id=" + user_id);
                // The dialog is created once and reused on later confirm presses.
                if (dialog==null){
                    dialog=new AnimalDialog(this);
                }
                dialog.show();
                // The plate is the province followed by the upper-cased suffix; for example, "沪"
                // with "a12345" gives "沪A12345".
                OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("plateNum", selectedProvince + addpark_no.toUpperCase()),
                        new OkHttpClientManager.Param("userId", user_id)
                };
                HttpRequestUtil.post(RequestUtil.userPlateInfoUrl + "add", params, requesthandler);
                break;
        }
    }

    /**
     * On a success message the JSON status decides the outcome: "1" shows a toast and finishes,
     * "0" shows a failure toast, and any other value leaves the screen open without a message.
     * Every other message only dismisses the dialog. A reply that can't be parsed prints a stack
     * trace after the dialog is already dismissed.
     */
    private Handler requesthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                final String response = msg.obj.toString();
                LogUtil.e("response:" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        LogUtil.e("response: " + response);
                        Toast.makeText(BindPlateNumberActivity.this, "车牌绑定成功", Toast.LENGTH_SHORT).show();
                        BindPlateNumberActivity.this.finish();
                    } else if (status.equals("0")) {
                        Toast.makeText(BindPlateNumberActivity.this, "车牌绑定失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
            }

        }

    };
    /**
     * Holds the array from the most recent split; it is overwritten each time the grid is opened.
     */
    private String[] province;
}
