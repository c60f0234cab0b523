// Stand-in for the BGA adapter library's child click listener, which no registry serves: parent is
// the RecyclerView, position indexes the adapter's data list (header views not counted).
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
