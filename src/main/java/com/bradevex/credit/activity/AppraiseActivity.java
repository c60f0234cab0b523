/*
 * Lets the user file a recommendation (type 1) or a complaint (type 2) about a subject identified
 * by phone number, ID card or business licence, with a title, a description, chosen tags and
 * attached pictures. Picked images are compressed on a background task and shown through a
 * PicAdapter. On submit, addAppraise checks the inputs and builds the tag string. It then either
 * opens a payment screen or uploads the compressed pictures one per request through UploadPic,
 * which chains itself and finally calls sendData with the comma-joined URLs. A "ts" broadcast
 * restarts that upload chain, relying on the images, tags and startPos_PicList state that
 * addAppraise reset just before opening the payment screen.
 */
package com.bradevex.credit.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.CommonUtils;
import com.bradevex.base.utils.Logger;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.base.utils.permission.DialogUtil;
import com.bradevex.base.utils.permission.XPermissionUtils;
import com.bradevex.base.utils.photopicker.photopicker.ImageCaptureManager;
import com.bradevex.base.utils.photopicker.photopicker.SelectModel;
import com.bradevex.base.utils.photopicker.photopicker.intent.PhotoPickerIntent;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.PicAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.AppraiseReuqest;
import com.bradevex.credit.entity.ImageInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.TagsInfo;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.view.AddImageGradview;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.view.PicPopupWindow;
import com.bradevex.credit.application.BaseConstant;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppraiseActivity extends BaseActivity implements View.OnClickListener {
    private PicPopupWindow mSelectPopupWindow;
    RelativeLayout rl_phone, rl_idCard, rl_company;
    private ImageCaptureManager captureManager;
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;
    EditText et_appraise, et_title_appraise;
    TextView tv_right;
    AddImageGradview rv_image_add, gv_bq;
    private PicAdapter adapter;
    /**
     * Set from the "type" intent extra in initData; 1 selects the recommendation tags and texts, 2
     * the complaint ones, and it is also sent as "state".
     */
    private int mType = 1;//推优\投诉
    TextView tv_phone_title, tv_idCard_title, tv_company_title;//1手机号,2身份证,3营业执照
    TextView tv_phone_value, tv_idCard_value, tv_company_value;//1手机号,2身份证,3营业执照

    /**
     * Tag labels for each mode; their order fixes the tag numbers built in initData (good tags
     * 1–5, bad tags 6–10).
     */
    ArrayList<String> goodTags1 = new ArrayList<>(Arrays.asList("诚信", "负责", "真实", "守信", "其他"));
    ArrayList<String> badTags1 = new ArrayList<>(Arrays.asList("诈骗", "逾期", "婚骗", "欠钱", "其他"));
    ArrayList<TagsInfo> Tags = new ArrayList<>();
    private ArrayList<String> urlList = new ArrayList<>();//图片路径
    private ArrayList<String> imagePaths = null;
    /**
     * Comma-joined server URLs of the pictures uploaded so far; reset to empty before each upload
     * chain.
     */
    private String images = "";
    /**
     * Comma-joined numbers of the selected tags, sent as the "type" parameter.
     */
    private String tags = "";
    AppraiseReuqest mAppraiseReuqest;
    private int index = -1;
    private ArrayList<TagsInfo> selectlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);
        // Registered before initView, but the receiver reads the adapter only when a broadcast
        // arrives, after initView has created it.
        setBoardCast();
        // initView must run before initData, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void setBoardCast() {
        IntentFilter f = new IntentFilter();
        f.addAction("ts");
        registerReceiver(mListenerID, f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mListenerID);
    }

    /**
     * On a "ts" broadcast, starts uploading from the first compressed picture, using the state
     * addAppraise reset before opening the payment screen.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<File> files = new ArrayList<>();
            File file = new File(adapter.geturlLists().get(0));
            files.add(file);
            UploadPic(files);
        }
    };

    private void initData() {
        // Defaults to recommendation mode when the extra is absent.
        mType = getIntent().getIntExtra("type", 1);
        mAppraiseReuqest = (AppraiseReuqest) getIntent().getSerializableExtra("AppraiseReuqest");
        if (1 == mType) {
            for (int i = 0; i < goodTags1.size(); i++) {
                TagsInfo info = new TagsInfo();
                // Recommendation tags are numbered from 1: index 0 "诚信" becomes "1" and index 4
                // becomes "5".
                info.setNo((i + 1) + "");
                info.setName(goodTags1.get(i));
                info.setIsselect(false);
                Tags.add(info);
            }
            showList(Tags);
            setTitleName("推优详情");
        } else if (2 == mType) {
            for (int i = 0; i < badTags1.size(); i++) {
                TagsInfo info = new TagsInfo();
                // Complaint tags are offset by 6, so "诈骗" is "6" and "逾期" is "7"; the two tag sets
                // never share a number.
                info.setNo((i + 6) + "");
                info.setName(badTags1.get(i));
                info.setIsselect(false);
                Tags.add(info);
            }
            showList(Tags);
            setTitleName("投诉详情");
        }
        // The request type picks which of the three identifier rows is highlighted in the deep
        // colour and receives the query string; the other two rows stay light and empty.
        if (mAppraiseReuqest != null) {
            switch (mAppraiseReuqest.getType()) {
                case 1://手机号
                    tv_phone_title.setTextColor(getResources().getColor(R.color.deep_text_color));
                    tv_idCard_title.setTextColor(getResources().getColor(R.color.light_text_color));
                    tv_company_title.setTextColor(getResources().getColor(R.color.light_text_color));
                    tv_phone_value.setText(mAppraiseReuqest.getQuerStr());
                    break;
                case 2:
                    tv_phone_title.setTextColor(getResources().getColor(R.color.light_text_color));
                    tv_idCard_title.setTextColor(getResources().getColor(R.color.deep_text_color));
                    tv_company_title.setTextColor(getResources().getColor(R.color.light_text_color));
                    tv_idCard_value.setText(mAppraiseReuqest.getQuerStr());
                    break;
                case 3:
                    tv_phone_title.setTextColor(getResources().getColor(R.color.light_text_color));
                    tv_idCard_title.setTextColor(getResources().getColor(R.color.light_text_color));
                    tv_company_title.setTextColor(getResources().getColor(R.color.deep_text_color));
                    tv_company_value.setText(mAppraiseReuqest.getQuerStr());
                    break;
            }
        }

    }

    private void initView() {
        setTitleBack();
        tv_right = (TextView) findViewById(R.id.titlebar_right);
        tv_right.setTextColor(getResources().getColor(R.color.blue));
        tv_right.setText("提交");
        tv_right.setOnClickListener(this);
        tv_right.setVisibility(View.VISIBLE);
        rl_phone = getViewById(R.id.rl_phone);
        rl_idCard = getViewById(R.id.rl_idCard);
        rl_company = getViewById(R.id.rl_company);
        et_appraise = getViewById(R.id.et_appraise);
        et_title_appraise = getViewById(R.id.et_title_appraise);
        tv_phone_title = getViewById(R.id.tv_phone_title);
        tv_idCard_title = getViewById(R.id.tv_idCard_title);
        tv_company_title = getViewById(R.id.tv_company_title);
        tv_phone_value = getViewById(R.id.tv_phone_value);
        tv_idCard_value = getViewById(R.id.tv_idCard_value);
        tv_company_value = getViewById(R.id.tv_company_value);
        rv_image_add = (AddImageGradview) findViewById(R.id.rv_image_add);
        gv_bq = (AddImageGradview) findViewById(R.id.gv_bq);
        // The adapter starts with the empty url list and null imagePaths; comImg replaces it once
        // pictures are chosen.
        adapter = new PicAdapter(AppraiseActivity.this, urlList, imagePaths);
        rv_image_add.setAdapter(adapter);
        rv_image_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击最后的添加项时选择图片
                if (position == adapter.geturlLists().size()) {
                    requestEXTERNALPermissions();
                }
            }
        });
    }

    /**
     * Request code 8 identifies this storage permission request, both here and when it is asked
     * again after a denial.
     */
    private void requestEXTERNALPermissions() {
        XPermissionUtils.requestPermissions(AppraiseActivity.this, 8, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(AppraiseActivity.this);
                        intent.setSelectModel(SelectModel.MULTI);
                        intent.setShowCarema(true); // 是否显示拍照
                        intent.setMaxTotal(8); // 最多选择照片数量
                        // Passing the current paths lets the picker return the whole new
                        // selection, which loadimagePaths then uses in place of the old one.
                        intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址， 用于回显选中状态
                        startActivityForResult(intent, REQUEST_CAMERA_CODE);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                        // A permanent denial can only be undone from system settings, so a dialog
                        // leading there is shown; otherwise an explanation is shown that can ask
                        // for the permissions again.
                        if (alwaysDenied) {
                            // 被永久拒绝时显示权限管理对话框
                            DialogUtil.showPermissionManagerDialog(AppraiseActivity.this, "读写手机存储");
                        } else {
                            new AlertDialog.Builder(AppraiseActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage("我们需要读写手机存储权限才能正常使用该功能")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("验证权限", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.M)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            XPermissionUtils.requestPermissionsAgain(AppraiseActivity.this, deniedPermissions, 8);
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_right:
                addAppraise();
                break;
            case R.id.popup_window_select_pic_select_tv:
                mSelectPopupWindow.dismiss();
                break;

            case R.id.popup_window_select_pic_capture_tv:
                mSelectPopupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, leaving the current pictures unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    loadimagePaths(data.getStringArrayListExtra("select_result"));
                    break;
                case REQUEST_PREVIEW_CODE:
                    loadimagePaths(data.getStringArrayListExtra("preview_result"));
                    break;
                // Request code 1 is a camera capture; the single new photo replaces the whole
                // current selection.
                case 1://拍照成功后加入到相册中

                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        loadimagePaths(paths);
                    }
                    break;
            }
        }
    }

    /**
     * Replaces both lists instead of appending, so each picker result sets the full selection;
     * compression then fills the new urlList.
     */
    private void loadimagePaths(ArrayList<String> paths) {
        imagePaths = new ArrayList<>();
        urlList = new ArrayList<>();
        imagePaths.addAll(paths);
        comImg(paths);
    }

    public void comImg(final ArrayList<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(AppraiseActivity.this, "", "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A picture whose compression throws IOException or returns null is skipped, so
                // urlList can hold fewer entries than imagePaths, and only urlList is uploaded
                // later.
                for (int i = 0; i < paths.size(); i++) {
                    File file;
                    try {
                        file = FileUtils
                                .compressImg(
                                        new File(paths.get(i)), 300 * 1024);
                        if (file != null)
                            urlList.add(file.getAbsolutePath());
                    } catch (IOException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A new adapter is bound so the grid shows the freshly compressed list.
                adapter = new PicAdapter(AppraiseActivity.this, urlList, imagePaths);
                rv_image_add.setAdapter(adapter);
            }
        }.execute();

    }

    private void showList(ArrayList<TagsInfo> result) {
        CommonAdapter<TagsInfo> commAdapter = new CommonAdapter<TagsInfo>(this, result, R.layout.item_tags) {
            @Override
            public void convert(ViewHolder helper, final TagsInfo item) {
                helper.setText(R.id.tv_tag, item.getName());
                if (item.isselect()) {
                    helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_tag_blue);
                    helper.setTextcolor(R.id.tv_tag, getResources().getColor(R.color.white));
                } else {
                    helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_tag);
                    helper.setTextcolor(R.id.tv_tag, getResources().getColor(R.color.black1));
                }
                helper.getView(R.id.ll_tag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling the item's flag changes the shared Tags entry directly;
                        // addAppraise reads these flags when building the tag string.
                        item.setIsselect(!item.isselect());
                        notifyDataSetChanged();
                    }
                });
            }
        };
        gv_bq.setAdapter(commAdapter);
    }

    /**
     * Checks run in order: title, description, at least one picture, at least one tag. Only the
     * first failing check shows its toast.
     */
    private void addAppraise() {
        final String editDetail = et_appraise.getText().toString().trim();
        String edittitle = et_title_appraise.getText().toString().trim();
        if (TextUtils.isEmpty(edittitle)) {
            ToastUtil.toasts(this, "请填写描述标题");
        } else if (TextUtils.isEmpty(editDetail)) {
            ToastUtil.toasts(this, "请填写详情描述");
        } else if (adapter.geturlLists().size() == 0) {
            ToastUtil.toasts(this, "请上传图片");
        } else {
            // Cleared first so a repeated submit does not add tags from an earlier attempt.
            selectlist.clear();
            for (int i = 0; i < Tags.size(); i++) {
                if (Tags.get(i).isselect()) {
                    selectlist.add(Tags.get(i));
                }
            }
            if (selectlist.size() == 0) {
                ToastUtil.toasts(this, "请选择标签");
            } else {
                // Example: with "诚信" (1) and "守信" (4) selected in recommendation mode, tags
                // becomes "1,4".
                for (int i = 0; i < selectlist.size(); i++) {
                    if (i == 0) {
                        tags = selectlist.get(i).getNo();
                    } else {
                        tags = tags + "," + selectlist.get(i).getNo();
                    }
                }
                // Resets the upload chain so a retried submit starts again from the first picture
                // with no earlier URLs.
                images = "";
                startPos_PicList = 0;
                // A complaint from a user whose VIP level is not "2" goes to the payment screen
                // with type "ts"; in that case the upload starts when the "ts" broadcast is
                // received.
                if (!LocalData.getInstance().getUserInfo().getVipLevel().equals("2") && 2 == mType) {
                    Intent intent = new Intent();
                    intent.setClass(this, SelectPayWayActivity.class);
                    intent.putExtra("type", "ts");
                    startActivity(intent);
                } else {
                    List<File> files = new ArrayList<>();
                    File file = new File(adapter.geturlLists().get(0));
                    files.add(file);
                    UploadPic(files);
                }
            }
        }
    }

    /**
     * Index of the picture currently being uploaded; UploadPic advances it after each success.
     */
    int startPos_PicList = 0;

    /**
     * Uploads the given files as one multipart request under the part name "name". Callers pass a
     * single picture, and the success callback starts the next one, so the requests run in
     * sequence.
     */
    public void UploadPic(List<File> files) {
        getlDialog().show();
        Map<String, String> param = new HashMap<>();
        String url = BaseConstant.PIC_UPLAOD_URL;
        // The param map is empty; only the file part is sent.
        VolleyUtil.postMultparamiApi(url, param,
                "name", files,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        getlDialog().dismiss();
                        Type classtype = new TypeToken<DataResult<ImageInfo>>() {
                        }.getType();
                        DataResult<ImageInfo> response = CommonUtils.fromJson(s, classtype, "yyyy-MM-dd HH:mm:ss");
                        // Only error code 0 continues the chain. Any other code shows the server
                        // message and stops, leaving images holding the URLs gathered so far until
                        // addAppraise resets them.
                        if (response.getErrorCode() == 0) {
                            if (images.equals("")) {
                                images = response.getData().getUrl();
                            } else {
                                images = images + "," + response.getData().getUrl();
                            }
                            // Example with three pictures: successes at index 0, 1 and 2 build
                            // images as "u0,u1,u2", the index reaches 3, which equals the list
                            // size, and sendData is called.
                            startPos_PicList++;
                            //逐张上传,全部上传完后提交数据
                            if (startPos_PicList < adapter.geturlLists().size()) {
                                List<File> files = new ArrayList<>();
                                File file = new File(adapter.geturlLists().get(startPos_PicList));
                                files.add(file);
                                UploadPic(files);
                            } else {
                                sendData();
                            }
                        } else
                            CustomToast.show(response.getErrorMsg());
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure stops the chain; the next submit starts over from the
                        // first picture because addAppraise resets the index.
                        getlDialog().dismiss();
                        CustomToast.show("上传失败,请重新上传");
                    }
                });
    }

    /**
     * Posts the appraisal with method "MSendAppraise", using the user's id and verify value, the
     * tags, the uploaded image URLs and the trimmed title and content.
     */
    private void sendData() {
        Map<String, String> params = VolleyUtil.getRequestMap(AppraiseActivity.this);
        params.put("methodno", "MSendAppraise");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        if (1 == mType) {
            params.put("state", "1");
        } else if (2 == mType) {
            params.put("state", "2");
        }
        // Relies on the AppraiseReuqest passed in the launching intent. Its type fills exactly one
        // of phone, idCard or orgId with the query string, sets the other two to empty strings,
        // and repeats the type as "cstate".
        switch (mAppraiseReuqest.getType()) {
            case 1:
                params.put("phone", mAppraiseReuqest.getQuerStr());
                params.put("idCard", "");
                params.put("orgId", "");
                params.put("cstate", "1");
                break;
            case 2:
                params.put("idCard", mAppraiseReuqest.getQuerStr());
                params.put("phone", "");
                params.put("orgId", "");
                params.put("cstate", "2");
                break;
            case 3:
                params.put("orgId", mAppraiseReuqest.getQuerStr());
                params.put("phone", "");
                params.put("idCard", "");
                params.put("cstate", "3");
                break;
        }
        params.put("type", tags);
        params.put("images", images);
        params.put("title", et_title_appraise.getText().toString().trim());
        params.put("content", et_appraise.getText().toString().trim());
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<Object>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                ToastUtil.toasts(AppraiseActivity.this, error.getMessage());
                Logger.i("HHH", "onErrorResponse = " + error.getMessage());
            }

            @Override
            public void onResponse(DataResult<Object> response) {
                getlDialog().dismiss();
                Logger.i("HHH", "onResponse = " + response.toString());
                // On success the screen closes after a mode-specific toast. Code 1003 shows the
                // server message and sends the user to login, and any other code only shows the
                // message.
                if (response.getErrorCode() == 0) {
                    if (1 == mType) {
                        ToastUtil.toasts(AppraiseActivity.this, "推优成功");
                    } else if (2 == mType) {
                        ToastUtil.toasts(AppraiseActivity.this, "投诉成功");
                    }
                    finish();
                } else if (1003 == response.getErrorCode()) {
                    ToastUtil.toasts(AppraiseActivity.this, response.getErrorMsg());
                    toLogin();
                } else {
                    ToastUtil.toasts(AppraiseActivity.this, response.getErrorMsg());
                }
            }
        });
    }

}
