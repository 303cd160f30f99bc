// Stand-in for AndroidX RecyclerView's LinearLayoutManager, for the reason given in
// androidx/appcompat/app/AppCompatActivity.java: the app makes one and sets its orientation, and
// lays out no list with it.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;

    private int orientation;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Stores any value, whereas AndroidX rejects values other than HORIZONTAL or VERTICAL.
        this.orientation = orientation;
    }
}
