/*
 * Registers an account by email. The user first requests a verification code, which starts a
 * 60-second countdown on the code button. The user then submits the form, which is validated
 * locally before an MRegist request is sent. initView finds the views, setListener routes the
 * clicks of the code button, the submit button and both password toggles to onClick, and onClick
 * dispatches by view id. On successful registration the returned user is stored in LocalData and
 * preferences, MainActivity starts and the host activity finishes. mTimer is shared by
 * startChcodeTimer, cancelTimer and onDestroy.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.Logger;
import com.bradevex.base.utils.StringUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.MainActivity;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.CheckAbleImageButton;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegistCompanyFragment extends BaseFragment implements View.OnClickListener {
    ClearEditTextView regist_account_et;
    ClearEditTextView regist_chcode_et;
    TextView regist_chcode_tv;
    ClearEditTextView regist_password_et1;
    ClearEditTextView regist_password_et2;
    CheckAbleImageButton password_show_ib1;
    CheckAbleImageButton password_show_ib2;
    TextView regist_commit;
    /**
     * Countdown for the code button; a new one is created after each successful code request, and
     * it is cancelled by cancelTimer or onDestroy.
     */
    private Timer mTimer;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.regist_company_fragment);
        regist_account_et = getViewById(R.id.regist_account_et);
        regist_chcode_et = getViewById(R.id.regist_chcode_et);
        regist_password_et1 = getViewById(R.id.regist_password_et1);
        regist_password_et2 = getViewById(R.id.regist_password_et2);
        regist_chcode_tv = getViewById(R.id.regist_chcode_tv);
        regist_commit = getViewById(R.id.regist_commit);
        password_show_ib1 = getViewById(R.id.password_show_ib1);
        password_show_ib2 = getViewById(R.id.password_show_ib2);
    }

    @Override
    protected void setListener() {
        regist_chcode_tv.setOnClickListener(this);
        regist_commit.setOnClickListener(this);
        password_show_ib1.setOnClickListener(this);
        password_show_ib2.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_chcode_tv:
                // The address must pass StringUtils.isEmail before any request is sent; otherwise
                // the method returns after a toast.
                String email = regist_account_et.getText().toString().trim();
                if (!StringUtils.isEmail(email)) {
                    ToastUtil.toasts(mActvity, R.string.eamil_num_error);
                    return;
                }
                Map<String, String> params = VolleyUtil.getRequestMap(mActvity);
                params.put("methodno", "MGetMobileMsg");
                params.put("email", email);
                params.put("type", "1");
                params.put("state", "2");
                getlDialog().show();
                Type classtype = new TypeToken<DataResult<Object>>() {
                }.getType();
                VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<Object>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        ToastUtil.toasts(mActvity, error.toString());
                        Logger.i("HHH", "onErrorResponse = " + error.getMessage());
                    }

                    @Override
                    public void onResponse(DataResult<Object> response) {
                        getlDialog().dismiss();
                        Logger.i("HHH", "onResponse = " + response.toString());
                        // The countdown starts only on errorCode 0, so a failed send leaves the
                        // button usable for another try.
                        if (response.getErrorCode() == 0) {//发送成功回调
                            //进入计时倒计时
                            startChcodeTimer();
                            ToastUtil.toasts(mActvity, "发送成功");
                        } else {
                            ToastUtil.toasts(mActvity, response.getErrorMsg());
                        }
                    }
                });
                break;
            case R.id.password_show_ib1:
                // The toggle's checked state chooses a visible or masked password input type. The
                // selection is then set to the text length so the cursor stays at the end after
                // the type change.
                if (password_show_ib1.isChecked()) {
                    regist_password_et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regist_password_et1.setSelection(regist_password_et1.getText().length());
                } else {
                    regist_password_et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    regist_password_et1.setSelection(regist_password_et1.getText().length());
                }
                break;
            case R.id.password_show_ib2:
                // Same toggle logic for the confirmation field.
                if (password_show_ib2.isChecked()) {
                    regist_password_et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regist_password_et2.setSelection(regist_password_et2.getText().length());
                } else {
                    regist_password_et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    regist_password_et2.setSelection(regist_password_et2.getText().length());
                }
                break;
            case R.id.regist_commit:
                commitRegist();
                break;
        }
    }


    private void commitRegist() {
        final String companyEmail = regist_account_et.getText().toString().trim();
        String chCode = regist_chcode_et.getText().toString().trim();
        String password1 = regist_password_et1.getText().toString().trim();
        String password2 = regist_password_et2.getText().toString().trim();
        // Fields are checked in order, and only the first failing check shows its toast, with
        // nothing sent. Values are trimmed first, so "abc " and "abc" count as matching and "abc"
        // is what gets sent.
        if (TextUtils.isEmpty(companyEmail)) {
            ToastUtil.toasts(mActvity, "请输入邮箱地址");
        } else if (TextUtils.isEmpty(chCode)) {
            ToastUtil.toasts(mActvity, "请输入验证码");
        } else if (TextUtils.isEmpty(password1)) {
            ToastUtil.toasts(mActvity, "请输入密码");
        } else if (TextUtils.isEmpty(password2)) {
            ToastUtil.toasts(mActvity, "请再次确认密码");
        } else if (!password1.equals(password2)) {
            ToastUtil.toasts(mActvity, "两次输入密码不一致");
        } else {
            Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
            params.put("companyEmail", companyEmail);
            params.put("code", chCode);
            // cid carries the JPush registration ID, read through the application context.
            params.put("cid", JPushInterface.getRegistrationID(mApp.getApplicationContext()));
            params.put("password", password1);
            params.put("methodno", "MRegist");
            params.put("state", "2");
            getlDialog().show();
            // On success the response data is parsed into a UserInfo.
            Type classtype = new TypeToken<DataResult<UserInfo>>() {
            }.getType();
            VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<UserInfo>>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getlDialog().dismiss();
                    ToastUtil.toasts(getContext(), error.toString());
                    Logger.i("HHH", "onErrorResponse = " + error.getMessage());
                }

                @Override
                public void onResponse(DataResult<UserInfo> response) {
                    getlDialog().dismiss();
                    Logger.i("HHH", "onResponse = " + response.toString());
                    if (response.getErrorCode() == 0) {//注册成功回调
                        //保存本地数据
                        response.getData().setAccount(companyEmail);
                        LocalData.getInstance().setUserInfo(response.getData());
                        //保存最近一次登陆
                        PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "LastLogin",
                                new Gson().toJson(response.getData()));
                        ToastUtil.toasts(mActvity, "注册成功");
                        // isInit from the response is saved under the same preferences group as
                        // LastLogin.
                        PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "isInit", response.getData().getIsInit());
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        // The registration screen closes after MainActivity starts, so going back
                        // does not return to it.
                        mActvity.finish();//关闭注册界面
                    } else {
                        ToastUtil.toasts(getContext(), response.getErrorMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they do not post UI updates after the fragment is destroyed.
        if (mTimer != null) mTimer.cancel();
    }

    private void startChcodeTimer() {
        mTimer = new Timer();
        // The task runs on the Timer's own thread with no delay and a 1000 ms period, so each view
        // update is posted through runOnUiThread.
        mTimer.schedule(new TimerTask() {
            private int num = 60;

            @Override
            public void run() {
                // num is decremented before the UI post: the first tick, at once, shows 59, and
                // the 60th tick, about 59 seconds later, reaches 0 and calls cancelTimer.
                num = num - 1;
                mActvity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (num <= 0) {
                            cancelTimer();
                        } else {
                            // The button stays disabled while counting, so no second code request
                            // can start.
                            regist_chcode_tv.setEnabled(false);
                            regist_chcode_tv.setText(StringUtils.getVaildCodeLeaveTime(num));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Restores the button's label, base text color and enabled state, then stops the timer; it is
     * called from the final tick on the UI thread.
     */
    private void cancelTimer() {
        regist_chcode_tv.setText(R.string.forget_password_chcode);
        regist_chcode_tv.setTextColor(ContextCompat.getColor(mActvity, R.color.base_text_color));
        regist_chcode_tv.setEnabled(true);
        if (mTimer != null) mTimer.cancel();
    }
}
