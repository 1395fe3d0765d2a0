/*
 * Lets the signed-in user change their nickname. The field is prefilled from the stored UserInfo,
 * and confirming posts the user id, token and new nickname to the server. On a status of "1" the
 * handler replaces the stored record with a copy that carries the new nickname, then closes the
 * screen. The nickname field carries the submitted value from the click to the response, so the
 * stored value is what was sent, not what the field holds later.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivono.parking.R;
import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 修改昵称
 */
public class AlterNickNameActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_nickname_layout);
        initview();
        setlistener();
    }

    private LinearLayout ll_goback;
    private EditText et_nickname;
    private LinearLayout ll_confirm;
    /**
     * Set when confirm is pressed and read again in the handler, so the saved nickname is the one
     * that was sent.
     */
    private String nickname;

    private void initview() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        // getUserInfo never returns null here, but a stored record can lack a nickname, so only a
        // non-null name is copied in, with the cursor placed after its last character.
        if (getUserInfo() != null && getUserInfo().getNickName() != null) {
            et_nickname.setText(getUserInfo().getNickName());
            et_nickname.setSelection(getUserInfo().getNickName().length());
        }


    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    private void setlistener() {
        ll_goback.setOnClickListener(this);
        ll_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.ll_confirm://确认修改
                nickname = et_nickname.getText().toString();
                // Only an empty string is rejected; a nickname of spaces alone is still sent.
                if (nickname.isEmpty()) {
                    Toast.makeText(AlterNickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();

                } else {
                    String url = RequestUtil.userInfoUrl + "edit";
                    String userId = getUserInfo().getUserId().toString();
                    OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("userId", userId),
                            new OkHttpClientManager.Param("token", getUserInfo().getToken()),
                            new OkHttpClientManager.Param("nickName", nickname)
                    };
                    LogUtil.e("userId:"+userId);
                    LogUtil.e("nickName:"+nickname);
                    // The reply comes back on handler as a Message, with the body in obj when what
                    // is HANDLER_NETWORK_SUCCESS.
                    HttpRequestUtil.post(url, getUserInfo().getToken(), params, handler);

                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored, so a failed request leaves the screen open with no
            // message.
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String respone = msg.obj.toString();
                LogUtil.e("respone" + respone);
                try {
                    JSONObject object = new JSONObject(respone);
                    String result = object.getString("status");
                    // Only the exact string "1" counts as success; any other status shows the
                    // failure toast and keeps the screen open.
                    if ("1".equals(result)) {
                      //修改昵称成功，把修改后的昵称更新到数据库

                        Toast.makeText(AlterNickNameActivity.this, "修改昵称成功", Toast.LENGTH_LONG).show();
                        // Every field is copied from the stored record while it still exists, and
                        // then the record is replaced by deleting and reinserting rather than by
                        // updating it in place.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setId(getUserInfo().getId());
                        userInfo.setUserId(getUserInfo().getUserId());
                        userInfo.setNickName(nickname);
                        userInfo.setPhone(getUserInfo().getPhone());
                        userInfo.setImgUrl(getUserInfo().getImgUrl());
                        userInfo.setIsAuth(getUserInfo().getIsAuth());
                        userInfo.setUserName(getUserInfo().getUserName());
                        userInfo.setIdNumber(getUserInfo().getIdNumber());
                        userInfo.setToken(getUserInfo().getToken());
                        UserInfoDao.delete();
                        UserInfoDao.insertUserInfo(userInfo);

                        finish();
                    } else {
                        Toast.makeText(AlterNickNameActivity.this, "修改昵称失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or has no status shows nothing and leaves the
                    // screen open.
                    e.printStackTrace();
                }

            }
        }
    };
}
