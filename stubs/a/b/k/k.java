/*
 * Stand-in for AndroidX AppCompat's activity base (AppCompatActivity under its shrunk name), with
 * only the member that the app calls.
 */
package a.b.k;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class k extends AppCompatActivity {
    /**
     * Makes the toolbar the activity's action bar.
     */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
