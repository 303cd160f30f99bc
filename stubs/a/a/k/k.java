// Stand-in for the obfuscated AndroidX AppCompat AlertDialog and its Builder, which no registry
// here serves. Hands on to the platform AlertDialog.
package a.a.k;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

public class k extends AlertDialog {

    public k(Context context) {
        super(context);
    }

    public static class a_2 {
        private final Context context;
        public final AlertController.b_2 a_4 = new AlertController.b_2();

        public a_2(Context context) {
            this.context = context;
        }

        /** Makes the dialog from the parameters set in a_4. */
        public k a() {
            k dialog = new k(context);
            dialog.setTitle(a_4.f);
            dialog.setMessage(a_4.h);
            if (a_4.i != null) {
                dialog.setButton(BUTTON_POSITIVE, a_4.i, a_4.k);
            }
            if (a_4.l != null) {
                dialog.setButton(BUTTON_NEGATIVE, a_4.l, a_4.n);
            }
            return dialog;
        }
    }
}
