// Stand-in for the obfuscated AndroidX ContextCompat, which no registry here serves. Hands on to
// the platform's permission check (0 = granted).
package a.e.e;

import android.content.Context;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
