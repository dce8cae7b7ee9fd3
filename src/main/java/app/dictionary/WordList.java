/*
 * Keeps WordEntry objects ordered by Polish collation of their words and renders them as styled
 * text. insertWord finds the insertion slot by binary search over the list itself, comparing
 * through toString so a plain String key can be matched against entries. The List methods pass
 * straight to the backing ArrayList, and add, set and addAll place entries without checking order.
 * Binary search only gives correct slots while the list stays sorted, so entries should arrive
 * through insertWord or already in collation order. buildText walks the entries in list order.
 */
package app.dictionary;

import android.text.SpannableStringBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class WordList implements List<WordEntry> {
    /**
     * Words this collator rates as equal count as the same word, so insertWord drops the later one
     * as a duplicate.
     */
    public static final Collator collator = Collator.getInstance(new Locale("pl", "PL"));
    /**
     * Compares any two objects by their toString, which lets a String search key be compared with
     * a WordEntry; a null argument throws.
     */
    public static final Comparator<Object> comparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = o1.toString();
            String s2 = o2.toString();
            return collator.compare(s1, s2);
        }
    };

    public ArrayList<WordEntry> entries = new ArrayList<>();
    public void insertWord(String word, CharSequence display) {
        if (word == null) {
            return;
        }

        // Returns the matching index when an equal word exists, otherwise minus the insertion
        // point minus one.
        int index = Collections.binarySearch(this, word, comparator);
        if (index >= 0) {
            // Duplicate entry
            return;
        }
        // Converts the negative result to the insertion point, e.g. -3 becomes 2, the position of
        // the first entry that orders after the word.
        index = -index - 1;

        // Without separate display text the word itself is shown.
        if (display == null) {
            display = word;
        }

        WordEntry entry = new WordEntry(word, display);
        entries.add(index, entry);
    }

    @Override
    public void add(int index, WordEntry entry) {
        entries.add(index, entry);
    }

    @Override
    public WordEntry get(int index) {
        return entries.get(index);
    }

    @Override
    public WordEntry remove(int index) {
        return entries.remove(index);
    }

    @Override
    public WordEntry set(int index, WordEntry entry) {
        return entries.set(index, entry);
    }

    /**
     * An empty list yields an empty builder, and entries flagged by LetterMatcher.isNullOrEmpty
     * are skipped in both modes. Grouped output separates displays with spaces and starts a new
     * line whenever the first character changes; ungrouped output puts one display per line.
     */
    public CharSequence buildText(boolean grouped) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (isEmpty()) {
            return text;
        }

        if (grouped) {
            // Zero marks that no letter has been seen yet; the first word seeds it so the text
            // does not open with a newline.
            char previousLetter = 0;
            for (WordEntry entry : this) {
                String word = entry.word;
                if (LetterMatcher.isNullOrEmpty(word)) {
                    continue;
                }
                char letter = word.charAt(0);
                if (previousLetter == 0) {
                    previousLetter = letter;
                }
                // Compares raw first characters, so "ala", "as", "bok" give "ala as \nbok \n", and
                // letters that differ only in case start separate lines.
                if (letter != previousLetter) {
                    text.append('\n');
                    previousLetter = letter;
                }
                text.append(entry.display);
                text.append(' ');
            }
            text.append('\n');
        }
        else {
            for (WordEntry entry : this) {
                if (LetterMatcher.isNullOrEmpty(entry.word)) {
                    continue;
                }
                text.append(entry.display);
                text.append('\n');
            }
        }

        return text;
    }

    @Override
    public boolean add(WordEntry object) {
        // Null is rejected with false; anything else is appended at the end regardless of order.
        return object != null && entries.add(object);
    }

    @Override
    public boolean addAll(int index, Collection<? extends WordEntry> collection) {
        return entries.addAll(index, collection);
    }

    public boolean addAll(Collection<? extends WordEntry> collection) {
        return entries.addAll(collection);
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public boolean contains(Object object) {
        return entries.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return entries.containsAll(collection);
    }

    @Override
    public int indexOf(Object object) {
        return entries.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Iterator<WordEntry> iterator() {
        return entries.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return entries.lastIndexOf(object);
    }

    @Override
    public ListIterator<WordEntry> listIterator() {
        return entries.listIterator();
    }

    @Override
    public ListIterator<WordEntry> listIterator(int location) {
        return entries.listIterator(location);
    }

    @Override
    public boolean remove(Object object) {
        return entries.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return entries.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return entries.retainAll(collection);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public List<WordEntry> subList(int start, int end) {
        return entries.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return entries.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return entries.toArray(array);
    }
}
