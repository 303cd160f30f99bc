// Stand-in for AndroidX AppCompat's AlertDialog, for the reason given in AppCompatActivity.java:
// its Builder is the platform's.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Extends the platform Builder, unlike AppCompat's, so create() gives an
     * android.app.AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
