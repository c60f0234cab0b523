package com.bradevex.credit.fragment;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevex.base.socializeshare.ShareInfo;
import com.bradevex.base.socializeshare.ShareUitl;
import com.bradevex.base.view.swiperecycler.recyclerview.LRecyclerView;
import com.bradevex.base.view.swiperecycler.recyclerview.LRecyclerViewAdapter;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.RosterFriendsAdapter;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.db.RosterBean;
import com.bradevex.credit.db.roster.RosterDBUtils;
import com.bradevex.credit.db.roster.RosterObserver;
import com.bradevex.credit.application.BaseConstant;

import java.util.ArrayList;

/**
 * 好友
 *
 */
public class RosterFragment extends BaseFragment implements View.OnClickListener {

    // 帅选列表
    private LRecyclerView mListView;
    RelativeLayout rl_share_friends_item;
    // 数据源
    private ArrayList<RosterBean> mfriends = new ArrayList<>();

    private RosterFriendsAdapter rosterFriendsAdapter;

    private ContentResolver mContentResolver;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RosterDBUtils mRosterDBUtils;
    private RosterObserver rosterObserver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Layout must be set before the no-arg initView looks views up, since getViewById searches
     * this content.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_roster_list);
        initView();
    }

    /**
     * Needs rl_share_friends_item from initView, or this throws a NullPointerException.
     */
    @Override
    protected void setListener() {
        rl_share_friends_item.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        initData();
    }


    /**
     * Shares a web link with the launcher icon as thumbnail, the app name as title and
     * share_content as text; the third ShareInfo field is passed as null.
     */
    private void oPenSharSDK() {
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        ShareUitl su = new ShareUitl(mActvity, bm);
        su.shareWeb(new ShareInfo(getString(R.string.app_name), getString(R.string.share_content), null,
                BaseConstant.SHARE_URL));


    }


    private void initData() {
    }

    private void initView() {
        titlebar_name = (TextView) getViewById(R.id.titlebar_name);
        titlebar_name.setText("好友");
        mListView = (LRecyclerView) getViewById(R.id.listView);
        rl_share_friends_item = (RelativeLayout) getViewById(R.id.rl_share_friends_item);//分享到朋友
        //设置数据源
        rosterFriendsAdapter = new RosterFriendsAdapter(getActivity());
        rosterFriendsAdapter.setData(mfriends);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is off, so the list shows only what is put into mfriends.
        mListView.setPullRefreshEnabled(false);
        // The list gets this wrapper, not rosterFriendsAdapter directly, so refresh the wrapper
        // after the data changes.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(getActivity(), rosterFriendsAdapter);
        mListView.setAdapter(mLRecyclerViewAdapter);
    }


    @Override
    public void onClick(View view) {
        // Only the share row is handled; other ids do nothing.
        switch (view.getId()) {

            case R.id.rl_share_friends_item:

                oPenSharSDK();

                break;
        }
    }


}
