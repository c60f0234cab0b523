/*
 * Holds the rows in a list that subclasses read through getList, and splits holder creation in two
 * steps: onCreateViewHolder first asks the subclass for the row view, then for the holder that
 * wraps it.
 */
package com.bradevex.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: subclasses make the row view and its holder.
 */
public abstract class BaseSwipeRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    private List<T> mList = new ArrayList<>();

    public BaseSwipeRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public List<T> getList() {
        return mList;
    }

    public void setData(List<T> list) {
        // Keeps the caller's list itself rather than a copy, so null becomes a new empty list;
        // notifyDataSetChanged then makes the whole RecyclerView rebind.
        mList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
