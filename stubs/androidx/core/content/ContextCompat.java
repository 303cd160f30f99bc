// Stand-in for AndroidX Core's ContextCompat, for the reason given in
// androidx/appcompat/app/AppCompatActivity.java. Hands on to the platform's permission check.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Skips AndroidX's non-null check on permission.
        return context.checkSelfPermission(permission);
    }
}
