// Stand-in for the obfuscated AndroidX AppCompat activity base, which no registry here serves.
// Hands on to the platform Activity and its action bar.
package a.a.k;

import android.app.Activity;

public class l extends Activity {

    /** The support action bar: wraps the platform one. */
    public ActionBarWrapper j() {
        return new ActionBarWrapper(getActionBar());
    }

    public static class ActionBarWrapper {
        private final android.app.ActionBar actionBar;

        public ActionBarWrapper(android.app.ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /** Shows the up arrow. */
        public void c(boolean showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
