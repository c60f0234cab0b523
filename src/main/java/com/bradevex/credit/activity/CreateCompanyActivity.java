/*
 * Collects a company's details and a set of case photos, compresses the photos, uploads them one
 * at a time, and then submits the report with the joined image URLs. Tapping the trailing add cell
 * in the photo grid asks for storage permission and opens a multi-select picker. Its result goes
 * through onActivityResult, loadimagePaths and comImg, which compresses the files on a worker
 * thread and then rebuilds the grid adapter. The submit button runs addAppraise, which validates
 * the fields and starts a chain of UploadPic calls. That chain shares startPos_PicList and images,
 * and after the last upload it calls sendData.
 */
package com.bradevex.credit.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.CommonUtils;
import com.bradevex.base.utils.Logger;
import com.bradevex.base.utils.StringUtils;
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
import com.bradevex.credit.entity.ImageInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.utils.WindowSoftUtils;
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

public class CreateCompanyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the picker launched after storage permission is granted; its result carries
     * the full selection under "select_result".
     */
    private static final int REQUEST_CAMERA_CODE = 11;//选择图片
    /**
     * Its result carries the chosen paths under "preview_result".
     */
    private static final int REQUEST_PREVIEW_CODE = 22;//大图预览
    private int mType = 1;
    private PicPopupWindow mSelectPopupWindow;
    /**
     * Shows one cell per compressed photo plus a trailing add cell whose position equals the size
     * of the adapter's URL list.
     */
    AddImageGradview rv_image_add;//添加图片的GridView
    private PicAdapter adapter;
    private ImageCaptureManager captureManager;
    private EditText
            et_name_creat
            , et_code_creat
            , et_phone_creat
            , et_address_creat
            , et_pj_creat
            , et_email_creat;
    EditText et_appraise;
    /**
     * Only displayed, one per cell, in gv_xydj through showList.
     */
    ArrayList<String> goodTags = new ArrayList<String>(Arrays.asList("优秀", "良好", "中等", "一般", "极差"));
    /**
     * Absolute paths of the compressed files, filled by comImg on a worker thread; these files are
     * what gets uploaded.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Original paths returned by the picker, passed back to it to pre-select; null until the first
     * selection arrives.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Comma-joined server URLs built up by UploadPic and sent as the "images" parameter; cleared
     * on each submit.
     */
    private String images = "";
    private String tags = "";
    private int index = -1;
    private ArrayList<String> selectlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcompany);
        WindowSoftUtils.assistActivity(this);
        initView();

    }

    private void initView() {
        setTitleBack();
        setTitleName("创建报告");
        //设置标题栏右边按钮文字并显示
        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setTextColor(getResources().getColor(R.color.blue));
        titlebar_right.setText("提交");
        titlebar_right.setOnClickListener(this);
        titlebar_right.setVisibility(View.VISIBLE);
        et_name_creat = (EditText) getViewById(R.id.et_name_creat);
        et_code_creat = (EditText) getViewById(R.id.et_code_creat);
        et_phone_creat = (EditText) getViewById(R.id.et_phone_creat);
        et_address_creat = (EditText) getViewById(R.id.et_address_creat);
        et_pj_creat = (EditText) getViewById(R.id.et_pj_creat);
        et_email_creat = (EditText) getViewById(R.id.et_email_creat);
        //设置邮箱不可编辑
        et_email_creat.setEnabled(false);
        // The email field is disabled and filled from the logged-in account, so the email checks
        // in addAppraise test that account value.
        et_email_creat.setText(LocalData.getInstance().getUserInfo().getAccount());
        rv_image_add = (AddImageGradview) findViewById(R.id.rv_image_add);
        gv_xydj = (AddImageGradview) findViewById(R.id.gv_xydj);
        // Starts with an empty URL list and null original paths, so the grid shows only the add
        // cell.
        adapter = new PicAdapter(this, urlList, imagePaths);
        rv_image_add.setAdapter(adapter);
        rv_image_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // With three photos, positions 0 to 2 are photos and position 3 is the add cell
                // that opens the picker; taps on photo cells do nothing here.
                if (position == adapter.geturlLists().size()) {
                    requestEXTERNALPermissions();
                }
            }
        });
        //评价的标签
        showList(goodTags);
    }

    /**
     * Uses request code 8 for both the first request and the re-request; a grant opens the picker,
     * and a denial shows either a settings dialog (when always denied) or a prompt to ask again.
     */
    private void requestEXTERNALPermissions() {
        XPermissionUtils.requestPermissions(this, 8, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                PhotoPickerIntent intent = new PhotoPickerIntent(CreateCompanyActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                intent.setMaxTotal(8); // 最多选择照片数量
                intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址，用于回显选中状态
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                if (alwaysDenied) {
                    //弹出一个dialog提示（自定义），带有按钮，打开设置手动添加权限
                    DialogUtil.showPermissionManagerDialog(CreateCompanyActivity.this, "读写手机存储");
                } else {
                    // 弹出提示框，引导用户去申请权限
                    new AlertDialog.Builder(CreateCompanyActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("我们需要读写手机存储权限才能正常使用该功能")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("验证权限", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again only for the permissions that were denied.
                                    XPermissionUtils.requestPermissionsAgain(CreateCompanyActivity.this, deniedPermissions, 8);
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right button starts a submission.
        switch (v.getId()) {
            case R.id.popup_window_select_pic_capture_tv:
                mSelectPopupWindow.dismiss();
                break;
            case R.id.popup_window_select_pic_select_tv:
                mSelectPopupWindow.dismiss();
                break;
            case R.id.titlebar_right:
                addAppraise();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored, so the current photos stay as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        loadimagePaths(paths);
                    }
                    break;
                case REQUEST_CAMERA_CODE:
                    // The picker returns the whole new selection, not an addition, which suits
                    // loadimagePaths replacing both lists.
                    loadimagePaths(data
                            .getStringArrayListExtra("select_result"));
                    break;
                case REQUEST_PREVIEW_CODE:
                    loadimagePaths(data
                            .getStringArrayListExtra("preview_result"));
                    break;
            }
        }
    }

    /**
     * Replaces both lists with fresh ones instead of appending, so each result defines the whole
     * photo set. The grid keeps its old adapter until comImg finishes.
     */
    private void loadimagePaths(ArrayList<String> paths) {
        imagePaths = new ArrayList<>();
        urlList = new ArrayList<>();
        imagePaths.addAll(paths);
        comImg(paths);
    }

    /**
     * Compresses each path with 300 * 1024 (307,200) as the size argument and keeps each non-null
     * result. A file that throws IOException or yields null is skipped, so urlList can end up
     * shorter than imagePaths. The adapter is rebuilt in onPostExecute, on the UI thread, once
     * every file has been tried.
     */
    public void comImg(final ArrayList<String> paths) {

        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The modal progress dialog stays up for the whole compression and is dismissed in
                // onPostExecute.
                dialog = ProgressDialog.show(CreateCompanyActivity.this, "", "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        File file = FileUtils.compressImg(new File(paths.get(i)), 300 * 1024);
                        if (file != null) {
                            // urlList is filled on the worker thread while the grid still shows
                            // the previous adapter and list.
                            urlList.add(file.getAbsolutePath());
                        }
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
                // A new adapter built on the new lists makes the grid and the add-cell position
                // match the compressed files.
                adapter = new PicAdapter(CreateCompanyActivity.this, urlList, imagePaths);
                rv_image_add.setAdapter(adapter);
            }
        }.execute();
    }

    AddImageGradview gv_xydj;

    /**
     * Binds each string to tv_tag in an item_tags cell.
     */
    private void showList(ArrayList<String> result) {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(this, result, R.layout.item_tags) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_tag, item);
            }

        };
        gv_xydj.setAdapter(commAdapter);
    }

    /**
     * Reads the trimmed fields and checks them in a fixed order: name, code, phone, email present,
     * email format, address, business items, then at least one compressed photo. The first failure
     * shows a toast and stops the submission. When every check passes, it uploads only the first
     * photo; the rest follow from UploadPic's callback.
     */
    private void addAppraise() {
        String name = et_name_creat.getText().toString().trim();
        String code = et_code_creat.getText().toString().trim();
        String phone = et_phone_creat.getText().toString().trim();
        String address = et_address_creat.getText().toString().trim();
        String pj = et_pj_creat.getText().toString().trim();
        String email = et_email_creat.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // 企业名称为空
            ToastUtil.toasts(CreateCompanyActivity.this, "请输入企业名称");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.toasts(CreateCompanyActivity.this, "请输入企业代码");
        } else if (TextUtils.isEmpty(phone)) {
            //联系方式为空
            ToastUtil.toasts(CreateCompanyActivity.this, "请输入联系方式");
        } else if (TextUtils.isEmpty(email)) {
            //邮箱为空
            ToastUtil.toasts(CreateCompanyActivity.this, "请输入企业邮箱");
        } else if (!StringUtils.isEmail(email)) {
            //邮箱格式不正确
            ToastUtil.toasts(CreateCompanyActivity.this, R.string.eamil_num_error);
        } else if (TextUtils.isEmpty(address)) {
            //地址为空
            ToastUtil.toasts(CreateCompanyActivity.this, "请输入企业地址");
        } else if (TextUtils.isEmpty(pj)) {
            //经营项目为空
            ToastUtil.toasts(CreateCompanyActivity.this, "请输入经营项目");
        } else if (adapter.geturlLists().size() == 0) {
            //未添加公司案例照片
            ToastUtil.toasts(CreateCompanyActivity.this, "请上传公司案例");
        } else {
            // Resetting the counter and URL string lets a retry after a failed upload start again
            // from photo 0 with no leftover URLs.
            startPos_PicList = 0;
            images = "";
            List<File> files = new ArrayList<>();
            File file = new File(adapter.geturlLists().get(0));
            files.add(file);
            UploadPic(files);
        }

    }

    /**
     * Index into the adapter's URL list of the photo being uploaded; UploadPic's success callback
     * advances it.
     */
    int startPos_PicList = 0;//表示要从哪张图片开始读了

    /**
     * Posts the given files as multipart under field "name" with no other parameters. On error
     * code 0 it appends the returned URL, advances the index, and either uploads the next single
     * file or calls sendData. Requests therefore run one at a time, and the URL order matches the
     * list order. For three photos it uploads indexes 0, 1 and 2, builds "u0,u1,u2" and then sends
     * the report. A non-zero code or a network error stops the chain with a message.
     */
    public void UploadPic(List<File> files) {
        getlDialog().show();
        Map<String, String> param = new HashMap<>();
        String url = BaseConstant.PIC_UPLAOD_URL;
        VolleyUtil.postMultparamiApi(url, param, "name", files,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        getlDialog().dismiss();
                        Type classtype = new TypeToken<DataResult<ImageInfo>>() {
                        }.getType();
                        // The response wraps one ImageInfo; the date pattern is passed to the
                        // parser.
                        DataResult<ImageInfo> response = CommonUtils.fromJson(json, classtype, "yyyy-MM-dd HH:mm:ss");
                        if (response.getErrorCode() == 0) {
                            // The first URL is stored without a leading comma; each later one is
                            // prefixed with a comma.
                            if (images.equals("")) {
                                images = response.getData().getUrl();
                            } else {
                                images = images + "," + response.getData().getUrl();
                            }
                            startPos_PicList++;
                            // Reads the adapter's current list each time, so the chain follows
                            // whatever list the grid holds.
                            if (startPos_PicList < adapter.geturlLists().size()) {
                                //递归调用，读取URlist中的每张图片
                                List<File> files = new ArrayList<>();
                                File file = new File(adapter.geturlLists().get(startPos_PicList));
                                files.add(file);
                                UploadPic(files);
                            } else {
                                sendData();
                            }
                        } else {
                            CustomToast.show(response.getErrorMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        getlDialog().dismiss();
                        CustomToast.show("上传失败,请重新上传");
                    }
                });
    }

    /**
     * Re-reads the fields without validating them again. It starts from VolleyUtil's base request
     * map and adds the method name, user id, verify string, type "2", the form fields and the
     * joined image URLs.
     */
    private void sendData() {
        String name = et_name_creat.getText().toString().trim();
        String code = et_code_creat.getText().toString().trim();
        String phone = et_phone_creat.getText().toString().trim();
        String address = et_address_creat.getText().toString().trim();
        String pj = et_pj_creat.getText().toString().trim();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        // 方法名
        params.put("methodno", "MCreateReport");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        // 验证字符串
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        // 我要创建企业
        params.put("type", "2");
        params.put("name", name);
        params.put("orgId", code);
        params.put("phone", phone);
        params.put("address", address);
        params.put("content", pj);
        params.put("companyEmail", et_email_creat.getText().toString().trim());
        params.put("images", images);
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
                new ResponseListener<DataResult<Object>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        ToastUtil.toasts(CreateCompanyActivity.this, error.getMessage());
                        Logger.i("HHH", "onErrorResponse = " + error.getMessage());
                    }

                    @Override
                    public void onResponse(DataResult<Object> resultObject) {
                        getlDialog().dismiss();
                        Logger.i("HHH", "onResponse = " + resultObject.toString());
                        // Error code 0 marks the cached user as initialised, saves the user back
                        // to LocalData and into the "LastLogin" preference as JSON, then closes
                        // the screen. Code 1003 shows the server message and goes to login; any
                        // other code only shows the message.
                        if (resultObject.getErrorCode() == 0) {
                            ToastUtil.toasts(CreateCompanyActivity.this, "创建成功");
                            //标记当前用户已初始化并保存
                            UserInfo info = LocalData.getInstance().getUserInfo();
                            info.setIsInit("1");
                            LocalData.getInstance().setUserInfo(info);
                            PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager",
                                    "LastLogin", new Gson().toJson(info));
                            finish();
                        } else if (1003 == resultObject.getErrorCode()) {
                            ToastUtil.toasts(CreateCompanyActivity.this, resultObject.getErrorMsg());
                            toLogin();
                        } else {
                            ToastUtil.toasts(CreateCompanyActivity.this, resultObject.getErrorMsg());
                        }
                    }
                });

    }

}
