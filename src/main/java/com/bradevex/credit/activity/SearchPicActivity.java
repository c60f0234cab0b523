/*
 * Lets the user pick or shoot one face photo, uploads it, and lists the users the server matches
 * to it. Tapping iv_face_pic starts the photo picker, and onActivityResult passes the returned
 * paths to loadimagePaths, which stores them and previews the first. The title's right button
 * uploads the first path through UploadPic. On success, imageurl receives the uploaded URL and
 * compareUserHeadImg sends it with the user's id and verify value. A non-empty match list is then
 * shown by showList. The loading dialog is shown before each request and dismissed in each of its
 * callbacks.
 */
package com.bradevex.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.bradevex.credit.entity.FriendInfo;
import com.bradevex.credit.entity.ImageInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.view.MyListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes used to tell picker results from preview results in onActivityResult. Code 1
	 * is handled there as a camera capture.
	 */
	private static final int REQUEST_CAMERA_CODE = 11;
	private static final int REQUEST_PREVIEW_CODE = 22;
	private ImageCaptureManager captureManager;
	/**
	 * Replaced wholesale by loadimagePaths. Only index 0 is ever uploaded.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private Bitmap bitmap;
	private ImageView iv_face_pic;
	private MyListView mlv_searchpic;
	/**
	 * Written from the upload response and then sent by compareUserHeadImg as "userHeadImg".
	 */
	private String imageurl = "";
	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchpic);
		initView();
	}

	private void initView() {
		setTitleBack();
		setTitleName("刷脸秒人");
		setTitle_right("提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the adapter first hides earlier matches while the new search runs. With
				// no photo chosen yet, a toast asks for a face image instead.
				if (imagePaths.size() > 0) {
					mlv_searchpic.setAdapter(null);
					List<File> files = new ArrayList<File>();
					files.add(new File(imagePaths.get(0)));
					UploadPic(files);
				} else {
					CustomToast.show("请选择您要查找的人脸图片");
				}
			}
		});
		mlv_searchpic = (MyListView) getViewById(R.id.mlv_searchpic);
		iv_face_pic = (ImageView) getViewById(R.id.iv_face_pic);
		iv_face_pic.setOnClickListener(this);
		mlv_searchpic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_face_pic:
				PhotoPickerIntent intent = new PhotoPickerIntent(SearchPicActivity.this);
				intent.setSelectModel(SelectModel.SINGLE);
				intent.setShowCarema(true); // 是否显示拍照
				startActivityForResult(intent, REQUEST_CAMERA_CODE);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the current selection and preview stay as
		// they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CAMERA_CODE:
					loadimagePaths(data.getStringArrayListExtra("select_result"));
					break;
				case REQUEST_PREVIEW_CODE:
					loadimagePaths(data.getStringArrayListExtra("preview_result"));
					break;
				// A camera capture is read from captureManager's current path and added to the
				// gallery. It is then loaded like a picked path, wrapped in a one-item list.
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
	 * Expects at least one path and uses only the first. imagePaths is replaced even if decoding
	 * fails; the preview, decoded scaled down, changes only when a bitmap is decoded.
	 */
	private void loadimagePaths(ArrayList<String> paths) {
		System.out.println("paths======>" + paths);
		imagePaths = new ArrayList<String>();
		imagePaths.addAll(paths);
		File file = new File(paths.get(0));
		bitmap = FileUtils.decodeScaled(file.getAbsolutePath());
		if (bitmap != null) {
			iv_face_pic.setImageBitmap(bitmap);
		}
	}

	// 上传图片
	public void UploadPic(List<File> files) {
		// Dismissed in both the success and error listeners, so every outcome closes the dialog.
		getlDialog().show();
		Map<String, String> param = new HashMap<String, String>();
		String url = BaseConstant.PIC_UPLAOD_URL;
		// No extra form fields are sent. Each file goes under the part name "name".
		VolleyUtil.postMultparamiApi(url, param, "name", files, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				getlDialog().dismiss();
				Type classtype = new TypeToken<DataResult<ImageInfo>>() {
				}.getType();
				// Parses the JSON into DataResult<ImageInfo>, with dates read as "yyyy-MM-dd
				// HH:mm:ss".
				DataResult<ImageInfo> result = CommonUtils.fromJson(response, classtype, "yyyy-MM-dd HH:mm:ss");
				// Error code 0 means success, 1003 sends the user to login, and any other code
				// shows the server's message. If the data is null, getUrl throws, and the catch
				// shows the bad-image toast.
				if (result.getErrorCode() == 0) {
					try {
						imageurl = result.getData().getUrl();
						compareUserHeadImg();
					} catch (Exception e) {
						CustomToast.show("上传失败,您上传的图片有问题");
					}
				} else {
					if (1003 == result.getErrorCode()) {
						toLogin();
					} else {
						CustomToast.show(result.getErrorMsg());
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				CustomToast.show("上传失败,请重新上传");
			}
		});
	}

	private void compareUserHeadImg() {
		// Starts from the shared request map, then adds the method name, the user's credentials
		// and the uploaded image URL.
		Map<String, String> params = VolleyUtil.getRequestMap(this);
		params.put("methodno", "compareUserHeadImg");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		params.put("userHeadImg", imageurl);
		getlDialog().show();
		// The TypeToken keeps the generic type, so the response is built as
		// DataResult<MMuserMsgList> rather than a raw DataResult.
		Type classtype = new TypeToken<DataResult<MMuserMsgList>>() {
		}.getType();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<MMuserMsgList>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				ToastUtil.toasts(SearchPicActivity.this, error.toString());
			}

			@Override
			public void onResponse(DataResult<MMuserMsgList> response) {
				getlDialog().dismiss();
				if (0 == response.getErrorCode()) {
					if (response.getData() != null) {
						// A null or empty match list shows nothing. The list view stays empty from
						// the submit click, and no message is shown.
						if (response.getData().mMuserMsg != null && response.getData().mMuserMsg.size() > 0) {
							showList(response.getData().mMuserMsg);
						}
					}
				} else {
					ToastUtil.toasts(SearchPicActivity.this, response.getErrorMsg());
				}
			}
		});
	}

	/**
	 * Response payload for compareUserHeadImg. It holds the matched users in mMuserMsg.
	 */
	public class MMuserMsgList {
		ArrayList<FriendInfo> mMuserMsg;
	}

	private void showList(ArrayList<FriendInfo> result) {
		// Keeps the latest matches in the field, replacing earlier results.
		list = result;
		CommonAdapter<FriendInfo> commAdapter = new CommonAdapter<FriendInfo>(SearchPicActivity.this, result, R.layout.item_friend) {
			@Override
			public void convert(ViewHolder helper, final FriendInfo item) {
				ImageView iv_pic_friend = (ImageView) helper.getView(R.id.iv_pic_friend);
				// The head image path is turned into a full URL by BaseConstant.getPicUrl and
				// loaded with the head-image display options.
				getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImg()), iv_pic_friend, getImageLoaderHeadOptions());
				helper.setText(R.id.tv_title_friend, item.getName());
				helper.getView(R.id.tv_mt_friend).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the same VIP routing as the contact search: level "2" opens the
						// report directly, and other levels go to payment. The matched user's
						// account is passed as "account".
						if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")) {
							Intent intent = new Intent();
							intent.setClass(SearchPicActivity.this, ReportDetailActivity.class);
							intent.putExtra("type", "mr");
							intent.putExtra("state", "1");
							intent.putExtra("account", item.getAccount());
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(SearchPicActivity.this, SelectPayWayActivity.class);
							intent.putExtra("type", "mr");
							intent.putExtra("state", "1");
							intent.putExtra("account", item.getAccount());
							startActivity(intent);
						}
					}
				});
			}
		};
		mlv_searchpic.setAdapter(commAdapter);
	}
}
