/*
 * Shows a credit report for one account passed in through the intent, and lets the user praise or
 * complain about that account. On every resume, GetReport posts either a log lookup (when type is
 * "mrrecord") or an account lookup, then fills either the person section or the company section, a
 * credit-level label and short lists of good and bad comments. The imageurl field holds the
 * picture names from the last report, and both picture grids read it when tapped to open the
 * full-screen viewer. The praise and complaint buttons first ask the server for the remaining
 * quota, and AppraiseActivity opens only when that quota is above zero.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.AppraiseReuqest;
import com.bradevex.credit.entity.DataInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.ReportDetailInfo;
import com.bradevex.credit.view.AddImageGradview;
import com.bradevex.credit.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_name_person, tv_idcard_person, tv_phone_person, tv_address_person, tv_pj_person, tv_add_good, tv_add_bad, tv_appraise_nmber,
            tv_appraisebad_nmber, tv_appraise_more, tv_appraisebad_more, tv_name_company, tv_code_company, tv_phone_company, tv_email_company, tv_address_company, tv_jyxm_company,
            tv_creditLevel;

    private MyListView mlv_appraise, mlv_appraisebad;

    private RelativeLayout rl_empty, rl_creditLevel;
    private LinearLayout ll_report, person_info, compay_info;

    /**
     * type picks which server method GetReport calls; state is both sent to the server and parsed
     * as an int in onClick, so it must hold a numeric string.
     */
    private String type, id, account, state;
    private AddImageGradview gv_show_person, gv_show_company;

    /**
     * Replaced on each report response that carries images, and read by both grid click handlers
     * to build the viewer's URL list.
     */
    private ArrayList<String> imageurl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_report_pager);
        initDta();
        initView();
    }

    private void initDta() {
        type = getIntent().getStringExtra("type");
        state = getIntent().getStringExtra("state");
        account = getIntent().getStringExtra("account");
        // id is only read in log mode; otherwise it stays null and GetReport never sends it.
        if (type.equals("mrrecord")) {
            id = getIntent().getStringExtra("id");
        }
    }

    private void initView() {
        setTitleBack();
        titlebar_name = (TextView) getViewById(R.id.titlebar_name);
        ll_report = (LinearLayout) getViewById(R.id.ll_report);
        rl_empty = (RelativeLayout) getViewById(R.id.rl_empty);
        person_info = (LinearLayout) getViewById(R.id.person_info);
        compay_info = (LinearLayout) getViewById(R.id.compay_info);

        tv_name_person = (TextView) getViewById(R.id.tv_name_person);
        tv_idcard_person = (TextView) getViewById(R.id.tv_idcard_person);
        tv_phone_person = (TextView) getViewById(R.id.tv_phone_person);
        tv_address_person = (TextView) getViewById(R.id.tv_address_person);
        tv_pj_person = (TextView) getViewById(R.id.tv_pj_person);
        gv_show_person = (AddImageGradview) getViewById(R.id.gv_show_person);

        tv_name_company = (TextView) getViewById(R.id.tv_name_company);
        tv_code_company = (TextView) getViewById(R.id.tv_code_company);
        tv_phone_company = (TextView) getViewById(R.id.tv_phone_company);
        tv_email_company = (TextView) getViewById(R.id.tv_email_company);
        tv_address_company = (TextView) getViewById(R.id.tv_address_company);
        tv_jyxm_company = (TextView) getViewById(R.id.tv_jyxm_company);
        gv_show_company = (AddImageGradview) getViewById(R.id.gv_show_company);

        //信用等级
        rl_creditLevel = (RelativeLayout) getViewById(R.id.rl_creditLevel);
        tv_creditLevel = (TextView) getViewById(R.id.tv_creditLevel);

        tv_add_good = (TextView) getViewById(R.id.tv_add_good);
        tv_add_bad = (TextView) getViewById(R.id.tv_add_bad);
        tv_add_bad.setOnClickListener(this);
        tv_add_good.setOnClickListener(this);
        // Both action buttons are shown whatever the report turns out to contain, including for an
        // account that is not a platform user.
        tv_add_good.setVisibility(View.VISIBLE);
        tv_add_bad.setVisibility(View.VISIBLE);
        tv_appraise_nmber = (TextView) getViewById(R.id.tv_appraise_nmber);
        tv_appraisebad_nmber = (TextView) getViewById(R.id.tv_appraisebad_nmber);
        mlv_appraise = (MyListView) getViewById(R.id.mlv_appraise);
        mlv_appraisebad = (MyListView) getViewById(R.id.mlv_appraisebad);
        tv_appraise_more = (TextView) getViewById(R.id.tv_appraise_more);
        tv_appraisebad_more = (TextView) getViewById(R.id.tv_appraisebad_more);
        tv_appraise_more.setOnClickListener(this);
        tv_appraisebad_more.setOnClickListener(this);
        getViewById(R.id.tv_empty).setOnClickListener(this);

        // An isInit of "0" swaps the report for a placeholder whose tv_empty button opens
        // CreateActivity; onResume still requests the report in this case.
        if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
            rl_empty.setVisibility(View.VISIBLE);
            ll_report.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.GONE);
            ll_report.setVisibility(View.VISIBLE);
        }

        //查看图片
        gv_show_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full URL list is rebuilt from imageurl on every tap, and position indexes
                // into it so the viewer opens at the tapped picture; this relies on the grid's
                // adapter and imageurl coming from the same response.
                ArrayList<String> picurlList = new ArrayList<String>();
                for (int i = 0; i < imageurl.size(); i++) {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }
                Intent intent = new Intent();
                intent.setClass(ReportDetailActivity.this, ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
        // Shares imageurl with the person grid, which works because one response fills only the
        // person section or only the company section.
        gv_show_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> picurlList = new ArrayList<String>();
                for (int i = 0; i < imageurl.size(); i++) {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }
                Intent intent = new Intent();
                intent.setClass(ReportDetailActivity.this, ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取报告
        GetReport();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The request is built before the switch for every click, even for clicks that never use
        // it, so the parse of state happens on each tap.
        AppraiseReuqest appraiseReuqest = new AppraiseReuqest();
        appraiseReuqest.setQuerStr(account);
        appraiseReuqest.setType(Integer.valueOf(state));
        switch (v.getId()) {
            case R.id.tv_empty:
                ActivityJump.jumpActivity(this, CreateActivity.class);
                break;
            case R.id.tv_add_good://推优
                // 1 selects praise; MSendAppraiseCnts checks the quota before anything opens.
                MSendAppraiseCnts(appraiseReuqest, 1);
                break;
            case R.id.tv_appraise_more://查看更多
                intent.setClass(this, GoodBadActivity.class);
                intent.putExtra("type", "good");
                // The list screen receives the account under the key inputNum, together with the
                // same state value, so it can look up the same account.
                intent.putExtra("inputNum", account);
                intent.putExtra("state", state);
                startActivity(intent);
                break;
            case R.id.tv_add_bad://投诉
                MSendAppraiseCnts(appraiseReuqest, 2);
                break;
            case R.id.tv_appraisebad_more:
                intent.setClass(this, GoodBadActivity.class);
                intent.putExtra("type", "bad");
                intent.putExtra("inputNum", account);
                intent.putExtra("state", state);
                startActivity(intent);
                break;
        }
    }

    // 获取报告
    private void GetReport() {
        // userid and verify from the logged-in user are sent with both kinds of lookup.
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        if (type.equals("mrrecord")) {
            param.put("methodno", "MCheckMyMRLog");
            param.put("id", id);
        } else {
            param.put("methodno", "MCheckUserMsg");
            param.put("state", state);
            param.put("account", account);
        }
        // The anonymous TypeToken subclass keeps the generic type, so the JSON is parsed into
        // DataResult<ReportDetailInfo> rather than a raw map.
        Type classtype = new TypeToken<DataResult<ReportDetailInfo>>() {
        }.getType();
        // The dialog is dismissed first thing in both callbacks, so it closes on success and on
        // failure alike.
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<ReportDetailInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ReportDetailInfo> response) {
                getlDialog().dismiss();
                // A null response only closes the dialog; a non-zero errorCode shows the server
                // message and leaves the screen unchanged.
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null) {
                            // Any value other than "1", including null, is treated as a
                            // non-member: both sections and the credit level are hidden, but the
                            // comment lists below are still filled.
                            if (response.getData().getUserIsExist() != null && response.getData().getUserIsExist().equals("1")) {
                                // A userState of "1" means a person; every other value takes the
                                // company branch.
                                if (response.getData().getUserState().equals("1")) {
                                    // 个人
                                    titlebar_name.setText("Ta的个人报告");
                                    person_info.setVisibility(View.VISIBLE);
                                    compay_info.setVisibility(View.GONE);
                                    tv_name_person.setText(response.getData().getName());
                                    tv_idcard_person.setText(response.getData().getIdCard());
                                    tv_phone_person.setText(response.getData().getPhone());
                                    tv_address_person.setText(response.getData().getAddress());
                                    tv_pj_person.setText(response.getData().getEvaluate());
                                    // Images come as one comma-separated string, so "a.jpg,b.jpg"
                                    // gives two grid entries. When the string is empty, imageurl
                                    // and the grid keep whatever they held from an earlier
                                    // response.
                                    if (response.getData().getImages() != null && !response.getData().getImages().equals("")) {
                                        List<String> list = Arrays.asList(response.getData().getImages().split(","));
                                        imageurl = new ArrayList<>();
                                        imageurl.addAll(list);
                                        showList(list);
                                    }

                                } else {
                                    titlebar_name.setText("Ta的企业报告");
                                    person_info.setVisibility(View.GONE);
                                    compay_info.setVisibility(View.VISIBLE);
                                    tv_name_company.setText(response.getData().getName());
                                    // The company code row shows inputNum from the report.
                                    tv_code_company.setText(response.getData().getInputNum());
                                    tv_phone_company.setText(response.getData().getPhone());
                                    tv_email_company.setText(response.getData().getCompanyEmail());
                                    tv_address_company.setText(response.getData().getAddress());
                                    tv_jyxm_company.setText(response.getData().getEvaluate());
                                    if (response.getData().getImages() != null && !response.getData().getImages().equals("")) {
                                        List<String> list = Arrays.asList(response.getData().getImages().split(","));
                                        imageurl = new ArrayList<>();
                                        imageurl.addAll(list);
                                        showList1(list);
                                    }
                                }
                                //信用等级
                                rl_creditLevel.setVisibility(View.VISIBLE);
                                // The grade falls into four bands: below 50, 50 to 79, 80 to 89,
                                // and 90 or more. For example, 85 fails the first two tests and
                                // passes the test for below 90, so it gets the third label.
                                if(response.getData().getCreditGrade() < 50){
                                    tv_creditLevel.setText("极差");
                                }else if(response.getData().getCreditGrade() < 80){
                                    tv_creditLevel.setText("一般");
                                }else if(response.getData().getCreditGrade() < 90){
                                    tv_creditLevel.setText("良好");
                                }else {
                                    tv_creditLevel.setText("优秀");
                                }
                            } else {
                                rl_creditLevel.setVisibility(View.GONE);
                                person_info.setVisibility(View.GONE);
                                compay_info.setVisibility(View.GONE);
                                // 非用户
                                titlebar_name.setText("非平台用户");
                            }
                            // The header shows the full count, while the list holds at most the
                            // first three. For example, five comments give a header count of 5 and
                            // rows for items 0 to 2. A null or empty list leaves the header and
                            // list as they were.
                            if (response.getData().getmCommentGoodsList() != null && response.getData().getmCommentGoodsList().getmComment() != null
                                    && response.getData().getmCommentGoodsList().getmComment().size() > 0) {
                                tv_appraise_nmber.setText("优秀评价（" + response.getData().getmCommentGoodsList().getmComment().size() + "）");
                                ArrayList<ReportDetailInfo.mCommentInfo> list = new ArrayList<ReportDetailInfo.mCommentInfo>();
                                if (response.getData().getmCommentGoodsList().getmComment().size() > 3) {
                                    for (int i = 0; i < 3; i++) {
                                        list.add(response.getData().getmCommentGoodsList().getmComment().get(i));
                                    }
                                } else {
                                    // With three or fewer comments, the server's own list is
                                    // handed to the adapter without copying.
                                    list = response.getData().getmCommentGoodsList().getmComment();
                                }
                                showGoodList(list);

                            }
                            // Same rule as the good list: the full count goes in the header and
                            // only the first three items are shown.
                            if (response.getData().getmCommentBadsList() != null && response.getData().getmCommentBadsList().getmComment() != null
                                    && response.getData().getmCommentBadsList().getmComment().size() > 0) {
                                tv_appraisebad_nmber.setText("负面评价（" + response.getData().getmCommentBadsList().getmComment().size() + "）");
                                ArrayList<ReportDetailInfo.mCommentInfo> list = new ArrayList<ReportDetailInfo.mCommentInfo>();
                                if (response.getData().getmCommentBadsList().getmComment().size() > 3) {
                                    for (int i = 0; i < 3; i++) {
                                        list.add(response.getData().getmCommentBadsList().getmComment().get(i));
                                    }
                                } else {
                                    list = response.getData().getmCommentBadsList().getmComment();
                                }
                                showBadList(list);
                            }

                        }
                    } else {
                        ToastUtil.toasts(ReportDetailActivity.this, response.getErrorMsg());
                    }
                }

            }
        });
    }

    // 显示列表 圖片
    private void showList(List<String> result) {
        // A fresh adapter is built on each response. convert turns each stored picture name into a
        // full URL through getPicUrl before loading it.
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(this, result, R.layout.item_image) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ImageView iv_pic_pawn = helper.getView(R.id.item_pic);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item), iv_pic_pawn, getImageLoaderOptions());
            }
        };
        gv_show_person.setAdapter(commAdapter);

    }

    private void showList1(List<String> result) {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(this, result, R.layout.item_image) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ImageView iv_pic_pawn = helper.getView(R.id.item_pic);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item), iv_pic_pawn, getImageLoaderOptions());
            }
        };
        gv_show_company.setAdapter(commAdapter);

    }

    // 显示优秀
    private void showGoodList(ArrayList<ReportDetailInfo.mCommentInfo> result) {
        CommonAdapter<ReportDetailInfo.mCommentInfo> commAdapter = new CommonAdapter<ReportDetailInfo.mCommentInfo>(this, result, R.layout.item_appraise) {
            @Override
            public void convert(ViewHolder helper, ReportDetailInfo.mCommentInfo item) {
                // The row layout has an arrow view, which is hidden here in every row.
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);
                ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()), iv_pic_appraise, getImageLoaderHeadOptions());
                helper.setText(R.id.tv_title_appraise, item.getTitle());
            }
        };
        mlv_appraise.setAdapter(commAdapter);
    }

    // 显示负面
    private void showBadList(ArrayList<ReportDetailInfo.mCommentInfo> result) {
        CommonAdapter<ReportDetailInfo.mCommentInfo> commAdapter = new CommonAdapter<ReportDetailInfo.mCommentInfo>(this, result, R.layout.item_appraise) {
            @Override
            public void convert(ViewHolder helper, ReportDetailInfo.mCommentInfo item) {
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);
                ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()), iv_pic_appraise, getImageLoaderHeadOptions());
                helper.setText(R.id.tv_title_appraise, item.getTitle());
            }
        };
        mlv_appraisebad.setAdapter(commAdapter);
    }

    // 发送推优 / 投诉：1 推优，2 投诉
    private void MSendAppraiseCnts(final AppraiseReuqest appraiseReuqest, final int businessType) {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MSendAppraiseCnts");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        if (1 == businessType) {
            // Here state carries the action type, unlike GetReport, where state is the kind of
            // account.
            params.put("state", "1");
        } else if (2 == businessType) {
            params.put("state", "2");
        }
        // querStr carries the account passed in the intent, sent under the key of its kind (the
        // request's type, from state: 1 phone, 2 ID card, 3 org code); the other two are empty.
        params.put("phone", 1 == appraiseReuqest.getType() ? appraiseReuqest.getQuerStr() : "");
        params.put("orgId", 3 == appraiseReuqest.getType() ? appraiseReuqest.getQuerStr() : "");// 组织id
        params.put("idCard", 2 == appraiseReuqest.getType() ? appraiseReuqest.getQuerStr() : "");
        // The dialog opens before the post and is closed in both callbacks.
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<DataInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<DataInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Network failures show the raw VolleyError text rather than going through
                // showVolleyError.
                ToastUtil.toasts(ReportDetailActivity.this, error.toString());
            }

            @Override
            public void onResponse(DataResult<DataInfo> response) {
                getlDialog().dismiss();
                if (response.getErrorCode() == 0) {
                    // count is the quota left for this action. Zero or below only shows a message
                    // for the chosen action; a positive value opens AppraiseActivity with the same
                    // request object and a type matching businessType.
                    if (response.getData().getCount() <= 0) {
                        if (1 == businessType) {
                            ToastUtil.toasts(ReportDetailActivity.this, "您本月的推优次数已用完");
                        } else if (2 == businessType) {
                            ToastUtil.toasts(ReportDetailActivity.this, "您本月对Ta的投诉次数已用完");
                        }
                    } else {
                        if (1 == businessType) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putSerializable("AppraiseReuqest", appraiseReuqest);
                            ActivityJump.jumpActivity(ReportDetailActivity.this, AppraiseActivity.class, bundle);
                        } else if (2 == businessType) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 2);
                            bundle.putSerializable("AppraiseReuqest", appraiseReuqest);
                            ActivityJump.jumpActivity(ReportDetailActivity.this, AppraiseActivity.class, bundle);
                        }
                    }
                } else if (1003 == response.getErrorCode()) {
                    ToastUtil.toasts(ReportDetailActivity.this, response.getErrorMsg());
                    toLogin();
                } else {
                    // Every other non-zero code only shows the server's message.
                    ToastUtil.toasts(ReportDetailActivity.this, response.getErrorMsg());
                }
            }
        });
    }
}
