/*
 * Holds a word with its display text; toString returns the word, which is what list ordering
 * compares.
 */
package app.dictionary;

public class WordEntry {
    public String word;
    public CharSequence display;

    public WordEntry(String word, CharSequence display) {
        this.word = word;
        this.display = display;
    }

    public String toString() {
        return word;
    }
}
