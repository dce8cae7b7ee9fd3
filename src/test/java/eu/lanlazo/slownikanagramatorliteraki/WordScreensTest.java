/*
 * Tests the main screen through its own views after host.start has loaded the word list: the
 * loading progress, the four result pages for a typed keyword, the anagram service, the wildcard
 * handling and pinch zoom. Expected page contents are computed from slowa.txt, read from the zip
 * raw resource, so they follow the word list rather than fixed text. Typing goes through
 * host.type, and posted work runs through host.idle and host.runServices. Broadcast receivers
 * registered on the application context capture the loading and anagram intents.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.dictionary.DictionaryLoader;
import app.dictionary.LetterMatcher;
import app.dictionary.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipInputStream;

/**
 * The app started by the host, used through its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The words of slowa.txt, in their order.
     */
    private List<String> words() throws IOException {
        // The raw resource is a zip archive, and only its first entry is read.
        try (InputStream raw = context.getResources().openRawResource(R.raw.slowa);
             ZipInputStream zip = new ZipInputStream(raw)) {
            // Moves the stream to the first entry; before this the stream has no current entry and
            // transferTo would copy nothing.
            zip.getNextEntry();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            zip.transferTo(text);
            // String.split drops trailing empty strings, so a final newline does not add an empty
            // word.
            return Arrays.asList(text.toString(StandardCharsets.UTF_8).split("\n"));
        }
    }

    @Test
    public void startShowsMainScreenAndLoadsWordList() {
        MainActivity activity = host.start();
        assertEquals(context.getString(R.string.main_title), activity.getActionBar().getTitle().toString());
        // Once start returns, the loading bar sits at 100 and is already hidden.
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.skipAdsButton.getVisibility());
        assertEquals(View.VISIBLE, activity.adsView.getVisibility());
    }

    @Test
    public void loadingScreenCountsToHundredThenSkipRevealsFieldAndHint() {
        List<Integer> progress = new ArrayList<>();
        // Registered before start so that every loading step is seen.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("Progress", -1));
            }
        }, new IntentFilter("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.UPDATE"),
                Context.RECEIVER_NOT_EXPORTED);
        MainActivity activity = host.start();
        // The loading broadcasts are expected to follow exactly these steps and in this order.
        assertEquals(Arrays.asList(0, 10, 25, 75, 90, 100), progress);
        // The adapter turns the percent value into the label text, here "100%".
        assertEquals("100%", activity.progressBar.getAdapter().getText(activity.progressBar.getProgressPercent()));
        // With an exact width of 1000 and an unspecified height, the bar must take exactly the
        // given width.
        activity.progressBar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1000, activity.progressBar.getMeasuredWidth());

        activity.skipAdsButton.performClick();
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.keywordEditText.getVisibility());
        assertEquals(View.VISIBLE, activity.dictionaryView.getVisibility());
        assertEquals(View.VISIBLE, activity.premiumView.getVisibility());
        // The wildcard hint comes 5 s after the skip: it is not shown at 4 s, and one more second
        // brings it.
        host.idleFor(Duration.ofSeconds(4));
        assertNotEquals(context.getString(R.string.main_wildcard_hint), ShadowToast.getTextOfLatestToast());
        host.idleFor(Duration.ofSeconds(1));
        assertEquals(context.getString(R.string.main_wildcard_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dictionaryPageListsWordsFromKeywordsPlace() throws IOException {
        List<String> words = words();
        MainActivity activity = host.start();
        host.type("kot");
        // If "kot" is at index i, the page must be words i to i+31, each followed by a newline.
        int index = words.indexOf("kot");
        assertEquals(String.join("\n", words.subList(index, index + 32)) + "\n",
                activity.dictionaryView.dictionaryText.getText().toString());

        // The last word of the list gives a page of that one word, so the page is shorter at the
        // end of the list.
        String last = words.get(words.size() - 1);
        activity.keywordEditText.setText(last);
        host.idle();
        assertEquals(last + "\n", activity.dictionaryView.dictionaryText.getText().toString());
    }

    @Test
    public void twoAndThreeLetterPagesGroupWordsSharingALetter() throws IOException {
        List<String> words = words();
        MainActivity activity = host.start();
        host.type("kot");
        assertGrouped(words, 2, activity.dictionaryView.twoLettersText);
        assertGrouped(words, 3, activity.dictionaryView.threeLettersText);
    }

    /**
     * Expects exactly the words of the given length that share at least one letter with "kot";
     * each line must hold words with one first letter, and no first letter may appear on two
     * lines. Sets are compared, so order is not checked and duplicates collapse.
     */
    private void assertGrouped(List<String> words, int length, TextView page) {
        Set<String> expected = new HashSet<>();
        for (String word : words) {
            if (word.length() == length && !LetterMatcher.hasNoCommonLetters(word, "kot")) {
                expected.add(word);
            }
        }
        Set<String> shown = new HashSet<>();
        Set<Character> firstLetters = new HashSet<>();
        for (String line : page.getText().toString().split("\n")) {
            // trim removes leading and trailing spaces before the split, so a trailing separator
            // gives no empty word.
            String[] lineWords = line.trim().split(" ");
            assertTrue(line, firstLetters.add(lineWords[0].charAt(0)));
            for (String word : lineWords) {
                assertEquals(line, lineWords[0].charAt(0), word.charAt(0));
                shown.add(word);
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void anagramPageListsWordsSpelledByTheLettersThenStatistics() {
        MainActivity activity = host.start();
        host.type("kot");
        String[] lines = activity.dictionaryView.anagramatorText.getText().toString().split("\n");
        // Each anagram line ends with a space. Three distinct letters give 3! = 6 combinations, of
        // which "kot", "kto" and "tok" are the 3 words found.
        assertEquals("kot kto ", lines[0]);
        assertEquals("tok ", lines[1]);
        assertEquals("Kombinacje: 6, znalezione słowa: 3", lines[2]);
        assertTrue(lines[3], lines[3].startsWith("Wydajność: "));
        assertTrue(lines[4], lines[4].startsWith("Czas: "));
        // The thread count shown equals the number of available processors.
        assertEquals("Wątki: " + Runtime.getRuntime().availableProcessors(), lines[5]);
    }

    @Test
    public void newKeywordStopsTheRunningSearchBeforeItsLaterMatches() throws Exception {
        MainActivity activity = host.start();
        host.type("kot");
        AnagramatorService.ServiceHandler handler = (AnagramatorService.ServiceHandler)
                ((AnagramatorService) host.services.values().iterator().next().get()).handler;
        int threads = handler.threadCount;
        // The latch counts one arrival per worker, so awaiting it means every worker is parked at
        // its first word.
        CountDownLatch searching = new CountDownLatch(threads);
        DictionaryLoader loader = new DictionaryLoader(context) {
            @Override
            public String getWord(int index) {
                // Each worker of the first search waits at its first word until it is cancelled,
                // or 10 s at the most.
                if (index < threads && searching.getCount() > 0) {
                    searching.countDown();
                    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
                    // The loop ends on interrupt, which is how a cancel shows, or at the deadline;
                    // parkNanos can return early, so the condition is checked again.
                    while (!Thread.currentThread().isInterrupted() && System.nanoTime() < end) {
                        LockSupport.parkNanos(end - System.nanoTime());
                    }
                }
                return super.getWord(index);
            }
        };
        // Words of another length than the keyword's, then a match far behind the cancel.
        loader.words = new String[2001 * threads];
        Arrays.fill(loader.words, "ab");
        loader.words[loader.words.length - 1] = "kot";
        // The loader reuses the handler's two- and three-letter lists and alphabet, so only the
        // word array differs.
        loader.twoLetterWords = handler.dictionary.twoLetterWords;
        loader.threeLetterWords = handler.dictionary.threeLetterWords;
        loader.alphabet = handler.dictionary.alphabet;
        handler.dictionary = loader;
        List<String> partials = new ArrayList<>();
        // Collects every word reported as found, so any match reported after the cancel would show
        // up here.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                partials.add(intent.getStringExtra("Word"));
            }
        }, new IntentFilter("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.PARTIAL"),
                Context.RECEIVER_NOT_EXPORTED);

        activity.keywordEditText.setText("tok");
        host.runServices();
        // Waits until every worker of the "tok" search is held at its first word.
        assertTrue(searching.await(10, TimeUnit.SECONDS));
        // A new keyword must cancel the running search and interrupt its workers.
        activity.keywordEditText.setText("kota");
        host.idle();
        handler.executor.shutdown();
        // awaitTermination returning true shows that the workers finished within 10 s instead of
        // running to the far match.
        assertTrue(handler.executor.awaitTermination(10, TimeUnit.SECONDS));
        host.idle();
        // No partial result was broadcast, so the "kot" entry at the end was never reached.
        assertEquals(new ArrayList<String>(), partials);
    }

    @Test
    public void premiumWildcardColoursTheLettersItSupplied() {
        // Premium is stored before start so the keyword may keep a wildcard.
        new SettingsStore(context).setPremium(true);
        MainActivity activity = host.start();
        host.type("ko?");
        CharSequence text = activity.dictionaryView.anagramatorText.getText();
        int kot = text.toString().indexOf("kot ");
        assertTrue(text.toString(), kot >= 0);
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(kot, kot + 3, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // Only one span covers "kot", and it starts at kot + 2: the "t" supplied by the "?".
        assertEquals(kot + 2, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(context.getColor(R.color.colorWildcardLetterReplacement), spans[0].getForegroundColor());
    }

    @Test
    public void anagramProgressShowsPercentOfCombinations() {
        MainActivity activity = host.start();
        host.type("kot");
        Intent started = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.STARTED");
        started.putExtra("TotalCombinations", 1000L);
        // The test sends both broadcasts itself, with a total of 1000 and 250 processed: 250 * 100
        // / 1000 = 25%.
        context.sendBroadcast(started);
        Intent update = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.UPDATE");
        update.putExtra("ProcessedCount", 250);
        context.sendBroadcast(update);
        host.idle();
        assertTrue(activity.dictionaryView.anagramatorText.getText().toString().startsWith("Postęp: 25% (250 z 1000)"));
    }

    @Test
    public void keywordIsLoweredAndWildcardsNeedPremium() {
        MainActivity activity = host.start();
        // "Kot1" ends up as "kot", and the test expects the wildcard-limit message for this input.
        host.type("Kot1");
        assertEquals("kot", activity.keywordEditText.getText().toString());
        assertEquals(context.getString(R.string.dictionaryview_wildcard_limit), ShadowToast.getTextOfLatestToast());

        activity.dictionaryView.setPremium(true);
        // With premium the space becomes "?", so "Ko t" gives "ko?t" in both the field and the
        // view.
        activity.keywordEditText.setText("Ko t");
        host.idle();
        assertEquals("ko?t", activity.keywordEditText.getText().toString());
        assertEquals("ko?t", activity.dictionaryView.getKeyword());
    }

    @Test
    public void selectingATabShowsItsPageAndHidesThePrevious() {
        MainActivity activity = host.start();
        host.type("kot");
        View tabs = activity.findViewById(R.id.tabLayout);
        ((android.view.ViewGroup) tabs).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewPageAnagramator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollViewPageDictionary).getVisibility());
        ((android.view.ViewGroup) tabs).getChildAt(3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewPageThreeLetters).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollViewPageAnagramator).getVisibility());
    }

    private static MotionEvent pinch(int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int pointer = 0; pointer < 2; pointer++) {
            properties[pointer] = new MotionEvent.PointerProperties();
            properties[pointer].id = pointer;
            coords[pointer] = new MotionEvent.PointerCoords();
            // Both pointers are at y 10 and x 10 and 10 + distance, so the gap between them equals
            // distance.
            coords[pointer].x = 10 + pointer * distance;
            coords[pointer].y = 10;
        }
        // Builds a two-pointer event with precision 1 and no flags from the arrays above.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomScalesAllPagesBetweenOneAndFourTimes() {
        MainActivity activity = host.start();
        host.type("kot");
        DictionaryView view = activity.dictionaryView;
        float base = view.dictionaryText.getTextSize();
        // The first move sets the reference gap of 100; the second, at 250, scales every page to
        // 250 / 100 = 2.5 times base.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 250));
        assertEquals(base * 2.5f, view.threeLettersText.getTextSize(), 0.01f);
        // 1000 / 100 would be 10 times, which is held at the upper bound of 4.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 1000));
        assertEquals(base * 4, view.anagramatorText.getTextSize(), 0.01f);
        // Lifting a pointer ends the pinch, so the next move starts a new one.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP, 1000));
        assertFalse(view.isPinching());
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 400));
        // The new pinch starts at 400 and shrinks to 50, a factor of 8, which would go below the
        // lower bound and is held at 1 times base.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 50));
        assertEquals(base, view.twoLettersText.getTextSize(), 0.01f);
    }
}
