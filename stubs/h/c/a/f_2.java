// Stand-in for the shell's own dialog (h.c.a.f_2 and its builder f_2.e_2), which the shell
// ships only in obfuscated form and no registry serves. It hands on to android.app.Dialog.
package h.c.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

public class f_2 extends Dialog {

    f_2(Context context) {
        super(context);
    }

    public static class e_2 {
        private final f_2 dialog;

        public e_2(Context context) {
            dialog = new f_2(context);
        }

        /** Cancelable. */
        public e_2 ʻ(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Cancel on touch outside. */
        public e_2 ʼ(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        /** The content view, inside a ScrollView where scroll is true. */
        public e_2 ʻ(View view, boolean scroll) {
            if (scroll) {
                ScrollView scrollView = new ScrollView(dialog.getContext());
                scrollView.addView(view);
                view = scrollView;
            }
            dialog.setContentView(view);
            return this;
        }

        public e_2 ʻ(DialogInterface.OnShowListener listener) {
            dialog.setOnShowListener(listener);
            return this;
        }

        /** Builds the dialog. */
        public f_2 ʻ() {
            return dialog;
        }
    }
}
