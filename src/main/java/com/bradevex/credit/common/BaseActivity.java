/*
 * Common base for the app's activities. onCreate registers the activity with AppManager and
 * prepares a sticky pull-to-refresh header holder; onDestroy unregisters it. Helpers bind the
 * title bar, create one loading dialog on demand, turn Volley error types into toasts, build image
 * loader options, and show a confirm popup or a drop-down list. toLogin clears the saved login and
 * user, opens LoginActivity and finishes the activities AppManager tracks.
 */
package com.bradevex.credit.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradevex.base.common.AppManager;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.base.utils.permission.XPermissionUtils;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.LoginActivity;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Every screen's base: the title bar helpers, the loading dialog, the image loader options, the
 * answers to a failed request or an expired login, and the popups. Screens draw their own title
 * bar (titlebar_back, titlebar_name, titlebar_right).
 */
public class BaseActivity extends AppCompatActivity {
    protected TextView titlebar_right;
    protected TextView titlebar_name;
    protected ImageView titlebar_share;
    /**
     * Built in onCreate for every screen, so subclasses can give it to a refresh layout after
     * calling super.onCreate.
     */
    protected BGAStickinessRefreshViewHolder stickinessRefreshViewHolder;
    /**
     * Created on the first getlDialog call and reused afterwards within this activity.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Set by each confirm showPopupWindow call. Its cancel button reads this field at click time.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps AppManager's list to live activities,
        // which toLogin's finishAllActivity relies on.
        AppManager.getAppManager().addActivity(this);
        stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.bg_ref);
        stickinessRefreshViewHolder.setRotateImage(R.mipmap.bga_refresh_stickiness);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to XPermissionUtils so that requests made through it get their
        // callbacks.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The generic cast lets callers assign the result to any View type. A wrong type fails with a
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(@IdRes int id) {
        return (T) findViewById(id);
    }

    public void setTitleBack() {
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitleName(String name) {
        ((TextView) findViewById(R.id.titlebar_name)).setText(name);
    }

    public void setTitle_right(String text, View.OnClickListener listener) {
        TextView right = (TextView) findViewById(R.id.titlebar_right);
        right.setText(text);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    public LoadingDialog getlDialog() {
        // Lazy creation gives one dialog per activity, so show and dismiss calls from different
        // requests act on the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    public void showVolleyError(VolleyError error) {
        // Checks the specific Volley error classes in turn. Any other VolleyError falls through to
        // the generic http_request_fail string.
        if (error instanceof TimeoutError) {
            ToastUtil.toasts(this, "网络连接超时，请稍后重试");
        } else if (error instanceof NoConnectionError) {
            ToastUtil.toasts(this, "网络连接失败，请检查网络");
        } else if (error instanceof ServerError) {
            ToastUtil.toasts(this, "服务器异常，请稍后重试");
        } else if (error instanceof ParseError) {
            ToastUtil.toasts(this, "数据解析失败");
        } else {
            ToastUtil.toasts(this, R.string.http_request_fail);
        }
    }

    /**
     * The login has expired: forget the saved user and go back to the login screen.
     */
    public void toLogin() {
        // Clears both the stored last login and the in-memory user before LoginActivity opens.
        // finishAllActivity then closes the screens AppManager tracks.
        PreferencesUtils.setStringPreferences(BaseConstant.AccountManager_NAME,
                BaseConstant.SharedPreferences_LastLogin, null);
        LocalData.getInstance().setUserInfo(null);
        startActivity(new Intent(this, LoginActivity.class));
        AppManager.getAppManager().finishAllActivity();
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getImageLoaderOptions() {
        return optionsWith(R.drawable.ic_default_pic);
    }

    public DisplayImageOptions getImageLoaderHeadOptions() {
        return optionsWith(R.drawable.ic_default_head);
    }

    /**
     * The loading, empty-URI and failure states all show the same placeholder, and images are
     * cached both in memory and on disk.
     */
    private static DisplayImageOptions optionsWith(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Lets the popup lay out over the status bar (PopupWindow.mLayoutInScreen).
     */
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow) {
        // From Lollipop on, sets the private mLayoutInScreen field through reflection. If the
        // field is missing or inaccessible, the stack trace is logged and the popup keeps its
        // normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A confirm popup over the screen; onOk runs on 确定 (and dismisses it through
     * getPopupWindow()), 取消 just closes it.
     */
    public void showPopupWindow(Activity activity, String message, View.OnClickListener onOk) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_confirm, null);
        ((TextView) view.findViewById(R.id.tv_pw_message)).setText(message);
        view.findViewById(R.id.tv_pw_ok).setOnClickListener(onOk);
        view.findViewById(R.id.tv_pw_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it closes whichever confirm popup was shown
                // last.
                mPopupWindow.dismiss();
            }
        });
        // Full-screen and focusable, so the popup takes touches and back presses while it is
        // shown. The translucent background covers the screen behind the message.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The popup last shown by showPopupWindow, or null before any.
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * A drop-down list under anchor; picking an item puts it in anchor.
     */
    public void showPopupWindow(Activity activity, final TextView anchor, final ArrayList<String> items) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_listview, null);
        ListView list = (ListView) view.findViewById(R.id.lv_content);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.item_listview_simple, R.id.textview, items));
        // The list is as wide as the anchor and as tall as its items. The anchor must already be
        // laid out, or getWidth returns 0.
        final PopupWindow popup = new PopupWindow(view, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list is dismissed before the text is written. items is read by position, so
                // it must be the same list the adapter shows.
                popup.dismiss();
                anchor.setText(items.get(position));
            }
        });
        popup.setOutsideTouchable(true);
        // A background drawable set together with setOutsideTouchable lets a tap outside the
        // drop-down dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.showAsDropDown(anchor);
    }
}
