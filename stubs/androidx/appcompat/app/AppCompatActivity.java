// Stand-in for AndroidX AppCompat's AppCompatActivity. Maven Central serves AppCompat only as an
// AAR, which Maven puts on no class path, and its dependencies don't resolve together as they
// come. Hands on to the platform Activity and its action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** The action bar; the platform's stands in for AppCompat's. */
    public ActionBar getSupportActionBar() {
        // Returns the platform ActionBar, not AppCompat's own ActionBar type.
        return getActionBar();
    }
}
