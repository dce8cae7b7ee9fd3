package app.dictionary;

import android.content.Context;
import android.view.View;

import app.util.AppUtils;

/**
 * Passes its stored context to AppUtils.openFacebookFanpage on every click. The clicked view is not used.
 */
public final class ContextClickListener implements View.OnClickListener {
    public final Context context;

    public ContextClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.openFacebookFanpage(this.context);
    }
}
