/*
 * Builds the home tab: a header holding an image banner, a scrolling notice line, the user's
 * avatar and VIP badge and four entry tiles, above a paged list of items fetched from the server.
 * processLogic inflates the header and starts the first list request, and it needs the adapter
 * that setListener creates. onViewCreated then sets up the banner, which needs the banner view
 * that processLogic found. onResume refreshes the user's avatar and fetches the notice text, and
 * each successful notice fetch starts a 60-second timer that fetches it again. Pull-down refresh
 * and load-more share the page, listsize and mNews state, which MIndexInfoList reads and updates.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.hitomi.cslibrary.CrazyShadow;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.entity.ImageBanner;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.DensityUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.base.view.ImageBannerView;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.BmServiceActivity;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.EditActivity;
import com.bradevex.credit.activity.ImagePageActivity;
import com.bradevex.credit.activity.MyReportActivity;
import com.bradevex.credit.activity.WebActivity;
import com.bradevex.credit.adapter.HomeFragemtAdapter;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.BannerRespons;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.MIndexInfo;
import com.bradevex.credit.entity.MarqueeList;
import com.bradevex.credit.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MainPagerFragment extends BaseFragment implements View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener {

    private static final String TAG = "MainPagerFragment";
    private int mNewPageNumber = 0;
    private int mMorePageNumber = 0;
    /**
     * List behind the adapter. It is cleared on refresh, replaced by the first non-empty page's
     * list, and appended to for later pages.
     */
    ArrayList<MIndexInfo> mNews = new ArrayList<>();
    private HomeFragemtAdapter mAdapter;
    private RecyclerView mDataRv;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Filled in step with picurlList from the same banner response, so a banner's position is also
     * its index in picurlList.
     */
    private ArrayList<ImageBanner> mBanners = new ArrayList<>();
    ImageBannerView imageBannerView;
    RelativeLayout rl_tuiyou;
    private RelativeLayout rl_credit, rl_bm;
    private RoundImageView main_user_icon;
    private ImageView iv_user_vip;
    /**
     * 1-based page number sent with the list request. It is raised before a load-more request and
     * lowered again if that request fails, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Item count of the last successful list page, or 0 if it was empty. Load-more only continues
     * when this equals the request limit of 10.
     */
    private int listsize = 0;
    ArrayList<String> picurlList = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in processLogic's caller chain because imageBannerView is only
        // assigned in processLogic.
        initBanner();
    }

    private void initBanner() {
        imageBannerView.setItemLayoutId(R.layout.banner_image_view);
        imageBannerView.setOnBannerItemClickListener(new ImageBannerView.OnBannerItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent in = new Intent();
                in.setClass(getActivity(), ImagePageActivity.class);
                // The full URL list is passed with the tapped index, so the image viewer can open
                // at the same picture the banner showed.
                in.putExtra("picurlList", picurlList);
                in.putExtra("selectPos", position);
                startActivity(in);
            }
        });
        BannerViewData();
    }

    public void BannerViewData() {
        Map<String, String> param = VolleyUtil.getRequestMap(mActvity);
        param.put("methodno", "MIndexMenuList");
        Type classtype = new TypeToken<DataResult<BannerRespons>>() {
        }.getType();
        // The loading dialog is dismissed in both callbacks, so every request closes it whether it
        // succeeds or fails.
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype,
                new ResponseListener<DataResult<BannerRespons>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();

                    }

                    @Override
                    public void onResponse(DataResult<BannerRespons> response) {
                        getlDialog().dismiss();
                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                if (response.getData() != null) {
                                    // Both lists are rebuilt only when at least one banner comes
                                    // back; an empty list leaves the previous banners showing.
                                    if (response.getData().getmIndexMenu().size() > 0) {
                                        picurlList.clear();
                                        mBanners.clear();
                                        for (int i = 0; i < response.getData().getmIndexMenu().size(); i++) {
                                            picurlList.add(BaseConstant.getPicUrl(response.getData().getmIndexMenu().get(i).getImage()));
                                            // Each image path goes through getPicUrl, and the same
                                            // URL goes into both lists, so the banner and the
                                            // viewer show the same picture.
                                            mBanners.add(new ImageBanner(BaseConstant.getPicUrl(response.getData().getmIndexMenu().get(i).getImage()), "", 0));
                                        }
                                        imageBannerView.setList(mBanners);
                                    }
                                }
                            } else {
                                // A nonzero error code shows the server's message, while a null
                                // response is ignored without feedback.
                                ToastUtil.toasts(getContext(), response.getErrorMsg());
                            }
                        }

                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_home_pager);
        mRefreshLayout = getViewById(R.id.rl_recyclerview_refresh);
        mDataRv = getViewById(R.id.listView);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        // The adapter is created here, and processLogic adds the header to it, so this must run
        // before processLogic.
        mAdapter = new HomeFragemtAdapter(mDataRv);
        mAdapter.setOnItemChildClickListener(this);
        // This listener only logs scroll events and does not change any list state.
        mDataRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i(TAG, "测试自定义onScrollStateChanged被调用");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.i(TAG, "测试自定义onScrolled被调用");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A TextView scrolls its marquee text only while it is selected, so this keeps the notice
        // line moving after each resume.
        tv_notes.setSelected(true);
        String HeadImage = LocalData.getInstance().getUserInfo().getHeadImage();
        // The avatar is loaded only when a head image path is set. With an empty path, the round
        // image view keeps whatever it showed before.
        if (!HeadImage.equals("")) {
            getImageLoader().displayImage(BaseConstant.getPicUrl(HeadImage), main_user_icon, getImageLoaderHeadOptions());
        }
        // The VIP badge is shown only when the stored level string is exactly "2"; any other value
        // hides it.
        if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")) {
            iv_user_vip.setVisibility(View.VISIBLE);
        } else {
            iv_user_vip.setVisibility(View.GONE);
        }

        // The notice text is fetched on every resume, and that fetch also restarts the refresh
        // timer.
        MarqueeData();
    }

    @Override
    public void onPause() {
        // The timer exists only after a successful notice response, hence the null check. Stopping
        // it here keeps a paused fragment from fetching again.
        if (timeCount != null) {
            timeCount.stop();
        }
        super.onPause();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // The header is inflated without a parent and then handed to the adapter, which places it
        // above the list items.
        View headerView = View.inflate(mApp, R.layout.home_fragment_header, null);
        imageBannerView = (ImageBannerView) headerView.findViewById(R.id.main_image_banner_view);

        rl_tuiyou = (RelativeLayout) headerView.findViewById(R.id.rl_tuiyou);
        rl_tuiyou.setOnClickListener(this);
        headerView.findViewById(R.id.rl_tousu).setOnClickListener(this);
        main_user_icon = (RoundImageView) headerView.findViewById(R.id.main_user_icon);
        iv_user_vip = (ImageView) headerView.findViewById(R.id.iv_user_vip);
        ll_credit = (LinearLayout) headerView.findViewById(R.id.ll_credit);
        rl_credit = (RelativeLayout) headerView.findViewById(R.id.rl_credit);
        rl_bm = (RelativeLayout) headerView.findViewById(R.id.rl_bm);
        rl_credit.setOnClickListener(this);
        rl_bm.setOnClickListener(this);
        tv_notes = (TextView) headerView.findViewById(R.id.mMarqueeView);
        // Depends on mAdapter already existing; the RecyclerView is later given the adapter's
        // header-and-footer wrapper, not the adapter itself.
        mAdapter.addHeaderView(headerView);

        /**
         * 设置下拉刷新和上拉加载更多的风格
         */
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(mApp, true);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        stickinessRefreshViewHolder.setStickinessColor(R.color.blue);
        stickinessRefreshViewHolder.setRotateImage(R.mipmap.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);

        mDataRv.setLayoutManager(new LinearLayoutManager(mApp, RecyclerView.VERTICAL, false));
        // The wrapper adapter is what shows the header, so setting the plain adapter here would
        // lose the banner and tiles.
        mDataRv.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        mAdapter.setData(mNews);
        // The first request runs with page still at 1 and an empty mNews, so its result becomes
        // the list contents.
        MIndexInfoList();

    }

    /**
     * Applies a shadow to the given view using the "drawer" style, with radius and corner both 5dp
     * converted to pixels and a white background.
     */
    private void setShadow(View view) {
        new CrazyShadow.Builder().setContext(mActvity)
                .setImpl("drawer")
                .setDirection(2)
                .setShadowRadius(DensityUtil.getInstance(mActvity).dip2px(5))
                .setCorner(DensityUtil.getInstance(mActvity).dip2px(5))
                .setBackground(Color.WHITE)
                .setBaseShadowColor(R.color.shadow_color)
                .action(view);//设置投影效果的View
    }


    @Override
    public void onClick(View view) {
        // Each of the four tiles follows the same gate. When isInit is "0", the user gets a prompt
        // to create a report first and is sent to CreateActivity if state is "1", otherwise to
        // CreateCompanyActivity. Only otherwise does the tile open its own screen.
        switch (view.getId()) {
            case R.id.rl_credit:
                if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
                    ToastUtil.toasts(getActivity(), "请先创建报告");
                    if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
                        ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                    } else {
                        ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                    }
                } else {
                    ActivityJump.jumpActivity(mActvity, MyReportActivity.class);
                }
                break;
            case R.id.rl_tuiyou:
                if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
                    ToastUtil.toasts(getActivity(), "请先创建报告");
                    if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
                        ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                    } else {
                        ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                    }
                } else {
                    // This tile and rl_tousu both open EditActivity, and they differ only in the
                    // type and businessType values: 1 here, 2 there.
                    Bundle bundleGood = new Bundle();
                    bundleGood.putInt("type", 1);
                    bundleGood.putInt("businessType", 1);
                    ActivityJump.jumpActivity(mActvity, EditActivity.class, bundleGood);
                }
                break;
            case R.id.rl_tousu:
                if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
                    ToastUtil.toasts(getActivity(), "请先创建报告");
                    if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
                        ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                    } else {
                        ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                    }
                } else {
                    Bundle bundleBad = new Bundle();
                    bundleBad.putInt("type", 2);
                    bundleBad.putInt("businessType", 2);
                    ActivityJump.jumpActivity(mActvity, EditActivity.class, bundleBad);
                }
                break;
            case R.id.rl_bm:
                if (LocalData.getInstance().getUserInfo().getIsInit().equals("0")) {
                    ToastUtil.toasts(getActivity(), "请先创建报告");
                    if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
                        ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                    } else {
                        ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                    }
                } else {
                    ActivityJump.jumpActivity(mActvity, BmServiceActivity.class);
                }
                break;
        }
    }


    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // Opens the web page of the tapped item, taking its URL from mNews at the given position.
        Intent in = new Intent();
        in.setClass(mActvity, WebActivity.class);
        in.putExtra("titleName", "事件详情");
        in.putExtra("url", mNews.get(position).getUrl());
        startActivity(in);
    }

    /**
     * Gson target for the list response. The field name must match the JSON key, because Gson maps
     * fields by name.
     */
    public class mIndexMenu {
        ArrayList<MIndexInfo> mIndexMenu;
    }

    /**
     * Unlike the other requests, this shows no loading dialog and ignores network errors. After a
     * failure no timer is started, so the next attempt waits for onResume.
     */
    public void MarqueeData() {
        Map<String, String> param = VolleyUtil.getRequestMap(mActvity);
        param.put("methodno", "MIndexDivMenuList");
        Type classtype = new TypeToken<DataResult<MarqueeList>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype,
                new ResponseListener<DataResult<MarqueeList>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(DataResult<MarqueeList> response) {

                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                // The old timer is cancelled before a new one is made, so only one
                                // refresh countdown is ever pending.
                                if (timeCount != null) {
                                    timeCount.stop();
                                }
                                // A 60000 ms countdown with 1000 ms ticks. Its finish calls
                                // MarqueeData again, so while the fragment stays resumed the
                                // notice refreshes about once a minute.
                                timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                // A response that arrives after onPause creates the timer but does
                                // not start it, so no fetch runs in the background.
                                if (isResumed()) {
                                    timeCount.start();
                                }
                                if (response.getData() != null) {
                                    if (response.getData().getmIndexMenuDiv().size() > 0) {
                                        String marqueeText = "";
                                        // For titles A, B, C the text becomes A, padding, B,
                                        // padding, padding, C, padding: the first title goes in
                                        // bare, and each later title is appended with a run of
                                        // spaces on both sides.
                                        for (int i = 0; i < response.getData().getmIndexMenuDiv().size(); i++) {
                                            if (marqueeText.equals("")) {
                                                marqueeText = response.getData().getmIndexMenuDiv().get(0).getTitle();
                                            } else {
                                                marqueeText = marqueeText+"                                            "+response.getData().getmIndexMenuDiv().get(i).getTitle()+"                                            ";
                                            }
                                        }
                                        tv_notes.setText(marqueeText);
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Resets to page 1 and pushes the emptied list to the adapter at once, so old items vanish
     * before the new first page arrives.
     */
    private void resetPageData() {
        page = 1;
        mNews.clear();
        mAdapter.setData(mNews);
        MIndexInfoList();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more continues only when the last page was full. For example, 10 items request page
        // 2 and return true so the layout shows loading, while 7 items end loading at once and
        // return false.
        if (listsize == 10) {
            ++page;
            MIndexInfoList();
            return true;
        } else {
            mRefreshLayout.endLoadingMore();
        }
        return false;
    }


    /**
     * 获取首页信息
     */
    public void MIndexInfoList() {
        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", "MIndexInfoList");
        // The request carries the user id, the verify value, the page number and a fixed limit of
        // 10, which must stay equal to the 10 that load-more checks against.
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "" + page);
        params.put("limit", "10");
        Type classtype = new TypeToken<DataResult<mIndexMenu>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
                new ResponseListener<DataResult<mIndexMenu>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        // Both refresh and load-more are ended, because this callback does not
                        // know which of them started the request.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // Undoes the load-more increment so the same page can be asked for again;
                        // page 1 is never lowered.
                        if (page > 1) page--;
                        showVolleyError(error);

                    }

                    @Override
                    public void onResponse(DataResult<mIndexMenu> response) {
                        getlDialog().dismiss();
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                // Reset first so that a null or empty data block leaves listsize
                                // at 0, which stops further load-more.
                                listsize = 0;
                                if (response.getData() != null) {
                                    if (response.getData().mIndexMenu != null) {
                                        if (response.getData().mIndexMenu.size() > 0) {

                                            listsize = response.getData().mIndexMenu.size();
                                            // When the list is empty, mNews takes the response's
                                            // list object itself. Later pages are then appended to
                                            // that same list and pushed to the adapter again.
                                            if (mNews.size() == 0) {
                                                mNews = response.getData().mIndexMenu;
                                            } else {
                                                for (int i = 0; i < response.getData().mIndexMenu.size(); i++) {
                                                    mNews.add(response.getData().mIndexMenu.get(i));
                                                }
                                            }
                                            mAdapter.setData(mNews);

                                        }
                                    }
                                }
                            } else if (1003 == response.getErrorCode()) {
                                // Error code 1003 shows the message and sends the user to login.
                                // Unlike other errors, it leaves page unchanged.
                                ToastUtil.toasts(getActivity(), response.getErrorMsg());
                                toLogin();

                            } else {
                                // Any other error code rolls back a load-more page step before
                                // showing the server's message.
                                if (page > 1) page--;
                                ToastUtil.toasts(getActivity(), response.getErrorMsg());
                            }
                        }

                    }
                });
    }


    /**
     * The scrolling notice view from the header. It is assigned in processLogic and used by
     * onResume and MarqueeData.
     */
    TextView tv_notes;
    private TimeCount timeCount;
    LinearLayout ll_credit;

    /**
     * A countdown whose only effect is at the end, where it fetches the notice text again. Ticks
     * do nothing, and stop simply cancels the countdown.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            MarqueeData();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        public void stop() {
            this.cancel();
        }
    }
}
