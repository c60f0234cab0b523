/*
 * Shows the detail screen for one appraisal or complaint record, chosen by the "id" and "type"
 * intent extras. onCreate registers two broadcast receivers, reads the extras, then initView sets
 * the title and action buttons for the type and starts two server requests: one for the record
 * itself and one for its replies. The detail response stores ctype, and for "MyBad" records ctype
 * decides whether the main button opens a reply or an appeal. The "Reply" broadcast reloads the
 * reply list, the "sqcx" broadcast submits an apply-cancel request, and onDestroy unregisters both
 * receivers.
 */
package com.bradevex.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.MAppraiseDetailInfo;
import com.bradevex.credit.entity.RePlyInfo;
import com.bradevex.credit.view.AddImageGradview;
import com.bradevex.credit.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppraiseDetailActivity extends BaseActivity implements View.OnClickListener{


    /**
     * One row per identifier kind (phone, ID card, company); the detail response fills the
     * matching title/value pair below.
     */
    RelativeLayout rl_phone, rl_idCard, rl_company;

    /**
     * The three title views are recoloured together in the detail response, so only one title
     * stays in the deep colour.
     */
    TextView tv_appraise, tv_title_appraise, tv_phone_title, tv_idCard_title, tv_company_title, tv_phone_value, tv_idCard_value, tv_company_value;

    TextView tv_resend, tv_cancel_complaint;

    AddImageGradview rv_image_add, gv_bq;

    View v_xian;

    /**
     * type picks the title and buttons, and id is sent with every request. ctype starts empty and
     * is filled from the detail response; "1" means a "MyBad" record is answered by replying
     * rather than appealing. A tap before the response arrives therefore takes the appeal path.
     */
    String type = "", id = "", ctype = "";

    LinearLayout ll_reply;

    MyListView mlv_reply;

    /**
     * Raw image paths from the detail response, empty until one with images arrives; the grid
     * click handler turns each into a full address with BaseConstant.getPicUrl.
     */
    private ArrayList<String> imageurl = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraisedetail);
        // Receivers are registered before any request starts.
        setBoardCast();
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        initView();
    }

    /**
     * Reloads the reply list whenever a "Reply" broadcast arrives, so replies posted from another
     * screen show here.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MUserMsgList();
        }
    };

    /**
     * Runs the apply-cancel request on the "sqcx" action, the same name passed as "type" to the
     * payment screen opened from the appeal popup.
     */
    BroadcastReceiver mListenerID1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MApplyCancel();
        }
    };

    private void setBoardCast() {
        IntentFilter f = new IntentFilter();
        f.addAction("Reply");
        registerAppReceiver(mListenerID, f);

        IntentFilter f1 = new IntentFilter();
        f1.addAction("sqcx");
        registerAppReceiver(mListenerID1, f1);
    }

    /**
     * From Android 13 (TIRAMISU) a receiver must declare whether it is exported.
     * RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and older releases use the call
     * without the flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in setBoardCast are released here, so none stays attached to a
        // destroyed activity.
        unregisterReceiver(mListenerID);
        unregisterReceiver(mListenerID1);
    }

    private void initView() {
        setTitleBack();
        // Each known type gets its own title; any other value leaves the title unchanged.
        if (type.equals("appraise")) {
            setTitleName("我的推优详情");
        } else if (type.equals("complaint")) {
            setTitleName("我的投诉详情");
        } else if (type.equals("MyGood")) {
            setTitleName("优秀评价详情");
        } else if (type.equals("MyBad")) {
            setTitleName("负面评价详情");
        } else if (type.equals("Good")) {
            setTitleName("Ta的优秀评价详情");
        } else if (type.equals("Bad")) {
            setTitleName("Ta的负面评价详情");
        }

        rl_phone = (RelativeLayout) getViewById(R.id.rl_phone);
        rl_idCard = (RelativeLayout) getViewById(R.id.rl_idCard);
        rl_company = (RelativeLayout) getViewById(R.id.rl_company);

        tv_appraise = (TextView) getViewById(R.id.tv_appraise);
        tv_title_appraise = (TextView) getViewById(R.id.tv_title_appraise);
        tv_phone_title = (TextView) getViewById(R.id.tv_phone_title);
        tv_idCard_title = (TextView) getViewById(R.id.tv_idCard_title);
        tv_company_title = (TextView) getViewById(R.id.tv_company_title);
        tv_phone_value = (TextView) getViewById(R.id.tv_phone_value);
        tv_idCard_value = (TextView) getViewById(R.id.tv_idCard_value);
        tv_company_value = (TextView) getViewById(R.id.tv_company_value);
        rv_image_add = (AddImageGradview) findViewById(R.id.rv_image_add);
        gv_bq = (AddImageGradview) findViewById(R.id.gv_bq);

        tv_resend = (TextView) getViewById(R.id.tv_resend);
        tv_resend.setOnClickListener(this);

        v_xian = getViewById(R.id.v_xian);
        tv_cancel_complaint = (TextView) getViewById(R.id.tv_cancel_complaint);

        // The cancel-complaint button and its divider start hidden, and only the "complaint"
        // branch below shows them and attaches the click listener.
        v_xian.setVisibility(View.GONE);
        tv_cancel_complaint.setVisibility(View.GONE);

        // The main button reads "reply" for appraise and complaint, "thank them" for MyGood and
        // "appeal now" for MyBad. The detail response can later change the MyBad label.
        if (type.equals("appraise")) {
            tv_resend.setText("回复");
        } else if (type.equals("complaint")) {
            v_xian.setVisibility(View.VISIBLE);
            tv_cancel_complaint.setVisibility(View.VISIBLE);
            tv_cancel_complaint.setOnClickListener(this);
            tv_resend.setText("回复");
        } else if (type.equals("MyGood")) {
            tv_resend.setText("感谢Ta");
        } else if (type.equals("MyBad")) {
            tv_resend.setText("立即申诉");
        }

        // "Good" and "Bad" show someone else's record, so every action is hidden and the screen is
        // read-only.
        if (type.equals("Good") || type.equals("Bad")) {
            tv_resend.setVisibility(View.GONE);
            v_xian.setVisibility(View.GONE);
            tv_cancel_complaint.setVisibility(View.GONE);
        }

        ll_reply = (LinearLayout) getViewById(R.id.ll_reply);
        mlv_reply = (MyListView) getViewById(R.id.mlv_reply);


        // Tapping an image opens the pager with every image as a full address and the tapped
        // position, so it starts on that picture.
        rv_image_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> picurlList = new ArrayList<>();
                for (int i = 0; i < imageurl.size(); i++) {
                    picurlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
                }
                Intent intent = new Intent();
                intent.setClass(AppraiseDetailActivity.this, ImagePageActivity.class);
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
        // Both requests start at once and share the one loading dialog, so whichever answers first
        // dismisses it while the other may still be pending.
        MAppraiseDetail();
        MUserMsgList();
    }

    /**
     * Routes the two action buttons. tv_cancel_complaint only has a listener for "complaint"
     * records, so its case is reached only there.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_resend:
                // For "MyBad" with ctype "1", the appeal already exists and the button opens the
                // reply screen. Any other ctype, including the empty value before the detail
                // loads, shows the appeal popup.
                if (type.equals("MyBad")) {
                    if (ctype.equals("1")) {
                        intent = new Intent();
                        intent.setClass(AppraiseDetailActivity.this, ReplyActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else {
                        String content = "申诉成功就可以获取对方联系方式\n" + "赶快获取去和他好好协商撤销投诉吧";

                        showPopupWindow(AppraiseDetailActivity.this, content, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getPopupWindow() != null) {
                                    getPopupWindow().dismiss();
                                }

                                // Users whose VIP level is "2" submit the apply-cancel request at
                                // once. Everyone else goes to the payment screen with type "sqcx",
                                // the action the second receiver listens for.
                                if (!LocalData.getInstance().getUserInfo().getVipLevel().equals("2")) {
                                    Intent intent = new Intent();
                                    intent.setClass(AppraiseDetailActivity.this, SelectPayWayActivity.class);
                                    intent.putExtra("type", "sqcx");
                                    startActivity(intent);
                                } else {
                                    MApplyCancel();
                                }
                            }
                        });
                    }
                } else {
                    intent = new Intent();
                    intent.setClass(AppraiseDetailActivity.this, ReplyActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_cancel_complaint:
                MCancelTs();
                break;
        }
    }

    /**
     * Loads the record identified by id and fills the detail views; errors from the network layer
     * go to showVolleyError and server errors are shown as a toast.
     */
    private void MAppraiseDetail() {
        Map<String, String> param = VolleyUtil.getRequestMap(AppraiseDetailActivity.this);
        param.put("methodno", "MAppraiseDetail");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        param.put("id", id);

        Type classtype = new TypeToken<DataResult<MAppraiseDetailInfo>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<MAppraiseDetailInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<MAppraiseDetailInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null) {
                            // ctype is kept in the field so onClick and the MyBad label use the
                            // server's value.
                            ctype = response.getData().getCtype();
                            if (type.equals("MyBad")) {
                                if (ctype.equals("1")) {
                                    tv_resend.setText("回复");
                                } else {
                                    tv_resend.setText("立即申诉");
                                }
                            }
                            // The three checks run in order, and each non-empty one makes its own
                            // title deep and the others light, so the last non-empty field wins.
                            // For example, with phone and orgId both set, only the company title
                            // ends deep.
                            if (!response.getData().getPhone().equals("")) {
                                tv_phone_value.setText(response.getData().getPhone());
                                tv_phone_title.setTextColor(getResources().getColor(R.color.deep_text_color));
                                tv_idCard_title.setTextColor(getResources().getColor(R.color.light_text_color));
                                tv_company_title.setTextColor(getResources().getColor(R.color.light_text_color));
                            }
                            if (!response.getData().getIdCard().equals("")) {
                                tv_idCard_value.setText(response.getData().getIdCard());
                                tv_phone_title.setTextColor(getResources().getColor(R.color.light_text_color));
                                tv_idCard_title.setTextColor(getResources().getColor(R.color.deep_text_color));
                                tv_company_title.setTextColor(getResources().getColor(R.color.light_text_color));
                            }
                            if (!response.getData().getOrgId().equals("")) {
                                tv_company_value.setText(response.getData().getOrgId());
                                tv_phone_title.setTextColor(getResources().getColor(R.color.light_text_color));
                                tv_idCard_title.setTextColor(getResources().getColor(R.color.light_text_color));
                                tv_company_title.setTextColor(getResources().getColor(R.color.deep_text_color));
                            }

                            tv_appraise.setText(response.getData().getContent());
                            tv_title_appraise.setText(response.getData().getTitle());

                            // Images arrive as one comma-separated string; "a.jpg,b.jpg" gives two
                            // entries. Arrays.asList returns a fixed-size view, so it is copied
                            // into a fresh ArrayList for imageurl.
                            if (response.getData().getImages() != null && !response.getData().getImages().equals("")) {
                                List<String> list = Arrays.asList(response.getData().getImages().split(","));
                                imageurl = new ArrayList<>();
                                imageurl.addAll(list);
                                showList(list);
                            }
                        }
                    } else {
                        ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Binds the image paths to the grid, turning each into a full address at display time.
     */
    private void showList(List<String> result) {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(AppraiseDetailActivity.this, result, R.layout.item_image) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ImageView iv_pic_pawn = (ImageView) helper.getView(R.id.item_pic);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item), iv_pic_pawn, getImageLoaderOptions());
            }
        };
        rv_image_add.setAdapter(commAdapter);
    }

    /**
     * Wrapper that Gson fills from the response data; its field name must match the JSON key
     * "mUserMsg" for the list to be parsed.
     */
    public class mUserMsg {
        ArrayList<RePlyInfo> mUserMsg;
    }

    /**
     * Fetches every reply to the record and shows or hides the reply section; also called by the
     * "Reply" receiver to refresh.
     */
    public void MUserMsgList() {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MUserMsgList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("id", id);
        // Asking for page 1 with a limit of 10000 loads all replies in one response instead of
        // paging.
        params.put("page", "1");
        params.put("limit", "10000");

        Type classtype = new TypeToken<DataResult<mUserMsg>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mUserMsg>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<mUserMsg> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        // A missing wrapper, null list or empty list all hide the reply section
                        // instead of showing an empty list.
                        if (response.getData() != null && (response.getData().mUserMsg != null && response.getData().mUserMsg.size() > 0)) {
                            ll_reply.setVisibility(View.VISIBLE);
                            showReplyList(response.getData().mUserMsg);
                        } else {
                            ll_reply.setVisibility(View.GONE);
                        }
                    } else {
                        // Error code 1003 shows the server message and then sends the user to
                        // login; other codes only show the message.
                        if (1003 == response.getErrorCode()) {
                            ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                            toLogin();
                        } else {
                            ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                        }
                    }
                }

            }
        });


    }

    /**
     * Reuses the appraisal row layout for replies, hiding its arrow and showing the replier's head
     * image and the reply text.
     */
    private void showReplyList(ArrayList<RePlyInfo> result) {
        CommonAdapter<RePlyInfo> commAdapter = new CommonAdapter<RePlyInfo>(AppraiseDetailActivity.this, result, R.layout.item_appraise) {
            @Override
            public void convert(ViewHolder helper, RePlyInfo item) {
                helper.getView(R.id.iv_jt).setVisibility(View.GONE);
                ImageView iv_pic_appraise = (ImageView) helper.getView(R.id.iv_pic_appraise);
                getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()), iv_pic_appraise, getImageLoaderHeadOptions());
                helper.setText(R.id.tv_title_appraise, item.getContent());
            }
        };
        mlv_reply.setAdapter(commAdapter);
    }

    /**
     * 取消投诉
     */
    private void MCancelTs() {
        // Cancels the complaint. On success it broadcasts "chesu" so other screens can react,
        // shows a toast and closes this screen; failures show the error text.
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MCancelTs");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("id", id);

        getlDialog().show();

        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();

        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<Object>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                ToastUtil.toasts(AppraiseDetailActivity.this, error.toString());
            }

            @Override
            public void onResponse(DataResult<Object> response) {
                getlDialog().dismiss();
                if (response.getErrorCode() == 0) {
                    // The broadcast goes out before finish, so listeners hear of the cancellation
                    // while this screen is still closing.
                    Intent intent = new Intent("chesu");
                    sendBroadcast(intent);
                    ToastUtil.toasts(AppraiseDetailActivity.this, "撤诉成功");
                    finish();
                } else {
                    if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                        toLogin();
                    } else {
                        ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                    }
                }
            }
        });

    }

    /**
     * 申请撤诉
     */
    private void MApplyCancel() {
        // Submits the apply-cancel request for this record. It is reached directly from the popup
        // for VIP level "2" or through the "sqcx" broadcast.
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MApplyCancel");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("id", id);

        getlDialog().show();

        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();

        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<Object>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                ToastUtil.toasts(AppraiseDetailActivity.this, error.toString());
            }

            @Override
            public void onResponse(DataResult<Object> response) {
                getlDialog().dismiss();
                if (response.getErrorCode() == 0) {
                    ToastUtil.toasts(AppraiseDetailActivity.this, "申请撤诉成功");
                    // Setting ctype to "1" and relabelling the button makes later taps open the
                    // reply screen instead of the appeal popup, without reloading the detail.
                    ctype = "1";
                    tv_resend.setText("回复");
                    Intent intent = new Intent();
                    intent.setClass(AppraiseDetailActivity.this, ReplyActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    // 1003 is handled like the other requests: message, then login.
                    if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                        toLogin();
                    } else {
                        ToastUtil.toasts(AppraiseDetailActivity.this, response.getErrorMsg());
                    }
                }
            }
        });

    }
}
