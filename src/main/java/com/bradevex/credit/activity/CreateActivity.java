/*
 * Collects a person's name, ID card number, address and written evaluation, plus one face image
 * and up to eight chosen photos, then submits them as a report. The face picture arrives
 * indirectly: tapping a face view opens LoadingActivity once camera permission is granted, and a
 * later "face" broadcast tells mListenerID that the file at FileUtils.FACE_PATH now exists. Chosen
 * photos come back through onActivityResult and are compressed off the main thread into urlList,
 * after which a new PicAdapter is bound. Submitting runs a strict chain: validation, then the face
 * upload, then each photo uploaded one at a time, then a final MCreateReport request carrying the
 * collected URLs. The fields images, userHeadImg and startPos_PicList carry state between those
 * asynchronous callbacks.
 */
package com.bradevex.credit.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bradevex.base.utils.permission.PermissionHelper;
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
import com.bradevex.credit.utils.IDCardValidate;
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

public class CreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Despite its name, this request code launches the multi-select photo picker, and
     * onActivityResult reads "select_result" when it comes back.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    private ImageCaptureManager captureManager;
    private PicPopupWindow mSelectPopupWindow;
    /**
     * onActivityResult matches this code and reads the "preview_result" list from the returned
     * intent.
     */
    private static final int REQUEST_PREVIEW_CODE = 22;

    private EditText et_name_creat;
    private EditText et_idCard_creat;
    private EditText et_phone_creat;
    private EditText et_address_creat;
    private EditText et_pj_creat;


    /**
     * gv_xydj shows the fixed tag list. rv_image_add shows the picked photos followed by one extra
     * add cell, whose position equals the photo count.
     */
    AddImageGradview gv_xydj, rv_image_add;
    EditText et_appraise;

    ArrayList<String> goodTags = new ArrayList<>(Arrays.asList("优秀", "良好", "中等", "一般", "极差"));
    /**
     * Holds the compressed file paths. The list is replaced on every new selection, and its order
     * sets the upload order in UploadPic.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Holds the picker's original paths, which are handed back to the picker as the current
     * selection when it is opened again.
     */
    private ArrayList<String> imagePaths = null;
    private PicAdapter adapter;
    /**
     * Comma-joined uploaded URLs. UploadFace puts the face URL first, then UploadPic appends each
     * photo URL.
     */
    private String images = "";
    private String tags = "";
    private int index = -1;

    private ArrayList<String> selectlist = new ArrayList<String>();
    /**
     * Stays empty until the face broadcast finds the file, and addAppraise refuses to submit while
     * it is empty.
     */
    private String facepath = "";
    private String userHeadImg = "";
    private int mType = 1;
    private ImageView iv_face_addpic, iv_face_showpic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        WindowSoftUtils.assistActivity(this);
        // The receiver is registered here and unregistered in onDestroy, so the face broadcast is
        // handled only while this activity exists.
        setBoardCast();
        initView();
    }

    private void setBoardCast() {
        IntentFilter f = new IntentFilter();
        f.addAction("face");
        registerReceiver(mListenerID, f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mListenerID);
        // Deleting the face file means the receiver's existence check on FACE_PATH can only
        // succeed for a file written after this screen closes.
        File file = new File(FileUtils.FACE_PATH);
        if (file.exists()) {
            file.delete();
        }
        // Frees the bitmap the receiver decoded. The isRecycled check avoids recycling it twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    private void initView() {
        setTitleBack();
        setTitleName("创建报告");
        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setTextColor(getResources().getColor(R.color.blue));
        titlebar_right.setText("提交");
        titlebar_right.setOnClickListener(this);
        titlebar_right.setVisibility(View.VISIBLE);

        et_name_creat = (EditText) getViewById(R.id.et_name_creat);
        et_idCard_creat = (EditText) getViewById(R.id.et_idCard_creat);
        et_phone_creat = (EditText) getViewById(R.id.et_phone_creat);
        et_address_creat = (EditText) getViewById(R.id.et_address_creat);
        et_pj_creat = (EditText) getViewById(R.id.et_pj_creat);

        // The phone field is prefilled from the logged-in account and locked, so the number that
        // gets validated and sent is always the account value.
        et_phone_creat.setEnabled(false);
        et_phone_creat.setText(LocalData.getInstance().getUserInfo().getAccount());

        rv_image_add = (AddImageGradview) findViewById(R.id.rv_image_add);
        gv_xydj = (AddImageGradview) findViewById(R.id.gv_xydj);
        adapter = new PicAdapter(this, urlList, imagePaths);
        rv_image_add.setAdapter(adapter);

        rv_image_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to size-1 are photos and position size is the add cell. For example,
                // with 3 photos only position 3 opens the picker, and tapping a photo does nothing
                // here.
                if (position == adapter.geturlLists().size()) {
                    requestEXTERNALPermissions();
                }
            }
        });

        iv_face_addpic = (ImageView) findViewById(R.id.iv_face_addpic);
        iv_face_showpic = (ImageView) findViewById(R.id.iv_face_showpic);
        iv_face_addpic.setOnClickListener(this);
        iv_face_showpic.setOnClickListener(this);

        showList(goodTags);
    }


    /**
     * The camera is checked twice: once for the runtime permission and once with
     * PermissionHelper.isCameraEnable. Only if both pass does LoadingActivity open. This activity
     * learns of the captured face only through the "face" broadcast, not through a result.
     */
    private void requestCAMERAPermissions() {
        final String[] permissions = {Manifest.permission.CAMERA};
        XPermissionUtils.requestPermissions(CreateActivity.this, 2, permissions, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (PermissionHelper.isCameraEnable()) {
                    Intent intent = new Intent(CreateActivity.this, LoadingActivity.class);
                    startActivity(intent);
                } else {
                    DialogUtil.showPermissionManagerDialog(CreateActivity.this, "相机");
                }
            }

            @Override
            public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
                // If the user chose never to be asked again, only the settings dialog is shown.
                // Otherwise an explanation dialog offers to ask again using the same request code.
                if (alwaysDenied) {
                    DialogUtil.showPermissionManagerDialog(CreateActivity.this, "相机");
                } else {
                    new AlertDialog.Builder(CreateActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("我们需要相机权限才能正常使用该功能")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("验证权限", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XPermissionUtils.requestPermissionsAgain(CreateActivity.this, deniedPermissions, 2);
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Requests storage read and write permission. Once granted, it opens the picker in
     * multi-select mode with a camera option and a cap of 8 photos.
     */
    private void requestEXTERNALPermissions() {
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        XPermissionUtils.requestPermissions(CreateActivity.this, 8, permissions, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                PhotoPickerIntent intent = new PhotoPickerIntent(CreateActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                intent.setMaxTotal(8); // 最多选择照片数量
                // Passing the current originals means the photos already chosen appear ticked, and
                // the picker returns the whole selection, not just new photos.
                intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址， 用于回传选中图片
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
            }

            @Override
            public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
                if (alwaysDenied) {
                    DialogUtil.showPermissionManagerDialog(CreateActivity.this, "读写手机存储");
                } else {
                    new AlertDialog.Builder(CreateActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("我们需要读写手机存储权限才能正常使用该功能")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("验证权限", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XPermissionUtils.requestPermissionsAgain(CreateActivity.this, deniedPermissions, 8);
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both face views lead to the same camera flow, so tapping a face that is already shown
        // takes it again. The title-bar button starts submission.
        switch (v.getId()) {
            case R.id.popup_window_select_pic_select_tv:
                mSelectPopupWindow.dismiss();
                break;
            case R.id.popup_window_select_pic_capture_tv:
                mSelectPopupWindow.dismiss();
                break;
            case R.id.titlebar_right:
                addAppraise();
                break;
            case R.id.iv_face_addpic:
                requestCAMERAPermissions();
                break;
            case R.id.iv_face_showpic:
                requestCAMERAPermissions();
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns are handled, so a cancelled picker leaves the current photos
        // untouched. Each branch replaces the whole selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A single captured photo is added to the gallery and treated as a one-photo
                    // selection.
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        loadimagePaths(paths);
                    }
                    break;
                case REQUEST_CAMERA_CODE:
                    loadimagePaths(data.getStringArrayListExtra("select_result"));
                    break;
                case REQUEST_PREVIEW_CODE:
                    loadimagePaths(data.getStringArrayListExtra("preview_result"));
                    break;
            }
        }
    }

    /**
     * Both lists are swapped for new objects, not appended to. The old adapter keeps showing the
     * previous lists until comImg's onPostExecute binds a new adapter.
     */
    private void loadimagePaths(ArrayList<String> paths) {
        imagePaths = new ArrayList<String>();
        urlList = new ArrayList<String>();
        imagePaths.addAll(paths);
        comImg(paths);
    }

    /**
     * Compresses each path on a background thread while a progress dialog blocks the screen, then
     * rebinds the grid with the results.
     */
    public void comImg(final ArrayList<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(CreateActivity.this, "", "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // The target size is 300 * 1024 = 307200 bytes. A null result or an
                        // IOException skips that photo, so urlList can be shorter than paths.
                        File file = FileUtils.compressImg(new File(paths.get(i)), 300 * 1024);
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
                // A new adapter is built rather than notifying the old one, because urlList now
                // refers to a different list object.
                adapter = new PicAdapter(CreateActivity.this, urlList, imagePaths);
                rv_image_add.setAdapter(adapter);
            }
        }.execute();
    }

    private void showList(ArrayList<String> result) {
        CommonAdapter<String> commAdapter = new CommonAdapter<String>(this, result, R.layout.item_tags) {
            @Override
            public void convert(ViewHolder helper, String item) {
                // Each tag string is written into the tv_tag view of item_tags.
                helper.setText(R.id.tv_tag, item);
            }
        };
        gv_xydj.setAdapter(commAdapter);
    }

    private void addAppraise() {
        String name = et_name_creat.getText().toString().trim();
        String idCard = et_idCard_creat.getText().toString().trim();
        String phone = et_phone_creat.getText().toString().trim();
        String address = et_address_creat.getText().toString().trim();
        String pj = et_pj_creat.getText().toString().trim();

        // Checks run in order, and the first failure shows a toast and stops. Nothing is uploaded
        // until every check passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toasts(this, "请输入姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtil.toasts(this, "请输入身份证号");
        } else {
            // validate_effective returns the input itself when the number is valid. Any other
            // returned string is treated as the error message and shown.
            String validStr = IDCardValidate.validate_effective(idCard);
            if (!idCard.equals(validStr)) {
                ToastUtil.toasts(this, validStr);
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtil.toasts(this, "请输入手机号");
            } else if (!StringUtils.is11Number(phone)) {
                ToastUtil.toasts(this, R.string.mobile_num_error);
            } else if (TextUtils.isEmpty(address)) {
                ToastUtil.toasts(this, "请输入现住地址");
            } else if (TextUtils.isEmpty(pj)) {
                ToastUtil.toasts(this, "请输入个性评价");
            } else if (facepath.equals("")) {
                ToastUtil.toasts(this, "请上传人脸认证图片");
            } else if (adapter.geturlLists().size() == 0) {
                ToastUtil.toasts(this, "请上传个性照片");
            } else {
                // Resets the accumulators so a resubmit after a failed upload starts again from
                // the face, with an empty URL string and photo index 0.
                userHeadImg = "";
                images = "";
                startPos_PicList = 0;
                List<File> files = new ArrayList<>();
                File file_face = new File(facepath);
                files.add(file_face);
                UploadFace(files);
            }
        }
    }

    /**
     * Posts the face file as a multipart request. On error code 0, its URL becomes both
     * userHeadImg and the first entry of images, and the photo chain starts at index 0. Any
     * failure shows a toast and ends the chain, so the user must tap submit again.
     */
    public void UploadFace(List<File> files) {
        getlDialog().show();
        Map<String, String> param = new HashMap<>();
        String url = BaseConstant.PIC_UPLAOD_URL;
         /*文件上传，请求地址，文件名，文件，监听*/
        VolleyUtil.postMultparamiApi(url, param, "name", files, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                getlDialog().dismiss();
                Type classtype = new TypeToken<DataResult<ImageInfo>>() {
                }.getType();
                DataResult<ImageInfo> response = CommonUtils.fromJson(s, classtype, "yyyy-MM-dd HH:mm:ss");
                // The loading dialog is already dismissed at this point, and UploadPic shows it
                // again for the next request.
                if (response.getErrorCode() == 0) {
                    userHeadImg = response.getData().getUrl();
                    images = userHeadImg;
                    List<File> files = new ArrayList<>();
                    File file_pj = new File(adapter.geturlLists().get(0));
                    files.add(file_pj);
                    UploadPic(files);
                } else {
                    CustomToast.show(response.getErrorMsg());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getlDialog().dismiss();
                CustomToast.show("上传失败,请重新上传");
            }
        });

    }

    int startPos_PicList = 0;

    /**
     * Uploads one file per request and starts the next upload from inside the success callback, so
     * uploads are strictly sequential. For example, with face URL F and 3 photos, startPos_PicList
     * goes 1, 2, 3, images ends as "F,P0,P1,P2", and when 3 is not less than 3 sendData runs.
     */
    public void UploadPic(List<File> files) {
        getlDialog().show();
        Map<String, String> param = new HashMap<>();
        String url = BaseConstant.PIC_UPLAOD_URL;
         /*文件上传，请求地址，文件名，文件，监听*/
        VolleyUtil.postMultparamiApi(url, param, "name", files, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                getlDialog().dismiss();
                Type classtype = new TypeToken<DataResult<ImageInfo>>() {
                }.getType();
                DataResult<ImageInfo> response = CommonUtils.fromJson(s, classtype, "yyyy-MM-dd HH:mm:ss");
                if (response.getErrorCode() == 0) {
                    // images is empty here only if the face upload returned an empty URL.
                    // Otherwise the comma branch runs.
                    if (images.equals(""))
                        images = response.getData().getUrl();
                    else
                        images += "," + response.getData().getUrl();

                    startPos_PicList++;
                    if (startPos_PicList < adapter.geturlLists().size()) {
                        List<File> files = new ArrayList<>();
                        File file_pj = new File(adapter.geturlLists().get(startPos_PicList));
                        files.add(file_pj);
                        UploadPic(files);
                    } else {
                        sendData();
                    }
                } else {
                    // On a server-reported error the chain stops at the current photo. The next
                    // submit restarts from the face because addAppraise resets the index.
                    CustomToast.show(response.getErrorMsg());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getlDialog().dismiss();
                CustomToast.show("上传失败,请重新上传");
            }
        });

    }

    private void sendData() {
        // The fields are read again here, so the values sent are those on screen when the last
        // upload finishes, not those checked in addAppraise.
        String name = et_name_creat.getText().toString().trim();
        String idCard = et_idCard_creat.getText().toString().trim();
        String phone = et_phone_creat.getText().toString().trim();
        String address = et_address_creat.getText().toString().trim();
        String pj = et_pj_creat.getText().toString().trim();


        // Starts from the shared base request map, then adds the method name, the stored user id
        // and verify token, type "1", the form values and the uploaded URLs.
        final Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MCreateReport");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("type", "1");
        params.put("name", name);
        params.put("idCard", idCard);
        params.put("phone", phone);
        params.put("address", address);
        params.put("content", pj);
        params.put("images", images);
        params.put("userHeadImg", userHeadImg);

        getlDialog().show();
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<Object>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                ToastUtil.toasts(CreateActivity.this, error.getMessage());
                Logger.i("HHH", "onErrorResponse = " + error.getMessage());
            }

            @Override
            public void onResponse(DataResult<Object> response) {
                getlDialog().dismiss();
                Logger.i("HHH", "onResponse = " + response.toString());
                // On success the cached user is marked initialised with "1", both in memory and in
                // the persisted LastLogin JSON, so later launches see the same state. Then the
                // screen closes.
                if (response.getErrorCode() == 0) {
                    ToastUtil.toasts(CreateActivity.this, "创建成功");
                    //更新账户信息
                    UserInfo info = LocalData.getInstance().getUserInfo();
                    info.setIsInit("1");
                    LocalData.getInstance().setUserInfo(info);
                    PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", new Gson().toJson(info));
                    finish();
                } else if (1003 == response.getErrorCode()) {
                    ToastUtil.toasts(CreateActivity.this, response.getErrorMsg());
                    toLogin();
                } else {
                    ToastUtil.toasts(CreateActivity.this, response.getErrorMsg());
                }
            }
        });
    }


    /**
     * Ignores the intent's contents and only checks whether the face file exists. It decodes the
     * file at full size into the bitmap field so onDestroy can recycle it.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File file = new File(FileUtils.FACE_PATH);
            if (file.exists()) {

                facepath = file.getAbsolutePath();
                iv_face_addpic.setVisibility(View.GONE);
                iv_face_showpic.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                iv_face_showpic.setImageBitmap(bitmap);
            }
        }
    };
    /**
     * Shared between the receiver, which replaces it on each broadcast, and onDestroy, which
     * recycles it.
     */
    private Bitmap bitmap;

}
