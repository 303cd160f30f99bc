// Stand-in for the obfuscated AndroidX ActivityCompat, which no registry here serves. Hands on to
// the platform's permission request.
package a.e.d;

import android.app.Activity;

public class a_2 {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
