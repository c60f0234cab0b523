package com.bradevex.credit.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.socializeshare.ShareInfo;
import com.bradevex.base.socializeshare.ShareUitl;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.base.utils.permission.DialogUtil;
import com.bradevex.base.utils.permission.RequestCode;
import com.bradevex.base.utils.permission.XPermissionUtils;
import com.bradevex.base.view.swiperecycler.recyclerview.LRecyclerView;
import com.bradevex.base.view.swiperecycler.recyclerview.LRecyclerViewAdapter;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.NewFriendActivity;
import com.bradevex.credit.activity.SearchActivity;
import com.bradevex.credit.adapter.PinyinAdapter;
import com.bradevex.credit.adapter.RosterFriendsAdapter;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.db.RosterBean;
import com.bradevex.credit.db.roster.RosterConstants;
import com.bradevex.credit.db.roster.RosterDBUtils;
import com.bradevex.credit.db.roster.RosterObserver;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.entity.FriendInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.PhoneInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    // 手机通讯录
    private ExpandableListView elv_contacts;
    private PinyinAdapter pinyinAdapter;
    private ArrayList<PhoneInfo> listphone = new ArrayList<>();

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
        getViewById(R.id.rl_new_friends_item).setOnClickListener(this);
        getViewById(R.id.rl_search_friends_item).setOnClickListener(this);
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


    /**
     * With READ_CONTACTS: shows the roster's friends and follows its changes, reads the phone's
     * contacts, and asks friendList which of them are on the platform.
     */
    private void initData() {
        mContentResolver = mActvity.getContentResolver();
        XPermissionUtils.requestPermissions(mActvity, RequestCode.READ_CONTACTS, new String[]{Manifest.permission.READ_CONTACTS},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        mRosterDBUtils = new RosterDBUtils(mActvity);
                        rosterObserver = new RosterObserver(new Handler(), new RosterObserver.RosterDBListener() {
                            @Override
                            public void onRosterDBChange(boolean mSelfChange) {
                                showFriends();
                            }
                        });
                        mContentResolver.registerContentObserver(RosterConstants.ROSTER_URI, true, rosterObserver);
                        showFriends();
                        listphone = readContacts();
                        pinyinAdapter.changedata(listphone);
                        for (int i = 0; i < pinyinAdapter.getGroupCount(); i++) {
                            elv_contacts.expandGroup(i);
                        }
                        friendList();
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                        DialogUtil.showPermissionManagerDialog(mActvity, "读取通讯录");
                    }
                });
    }

    private void showFriends() {
        mfriends.clear();
        mfriends.addAll(mRosterDBUtils.querytParnterRoster());
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * The phone's contacts, one PhoneInfo per contact with all its numbers (digits only, without
     * the country code 86 before a mobile number).
     */
    private ArrayList<PhoneInfo> readContacts() {
        Map<String, PhoneInfo> contacts = new LinkedHashMap<>();
        Cursor cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PhoneInfo info = contacts.get(cursor.getString(0));
                if (info == null) {
                    info = new PhoneInfo();
                    info.setId(cursor.getString(0));
                    info.setName(cursor.getString(1));
                    contacts.put(info.getId(), info);
                }
                String number = cursor.getString(2).replaceAll("\\D", "");
                info.getPhoneunm().add(number.length() == 13 && number.startsWith("86") ? number.substring(2) : number);
            }
            cursor.close();
        }
        return new ArrayList<>(contacts.values());
    }

    /**
     * The platform users among the contacts; their numbers become partners in the roster.
     */
    private void friendList() {
        Map<String, String> params = VolleyUtil.getRequestMap(mActvity);
        params.put("methodno", "friendList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("json", new Gson().toJson(listphone));
        params.put("page", "1");
        params.put("limit", "1000");
        Type classtype = new TypeToken<DataResult<ArrayList<FriendInfo>>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<ArrayList<FriendInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ArrayList<FriendInfo>> response) {
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        saveRoster(response.getData());
                    } else if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(mActvity, response.getErrorMsg());
                        toLogin();
                    } else {
                        ToastUtil.toasts(mActvity, response.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Replaces the roster with the contacts' numbers, each with its initial letter and whether it
     * is a platform user's.
     */
    private void saveRoster(List<FriendInfo> friends) {
        List<String> partners = new ArrayList<>();
        if (friends != null) {
            for (FriendInfo friend : friends) {
                partners.add(friend.getPhone());
            }
        }
        ArrayList<RosterBean> rosters = new ArrayList<>();
        for (PhoneInfo info : listphone) {
            for (String phone : info.getPhoneunm()) {
                RosterBean bean = new RosterBean();
                bean.setNick(info.getName());
                bean.setPhoneNo(phone);
                bean.setInitialLetter(pinyinAdapter.getAssort().getFirstChar(info));
                bean.setIsPartner(partners.contains(phone) ? 1 : 0);
                rosters.add(bean);
            }
        }
        mContentResolver.delete(RosterConstants.ROSTER_URI, null, null);
        mRosterDBUtils.insertRostersToDB(rosters);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rosterObserver != null) {
            mContentResolver.unregisterContentObserver(rosterObserver);
        }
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
        elv_contacts = (ExpandableListView) getViewById(R.id.elv_contacts);
        pinyinAdapter = new PinyinAdapter(getActivity(), listphone, new ArrayList<List<String>>());
        elv_contacts.setAdapter(pinyinAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_share_friends_item:

                oPenSharSDK();

                break;
            case R.id.rl_new_friends_item:
                Intent intent = new Intent(mActvity, NewFriendActivity.class);
                intent.putExtra("phonejson", new Gson().toJson(listphone));
                startActivity(intent);
                break;
            case R.id.rl_search_friends_item:
                Intent search = new Intent(mActvity, SearchActivity.class);
                search.putExtra("listphone", listphone);
                startActivity(search);
                break;
        }
    }


}
