/*
 * Stand-in for AndroidX AppCompat's text view (AppCompatTextView under its shrunk name): the
 * platform TextView.
 */
package a.b.p;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class b0 extends TextView {
    public b0(Context context) {
        super(context);
    }

    public b0(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b0(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
