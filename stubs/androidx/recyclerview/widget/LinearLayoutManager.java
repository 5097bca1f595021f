// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (not served here): orientation only, reverseLayout ignored.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int orientation;

    /**
     * Unlike the library, which lays items out from the end when reverseLayout is true, this stub
     * drops the flag.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    @Override
    int orientation() {
        return orientation;
    }
}
