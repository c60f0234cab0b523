/*
 * Shows contacts in an expandable list grouped by the first pinyin letter of each name. The
 * constructor and changedata load every PhoneInfo into an AssortPinyinList and sort its keys with
 * LanguageComparator_CN; every group and child lookup then indexes that sorted structure. Tapping
 * a row's tv_mt either sends the user to report creation or opens a full-screen popup of that
 * contact's phone numbers. Picking a number starts the next activity with the number as "account".
 * The popupwindow field is shared by all rows, so one popup is handled at a time.
 */
package com.bradevex.credit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.ReportDetailActivity;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.PhoneInfo;
import com.bradevex.credit.pinyin.AssortPinyinList;
import com.bradevex.credit.pinyin.LanguageComparator_CN;
import com.bradevex.credit.view.LoadingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联列表数据适配器
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private AssortPinyinList assort = new AssortPinyinList();

	private LanguageComparator_CN cnSort = new LanguageComparator_CN();

	private Context context;

	protected LoadingDialog lDialog;
	ArrayList<List<String>> list;
	private PopupWindow popupwindow;

	private List<PhoneInfo> contacts;

	String phone ="";
	String name = "";

	public PinyinAdapter(Context context, List<PhoneInfo> contacts, ArrayList<List<String>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.contacts = contacts;
		sort();
	}

	/**
	 * Sorting runs once after every contact is added; the for-each throws NullPointerException if
	 * contacts is null.
	 */
	private void sort() {
		for (PhoneInfo contact : contacts)
			assort.getHashList().add(contact);

		assort.getHashList().sortKeyComparator(cnSort);
	}

	public void changedata(List<PhoneInfo> contacts) {
		this.contacts = contacts;
		// A fresh AssortPinyinList is required because sort() only appends; reusing the old one
		// would keep the previous contacts and duplicate any that reappear.
		assort = new AssortPinyinList();
		sort();
		notifyDataSetChanged();

	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition).getName();
	}

	/**
	 * Same group/child lookup as getChild, returning the contact's id instead of its name.
	 */
	public String getContactId(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup
			parent) {
		// Reuses the recycled row when given one; all fields below are reset on each bind.
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.adapter_txl, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.txl_name);
		TextView tv_input= (TextView) view.findViewById(R.id.tv_mt);
		ImageView image_xian= (ImageView) view.findViewById(R.id.img_xian);
		textView.setText(assort.getHashList().getValueIndex(groupPosition, childPosition).getName());
		// The divider image is hidden on the first child of every group and shown on all others.
		if(childPosition==0){
			image_xian.setVisibility(View.GONE);
		}else{
			image_xian.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on each bind so it captures this row's current group and
		// child positions.
		tv_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An isInit of "0" means no report yet; the state value "1" picks CreateActivity,
				// and any other value picks CreateCompanyActivity.
				if(LocalData.getInstance().getUserInfo().getIsInit().equals("0")){
					ToastUtil.toasts(context,"请先创建报告");
					if(LocalData.getInstance().getUserInfo().getState().equals("1")){
						ActivityJump.jumpActivity(context, CreateActivity.class);
					}else{
						ActivityJump.jumpActivity(context, CreateCompanyActivity.class);
					}
				}else{
					name = assort.getHashList().getValueIndex(groupPosition, childPosition).getName();

					// Acts as a toggle: a tap while the popup shows only dismisses it, and the
					// next tap builds a fresh one.
					if (popupwindow != null && popupwindow.isShowing()){
						popupwindow.dismiss();
					}else{
						// Rebuilds the popup with this contact's phone numbers, then anchors it at
						// the bottom of the tapped view's window with an x offset of 20.
						initmPopupWindowView(assort.getHashList().getValueIndex(groupPosition, childPosition).getPhoneunm());
						popupwindow.showAtLocation(v,Gravity.BOTTOM, 20, 0);
					}
				}
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of its contact list in the sorted structure.
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// There is one group per sorted key in the hash list.
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.list_group_item, null);

			// Marks the header view as clickable, so the view handles taps itself.
			view.setClickable(true);
		}
		TextView textView = (TextView) view.findViewById(R.id.name);
		// The header text is derived from the group's first contact, so each group is expected to
		// hold at least one entry.
		textView.setText(assort.getFirstChar(assort.getHashList().getValueIndex(groupPosition, 0)));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, and changedata moves contacts between them, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public AssortPinyinList getAssort() {
		return this.assort;
	}

	/**
	 * Creates the dialog lazily on first request and returns the same instance afterwards.
	 */
	public LoadingDialog getlDialog() {
		if(lDialog==null){
			lDialog = new LoadingDialog(context);
		}
		return lDialog;
	}

	protected void initmPopupWindowView(final List<String> list) {
		// 获取自定义布局文件pw_selectphone.xml的视图
		View customView = ((Activity) context).getLayoutInflater().inflate(R.layout.pw_selectphone, null,
				false);
		// 创建铺满全屏的PopupWindow实例
		popupwindow = new PopupWindow(customView,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		// The status-bar flag is set before the popup is shown, so it takes effect on the first
		// showAtLocation.
		fitPopupWindowOverStatusBar(popupwindow);
		// A touch that reaches the root view dismisses the popup and nulls the field. The next tap
		// on tv_mt then builds a new one. Returning false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果点击了popupwindow的外部，popupwindow也会消失

                if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}

		});
		ListView listview= (ListView) customView.findViewById(R.id.lv_selectphone);
		LinearLayout layout= (LinearLayout) customView.findViewById(R.id.ll_pw_selectphone);
		// Binds each phone number string to an item_phone row; tapping a row closes the popup and
		// starts the next screen.
		CommonAdapter<String> commAdapter = new CommonAdapter<String>(context, list, R.layout.item_phone) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv_selectphone, item);
				helper.getView(R.id.tv_selectphone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
						//会员等级为2时直接进入报告详情，否则先选择支付方式
						if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")){
							// Both branches send the same extras (type "mr", state "1", account
							// set to the chosen number); only the target activity differs.
							Intent intent = new Intent();
							intent.setClass(context, ReportDetailActivity.class);
							intent.putExtra("type", "mr");
							intent.putExtra("state", "1");
							intent.putExtra("account", item);
							context.startActivity(intent);
						}else {
							Intent intent = new Intent();
							intent.setClass(context, SelectPayWayActivity.class);
							intent.putExtra("type", "mr");
							intent.putExtra("state", "1");
							intent.putExtra("account", item);
							context.startActivity(intent);
						}
					}
				});
			}
		};
		listview.setAdapter(commAdapter);

	}

	/**
	 * 如果你要把你app中的popupwindow展示不能被状态栏遮蔽，必须调用该方法
	 * @param popwindow
	 */
	public void fitPopupWindowOverStatusBar(PopupWindow popwindow){
		/*利用反射方法：mLayoutInScreen 设为true*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// If the private field is missing or inaccessible, the exception is only printed and
			// the popup keeps its default placement; below Lollipop nothing is changed.
			try {
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(popwindow, true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
