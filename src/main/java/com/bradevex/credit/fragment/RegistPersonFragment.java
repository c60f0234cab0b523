/*
 * Registers a new account from a phone number, an SMS verification code and a twice-entered
 * password. initView looks up the views, and setListener routes their clicks to onClick, which
 * either requests a code, toggles password visibility or hands off to commitRegist. A successful
 * code request starts a Timer whose once-a-second ticks count the code button down on the UI
 * thread; cancelTimer and onDestroy stop it through the shared mTimer field. A successful
 * registration stores the returned user in memory and in preferences, then opens MainActivity and
 * finishes the host activity.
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

public class RegistPersonFragment extends BaseFragment implements View.OnClickListener {
    ClearEditTextView edPhone;
    ClearEditTextView regist_chcode_et;
    ClearEditTextView regist_password_et1;
    ClearEditTextView regist_password_et2;
    TextView regist_chcode_tv;
    TextView regist_commit;
    CheckAbleImageButton password_show_ib1;
    CheckAbleImageButton password_show_ib2;

    /**
     * Holds the countdown started by startChcodeTimer. It stays null until the first successful
     * code request, which is why cancelTimer and onDestroy check it before cancelling.
     */
    private Timer mTimer;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.regist_person_fragment);
        edPhone = (ClearEditTextView) getViewById(R.id.regist_account_et);
        regist_chcode_et = (ClearEditTextView) getViewById(R.id.regist_chcode_et);
        regist_password_et1 = (ClearEditTextView) getViewById(R.id.regist_password_et1);
        regist_password_et2 = (ClearEditTextView) getViewById(R.id.regist_password_et2);
        regist_chcode_tv = (TextView) getViewById(R.id.regist_chcode_tv);
        regist_commit = (TextView) getViewById(R.id.regist_commit);
        password_show_ib1 = (CheckAbleImageButton) getViewById(R.id.password_show_ib1);
        password_show_ib2 = (CheckAbleImageButton) getViewById(R.id.password_show_ib2);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regist_chcode_tv:
                // Validation runs on the trimmed text. If StringUtils.is11Number rejects it, a
                // toast is shown and no request is made.
                String mobileStr = edPhone.getText().toString().trim();
                if (!StringUtils.is11Number(mobileStr)) {
                    ToastUtil.toasts(mActvity, R.string.mobile_num_error);
                    return;
                }
                // Starts from the map returned by VolleyUtil.getRequestMap and adds the method
                // name MGetMobileMsg and the phone number; the type and state values are sent
                // exactly as given.
                Map<String, String> params = VolleyUtil.getRequestMap(mActvity);
                params.put("methodno", "MGetMobileMsg");
                params.put("phone", mobileStr);
                params.put("type", "1");
                params.put("state", "1");
                // The loading dialog is dismissed in both callbacks, so every outcome of the
                // request closes it.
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
                        // An error code of 0 marks success, and only then does the resend
                        // countdown start. Any other code shows the server's message and leaves
                        // the button enabled.
                        if (response.getErrorCode() == 0) {
                            startChcodeTimer();
                            ToastUtil.toasts(mActvity, "发送成功");
                        } else {
                            ToastUtil.toasts(mActvity, response.getErrorMsg());
                        }
                    }
                });
                break;
            case R.id.password_show_ib1:
                // Checked shows the password as plain text and unchecked masks it again. After the
                // input type changes, the caret is put back at the end of the text.
                if (password_show_ib1.isChecked()) {
                    regist_password_et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regist_password_et1.setSelection(regist_password_et1.getText().length());
                } else {
                    regist_password_et1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    regist_password_et1.setSelection(regist_password_et1.getText().length());
                }
                break;
            case R.id.password_show_ib2:
                // Same toggle as above, applied to the confirmation field.
                if (password_show_ib2.isChecked()) {
                    regist_password_et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regist_password_et2.setSelection(regist_password_et2.getText().length());
                } else {
                    regist_password_et2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    regist_password_et2.setSelection(regist_password_et2.getText().length());
                }
                break;
            case R.id.regist_commit:
                commitRegist();
                break;
        }
    }

    private void commitRegist() {
        // Each field is trimmed, so whitespace-only input counts as empty and the two passwords
        // are compared without leading or trailing spaces.
        String phoneNo = edPhone.getText().toString().trim();
        String chCode = regist_chcode_et.getText().toString().trim();
        String password1 = regist_password_et1.getText().toString().trim();
        String password2 = regist_password_et2.getText().toString().trim();
        // Checks run in order and stop at the first failure. For example, with the phone and code
        // filled but the confirmation empty, only the confirm-password toast appears and nothing
        // is sent.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.toasts(mActvity, "请输入手机号");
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
            params.put("phone", phoneNo);
            params.put("code", chCode);
            // Sends the push registration ID from JPushInterface as cid, alongside the
            // credentials.
            params.put("cid", JPushInterface.getRegistrationID(mApp.getApplicationContext()));
            params.put("password", password1);
            params.put("methodno", "MRegist");
            params.put("state", "1");

            getlDialog().show();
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
                    // On success, the returned UserInfo is tagged with the entered phone as its
                    // account before it is cached in LocalData and serialized with Gson under
                    // LastLogin, so both copies carry the account.
                    if (response.getErrorCode() == 0) {
                        response.getData().setAccount(phoneNo);
                        LocalData.getInstance().setUserInfo(response.getData());
                        PreferencesUtils.setStringPreferences(
                                "com.bradevex.credit.accountmanager",
                                "LastLogin",
                                new Gson().toJson(response.getData()));
                        ToastUtil.toasts(mActvity, "注册成功");
                        // Stores the isInit value from the response in the same preferences group.
                        // It then opens MainActivity and finishes the host activity, removing the
                        // registration screen.
                        PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "isInit", response.getData().getIsInit());
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        mActvity.finish();
                    } else {
                        ToastUtil.toasts(getContext(), response.getErrorMsg());
                    }
                }
            });

        }

    }

    @Override
    public void onDestroy() {
        // Cancels a running countdown so its ticks stop posting updates to the views of a
        // destroyed fragment.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void startChcodeTimer() {
        // Ticks start at once and repeat every 1000 ms. num starts at 60 and is decremented before
        // each UI update, so the first tick shows 59. The 60th tick brings num to 0 and calls
        // cancelTimer, which keeps the button disabled for about 59 seconds.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            private int num = 60;

            @Override
            public void run() {
                num--;
                // The tick runs on the Timer's background thread, so the view changes are posted
                // to the UI thread.
                mActvity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (num <= 0) {
                            cancelTimer();
                        } else {
                            regist_chcode_tv.setEnabled(false);
                            regist_chcode_tv.setText(StringUtils.getVaildCodeLeaveTime(num));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void cancelTimer() {
        // Restores the button's label, colour and enabled state, then stops the Timer. It is
        // called on the UI thread from the final tick.
        regist_chcode_tv.setText(R.string.forget_password_chcode);
        regist_chcode_tv.setTextColor(ContextCompat.getColor(mActvity, R.color.base_text_color));
        regist_chcode_tv.setEnabled(true);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
