/*
 * Shows the signed-in user's own credit report, as a person or as an organization depending on the
 * stored user state, with a short preview of good and bad appraisals. initView binds the views,
 * picks the person or company section from LocalData's user info and wires the click listeners.
 * onResume then sends up to three separate Volley posts to BaseConstant.API_URL, for the report,
 * the good appraisals and the bad appraisals, and their callbacks fill the views. The report
 * callback stores the photo names in imageurl, which both photo grids' tap handlers and the
 * picture-edit screen read, and sets isdata so later refreshes skip the loading dialog.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bradevex.base.socializeshare.ShareInfo;
import com.bradevex.base.socializeshare.ShareUitl;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.ImagePageActivity;
import com.bradevex.credit.activity.MyGoodBadActivity;
import com.bradevex.credit.activity.UpdateActivity;
import com.bradevex.credit.activity.UpdatePicActivity;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.MyReportInfo;
import com.bradevex.credit.entity.mAppraiseInfo;
import com.bradevex.credit.view.AddImageGradview;
import com.bradevex.credit.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Screen fragment whose onClick handles every tap registered here: share, the empty-panel button,
 * field edits, photo edits and the "more" links.
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout person_info;
    private LinearLayout compay_info;
    private RelativeLayout rl_empty;
    private TextView tv_name_person;//我的名字
    private TextView tv_updatepic_person;
    private TextView tv_idcard_person;//身份证
    private TextView tv_phone_person;//电话
    private TextView tv_address_person;//居住地址
    private TextView tv_pj_person;//个人自述
    /**
     * Filled by showList from the report's photo names; tapping a cell opens the image viewer at
     * that position.
     */
    private AddImageGradview gv_show_person;

    private TextView tv_name_company;
    private TextView tv_updatepic_company;
    private TextView tv_code_company;

    private TextView tv_phone_company;//法人电话
    private TextView tv_email_company;//邮箱
    private TextView tv_address_company;//公司地址
    private TextView tv_jyxm_company;
    /**
     * Company counterpart of gv_show_person, filled by showList1.
     */
    private AddImageGradview gv_show_company;

    private TextView tv_creditLevel;//信誉等级
    private TextView tv_appraise_nmber;//优秀评价（4）
    private TextView tv_appraisebad_nmber;//负面评价（4）
    /**
     * Each appraisal list shows at most three rows; the header count shows the full number
     * returned.
     */
    private MyListView mlv_appraise;//优秀评价列表
    private MyListView mlv_appraisebad;//不良评价列表
    private TextView tv_appraise_more;//优秀评价更多
    private TextView tv_appraisebad_more;//不良评价更多

    private ImageView iv_phone_company;//法人电话
    private ImageView iv_address_company;//公司地址
    private ImageView iv_jyxm_company;//经营项目;
    private ImageView iv_pj_person; //个人自述
    private ImageView iv_address_person; //居住地址
    private LinearLayout ll_report;

    /**
     * Photo names from the last report response, stored as received, without the URL conversion
     * the viewer needs. One list serves both the person and the company grid. It stays empty until
     * a report with photos arrives.
     */
    private ArrayList<String> imageurl = new ArrayList<>();


    /**
     * Inflates the report layout first, because every getViewById lookup in the no-argument
     * initView needs it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.fragment_report_pager);
        initView();
    }

    private void initView() {
        titlebar_name = getViewById(R.id.titlebar_name);
        titlebar_share = getViewById(R.id.titlebar_share);
        // Visibility set here is provisional; the isInit check below decides whether the share
        // button finally shows.
        titlebar_share.setVisibility(View.VISIBLE);
        titlebar_share.setOnClickListener(this);
        //这是分享

        ll_report = getViewById(R.id.ll_report);
        rl_empty = getViewById(R.id.rl_empty);

        person_info = getViewById(R.id.person_info);
        compay_info = getViewById(R.id.compay_info);

        //人
        tv_name_person = getViewById(R.id.tv_name_person);//我的名字
        tv_idcard_person = getViewById(R.id.tv_idcard_person);//身份证
        tv_phone_person = getViewById(R.id.tv_phone_person);//电话
        tv_address_person = getViewById(R.id.tv_address_person);//居住地址
        tv_pj_person = getViewById(R.id.tv_pj_person);//个人自述
        gv_show_person = getViewById(R.id.gv_show_person);
        iv_address_person = (ImageView) getViewById(R.id.iv_address_person); //居住地址
        iv_pj_person = (ImageView) getViewById(R.id.iv_pj_person); //个人自述

        //机构
        tv_name_company = getViewById(R.id.tv_name_company);//机构名称
        tv_code_company = getViewById(R.id.tv_code_company);//组织机构代码

        tv_phone_company = getViewById(R.id.tv_phone_company);//法人电话
        tv_email_company = getViewById(R.id.tv_email_company);//邮箱
        tv_address_company = getViewById(R.id.tv_address_company);//公司地址
        tv_jyxm_company = getViewById(R.id.tv_jyxm_company);//经营项目
        gv_show_company = getViewById(R.id.gv_show_company);

        iv_phone_company = (ImageView) getViewById(R.id.iv_phone_company);//修改法人电话
        iv_address_company = (ImageView) getViewById(R.id.iv_address_company);//修改公司地址
        iv_jyxm_company = (ImageView) getViewById(R.id.iv_jyxm_company);//修改经营项目

        tv_creditLevel = getViewById(R.id.tv_creditLevel);//信誉等级
        tv_appraise_nmber = getViewById(R.id.tv_appraise_nmber);//优秀评价（4）
        tv_appraisebad_nmber = getViewById(R.id.tv_appraisebad_nmber);//负面评价（4）
        mlv_appraise = getViewById(R.id.mlv_appraise);//优秀评价列表
        mlv_appraisebad = getViewById(R.id.mlv_appraisebad);//不良评价列表
        tv_appraise_more = getViewById(R.id.tv_appraise_more);//优秀评价更多
        tv_appraisebad_more = getViewById(R.id.tv_appraisebad_more);//不良评价更多
        tv_appraise_more.setOnClickListener(this);
        tv_appraisebad_more.setOnClickListener(this);

        tv_updatepic_person = getViewById(R.id.tv_updatepic_person);
        tv_updatepic_company = getViewById(R.id.tv_updatepic_company);
        tv_updatepic_person.setVisibility(View.VISIBLE);
        tv_updatepic_company.setVisibility(View.VISIBLE);
        tv_updatepic_person.setOnClickListener(this);
        tv_updatepic_company.setOnClickListener(this);

        // isInit "0" means no report exists yet, so the empty panel with its tv_empty button
        // (wired in setListener) replaces the report, and sharing is hidden. Any other value shows
        // the report layout, though only "1" makes onResume fetch data.
        if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
            //未初始化
            rl_empty.setVisibility(View.VISIBLE);
            ll_report.setVisibility(View.GONE);
            //这是分享
            titlebar_share.setVisibility(View.GONE);

        } else {
            rl_empty.setVisibility(View.GONE);
            ll_report.setVisibility(View.VISIBLE);
            titlebar_share.setVisibility(View.VISIBLE);
        }
        // State "1" selects the personal layout, titled "my personal report"; every other value
        // falls to the company layout. Only the chosen section's editable fields get edit icons
        // and click listeners, so the company edit cases in onClick fire only in company mode, and
        // the same holds for the personal ones.
        if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
            titlebar_name.setText("我的个人报告");
            person_info.setVisibility(View.VISIBLE);
            compay_info.setVisibility(View.GONE);
            iv_address_person.setVisibility(View.VISIBLE);
            iv_pj_person.setVisibility(View.VISIBLE);

            tv_address_person.setOnClickListener(this);
            tv_pj_person.setOnClickListener(this);
        } else {
            titlebar_name.setText("我的企业报告");
            person_info.setVisibility(View.GONE);
            compay_info.setVisibility(View.VISIBLE);
            iv_phone_company.setVisibility(View.VISIBLE);
            iv_address_company.setVisibility(View.VISIBLE);
            iv_jyxm_company.setVisibility(View.VISIBLE);

            tv_phone_company.setOnClickListener(this);
            tv_address_company.setOnClickListener(this);
            tv_jyxm_company.setOnClickListener(this);
        }

        // Rebuilds the full-URL list from imageurl on every tap so the viewer gets current data.
        // The tapped position can index picurlList because the grid adapter was built from the
        // same split list in the same order.
        gv_show_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ArrayList<String> picurlList = new ArrayList<>();
                for (int i = 0; i < imageurl.size(); i++) {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
        // Same as the personal grid handler; both read the shared imageurl list.
        gv_show_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ArrayList<String> picurlList = new ArrayList<>();
                for (int i = 0; i < imageurl.size(); i++) {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);


            }
        });

    }


    /**
     * Re-requests data on every resume, so the views show what the server holds each time the
     * fragment returns to the front.
     */
    @Override
    public void onResume() {

        super.onResume();
        // The layout is switched to visible again here because initView runs once, while isInit
        // can read differently on a later resume. The report is fetched only when isInit is
        // exactly "1".
        if (LocalData.getInstance().getUserInfo().getIsInit().equals("1")) {
            rl_empty.setVisibility(View.GONE);
            ll_report.setVisibility(View.VISIBLE);
            titlebar_share.setVisibility(View.VISIBLE);
            GetMyReport();

        }

        // Both appraisal lists are requested on every resume, whatever the isInit value.
        MAppraiseList();
        MAppraisebadList();

    }

    @Override
    protected void setListener() {
        // tv_empty sits in the empty panel shown while isInit is "0".
        getViewById(R.id.tv_empty).setOnClickListener(this);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built for each tap; the tv_empty and share branches never use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_empty:
                // Same state test as initView, so the empty-panel button opens the personal or the
                // company creation screen to match the visible layout.
                if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
                    ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                } else {
                    ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                }
                break;
            // Passes the displayed phone text as the current value, with type "phone" telling
            // UpdateActivity which field is being edited.
            case R.id.tv_phone_company:
                intent.setClass(mActvity, UpdateActivity.class);
                intent.putExtra("type", "phone");
                intent.putExtra("phone", tv_phone_company.getText().toString());
                startActivity(intent);
                break;
            // Company and personal address both use type "address"; each passes the text of its
            // own section's field.
            case R.id.tv_address_company:

                intent.setClass(mActvity, UpdateActivity.class);
                intent.putExtra("type", "address");
                intent.putExtra("address", tv_address_company.getText().toString());
                startActivity(intent);

                break;
            case R.id.tv_jyxm_company:
                intent.setClass(mActvity, UpdateActivity.class);
                // The "signature" edit passes no current text, unlike phone and address.
                intent.putExtra("type", "signature");
                startActivity(intent);
                break;
            case R.id.tv_updatepic_company:
                //进入图片编辑页面
                intent.setClass(mActvity, UpdatePicActivity.class);
                intent.putExtra("type", "company");
                // Sends the raw photo names, not full URLs; before a report with photos has loaded
                // this is an empty list.
                intent.putExtra("imageurl", imageurl);
                startActivity(intent);
                break;
            // "good" and "bad" select which full appraisal list MyGoodBadActivity shows.
            case R.id.tv_appraise_more://优秀评价更多
                intent.setClass(mActvity, MyGoodBadActivity.class);
                intent.putExtra("type", "good");
                startActivity(intent);
                break;
            case R.id.tv_appraisebad_more://不良评价更多

                intent.setClass(mActvity, MyGoodBadActivity.class);
                intent.putExtra("type", "bad");
                startActivity(intent);
                break;
            //人
            case R.id.tv_address_person:
                intent.setClass(mActvity, UpdateActivity.class);
                intent.putExtra("type", "address");
                intent.putExtra("address", tv_address_person.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_pj_person:
                intent.setClass(mActvity, UpdateActivity.class);
                intent.putExtra("type", "signature");
                startActivity(intent);
                break;
            case R.id.tv_updatepic_person:
                //进入图片编辑页面
                intent.setClass(mActvity, UpdatePicActivity.class);
                intent.putExtra("type", "person");
                intent.putExtra("imageurl", imageurl);
                startActivity(intent);
                break;

            // Only reachable when the share button is visible, which requires isInit not to be
            // "0".
            case R.id.titlebar_share:
                //这是分享页面
                oPenSharSDK();
                break;
        }
    }

    /**
     * Shares a web page, using the launcher icon as the bitmap, the app name as title and
     * share_content as text. The link is REPORT_SHARE_URL with the user's id appended; for example
     * id "42" gives REPORT_SHARE_URL + "42".
     */
    private void oPenSharSDK() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        ShareUitl su = new ShareUitl(getActivity(), bm);
        su.shareWeb(new ShareInfo(getString(R.string.app_name),
                getString(R.string.share_content), null, BaseConstant.REPORT_SHARE_URL + LocalData.getInstance().getUserInfo().getId()));
    }

    /**
     * Stays false until the first successful report response with non-null data. While false, each
     * report request shows and then dismisses the loading dialog; once true, later resume
     * refreshes run silently. Nothing resets it.
     */
    private boolean isdata = false;

    private void GetMyReport() {
        //获取个人信息  机构

        Map<String, String> param = VolleyUtil.getRequestMap(mActvity);
        param.put("methodno", "MGetMyReport");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        // The anonymous TypeToken subclass keeps the full generic type DataResult<MyReportInfo> at
        // runtime; a plain class literal would lose MyReportInfo to erasure and the parser could
        // not build the data object.
        Type classtype=new TypeToken<DataResult<MyReportInfo>>(){}.getType();//用于返回给接口是什么类型的结果,

        // Show and dismiss test the same flag, and isdata only flips after the dismiss in
        // onResponse, so a dialog shown here is always dismissed by whichever callback runs.
        if (!isdata) {
            getlDialog().show();
        }


        VolleyUtil.postObjectApi(BaseConstant.API_URL,
                param, classtype, new ResponseListener<DataResult<MyReportInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isdata) {
                            getlDialog().dismiss();
                        }
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<MyReportInfo> response) {
                        if (!isdata) {
                            getlDialog().dismiss();
                        }
                        // A null response changes nothing. A nonzero error code only toasts the
                        // server message. Code 0 with null data also leaves the views unchanged.
                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                if (response.getData() != null) {
                                    isdata = true;
                                    //设置下面的显示图片和数字
                                    if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
                                        tv_name_person.setText(response.getData().getName());//我的名字
                                        tv_idcard_person.setText(response.getData().getIdCard());//身份证
                                        tv_phone_person.setText(response.getData().getAccount());//电话
                                        tv_address_person.setText(response.getData().getAddress());//居住地址
                                        tv_pj_person.setText(response.getData().getInfo());//个人自述

                                        // getPerImages is a comma-separated list, e.g.
                                        // "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"]. Arrays.asList
                                        // returns a fixed-size view, so the names are copied into
                                        // a new ArrayList before being stored. When the field is
                                        // null or empty, imageurl and the grid keep their previous
                                        // contents.
                                        if (response.getData().getPerImages() != null && !response.getData().getPerImages().equals("")) {
                                            List<String> list = Arrays.asList(response.getData().getPerImages().split(","));
                                            imageurl = new ArrayList<String>();
                                            imageurl.addAll(list);
                                            showList(list);
                                        }

                                    } else {
                                        tv_name_company.setText(response.getData().getName());
                                        tv_code_company.setText(response.getData().getOrgId());//组织机构代码
                                        tv_phone_company.setText(response.getData().getPhone());//法人电话
                                        tv_email_company.setText(response.getData().getAccount());//邮箱
                                        tv_address_company.setText(response.getData().getAddress());//公司地址
                                        tv_jyxm_company.setText(response.getData().getInfo());//经营项目
                                        // The company branch reads the same getPerImages field and
                                        // fills the same imageurl list, only into the company
                                        // grid.
                                        if (response.getData().getPerImages() != null && !response.getData().getPerImages().equals("")) {
                                            List<String> list = Arrays.asList(response.getData().getPerImages().split(","));
                                            imageurl = new ArrayList<String>();
                                            imageurl.addAll(list);
                                            showList1(list);
                                        }
                                    }

                                    // Maps the score to a label: below 50 "very poor", 50 to 79
                                    // "average", 80 to 89 "good", 90 and above "excellent". For
                                    // example, 85 fails the first two tests and passes the third,
                                    // giving "good"; 95 falls through to the last branch.
                                    if (response.getData().getCreditLevel() < 50) {

                                        tv_creditLevel.setText("极差");
                                    } else if (50 <= response.getData().getCreditLevel() && response.getData().getCreditLevel() < 80) {

                                        tv_creditLevel.setText("一般");
                                    } else if (80 <= response.getData().getCreditLevel() && response.getData().getCreditLevel() < 90) {

                                        tv_creditLevel.setText("良好");
                                    } else {

                                        tv_creditLevel.setText("优秀");
                                    }
                                }

                            } else {
                                // Shows the server's message for any nonzero code; unlike the
                                // good-appraisal list, this request has no special case for code
                                // 1003.
                                ToastUtil.toasts(getContext(), response.getErrorMsg());
                            }

                        }
                    }
                });
    }

    /**
     * Builds a new adapter on each report response, replacing the grid's previous one. Each cell
     * loads its photo from the URL that BaseConstant.getPicUrl builds from the stored name.
     */
    private void showList(List<String> result) {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(
                getActivity(), result, R.layout.item_image) {

            @Override
            public void convert(ViewHolder helper, String item) {
                ImageView iv_pic_pawn = helper.getView(R.id.item_pic);
                getImageLoader().displayImage(
                            BaseConstant.getPicUrl(item), iv_pic_pawn,
                           getImageLoaderOptions());//个人照片


            }
        };
        gv_show_person.setAdapter(commAdapter);

    }

    /**
     * Company twin of showList, bound to gv_show_company.
     */
    private void showList1(List<String> result) {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(
                getActivity(), result, R.layout.item_image) {

            @Override
            public void convert(ViewHolder helper, String item) {
                ImageView iv_pic_pawn = helper.getView(R.id.item_pic);
                getImageLoader().displayImage(
                        BaseConstant.getPicUrl(item), iv_pic_pawn,
                        getImageLoaderOptions());//企业照片


            }
        };
        gv_show_company.setAdapter(commAdapter);

    }

    //优秀评价
    public void MAppraiseList() {

        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", "MAppraiseList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "1");
        params.put("limit", "1000");

        // Same TypeToken technique as the report request, here capturing MyGoodFragment.mAppraise
        // as the data type.
        Type classtype = new TypeToken<DataResult<MyGoodFragment.mAppraise>>() {
        }.getType();//用于返回给接口是什么类型的结果,

        VolleyUtil.postObjectApi(BaseConstant.API_URL, params,
                classtype, new ResponseListener<DataResult<MyGoodFragment.mAppraise>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<MyGoodFragment.mAppraise> userRet) {
                        if (userRet != null) {
                            if (userRet.getErrorCode() == 0) {

                                if (userRet.getData() != null) {

                                    if (userRet.getData().mAppraise != null) {
                                        // The count uses the full returned size before trimming: 5
                                        // appraisals show "优秀评价（5）" while only 3 rows are listed.
                                        tv_appraise_nmber.setText("优秀评价（" + userRet.getData().mAppraise.size() + "）");
                                        ArrayList<mAppraiseInfo> list = new ArrayList<>();
                                        // With more than three items, the first three (indexes 0
                                        // to 2) are copied. With three or fewer, the server's list
                                        // is used as is. An empty list gives a "（0）" header and no
                                        // rows. A null list leaves both header and rows unchanged.
                                        if (userRet.getData().mAppraise.size() > 3) {
                                            for (int i = 0; i < 3; i++) {
                                                list.add(userRet.getData().mAppraise.get(i));
                                            }
                                        } else {
                                            list = userRet.getData().mAppraise;
                                        }
                                        showGoodList(list);
                                    }
                                }
                            } else if (1003 == userRet.getErrorCode()) {
                                ToastUtil.toasts(getActivity(), userRet.getErrorMsg());
                                toLogin();
                            } else {
                                ToastUtil.toasts(getActivity(), userRet.getErrorMsg());
                            }
                        }
                    }
                });

    }

    /**
     * Each row hides iv_jt, loads the image from item.getImages() with the head-image loader
     * options and sets the title; a new adapter replaces the old one on each response.
     */
    private void showGoodList(ArrayList<mAppraiseInfo> result) {
        CommonAdapter<mAppraiseInfo> commAdapter = new CommonAdapter<mAppraiseInfo>(
                getActivity(), result, R.layout.item_appraise) {

            @Override
            public void convert(ViewHolder helper, mAppraiseInfo item) {
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);
                ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(
                        BaseConstant.getPicUrl(item.getImages()), iv_pic_appraise,
                        getImageLoaderHeadOptions());//用户头像
                helper.setText(R.id.tv_title_appraise, item.getTitle());


            }
        };
        mlv_appraise.setAdapter(commAdapter);

    }

    /**
     * Mirrors MAppraiseList for bad appraisals; its response type still exposes the items through
     * a field named mAppraise holding mAppraiseInfo, so showBadList takes the same element type.
     */
    @SuppressWarnings("deprecation")
    public void MAppraisebadList() {

        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", "MAppraiseBadList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "1");
        params.put("limit", "1000");

        Type classtype = new TypeToken<DataResult<MyGoodFragment.mAppraisebad>>() {
        }.getType();//用于返回给接口是什么类型的结果,

        VolleyUtil.postObjectApi(BaseConstant.API_URL, params,
                classtype, new ResponseListener<DataResult<MyGoodFragment.mAppraisebad>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<MyGoodFragment.mAppraisebad> userRet) {
                        if (userRet != null) {
                            if (userRet.getErrorCode() == 0) {
                                if (userRet.getData() != null) {


                                    if (userRet.getData().mAppraise != null) {
                                        // As in the good list, the header counts everything
                                        // returned, before the list is trimmed to three.
                                        tv_appraisebad_nmber.setText("负面评价（" + userRet.getData().mAppraise.size() + "）");
                                        ArrayList<mAppraiseInfo> list = new ArrayList<>();
                                        // Same trimming rule as the good list: the first three
                                        // items when there are more than three, otherwise the list
                                        // as returned.
                                        if (userRet.getData().mAppraise.size() > 3) {
                                            for (int i = 0; i < 3; i++) {
                                                list.add(userRet.getData().mAppraise.get(i));
                                            }
                                        } else {

                                            list = userRet.getData().mAppraise;
                                        }
                                        showBadList(list);
                                    }
                                }
                            } else if (1003 == userRet.getErrorCode()) {
                                ToastUtil.toasts(getActivity(), userRet.getErrorMsg());
                            } else {
                                ToastUtil.toasts(getActivity(), userRet.getErrorMsg());
                            }
                        }
                    }
                });

    }

    /**
     * Same row binding as showGoodList, attached to the bad-appraisal list view.
     */
    private void showBadList(ArrayList<mAppraiseInfo> result) {
        CommonAdapter<mAppraiseInfo> commAdapter = new CommonAdapter<mAppraiseInfo>(
                getActivity(), result, R.layout.item_appraise) {

            @Override
            public void convert(ViewHolder helper, mAppraiseInfo item) {
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);

                ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(
                        BaseConstant.getPicUrl(item.getImages()), iv_pic_appraise,
                        getImageLoaderHeadOptions());//用户头像
                helper.setText(R.id.tv_title_appraise, item.getTitle());


            }
        };
        mlv_appraisebad.setAdapter(commAdapter);

    }
}
