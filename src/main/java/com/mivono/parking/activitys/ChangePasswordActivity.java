/*
 * Lets a signed-in user change the login password. Tapping submit checks the fields in turn (old
 * password present, both new entries present, entries equal, length 8 to 20), and the first failed
 * check ends the tap with a toast. Only when all checks pass does it show the loading dialog and
 * POST the phone, old password and new password. requesthandler closes the dialog and, on status
 * 1, saves the phone with the new password through Constant before closing the screen.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivono.parking.R;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_oldPwd,et_firstNewPwd,et_secondNewPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword_layout);
        initView();
    }

    private void initView() {
        RelativeLayout rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
        LinearLayout ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        et_oldPwd = (EditText) findViewById(R.id.et_oldpwd);
        et_firstNewPwd = (EditText) findViewById(R.id.et_firstnewpwd);
        et_secondNewPwd = (EditText) findViewById(R.id.et_secondnewpwd);
        rl_submit.setOnClickListener(this);
        ll_goback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_submit:
                // The values are read once per tap and are not trimmed, so a field holding only
                // spaces counts as filled and spaces count toward the length.
                String oldPwd = et_oldPwd.getText().toString();
                String firstNewPwd = et_firstNewPwd.getText().toString();
                String secondNewPwd = et_secondNewPwd.getText().toString();
                if (oldPwd.isEmpty()){
                    Toast.makeText(this,"未输入老密码,请检查后再输入",Toast.LENGTH_SHORT).show();
                }else {
                    if (!firstNewPwd.isEmpty() && !secondNewPwd.isEmpty()){
                        if (!firstNewPwd.equals(secondNewPwd)){
                            Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                        }else {
                            // Only the first entry is measured because it already equals the
                            // second. The bounds are inclusive, so 8 and 20 characters pass while
                            // 7 or 21 are rejected.
                            if (firstNewPwd.length() > 20 || firstNewPwd.length() < 8){
                                Toast.makeText(this,"请输入8-20位的密码",Toast.LENGTH_SHORT).show();
                            }else {
                                // The dialog is built on the first valid submit and reused on
                                // later ones.
                                if (dialog == null){
                                    dialog = new AnimalDialog(this);
                                }
                                dialog.show();
                                // The phone comes from the stored login info, not from a field on
                                // this screen.
                                HttpRequestUtil.post(RequestUtil.changePassword, new OkHttpClientManager.Param[]{
                                        new OkHttpClientManager.Param("phone",getUserInfo().getPhone()),
                                        new OkHttpClientManager.Param("loginPwd", oldPwd),
                                        new OkHttpClientManager.Param("newPwd", firstNewPwd)
                                }, requesthandler);
                            }
                        }
                    }else {
                        Toast.makeText(this,"新密码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private AnimalDialog dialog;
    private Handler requesthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 is the reply; code 0, a network error, dismisses the dialog and shows the failure.
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = msg.obj.toString();
                LogUtil.e("修改密码返回数据：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if the reply has no status; the catch absorbs it after the
                    // dialog has already closed, and the screen stays open.
                    String status = jsonObject.getString("status");
                    if (status.equals("1")){
                        // The new password is read from the field again when the reply arrives and
                        // saved together with the phone through Constant.
                        Constant.setPhoneAndPwd(ChangePasswordActivity.this, getUserInfo().getPhone(), et_firstNewPwd.getText().toString());
                        Toast.makeText(ChangePasswordActivity.this,"修改密码成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        Toast.makeText(ChangePasswordActivity.this,"修改密码失败",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == HttpRequestUtil.HANDLER_NETWORK_ERROR) {
                dialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this,"修改密码失败",Toast.LENGTH_LONG).show();
            }
        }
    };
}
