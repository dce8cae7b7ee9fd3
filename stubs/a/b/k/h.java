/*
 * Stand-in for AndroidX AppCompat's AlertDialog (under its shrunk name): its builder a_2 makes a
 * platform AlertDialog.
 */
package a.b.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class h {
    /**
     * What the builder has been told: a is the context, h the message, o and q the neutral
     * button's text and listener.
     */
    public static class Params {
        public final Context a;
        public CharSequence title;
        public CharSequence h;
        public View view;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence o;
        public DialogInterface.OnClickListener q;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;

        public Params(Context context) {
            this.a = context;
        }
    }

    public static class a_2 {
        public final Params a_4;

        public a_2(Context context) {
            a_4 = new Params(context);
        }

        public a_2 a(int titleId) {
            a_4.title = a_4.a.getText(titleId);
            return this;
        }

        public a_2 a(View view) {
            a_4.view = view;
            return this;
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            a_4.negativeText = a_4.a.getText(textId);
            a_4.negativeListener = listener;
            return this;
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            a_4.o = a_4.a.getText(textId);
            a_4.q = listener;
            return this;
        }

        public a_2 c(int textId, DialogInterface.OnClickListener listener) {
            a_4.positiveText = a_4.a.getText(textId);
            a_4.positiveListener = listener;
            return this;
        }

        public AlertDialog a() {
            return new AlertDialog.Builder(a_4.a)
                    .setTitle(a_4.title)
                    .setMessage(a_4.h)
                    .setView(a_4.view)
                    .setNegativeButton(a_4.negativeText, a_4.negativeListener)
                    .setNeutralButton(a_4.o, a_4.q)
                    .setPositiveButton(a_4.positiveText, a_4.positiveListener)
                    .create();
        }
    }
}
