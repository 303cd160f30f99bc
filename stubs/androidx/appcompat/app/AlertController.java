// Stand-in for the AndroidX AppCompat AlertController, which no registry here serves: only its
// parameter holder, read by the a.a.k.k stand-in.
package androidx.appcompat.app;

import android.content.DialogInterface;

public class AlertController {

    public static class b_2 {
        public CharSequence f; // title
        public CharSequence h; // message
        public CharSequence i; // positive button text
        public DialogInterface.OnClickListener k;
        public CharSequence l; // negative button text
        public DialogInterface.OnClickListener n;
    }
}
