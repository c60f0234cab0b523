/*
 * Shows the signed-in user's profile from the LocalData singleton and lets the user change the
 * avatar, nickname, signature and sex. Nickname and signature edits are handed to UpdateActivity,
 * and onResume re-reads LocalData so those edits appear when the user comes back. An avatar goes
 * from the picker result through onActivityResult, loadimagePaths and comImg, which compresses and
 * previews it. UploadAvatar then posts the file, and updateheaderImage sends the returned URL to
 * the API. Sex is chosen from a popup list and sent by updatesex, and each successful update
 * writes the changed UserInfo back to LocalData and, as JSON, into preferences under "LastLogin".
 */
package com.bradevex.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.CommonUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.base.utils.photopicker.photopicker.ImageCaptureManager;
import com.bradevex.base.utils.photopicker.photopicker.SelectModel;
import com.bradevex.base.utils.photopicker.photopicker.intent.PhotoPickerIntent;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.ImageInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.utils.ScreenUtils;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息界面
 *
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView rimg_tx;
    private TextView tv_nikename, tv_nikename1, tv_signature, tv_sex, tv_userid, tv_signature1;
    private RelativeLayout rl_sex, rl_face;
    private ArrayList<String> imagePaths = null;
    /**
     * Request code for the photo picker; onActivityResult reads the chosen paths from the
     * "select_result" extra when this code comes back.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    /**
     * Matched in onActivityResult, where the paths are read from the "preview_result" extra
     * instead.
     */
    private static final int REQUEST_PREVIEW_CODE = 22;
    /**
     * Server-side URL of the last uploaded avatar, set in UploadAvatar's callback and read by
     * updateheaderImage and its success callback.
     */
    private String imageurl = "";
    /**
     * Rows of the sex popup, filled in initView; a row's text decides the code that is sent, so
     * the labels must match the check in showPopupWindow.
     */
    private ArrayList<String> sexlist = new ArrayList<String>();
    /**
     * Kept as a field so the list's item-click listener can dismiss the popup it belongs to.
     */
    private PopupWindow popwindow;
    /**
     * Sex code ("1" or "2") set by the popup, then sent by updatesex and saved by its success
     * callback.
     */
    private String sex = "";
    private ImageCaptureManager captureManager;
    /**
     * Last decoded avatar preview, kept so onDestroy can recycle its pixel memory.
     */
    private Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("个人信息");
        rimg_tx = (RoundImageView) getViewById(R.id.rimg_tx);
        tv_nikename = (TextView) getViewById(R.id.tv_nikename);
        tv_sex = (TextView) getViewById(R.id.tv_sex);
        tv_userid = (TextView) getViewById(R.id.tv_userid);
        tv_signature = (TextView) getViewById(R.id.tv_signature);
        tv_signature1 = (TextView) getViewById(R.id.tv_signature1);
        tv_nikename1 = (TextView) getViewById(R.id.tv_nikename1);
        rl_sex = (RelativeLayout) getViewById(R.id.rl_sex);
        rl_face = (RelativeLayout) getViewById(R.id.rl_face);
        rimg_tx.setOnClickListener(this);
        tv_nikename.setOnClickListener(this);
        tv_signature.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        rl_face.setOnClickListener(this);
        String HeadImage = LocalData.getInstance().getUserInfo().getHeadImage();
        // The remote avatar is loaded only when the profile has a non-empty path; otherwise the
        // layout's default image stays.
        if (!HeadImage.equals("")) {
            getImageLoader().displayImage(BaseConstant.getPicUrl(HeadImage), rimg_tx, getImageLoaderHeadOptions());
        }
        tv_userid.setText(LocalData.getInstance().getUserInfo().getId());
        // The popup shows the rows in this order, so position 0 is male and position 1 is female.
        sexlist.add("男");
        sexlist.add("女");
        // State "1" shows the sex row and labels the info field "个性评价"; any other state hides the
        // sex row and labels it "经营项目".
        if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
            rl_sex.setVisibility(View.VISIBLE);
            tv_signature1.setText("个性评价");
        } else {
            rl_sex.setVisibility(View.GONE);
            tv_signature1.setText("经营项目");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return from UpdateActivity, so the fields always
        // show LocalData's current values.
        tv_nikename.setText(LocalData.getInstance().getUserInfo().getNickName());
        if (LocalData.getInstance().getUserInfo().getSex() != null) {
            // Codes map as "0" to 未知, "1" to 女 and "2" to 男; a null or other value leaves the text
            // that was already shown.
            if (LocalData.getInstance().getUserInfo().getSex().equals("0")) {
                tv_sex.setText("未知");
            } else if (LocalData.getInstance().getUserInfo().getSex().equals("1")) {
                tv_sex.setText("女");
            } else if (LocalData.getInstance().getUserInfo().getSex().equals("2")) {
                tv_sex.setText("男");
            }
        }

        tv_signature.setText(LocalData.getInstance().getUserInfo().getInfo());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check stops a second recycle; recycling releases the bitmap that comImg
        // decoded.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            System.gc();
        }
    }

    @Override
    public void onClick(View v) {
        // A single Intent serves the nickname, signature and face branches; the other branches
        // ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rimg_tx:
                // Single-selection picker with a camera option; its result returns under
                // REQUEST_CAMERA_CODE.
                PhotoPickerIntent photointent = new PhotoPickerIntent(this);
                photointent.setSelectModel(SelectModel.SINGLE);
                photointent.setShowCarema(true); // 是否显示拍照
                startActivityForResult(photointent, REQUEST_CAMERA_CODE);
                break;
            case R.id.tv_nikename:
                intent.setClass(this, UpdateActivity.class);
                // The "type" extra tells UpdateActivity which field to edit: "nikename" here,
                // "signature" below.
                intent.putExtra("type", "nikename");
                startActivity(intent);
                break;
            case R.id.tv_sex:
                showPopupWindow(this, tv_sex, sexlist);
                break;
            case R.id.tv_signature:
                intent.setClass(this, UpdateActivity.class);
                intent.putExtra("type", "signature");
                startActivity(intent);
                break;
            case R.id.rl_face:
                intent.setClass(this, SearchPicActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so nothing is uploaded when the user backs out of the
        // picker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    loadimagePaths(data.getStringArrayListExtra("select_result"));
                    break;
                case REQUEST_PREVIEW_CODE:
                    loadimagePaths(data.getStringArrayListExtra("preview_result"));
                    break;
                // Request code 1 takes the path that captureManager holds, adds the photo to the
                // gallery and sends it down the same path as a picked image.
                case 1:
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        loadimagePaths(paths);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载 image path
     *
     * @param paths
     */
    private void loadimagePaths(ArrayList<String> paths) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        // 原图
        comImg(paths.get(0));
    }

    /**
     * 图片压缩上传
     *
     * @param path
     */
    private void comImg(String path) {
        try {
            File file = new File(path);
            // The file and a limit of 300 * 1024 = 307200 are passed to FileUtils.compressImg; a
            // null result is handled below as a missing image.
            file = FileUtils.compressImg(file, 300 * 1024);
            // Decoding the compressed file makes the preview match the bytes that are uploaded.
            photoBitmap = null == file ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
            if (null != file && null != photoBitmap) {
                // The preview is shown before the upload finishes, and a failed upload does not
                // put the old avatar back.
                rimg_tx.setImageBitmap(photoBitmap);
                List<File> files = new ArrayList<File>();
                files.add(file);
                UploadAvatar(files);
            } else {
                CustomToast.show("图片不存在，请选择其他图片！");
            }
        } catch (IOException e) {
            e.printStackTrace();
            CustomToast.show("上传失败,请重新上传");
        }
    }

    /**
     * 图片上传
     *
     * @param files
     */
    public void UploadAvatar(List<File> files) {
        // Both listeners below dismiss this dialog, so it closes on success and on network failure
        // alike.
        getlDialog().show();
        Map<String, String> param = new HashMap<>();
        String url = BaseConstant.PIC_UPLAOD_URL;
        // Multipart POST with an empty parameter map, sending the files under the part name
        // "name".
        VolleyUtil.postMultparamiApi(url, param, "name", files, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                System.out.println(json);
                getlDialog().dismiss();
                Type classtype = new TypeToken<DataResult<ImageInfo>>() {
                }.getType();
                DataResult<ImageInfo> response = CommonUtils.fromJson(json, classtype, "yyyy-MM-dd HH:mm:ss");
                // Catches a null response or null data from the parse, and anything else thrown
                // while handling it, and shows the generic upload-failure toast.
                try {
                    if (response.getErrorCode() == 0) {
                        imageurl = response.getData().getUrl();
                        // The upload only stores the image; the profile points to it only after
                        // this second request succeeds.
                        updateheaderImage();
                    } else if (1003 == response.getErrorCode()) {
                        // Error code 1003 sends the user to log in again instead of showing the
                        // message.
                        toLogin();
                    } else {
                        CustomToast.show(response.getErrorMsg());
                    }
                } catch (Exception e) {
                    CustomToast.show("上传失败,请重新上传");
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

    /**
     * 修改头像
     */
    private void updateheaderImage() {
        // Starts from VolleyUtil.getRequestMap and adds the user's id and verify value; "MMineMsg"
        // with only headImage changes just the avatar, and updatesex uses the same method with
        // sex.
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MMineMsg");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("headImage", imageurl);
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL,
                params, classtype, new ResponseListener<DataResult<Object>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        ToastUtil.toasts(UserInfoActivity.this, error.toString());
                    }

                    @Override
                    public void onResponse(DataResult<Object> response) {
                        getlDialog().dismiss();
                        if (response.getErrorCode() == 0) {
                            // The cached UserInfo is updated only after the server accepts, then
                            // saved whole as JSON under "LastLogin" so the stored copy matches the
                            // one in memory.
                            UserInfo info = LocalData.getInstance().getUserInfo();
                            info.setHeadImage(imageurl);
                            LocalData.getInstance().setUserInfo(info);
                            PreferencesUtils.setStringPreferences(
                                    "com.bradevex.credit.accountmanager",
                                    "LastLogin",
                                    new Gson().toJson(info));
                            ToastUtil.toasts(UserInfoActivity.this, "修改成功");
                        } else {
                            ToastUtil.toasts(UserInfoActivity.this, response.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * 显示popupwindow
     *
     * @param activity
     * @param tv
     * @param list
     */
    @Override
    public void showPopupWindow(Activity activity, final TextView tv,
                                final ArrayList<String> list) {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_listview,
                null);
        ListView lv_district = (ListView) view
                .findViewById(R.id.lv_content);
        lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the request starts, so the loading dialog is not
                // covered by it.
                popwindow.dismiss();
                // The label changes before the server answers; if the update fails, the next
                // onResume shows the old value again, because LocalData was not changed.
                tv.setText(list.get(position));
                // "男" becomes code "2" and any other row becomes "1", the same codes onResume
                // decodes.
                if (list.get(position).equals("男")) {
                    sex = "2";
                } else {
                    sex = "1";
                }

                updatesex();
            }
        });

        CommonAdapter<String> commAdapter = new CommonAdapter<String>(
                activity, list, R.layout.item_listview_simple) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.textview, item);
            }
        };
        lv_district.setAdapter(commAdapter);
        // location[1] is the view's top on screen, aHeight its bottom, and tHeight the space from
        // there to the bottom of the display; for a 1920-pixel display and a view with top 400 and
        // height 100, aHeight is 500 and tHeight is 1420.
        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        int aHeight = tv.getHeight() + location[1];
        int tHeight = getWindowManager().getDefaultDisplay().getHeight()
                - aHeight;
        int aWidth = tv.getWidth();
        // The popup is as wide as the view, less a zero-dp offset, and is created focusable so it
        // takes key and touch input while open.
        popwindow = new PopupWindow(view, aWidth
                - ScreenUtils.dp2px(UserInfoActivity.this, 0), tHeight, true);
        popwindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the list
        // dismiss it.
        popwindow.setBackgroundDrawable(new ColorDrawable());
        // With NO_GRAVITY, x and y are screen coordinates, so the list opens left-aligned with the
        // view, directly under its bottom edge.
        popwindow.showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] + ScreenUtils.dp2px(UserInfoActivity.this, 0),
                aHeight);
    }

    /**
     * 修改性别
     */
    private void updatesex() {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MMineMsg");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("sex", sex);
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL,
                params, classtype, new ResponseListener<DataResult<Object>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        ToastUtil.toasts(UserInfoActivity.this, error.toString());
                    }

                    @Override
                    public void onResponse(DataResult<Object> response) {
                        getlDialog().dismiss();
                        if (response.getErrorCode() == 0) {
                            UserInfo info = LocalData.getInstance().getUserInfo();
                            // The saved code comes from the sex field, which the popup set just
                            // before this request was sent.
                            info.setSex(sex);
                            LocalData.getInstance().setUserInfo(info);
                            PreferencesUtils.setStringPreferences(
                                    "com.bradevex.credit.accountmanager",
                                    "LastLogin",
                                    new Gson().toJson(info));
                            ToastUtil.toasts(UserInfoActivity.this, "修改成功");
                        } else {
                            ToastUtil.toasts(UserInfoActivity.this, response.getErrorMsg());
                        }
                    }
                });
    }
}
