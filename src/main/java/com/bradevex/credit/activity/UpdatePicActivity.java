/*
 * Edits a set of profile pictures, starting from the server image names passed in the "imageurl"
 * extra. Once storage permission is granted, the user can add photos through a multi-select
 * picker, and the new photos are compressed in the background. On submit, each new local file is
 * uploaded one at a time, then the full comma-separated list of image names is posted to the
 * profile. urlList holds what the grid displays, imageurl the server names and imagePaths the
 * picker's selection. Whenever the selection changes, these three lists are rebuilt and a fresh
 * adapter replaces the grid's adapter. The upload chain shares images, uploadimagePaths and
 * startPos_PicList, which onClick resets before each submit.
 */
package com.bradevex.credit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.CommonUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.base.utils.permission.DialogUtil;
import com.bradevex.base.utils.permission.XPermissionUtils;
import com.bradevex.base.utils.photopicker.photopicker.ImageCaptureManager;
import com.bradevex.base.utils.photopicker.photopicker.SelectModel;
import com.bradevex.base.utils.photopicker.photopicker.intent.PhotoPickerIntent;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.UpdatePicAdapter;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.ImageInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.view.AddImageGradview;
import com.bradevex.credit.view.CustomToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdatePicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the photo picker's result; the picker itself can offer the camera.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;
    private AddImageGradview gv_show_updatepic;
	private TextView tv_updatepic;
    /**
     * Display list for the grid: server names mapped through getPicUrl, followed by absolute paths
     * of compressed local files. onClick treats any entry not starting with "http" as a local file
     * to upload.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> imageurl = new ArrayList<>();
	private ArrayList<String> imagePaths = new ArrayList<>();
	private ArrayList<String> uploadimagePaths = new ArrayList<>();
	private UpdatePicAdapter adapter;
	private ImageCaptureManager captureManager;
	private String type = "";
	private String images = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepic);
		type = getIntent().getStringExtra("type");
		imageurl = getIntent().getStringArrayListExtra("imageurl");
		// Each server name is mapped once, so the first entries of urlList line up index by index
		// with imageurl.
		for(int i=0;i<imageurl.size();i++){
			urlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
		}
		initView();
	}

	private void initView(){
		setTitleBack();
		setTitleName("修改图片");
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setTextColor(getResources().getColor(R.color.black1));
		titlebar_right.setText("提交");
		titlebar_right.setOnClickListener(this);
		titlebar_right.setVisibility(View.VISIBLE);
		tv_updatepic = (TextView) getViewById(R.id.tv_updatepic);
		gv_show_updatepic = (AddImageGradview) getViewById(R.id.gv_show_updatepic);
		if(type.equals("person")){
			tv_updatepic.setText("个性照片");
		}else if(type.equals("company")){
			tv_updatepic.setText("企业案例");
		}
		adapter = new UpdatePicAdapter(this, urlList,imageurl,imagePaths);
		gv_show_updatepic.setAdapter(adapter);
		gv_show_updatepic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the number of listed images is the cell after the last one,
				// and tapping it opens the picker. Taps on existing images are not handled by this
				// listener.
				if (position == adapter.geturlLists().size()) {
					requestEXTERNALPermissions();
				}
			}
		});

	}
	private void requestEXTERNALPermissions() {
		XPermissionUtils.requestPermissions(this, 8, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						PhotoPickerIntent intent = new PhotoPickerIntent(UpdatePicActivity.this);
						intent.setSelectModel(SelectModel.MULTI);
						intent.setShowCarema(true); // 是否显示拍照
						// Caps the picker at 8 photos and pre-checks the current selection, so
						// reopening the picker edits that selection rather than adding to it.
						intent.setMaxTotal(8); // 最多选择照片数量
						intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址
						startActivityForResult(intent, REQUEST_CAMERA_CODE);
					}

					@Override
					public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
						// When alwaysDenied is set, the user is pointed to permission management.
						// Otherwise an explanation dialog offers to request the denied permissions
						// again with the same request code 8.
						if (alwaysDenied) {
							DialogUtil.showPermissionManagerDialog(UpdatePicActivity.this, "读写手机存储");
						} else {
							new AlertDialog.Builder(UpdatePicActivity.this)
									.setTitle("温馨提示")
									.setMessage("我们需要读写手机存储权限才能正常使用该功能")
									.setNegativeButton("取消", null)
									.setPositiveButton("验证权限", new DialogInterface.OnClickListener() {
										@RequiresApi(api = Build.VERSION_CODES.M)
										@Override
										public void onClick(DialogInterface dialog, int which) {
											XPermissionUtils.requestPermissionsAgain(UpdatePicActivity.this, deniedPermissions, 8);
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
				if(adapter.geturlLists().size()==0){
					if(type.equals("person")){
						ToastUtil.toasts(UpdatePicActivity.this, "请上传个性照片");
					}else if(type.equals("company")){
						ToastUtil.toasts(UpdatePicActivity.this, "请上传企业案例");
					}
				}else{
					// Resetting the shared upload state first means a retry after a failed upload
					// starts again from the first local file, with only the server names in
					// images.
					images = "";
					uploadimagePaths.clear();
					startPos_PicList = 0;
					// Server names still held by the adapter are joined first; for example,
					// ["a.jpg","b.jpg"] gives "a.jpg,b.jpg". Uploaded names are appended after
					// them later.
					if(adapter.getimageUrl().size()>0){
						for(int i=0;i<adapter.getimageUrl().size();i++){
							if(i==0){
								images = adapter.getimageUrl().get(0);
							}else{
								images = images+","+adapter.getimageUrl().get(i);
							}
						}
					}
					for(int i=0;i<adapter.geturlLists().size();i++){
						// Entries not beginning with "http" are local compressed files that still
						// need uploading, collected in their grid order.
						if(!adapter.geturlLists().get(i).substring(0,4).equals("http")){
							uploadimagePaths.add(adapter.geturlLists().get(i));
						}
					}
					// Only the first file is sent now, and UploadPic's success callback sends the
					// next one, so uploads run strictly one after another.
					if(uploadimagePaths.size()>0){
						List<File> files = new ArrayList<File>();
						File file = new File(uploadimagePaths.get(0));
						files.add(file);
						UploadPic(files);
					}else{
						update();
					}
				}
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// 调用相机拍照
					if (captureManager.getCurrentPhotoPath() != null) {
						captureManager.galleryAddPic();
						ArrayList<String> paths = new ArrayList<>();
						paths.add(captureManager.getCurrentPhotoPath());
						loadimagePaths(paths);
					}
					break;
				case REQUEST_CAMERA_CODE:
					// The picker returns its whole selection, which replaces the previous local
					// choices in loadimagePaths.
					loadimagePaths(data.getStringArrayListExtra("select_result"));
					break;
				case REQUEST_PREVIEW_CODE:
					loadimagePaths(data.getStringArrayListExtra("preview_result"));
					break;
				default:
					break;
			}
		}
	}
	private void loadimagePaths(ArrayList<String> paths){
		// Rebuilds the display list from the server names the adapter currently holds and drops
		// earlier local files. The grid then shows the kept server images followed by the new
		// selection once it is compressed.
		imagePaths = new ArrayList<>();
		urlList = new ArrayList<>();
		imageurl = adapter.getimageUrl();
		for(int i=0;i<imageurl.size();i++){
			urlList.add(BaseConstant.getPicUrl(imageurl.get(i)));
		}
		imagePaths.addAll(paths);
		comImg(paths);
	}

	public void comImg(final ArrayList<String> paths){
		new AsyncTask<Void,Void,Void>() {
			private ProgressDialog dialog = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog.show(UpdatePicActivity.this, "", "图片处理中...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				for (int i=0;i<paths.size();i++){
					try {
						// Runs off the UI thread. A file that throws IOException or comes back
						// null is skipped, so urlList can end up with fewer local entries than
						// imagePaths.
						File file = FileUtils.compressImg(new File(paths.get(i)), 307200L);
						if(file!=null){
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
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// Runs on the UI thread after compression. A new adapter is built because urlList,
				// imageurl and imagePaths now refer to new lists.
				adapter = new UpdatePicAdapter(UpdatePicActivity.this, urlList,imageurl,imagePaths);
				gv_show_updatepic.setAdapter(adapter);
			}
		}.execute();
	}
	/**
	 * Index into uploadimagePaths of the file being uploaded. It advances only after a successful
	 * reply.
	 */
	int startPos_PicList=0;
	public void UploadPic(final List<File> files) {
		getlDialog().show();
		final Map<String, String> param = new HashMap<String, String>();
		final String url = BaseConstant.PIC_UPLAOD_URL;
		// Posts the files as multipart under the field name "name" with no other form fields; the
		// reply arrives as raw text.
		VolleyUtil.postMultparamiApi(url, param,"name", files,new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				getlDialog().dismiss();
				Type classtype = new TypeToken<DataResult<ImageInfo>>(){}.getType();
				// Parses the reply into a DataResult carrying the stored image's URL, reading any
				// date fields with the given pattern.
				DataResult<ImageInfo> response = CommonUtils.fromJson(s, classtype,"yyyy-MM-dd HH:mm:ss");
				if (response.getErrorCode() == 0) { // 处理成功
					// Suppose images is "a.jpg" and there are two local files. Replies u1 and u2
					// make it "a.jpg,u1" and then "a.jpg,u1,u2". After the second reply
					// startPos_PicList is 2, the list size, so update runs.
					if(images.equals("")){
						images = response.getData().getUrl();
					}else{
						images = images+","+response.getData().getUrl();
					}
					startPos_PicList++;
					if(startPos_PicList<uploadimagePaths.size()){
						List<File> files = new ArrayList<>();
						File file = new File(uploadimagePaths.get(startPos_PicList));
						files.add(file);
						UploadPic(files);
					}else{
						update();
					}

				} else { // 处理失败
					// On a server-side failure, or on a network error below, the chain stops and
					// nothing is posted to the profile. A new submit starts over.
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

	private void update(){
		Map<String, String> params = VolleyUtil.getRequestMap(this);
		params.put("methodno", "MMineMsg");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		// Carries every kept server name, then every newly uploaded name in the order the uploads
		// were sent, comma separated.
		params.put("images", images);
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<Object>>() {}.getType();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<Object>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						ToastUtil.toasts(UpdatePicActivity.this, error.toString());
					}
					@Override
					public void onResponse(DataResult<Object> response) {
						getlDialog().dismiss();
						if (response.getErrorCode() == 0) { // 处理成功
							ToastUtil.toasts(UpdatePicActivity.this, "修改成功");
							// On success the screen only shows a toast and closes; no cached user
							// data is changed here.
							finish();
						} else {
							ToastUtil.toasts(UpdatePicActivity.this, response.getErrorMsg());
						}
					}
				});
	}
}
