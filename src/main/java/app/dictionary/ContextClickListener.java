package app.dictionary;

import a.q.w;

import android.content.Context;
import android.view.View;

/**
 * Passes its stored context to w.d on every click. The clicked view is not used.
 */
public final class ContextClickListener implements View.OnClickListener {
    public final Context context;

    public ContextClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        w.d(this.context);
    }
}
