/*
 * Checks the word rules with exact small inputs, under Robolectric for the Application context
 * that DictionaryLoader takes. The split helper drives WordListZipHandler the way readZip would,
 * with no real zip, and records each progress value it reports.
 */
package app.dictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * The rules the word searches rest on: spelling, common letters, list order and grouping, and
 * splitting the word file.
 */
@RunWith(RobolectricTestRunner.class)
public class WordRulesTest {
    @Test
    public void canSpellUsesEachLetterOnceWithWildcardsForAny() {
        // Letters match one for one: duplicates count, "?" stands for any single letter, a missing
        // letter or a length difference fails, and an empty pair is false.
        assertTrue(LetterMatcher.canSpell("kot", "tok"));
        assertTrue(LetterMatcher.canSpell("kot", "?ok"));
        assertTrue(LetterMatcher.canSpell("kok", "okk"));
        assertFalse(LetterMatcher.canSpell("kot", "oo?"));
        assertFalse(LetterMatcher.canSpell("kot", "kko"));
        assertFalse(LetterMatcher.canSpell("kot", "kota"));
        assertFalse(LetterMatcher.canSpell("", ""));
    }

    @Test
    public void hasNoCommonLettersNeedsAKeyword() {
        // An empty or null second argument always gives false.
        assertTrue(LetterMatcher.hasNoCommonLetters("ab", "kot"));
        assertFalse(LetterMatcher.hasNoCommonLetters("to", "kot"));
        assertFalse(LetterMatcher.hasNoCommonLetters("ab", ""));
        assertFalse(LetterMatcher.hasNoCommonLetters("ab", null));
    }

    @Test
    public void wordListKeepsPolishOrderOnceAndGroupsByFirstLetter() {
        WordList list = new WordList();
        // An empty list renders as the empty string, with no stray newline.
        assertEquals("", list.buildText(true).toString());
        for (String word : new String[] {"bo", "ąb", "as", "ąb", "ala"}) {
            list.insertWord(word, null);
        }
        // Polish order puts ą between a and b; the repeated ąb appears once; grouped output puts
        // each first letter on its own line, with a space after every word.
        assertEquals("ala as \nąb \nbo \n", list.buildText(true).toString());
        assertEquals("ala\nas\nąb\nbo\n", list.buildText(false).toString());
    }

    private static String[] split(String text, List<Integer> progress) {
        // Its words stay null until a handler fills them, as the empty-input test shows.
        DictionaryLoader loader = new DictionaryLoader(RuntimeEnvironment.getApplication());
        DictionaryLoader.ProgressListener listener = value -> {
            progress.add(value);
            // Records every progress value and returns false each time.
            return false;
        };
        // LoadRequest is an inner class bound to this loader, so the parsed words land in
        // loader.words.
        WordListZipHandler handler = new WordListZipHandler(loader.new LoadRequest(0, listener));
        assertTrue(handler.accepts(new ZipEntry("slowa.txt")));
        assertFalse(handler.accepts(new ZipEntry("inne.txt")));
        // The entry argument is null; the handler still parses the bytes.
        handler.parseWords(null, text.getBytes(StandardCharsets.UTF_8));
        return loader.words;
    }

    @Test
    public void zipHandlerDropsCarriageReturnsAndEmptyLines() {
        List<Integer> progress = new ArrayList<>();
        assertArrayEquals(new String[] {"ab", "kot", "żuk"}, split("ab\r\nkot\r\nżuk\r\n", progress));
        // A full load of three words reports 10, 25, 75, 90 and then 100.
        assertEquals(Arrays.asList(10, 25, 75, 90, 100), progress);
        progress.clear();
        assertArrayEquals(new String[] {"ab", "kot"}, split("ab\n\nkot\n", progress));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void zipHandlerLeavesEmptyInputUnloaded() {
        List<Integer> progress = new ArrayList<>();
        assertNull(split("", progress));
        // Empty input stops after 75 and never reaches 90 or 100, leaving words null.
        assertEquals(Arrays.asList(10, 25, 75), progress);
    }
}
