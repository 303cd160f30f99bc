// Stand-in for the AndroidX RecyclerView LinearLayoutManager, which no registry here serves: the
// app makes one and sets its orientation, and lays out no list with it.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    private int orientation;

    public LinearLayoutManager(Context context) {
    }

    /** Sets the orientation (0 = horizontal). */
    public void d(int orientation) {
        this.orientation = orientation;
    }
}
