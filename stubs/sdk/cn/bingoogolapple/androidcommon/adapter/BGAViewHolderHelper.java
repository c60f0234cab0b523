// Stand-in for the BGA adapter library's view holder helper, which no registry serves: finds and
// caches an item's child views and wires child clicks back to the adapter's listener.
package cn.bingoogolapple.androidcommon.adapter;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BGAViewHolderHelper implements View.OnClickListener {
    private final SparseArray<View> views = new SparseArray<>();
    private final ViewGroup parent;
    private final View itemView;
    private final BGARecyclerViewAdapter<?> adapter;
    /** Data position of the model last bound to this item. */
    int position = -1;

    BGAViewHolderHelper(ViewGroup parent, View itemView, BGARecyclerViewAdapter<?> adapter) {
        this.parent = parent;
        this.itemView = itemView;
        this.adapter = adapter;
    }

    /** Clicks on the child with this id go to the adapter's BGAOnItemChildClickListener. */
    public void setItemChildClickListener(@IdRes int viewId) {
        View v = getView(viewId);
        if (v != null) v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BGAOnItemChildClickListener l = adapter.mOnItemChildClickListener;
        if (l != null && position >= 0) l.onItemChildClick(parent, v, position);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = itemView.findViewById(viewId);
            if (v != null) views.put(viewId, v);
        }
        return (T) v;
    }

    public BGAViewHolderHelper setText(@IdRes int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ImageView getImageView(@IdRes int viewId) {
        return getView(viewId);
    }
}
