// Stand-in for the BGA adapter library's RecyclerView adapter, which no registry serves: one item
// layout filled by fillData, child click listening, and a wrapper adapter that shows header views
// before the items.
package cn.bingoogolapple.androidcommon.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected final int mItemLayoutId;
    protected List<M> mData = new ArrayList<>();
    BGAOnItemChildClickListener mOnItemChildClickListener;
    private final List<View> mHeaderViews = new ArrayList<>();
    private HeaderAdapter mHeaderAdapter;

    public BGARecyclerViewAdapter(RecyclerView recyclerView, @LayoutRes int itemLayoutId) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        mItemLayoutId = itemLayoutId;
    }

    /** Called once per created item; call viewHolderHelper.setItemChildClickListener here. */
    public void setItemChildListener(BGAViewHolderHelper viewHolderHelper, int viewType) {
    }

    /** Binds model, the data list's item at position, to the item views. */
    public abstract void fillData(BGAViewHolderHelper viewHolderHelper, int position, M model);

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    /** Replaces the data with a copy of data (null empties it) and refreshes both adapters. */
    public void setData(List<M> data) {
        mData = data == null ? new ArrayList<M>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addHeaderView(View headerView) {
        mHeaderViews.add(headerView);
        if (mHeaderAdapter != null) mHeaderAdapter.notifyDataSetChanged();
    }

    /** The adapter to set on the RecyclerView when header views are used. */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getHeaderAndFooterAdapter() {
        if (mHeaderAdapter == null) mHeaderAdapter = new HeaderAdapter();
        return mHeaderAdapter;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
        BGAViewHolderHelper helper = new BGAViewHolderHelper(mRecyclerView, itemView, this);
        setItemChildListener(helper, viewType);
        return new ItemHolder(itemView, helper);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BGAViewHolderHelper helper = ((ItemHolder) holder).helper;
        helper.position = position;
        fillData(helper, position, mData.get(position));
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final BGAViewHolderHelper helper;

        ItemHolder(View itemView, BGAViewHolderHelper helper) {
            super(itemView);
            this.helper = helper;
        }
    }

    /** Shows the header views first, then this adapter's items; follows this adapter's changes. */
    private class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE / 2;

        HeaderAdapter() {
            BGARecyclerViewAdapter.this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + mHeaderViews.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + mHeaderViews.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + mHeaderViews.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + BGARecyclerViewAdapter.this.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = mHeaderViews.size();
            if (position < headers) return HEADER_TYPE_BASE + position;
            return BGARecyclerViewAdapter.this.getItemViewType(position - headers);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int header = viewType - HEADER_TYPE_BASE;
            if (header >= 0 && header < mHeaderViews.size()) {
                View view = mHeaderViews.get(header);
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new RecyclerView.ViewHolder(view) {
                };
            }
            return BGARecyclerViewAdapter.this.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int headers = mHeaderViews.size();
            if (position >= headers) BGARecyclerViewAdapter.this.onBindViewHolder(holder, position - headers);
        }
    }
}
