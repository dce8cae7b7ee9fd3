/*
 * Performs a single start-up of the app with native graphics on a 400×700 dp screen, and leaves
 * its results on standard output and in a PNG file instead of asserting anything. The install time
 * and the keyword come from system properties. The steps run in a fixed order: install, start, 5 s
 * of looper time, optional typing, and then the screenshot of the decor view.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a user would: installs it now (or -DinstalledDaysAgo=N days
 * ago), opens it, waits for the word list, prints any message of its first 5 s and writes
 * target/screen.png. With -Dkeyword=WORD it also skips the loading screen, types WORD and prints
 * the banner and the four result pages. Run: mvn -B test -Dtest=Start -Dkeyword=kot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class Start {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws IOException {
        // installedDaysAgo defaults to 0, which installs at the current time; with 3 the install
        // time is 3 * AppHost.DAY milliseconds earlier, and a negative value moves it into the
        // future.
        AppHost.install(System.currentTimeMillis() - Long.getLong("installedDaysAgo", 0) * AppHost.DAY);
        MainActivity activity = host.start();
        // An expired trial starts the purchase flow 5 s after the start.
        host.idleFor(Duration.ofSeconds(5));
        // Only the latest toast of those 5 s is printed; any earlier toasts are not shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== Komunikat ==\n" + ShadowToast.getTextOfLatestToast());
        }
        String keyword = System.getProperty("keyword", "");
        if (!keyword.isEmpty()) {
            // A disabled field, as in the expired trial, is not typed into; the skip click still
            // reveals the result views, so their text is printed either way.
            if (activity.keywordEditText.isEnabled()) {
                host.type(keyword);
            } else {
                activity.skipAdsButton.performClick();
                host.idle();
                System.out.println("The keyword field is disabled.");
            }
            System.out.println("== Baner ==\n" + activity.premiumView.getText());
            System.out.println("== Słownik ==\n" + activity.dictionaryView.dictionaryText.getText());
            System.out.println("== Anagramy ==\n" + activity.dictionaryView.anagramatorText.getText());
            System.out.println("== 2 litery ==\n" + activity.dictionaryView.twoLettersText.getText());
            System.out.println("== 3 litery ==\n" + activity.dictionaryView.threeLettersText.getText());
        }
        // The bitmap takes the decor view's laid-out size; if the width or height were zero,
        // Bitmap.createBitmap would throw.
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
