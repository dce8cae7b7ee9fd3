/*
 * Loads a word list from a zipped raw resource and derives lookup data from it. load opens the
 * resource and hands it to AppUtils.readZip with a WordListZipHandler. The handler fills words,
 * twoLetterWords and threeLetterWords on this loader, then calls buildAlphabet, and the listener
 * hears progress steps along the way. words is cleared at the start of each load. The other lists
 * keep their earlier values unless the new file holds at least one line.
 */
package app.dictionary;

import android.content.Context;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DictionaryLoader {
    /**
     * Hears the load's progress, 0 to 100.
     */
    public interface ProgressListener {
        boolean onProgress(int progress);
    }

    /**
     * Bundles the resource, listener and owning loader so the handler can write its results back
     * to the right loader.
     */
    class LoadRequest {
        public final DictionaryLoader loader;
        public final ProgressListener listener;
        public int resourceId;
        public LoadRequest(int resourceId, ProgressListener listener) {
            // As an inner class, DictionaryLoader.this is the loader that created the request.
            this.loader = DictionaryLoader.this;
            this.resourceId = resourceId;
            this.listener = listener;
        }
    }
    public Context context;
    public String[] words = null;
    public List<String> twoLetterWords = null;
    public List<String> threeLetterWords = null;
    public List<Character> alphabet = null;
    public Collator collator;
    public DictionaryLoader(Context context) {
        this.context = context;
        // The Polish collator sets the order of the alphabet in buildAlphabet.
        this.collator = Collator.getInstance(new Locale("pl", "PL"));
    }
    public static String[] setWords(DictionaryLoader loader, String[] words) {
        loader.words = words;
        return words;
    }
    public boolean load(int resourceId, ProgressListener listener) {
        try {
            LoadRequest request = new LoadRequest(resourceId, listener);
            // Cleared first, so a load that fails before the handler stores words leaves getWord
            // returning null.
            this.words = null;
            if (request.listener != null) {
                request.listener.onProgress(0);
            }
            InputStream resource = this.context.getResources().openRawResource(request.resourceId);
            WordListZipHandler zipHandler = new WordListZipHandler(request);
            // Results reach this loader only through the handler writing its fields; readZip's
            // outcome is not checked here.
            AppUtils.readZip(resource, 102400, zipHandler);
            resource.close();
            // true means no exception was thrown, so words can still be null after a true result,
            // for example when the file held no line.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, I/O or otherwise, is printed and reported as false.
        return false;
    }
    /**
     * Returns null before a successful load. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getWord(int index) {
        if (this.words == null) {
            return null;
        } else {
            return this.words[index];
        }
    }
    /**
     * Collects each distinct letter of the two- and three-letter words in first-seen order, adds
     * any missing a to z, then sorts the result. Both lists must be non-null, which
     * WordListZipHandler ensures before calling it.
     */
    public final void buildAlphabet() {
        this.alphabet = new ArrayList<>();
        for (String word : this.twoLetterWords) {
            for (int i = 0, count = word.length(); i < count; ++i) {
                char ch = word.charAt(i);
                if (!this.alphabet.contains(ch)) {
                    this.alphabet.add(ch);
                }
            }
        }
        for (String word : this.threeLetterWords) {
            for (int i = 0, count = word.length(); i < count; ++i) {
                char ch = word.charAt(i);
                if (!this.alphabet.contains(ch)) {
                    this.alphabet.add(ch);
                }
            }
        }
        // ASCII letters are added even when no short word uses them.
        for (char ch = 'a'; ch <= 'z'; ++ch) {
            if (!this.alphabet.contains(ch)) {
                this.alphabet.add(ch);
            }
        }
        // The raw Comparator compares one-letter strings with the Polish collator, so the order
        // follows Polish rules rather than char codes.
        Collections.sort(this.alphabet, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Character ch1 = (Character)o1;
                Character ch2 = (Character)o2;
                String str1 = ch1.toString();
                String str2 = ch2.toString();
                return collator.compare(str1, str2);
            }
        });
    }
}
