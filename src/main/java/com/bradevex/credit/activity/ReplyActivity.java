/*
 * Lets the user write a reply to the item whose "id" extra started this screen and submit it from
 * the title bar. Submission is refused while the trimmed text is empty. Otherwise sendData posts
 * the text with the id as method "MSendMsg". On success it broadcasts an Intent with action
 * "Reply" and closes the screen, and error code 1003 sends the user to login.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.Logger;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditTextView et_update;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Read before any submit can happen, since sendData sends it as the "id" parameter.
        id = getIntent().getStringExtra("id");
        initView();


    }

    private void initView() {
        setTitleBack();
        setTitleName("回复");
        // The title bar's right-hand text is made visible here and serves as the submit button.
        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setTextColor(getResources().getColor(R.color.black1));
        titlebar_right.setText("提交");
        titlebar_right.setOnClickListener(this);
        titlebar_right.setVisibility(View.VISIBLE);
        et_update = (ClearEditTextView) findViewById(R.id.et_update);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_right:

                // Trimmed so input of only spaces counts as empty, e.g. "   " shows the prompt
                // instead of sending.
                if (et_update.getText().toString().trim().length() == 0) {
                    ToastUtil.toasts(this, "请输入回复内容");
                } else {

                    sendData();
                }

                break;
        }
    }

    private void sendData() {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MSendMsg");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("id", id);
        // The same trimmed text that passed the check in onClick is sent.
        params.put("content", et_update.getText().toString().trim());

        getlDialog().show();

        // No fields of the response data are read, so it is parsed as plain Object.
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<Object>>() {


            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                ToastUtil.toasts(ReplyActivity.this, error.getMessage());
                Logger.i("HHH", "onErrorResponse = " + error.getMessage());
            }

            @Override
            public void onResponse(DataResult<Object> response) {
                getlDialog().dismiss();
                Logger.i("HHH", "onResponse = " + response.toString());

                if (response.getErrorCode() == 0) {

                    // The "Reply" broadcast tells any registered receiver that a reply was sent.
                    // It goes out before finish closes the screen.
                    Intent intent = new Intent("Reply");
                    sendBroadcast(intent);
                    ToastUtil.toasts(ReplyActivity.this, "回复成功");
                    finish();

                } else {
                    // 1003 shows the server message and sends the user to login. Other codes only
                    // show the message and keep the screen open, so the text can be sent again.
                    if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(ReplyActivity.this, response.getErrorMsg());
                        toLogin();

                    } else {
                        ToastUtil.toasts(ReplyActivity.this, response.getErrorMsg());

                    }
                }
            }
        });
    }
}
