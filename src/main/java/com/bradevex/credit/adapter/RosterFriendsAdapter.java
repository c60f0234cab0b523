/*
 * Shows RosterBean entries as swipeable RecyclerView rows from item_friends_roster, one row for
 * each entry in the base adapter's list. onCreateContentView inflates a row, and
 * onCompatCreateViewHolder wraps it in a holder that finds the icon and nickname views.
 * onBindViewHolder then writes the entry's nick into the nickname view. Each bind also sets
 * launcher-icon placeholder options on an ImageLoadUtil.
 */
package com.bradevex.credit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bradevex.base.adapter.BaseSwipeRecyclerViewAdapter;
import com.bradevex.base.utils.ImageLoadUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.db.RosterBean;

public class RosterFriendsAdapter extends BaseSwipeRecyclerViewAdapter<RosterBean, RosterFriendsAdapter.RosterFirendsViewHolder> {
    /**
     * This field is reassigned on every bind from ImageLoadUtil.init(mContext).
     */
    ImageLoadUtil mImageLoadUtil;

    public RosterFriendsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RosterFirendsViewHolder holder, int position) {
        // position indexes getList() directly, so the list must not change size between notifying
        // the adapter and the bind that follows.
        RosterBean rosterBean = getList().get(position);

        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.ic_launcher) // 在ImageView加载过程中显示图片
                .showImageForEmptyUri(R.mipmap.ic_launcher) // image连接地址为空时
                .showImageOnFail(R.mipmap.ic_launcher) // image加载失败
                .build();// 创建配置过得DisplayImageOption对象

        mImageLoadUtil = ImageLoadUtil.init(mContext);
        mImageLoadUtil.setImageOptions(imageOptions);
        // Only the nickname is written to the row; if getNick() returns null, setText shows an
        // empty text view.
        holder.tvNick.setText(rosterBean.getNick());

    }

    @Override
    public int getItemCount() {
        // The row count always equals the size of the base adapter's list.
        return getList().size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params and is not attached,
        // because RecyclerView adds it itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_roster, parent, false);
    }

    @Override
    public RosterFirendsViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new RosterFirendsViewHolder(realContentView);
    }

    /**
     * Holds the icon and nickname views of one row; it is an inner class, so each holder keeps a
     * reference to its adapter.
     */
    public class RosterFirendsViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvNick;

        public RosterFirendsViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_person_icon);
            tvNick = (TextView) itemView.findViewById(R.id.tv_nick);

        }
    }
}
