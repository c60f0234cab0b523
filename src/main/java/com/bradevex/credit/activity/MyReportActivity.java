/*
 * Shows the signed-in user's credit report, as either a personal or a company view chosen from the
 * cached user state, or a placeholder that leads to creating one. Each time the screen resumes it
 * posts up to three independent API requests: the report itself, sent only once the account has
 * one, and the positive and negative appraisal lists. The responses fill the text rows, an image
 * grid, a grade word derived from the numeric credit level, and up to three appraisals per list.
 * Taps open edit screens, a picture viewer, the picture upload screen, the full appraisal lists or
 * a share sheet. The imageurl list and the isdata flag are state shared between the response
 * callbacks and these click handlers.
 */
package com.bradevex.credit.activity;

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
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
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
 * 我的报告
 */
public class MyReportActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * ll_report holds the report and rl_empty the placeholder; initView shows exactly one of them.
     * person_info and compay_info likewise never show together, because the user state picks one.
     */
    private LinearLayout ll_report, person_info, compay_info;
    private RelativeLayout rl_empty;
    //个人姓名，身份证号码，电话，地址，简介
    private TextView tv_name_person, tv_idcard_person, tv_phone_person, tv_address_person, tv_pj_person;
    private AddImageGradview gv_show_person;
    private ImageView iv_address_person, iv_pj_person;
    /**
     * Picture names exactly as the report response listed them, not full URLs. The field is
     * replaced by a new list whenever a non-empty list arrives, and it is read at tap time by both
     * grids and by the picture upload links. It starts empty, so those readers never see null
     * before the first response.
     */
    private ArrayList<String> imageurl = new ArrayList<>();

    //企业姓名，企业编号，电话号码，邮箱，地址，经营项目
    private TextView tv_name_company, tv_code_company, tv_phone_company, tv_email_company, tv_address_company, tv_jyxm_company;
    private AddImageGradview gv_show_company;
    private ImageView iv_phone_company, iv_address_company, iv_jyxm_company;
    /**
     * tv_creditLevel shows the grade word, the two number labels show the full appraisal counts,
     * and the two "more" links open the complete lists.
     */
    private TextView tv_creditLevel, tv_appraise_nmber, tv_appraisebad_nmber, tv_appraise_more, tv_appraisebad_more;
    private TextView tv_updatepic_person, tv_updatepic_company;
    private MyListView mlv_appraise, mlv_appraisebad;

    /**
     * Stays false until a report response carries data. While it is false, report requests show
     * and dismiss the loading dialog, so later refreshes from onResume run without it.
     */
    private boolean isdata = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every getViewById lookup there
        // needs the content view in place.
        setContentView(R.layout.fragment_report_pager);
        initView();
    }

    /**
     * Looks up every view, wires click listeners, and picks the visible sections from the cached
     * user info. Only the editable rows of the chosen user type get listeners, so the other type's
     * rows stay inert.
     */
    private void initView()
    {
        setTitleBack();
        titlebar_name = (TextView) getViewById(R.id.titlebar_name);
        titlebar_share = (ImageView) getViewById(R.id.titlebar_share);
        // Made visible here, then settled by the init check below, which hides it again for users
        // who have no report yet.
        titlebar_share.setVisibility(View.VISIBLE);
        titlebar_share.setOnClickListener(this);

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
        iv_address_person = (ImageView) getViewById(R.id.iv_address_person);
        iv_pj_person = (ImageView) getViewById(R.id.iv_pj_person);

        tv_name_company = (TextView) getViewById(R.id.tv_name_company);
        tv_code_company = (TextView) getViewById(R.id.tv_code_company);
        tv_phone_company = (TextView) getViewById(R.id.tv_phone_company);
        tv_email_company = (TextView) getViewById(R.id.tv_email_company);
        tv_address_company = (TextView) getViewById(R.id.tv_address_company);
        tv_jyxm_company = (TextView) getViewById(R.id.tv_jyxm_company);
        gv_show_company = (AddImageGradview) getViewById(R.id.gv_show_company);
        iv_phone_company = (ImageView) getViewById(R.id.iv_phone_company);
        iv_address_company = (ImageView) getViewById(R.id.iv_address_company);
        iv_jyxm_company = (ImageView) getViewById(R.id.iv_jyxm_company);

        tv_creditLevel = (TextView) getViewById(R.id.tv_creditLevel);
        tv_appraise_nmber = (TextView) getViewById(R.id.tv_appraise_nmber);
        tv_appraisebad_nmber = (TextView) getViewById(R.id.tv_appraisebad_nmber);
        mlv_appraise = (MyListView) getViewById(R.id.mlv_appraise);
        mlv_appraisebad = (MyListView) getViewById(R.id.mlv_appraisebad);
        tv_appraise_more = (TextView) getViewById(R.id.tv_appraise_more);
        tv_appraisebad_more = (TextView) getViewById(R.id.tv_appraisebad_more);
        tv_appraise_more.setOnClickListener(this);
        tv_appraisebad_more.setOnClickListener(this);

        getViewById(R.id.tv_empty).setOnClickListener(this);
        tv_updatepic_person = (TextView) getViewById(R.id.tv_updatepic_person);
        tv_updatepic_company = (TextView) getViewById(R.id.tv_updatepic_company);
        // Both upload links are shown, but only the one inside the visible section can be reached.
        tv_updatepic_person.setVisibility(View.VISIBLE);
        tv_updatepic_company.setVisibility(View.VISIBLE);
        tv_updatepic_person.setOnClickListener(this);
        tv_updatepic_company.setOnClickListener(this);

        // An init value of "0" means no report exists yet. The placeholder shows, and its tv_empty
        // link opens CreateActivity, while sharing is hidden. Any other value shows the report.
        // equals is called on the stored value, so a null there throws NullPointerException.
        if (LocalData.getInstance().getUserInfo().getIsInit().equals("0"))
        {   //是否初始化再创建个人或企业信息
            rl_empty.setVisibility(View.VISIBLE);
            ll_report.setVisibility(View.GONE);
            titlebar_share.setVisibility(View.GONE);
        }
        else
        {
            rl_empty.setVisibility(View.GONE);
            ll_report.setVisibility(View.VISIBLE);
            titlebar_share.setVisibility(View.VISIBLE);
        }
        // A state of "1" selects the personal layout, and any other value, including an empty one,
        // falls to the company layout. The pencil icons and listeners are enabled only for the
        // editable rows: the address and intro rows for a person; the phone, address and
        // business-scope rows for a company.
        if (LocalData.getInstance().getUserInfo().getState().equals("1"))
        {//1-个人，否则为企业
            titlebar_name.setText("我的个人报告");
            person_info.setVisibility(View.VISIBLE);
            compay_info.setVisibility(View.GONE);
            iv_address_person.setVisibility(View.VISIBLE);
            iv_pj_person.setVisibility(View.VISIBLE);

            tv_address_person.setOnClickListener(this);
            tv_pj_person.setOnClickListener(this);
        }
        else
        {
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

        // Builds full URLs from the stored names with getPicUrl at tap time and passes the tapped
        // position as selectPos, so the viewer opens on that picture. For example, with three
        // pictures, tapping the second sends three URLs and selectPos 1.
        gv_show_person.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                ArrayList<String> picurlList = new ArrayList<>();
                for (int i = 0; i < imageurl.size(); i++)
                {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }
                Intent intent = new Intent();
                intent.setClass(MyReportActivity.this, ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });

        // Reads the same imageurl field as the personal grid. Only one grid is visible for a given
        // user state, and the report response fills the list for that state.
        gv_show_company.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                ArrayList<String> picurlList = new ArrayList<>();
                for (int i = 0; i < imageurl.size(); i++)
                {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }
                Intent intent = new Intent();
                intent.setClass(MyReportActivity.this, ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume()
    {
        // Runs after onCreate and on every return, for example after an edit screen closes. The
        // report is fetched only when the init flag is "1", while both appraisal lists are always
        // requested. The three requests are independent, so their views may fill in any order.
        super.onResume();
        if (LocalData.getInstance().getUserInfo().getIsInit().equals("1"))
        {
            GetMyReport();
        }
        MAppraiseList();
        MAppraisebadList();
    }

    @Override
    public void onClick(View v)
    {
        // Created up front but configured only by the cases that open a screen with extras. The
        // tv_empty and titlebar_share cases leave it unused.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.tv_empty:
                ActivityJump.jumpActivity(MyReportActivity.this, CreateActivity.class);
                break;
            case R.id.tv_phone_company:
                intent.setClass(this, UpdateActivity.class);
                // UpdateActivity picks its form from "type". The phone and address cases also pass
                // the displayed text under a key equal to that type value, while "signature"
                // passes no current text.
                intent.putExtra("type", "phone");
                intent.putExtra("phone", tv_phone_company.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_address_company:
                intent.setClass(this, UpdateActivity.class);
                intent.putExtra("type", "address");
                intent.putExtra("address", tv_address_company.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_jyxm_company:
                intent.setClass(this, UpdateActivity.class);
                intent.putExtra("type", "signature");
                startActivity(intent);
                break;
            case R.id.tv_updatepic_company:
                intent.setClass(this, UpdatePicActivity.class);
                intent.putExtra("type", "company");
                // The ArrayList goes through putExtra's Serializable overload, and it holds the
                // raw names rather than the getPicUrl URLs that the viewer receives.
                intent.putExtra("imageurl", imageurl);
                startActivity(intent);
                break;

            case R.id.tv_appraise_more:
                intent.setClass(this, MyGoodBadActivity.class);
                // "good" or "bad" chooses which complete list MyGoodBadActivity shows; this screen
                // previews at most three entries of each.
                intent.putExtra("type", "good");
                startActivity(intent);
                break;
            case R.id.tv_appraisebad_more:
                intent.setClass(this, MyGoodBadActivity.class);
                intent.putExtra("type", "bad");
                startActivity(intent);
                break;

            case R.id.tv_address_person:
                intent.setClass(this, UpdateActivity.class);
                intent.putExtra("type", "address");
                intent.putExtra("address", tv_address_person.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_pj_person:
                intent.setClass(this, UpdateActivity.class);
                intent.putExtra("type", "signature");
                startActivity(intent);
                break;
            case R.id.tv_updatepic_person:
                intent.setClass(this, UpdatePicActivity.class);
                intent.putExtra("type", "person");
                intent.putExtra("imageurl", imageurl);
                startActivity(intent);
                break;
            case R.id.titlebar_share:
                oPenSharSDK();
                break;
        }
    }

    /**
     * Decodes the launcher icon as the share thumbnail, then shares a web page titled with
     * app_name and described by share_content. Its link is REPORT_SHARE_URL with the user's id
     * appended, and the third argument is passed as null.
     */
    private void oPenSharSDK()
    {
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        ShareUitl su = new ShareUitl(MyReportActivity.this, bm);
        su.shareWeb(new ShareInfo(getString(R.string.app_name), getString(R.string.share_content), null, BaseConstant.REPORT_SHARE_URL + LocalData.getInstance().getUserInfo().getId()));
    }

    /**
     * Posts method MGetMyReport with the user's id and verify token. The reply is parsed as
     * DataResult<MyReportInfo> and written into whichever section the user state selects.
     */
    private void GetMyReport()
    {
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("methodno", "MGetMyReport");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        // The anonymous TypeToken subclass keeps the generic argument at runtime; a plain
        // DataResult class object would leave the parser without the MyReportInfo type for the
        // data field.
        Type classtype = new TypeToken<DataResult<MyReportInfo>>()
        {
        }.getType();
        if (!isdata)
            getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<MyReportInfo>>()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The dialog was shown only while isdata was false, and an error never sets the
                // flag, so this check matches the one made before sending.
                if (!isdata)
                    getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<MyReportInfo> response)
            {
                // This dismissal is checked before isdata is set below, so the same flag value
                // governs both show and dismiss for this request. A response with an error code or
                // no data leaves the flag false, and the next request shows the dialog again.
                if (!isdata)
                    getlDialog().dismiss();
                // A null response changes nothing. An error code shows the server message. A zero
                // code with null data leaves every view and the flag as they were.
                if (response != null)
                {
                    if (response.getErrorCode() == 0)
                    {
                        if (response.getData() != null)
                        {
                            isdata = true;

                            if (LocalData.getInstance().getUserInfo().getState().equals("1"))
                            {//1-个人，否则为企业
                                tv_name_person.setText(response.getData().getName());
                                tv_idcard_person.setText(response.getData().getIdCard());
                                // The account value fills the phone row for a person. The company
                                // branch instead puts the account into the email row and reads the
                                // phone number separately.
                                tv_phone_person.setText(response.getData().getAccount());
                                tv_address_person.setText(response.getData().getAddress());
                                tv_pj_person.setText(response.getData().getInfo());
                                // Pictures arrive as one comma-separated string, so "a,b" yields
                                // two names. split drops trailing empty parts but keeps a leading
                                // one. A null or empty string skips the grid and leaves imageurl
                                // holding the previous list. Arrays.asList returns a fixed-size
                                // view of the split array, so imageurl takes its own copy, while
                                // the adapter gets the view itself.
                                if (response.getData().getPerImages() != null && !response.getData().getPerImages().equals(""))
                                {
                                    List<String> list = Arrays.asList(response.getData().getPerImages().split(","));
                                    imageurl = new ArrayList<>();
                                    imageurl.addAll(list);
                                    showList(list);
                                }
                            }
                            else
                            {
                                tv_name_company.setText(response.getData().getName());
                                tv_code_company.setText(response.getData().getOrgId());
                                tv_phone_company.setText(response.getData().getPhone());
                                tv_email_company.setText(response.getData().getAccount());
                                tv_address_company.setText(response.getData().getAddress());
                                tv_jyxm_company.setText(response.getData().getInfo());
                                // Same handling as the personal branch, except that the company
                                // grid receives the list through showList1.
                                if (response.getData().getPerImages() != null && !response.getData().getPerImages().equals(""))
                                {
                                    List<String> list = Arrays.asList(response.getData().getPerImages().split(","));
                                    imageurl = new ArrayList<>();
                                    imageurl.addAll(list);
                                    showList1(list);
                                }
                            }
                            // Grade bands on the credit level: below 50 gives 极差, below 80 gives
                            // 一般, below 90 gives 良好, and anything else gives 优秀. For example, 85
                            // fails the first two tests, passes the third and shows 良好; exactly 90
                            // shows 优秀.
                            if (response.getData().getCreditLevel() < 50)
                            {
                                tv_creditLevel.setText("极差");
                            }
                            else if (response.getData().getCreditLevel() < 80)
                            {
                                tv_creditLevel.setText("一般");
                            }
                            else if (response.getData().getCreditLevel() < 90)
                            {
                                tv_creditLevel.setText("良好");
                            }
                            else
                            {
                                tv_creditLevel.setText("优秀");
                            }
                        }
                    }
                    else
                    {
                        // A non-zero code shows the server's message, and the views keep whatever
                        // an earlier response put there.
                        ToastUtil.toasts(MyReportActivity.this, response.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter on every call, replacing the personal grid's previous one. Each cell's
     * convert turns the stored name into a URL with getPicUrl and loads it into item_pic with the
     * shared image-loader options.
     */
    private void showList(List<String> result)
    {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(this, result,
                R.layout.item_image)
        {

            @Override
            public void convert(ViewHolder helper, String item)
            {
                ImageView iv_pic_pawn = helper.getView(R.id.item_pic);
                getImageLoader().displayImage(
                        BaseConstant.getPicUrl(item),
                        iv_pic_pawn, getImageLoaderOptions());
            }
        };
        gv_show_person.setAdapter(commAdapter);
    }

    /**
     * Same as showList, but it fills the company grid.
     */
    private void showList1(List<String> result)
    {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(this, result,
                R.layout.item_image)
        {

            @Override
            public void convert(ViewHolder helper, String item)
            {
                ImageView iv_pic_pawn = helper.getView(R.id.item_pic);
                getImageLoader().displayImage(
                        BaseConstant.getPicUrl(item),
                        iv_pic_pawn, getImageLoaderOptions());
            }
        };
        gv_show_company.setAdapter(commAdapter);
    }


    /**
     * Requests page 1 with a limit of 1000 in a single call. The count shown is the size of the
     * returned list, so it cannot exceed that limit even if more appraisals exist.
     */
    public void MAppraiseList()
    {
        Map<String, String> params = VolleyUtil.getRequestMap(MyReportActivity.this);
        params.put("methodno", "MAppraiseList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "1");
        params.put("limit", "1000");
        // Parsed into the mAppraise wrapper declared below, whose only field holds the list.
        Type classtype = new TypeToken<DataResult<mAppraise>>()
        {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mAppraise>>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<mAppraise> response)
            {
                if (null != response)
                {
                    if (response.getErrorCode() == 0)
                    {
                        // The label shows the full count, but only the first three entries are
                        // listed. For example, five returned entries give "（5）" and rows for
                        // indices 0 to 2. Three or fewer are passed on as the server's own list,
                        // and an empty list gives "（0）" and an empty preview.
                        if (response.getData() != null && response.getData().mAppraise != null)
                        {
                            tv_appraise_nmber.setText("优秀评价（" + response.getData().mAppraise.size() + "）");
                            ArrayList<mAppraiseInfo> list = new ArrayList<mAppraiseInfo>();
                            if (response.getData().mAppraise.size() > 3)
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    list.add(response.getData().mAppraise.get(i));
                                }
                            }
                            else
                            {
                                list = response.getData().mAppraise;
                            }
                            showGoodList(list);
                        }
                    }
                    else if (1003 == response.getErrorCode())
                    {
                        // Code 1003 shows the server's message and then calls toLogin. The other
                        // non-zero codes only show the message.
                        ToastUtil.toasts(MyReportActivity.this, response.getErrorMsg());
                        toLogin();
                    }
                    else
                    {
                        ToastUtil.toasts(MyReportActivity.this, response.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * The shape of the data object in the positive-list reply. The parser fills the ArrayList
     * field, which shares its name with the class.
     */
    public class mAppraise
    {
        ArrayList<mAppraiseInfo> mAppraise;
    }

    /**
     * Binds up to three preview rows. Each row hides the iv_jt arrow, loads the item's image URL
     * into iv_pic_appraise with the head image options, and sets the title. A new adapter replaces
     * the previous one on each refresh.
     */
    private void showGoodList(ArrayList<mAppraiseInfo> result)
    {
        CommonAdapter<mAppraiseInfo> commAdapter = new CommonAdapter<mAppraiseInfo>(this, result,
                R.layout.item_appraise)
        {
            @Override
            public void convert(ViewHolder helper, mAppraiseInfo item)
            {
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);
                ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item.getImages()),
                        iv_pic_appraise, getImageLoaderHeadOptions());
                helper.setText(R.id.tv_title_appraise, item.getTitle());
            }
        };
        mlv_appraise.setAdapter(commAdapter);
    }


    /**
     * Mirrors MAppraiseList, but posts MAppraiseBadList and fills the negative count label and
     * list.
     */
    public void MAppraisebadList()
    {
        Map<String, String> params = VolleyUtil.getRequestMap(MyReportActivity.this);
        params.put("methodno", "MAppraiseBadList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "1");
        params.put("limit", "1000");
        Type classtype = new TypeToken<DataResult<mAppraisebad>>()
        {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mAppraisebad>>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<mAppraisebad> response)
            {
                if (null != response)
                {
                    if (response.getErrorCode() == 0)
                    {
                        if (response.getData() != null && response.getData().mAppraise != null)
                        {
                            // Same counting and three-item preview as the positive list; for
                            // example, four returned entries show "（4）" and three rows.
                            tv_appraisebad_nmber.setText("负面评价（" + response.getData().mAppraise.size() + "）");
                            ArrayList<mAppraiseInfo> list = new ArrayList<mAppraiseInfo>();
                            if (response.getData().mAppraise.size() > 3)
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    list.add(response.getData().mAppraise.get(i));
                                }
                            }
                            else
                            {
                                list = response.getData().mAppraise;
                            }
                            showBadList(list);
                        }
                    }
                    else if (1003 == response.getErrorCode())
                    {
                        // For the negative list, code 1003 only shows the message. It is the
                        // positive-list callback that also calls toLogin.
                        ToastUtil.toasts(MyReportActivity.this, response.getErrorMsg());
                    }
                    else
                    {
                        ToastUtil.toasts(MyReportActivity.this, response.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Same shape as mAppraise, with its list field also named mAppraise, so the response callback
     * reads it the same way.
     */
    public class mAppraisebad
    {
        ArrayList<mAppraiseInfo> mAppraise;
    }

    /**
     * Identical row binding to showGoodList, but it targets mlv_appraisebad.
     */
    private void showBadList(ArrayList<mAppraiseInfo> result)
    {
        CommonAdapter<mAppraiseInfo> commAdapter = new CommonAdapter<mAppraiseInfo>(this, result,
                R.layout.item_appraise)
        {
            @Override
            public void convert(ViewHolder helper, mAppraiseInfo item)
            {
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);
                ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item.getImages()),
                        iv_pic_appraise, getImageLoaderHeadOptions());
                helper.setText(R.id.tv_title_appraise, item.getTitle());
            }
        };
        mlv_appraisebad.setAdapter(commAdapter);
    }
}
