/*
 * Lets the user type an organisation code and, depending on the businessType argument, start a
 * recommendation (1), a complaint (2) or a private lookup (3) for it. processLogic reads
 * businessType and labels the commit button. onClick first sends users whose own report is not yet
 * created to the matching create screen, then checks that a code was entered. Types 1 and 2 go
 * through MSendAppraiseCnts, which asks the server for the remaining count and opens
 * AppraiseActivity only when that count is positive. Type 3 opens ReportDetailActivity for VIP
 * level "2" and SelectPayWayActivity otherwise.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.AppraiseActivity;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.ReportDetailActivity;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.activity.WebActivity;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.AppraiseReuqest;
import com.bradevex.credit.entity.DataInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.view.CheckAbleImageButton;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class EditCompanyIdFragment extends BaseFragment implements View.OnClickListener {
    CheckAbleImageButton password_show_ib;
    ClearEditTextView ev_edit_phoneno;
    TextView commit;
    TextView tv_code_company;
    /**
     * Read once from the arguments in processLogic; any value other than 1, 2 or 3 keeps the
     * layout's button label and makes a commit click do nothing after the input check.
     */
    int businessType;    //1 推优  2 投诉   3私查；

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.edit_companyid_fragment);
        ev_edit_phoneno = getViewById(R.id.ev_edit_phoneno);
        tv_code_company = getViewById(R.id.tv_code_company);
        commit = getViewById(R.id.commit);

    }

    @Override
    protected void setListener() {
        commit.setOnClickListener(this);
        tv_code_company.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Requires the fragment to be created with arguments; getInt yields 0 when the key is
        // missing, and 0 matches no branch below.
        businessType = getArguments().getInt("businessType");
        if (1 == businessType)
            commit.setText("推优");
        else if (2 == businessType)
            commit.setText("投诉");
        else if (3 == businessType)
            commit.setText("立即秒人");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code_company:// 查询机构代码
                Intent intent = new Intent();
                // Opens a fixed web page in WebActivity, titled for looking up an organisation
                // code.
                intent.setClass(mActvity, WebActivity.class);
                intent.putExtra("titleName", "查询机构代码");
                intent.putExtra("url", "http://www.gsxt.gov.cn/index.html");
                startActivity(intent);
                break;
            case R.id.commit:// 立即私查

                // isInit "0" stops the flow here and routes to a create screen: state "1" goes to
                // CreateActivity, any other state to CreateCompanyActivity. Both checks assume
                // getIsInit and getState return non-null.
                if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
                    ToastUtil.toasts(getActivity(), "请先创建报告");
                    if (LocalData.getInstance().getUserInfo().getState().equals("1"))  //判断登录状态是个人还是机构
                        ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                    else
                        ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                    return;
                } else {
                    // Surrounding whitespace is trimmed, so input made only of spaces counts as
                    // empty.
                    String comanyId = ev_edit_phoneno.getText().toString().trim();
                    if (TextUtils.isEmpty(comanyId)) {
                        ToastUtil.toasts(mActvity, "请输入机构代码");
                    } else {
                        AppraiseReuqest appraiseReuqest = new AppraiseReuqest();
                        appraiseReuqest.setQuerStr(comanyId);
                        // The request type is fixed at 3 for every businessType; only the code and
                        // this type are set on the request.
                        appraiseReuqest.setType(3);  //类型 ：1个人报告、2机构报告、3个人评价、4机构评价
                        // Types 1 and 2 take the same path; MSendAppraiseCnts tells them apart
                        // through businessType, both for the state parameter and for the toast
                        // text.
                        if (1 == businessType) {  //推优

                            MSendAppraiseCnts(appraiseReuqest);


                        } else if (2 == businessType) {  //投诉

                            MSendAppraiseCnts(appraiseReuqest);


                        } else if (3 == businessType) {  //私人
                            if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")) {  //若是VIP直接跳转到报告界面(2是VIP)
                                // intent was declared in the first case; Java's switch scoping
                                // makes it visible here, and it is assigned a new Intent before
                                // each use.
                                intent = new Intent();
                                intent.setClass(mActvity, ReportDetailActivity.class);
                                intent.putExtra("type", "mr");
                                intent.putExtra("state", "3");
                                intent.putExtra("account", comanyId);
                                startActivity(intent);
                            } else {
                                // Users below VIP level "2" go to the payment choice screen with
                                // the same three extras as the VIP path.
                                intent = new Intent();
                                intent.setClass(mActvity, SelectPayWayActivity.class);
                                intent.putExtra("type", "mr");
                                intent.putExtra("state", "3");
                                intent.putExtra("account", comanyId);
                                startActivity(intent);
                            }


                        }


                    }
                }


                break;


            default:
                break;
        }
    }

    /**
     * Asks the server how many appraisals of this kind the user may still send and, when the count
     * is positive, opens AppraiseActivity with businessType and the request.
     */
    private void MSendAppraiseCnts(AppraiseReuqest appraiseReuqest) {
        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", "MSendAppraiseCnts");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        // state is set only for types 1 and 2, the only types routed here; phone and idCard are
        // sent empty, so orgId alone names the target.
        if (1 == businessType)
            params.put("state", "1"); // 状态：1推优2投诉3私查
        else if (2 == businessType)
            params.put("state", "2");
        params.put("phone", "");
        params.put("orgId", appraiseReuqest.getQuerStr());
        params.put("idCard", "");
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<DataInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<DataInfo>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Network errors show the VolleyError text directly, with no retry.
                ToastUtil.toasts(getActivity(), error.toString());
            }

            @Override
            public void onResponse(DataResult<DataInfo> response) {
                getlDialog().dismiss();
                // Assumes a non-null response and, on code 0, non-null data.
                if (response.getErrorCode() == 0) {
                    // A count of 0 or less means the monthly quota is used up; for example, a
                    // count of 0 on a complaint shows the complaint-limit toast and opens nothing.
                    if (response.getData().getCount() <= 0) {
                        if (1 == businessType)
                            ToastUtil.toasts(getActivity(), "您本月的推优次数已用完");
                        else if (2 == businessType)
                            ToastUtil.toasts(getActivity(), "您本月对Ta的投诉次数已用完");
                    } else {
                        // Both branches build an identical bundle keyed "type" and
                        // "AppraiseReuqest"; putSerializable requires AppraiseReuqest to be
                        // Serializable.
                        if (1 == businessType) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", businessType);
                            bundle.putSerializable("AppraiseReuqest", appraiseReuqest);
                            ActivityJump.jumpActivity(mActvity, AppraiseActivity.class, bundle);
                        } else if (2 == businessType) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", businessType);
                            bundle.putSerializable("AppraiseReuqest", appraiseReuqest);
                            ActivityJump.jumpActivity(mActvity, AppraiseActivity.class, bundle);
                        }

                    }
                } else if (1003 == response.getErrorCode()) {
                    // Code 1003 shows the server's message and sends the user to log in.
                    ToastUtil.toasts(getActivity(), response.getErrorMsg());
                    toLogin();
                } else {
                    ToastUtil.toasts(getActivity(), response.getErrorMsg());
                }
            }
        });

    }
}
