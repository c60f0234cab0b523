/*
 * Gives each fragment a fixed way to build its view and reach its host screen. onAttach keeps the
 * host activity and application. onCreateView stores the inflater and container, runs the three
 * hooks, and returns whatever view setContentView inflated during them. getViewById searches that
 * view. The loading dialog, error, login and image-option helpers all forward to the host.
 */
package com.bradevex.credit.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradevex.credit.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every fragment's base: onCreateView runs initView (which calls setContentView), setListener
 * and processLogic in that order. The dialog, error and login helpers are the hosting
 * BaseActivity's.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActvity;
    protected Application mApp;
    protected TextView titlebar_name;
    protected TextView titlebar_right;
    protected ImageView titlebar_share;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast assumes the host is an Activity; mActvity stays null until attach, so the
        // helpers below only work after it.
        mActvity = (Activity) context;
        mApp = mActvity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        // initView must call setContentView; otherwise mContentView is still null when it is
        // returned and when getViewById runs.
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
        return mContentView;
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    protected void setContentView(@LayoutRes int layoutId) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. mInflater is only set once onCreateView starts, so this belongs in
        // initView.
        mContentView = mInflater.inflate(layoutId, mContainer, false);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(@IdRes int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException in the
        // caller, not here.
        return (T) mContentView.findViewById(id);
    }

    private BaseActivity host() {
        // Every forwarding helper goes through this cast, so the host must be a BaseActivity.
        return (BaseActivity) mActvity;
    }

    public LoadingDialog getlDialog() {
        return host().getlDialog();
    }

    public void showVolleyError(VolleyError error) {
        host().showVolleyError(error);
    }

    public void toLogin() {
        host().toLogin();
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getImageLoaderOptions() {
        return host().getImageLoaderOptions();
    }

    public DisplayImageOptions getImageLoaderHeadOptions() {
        return host().getImageLoaderHeadOptions();
    }
}
