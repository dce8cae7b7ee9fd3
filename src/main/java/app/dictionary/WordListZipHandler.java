/*
 * Parses the "slowa.txt" entry of a word-list zip into the loader named by its request. parseWords
 * drops CR bytes in place, splits the rest on LF and decodes each non-empty line as UTF-8. It then
 * stores the array on the loader, sorts two- and three-letter words into their own lists and
 * builds the alphabet. Along the way it reports progress 10, 25, 75, 90 and 100 to the request's
 * listener.
 */
package app.dictionary;

import app.zip.ZipEntryCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;

public class WordListZipHandler implements ZipEntryCallback {
    public final DictionaryLoader.LoadRequest request;

    public WordListZipHandler(DictionaryLoader.LoadRequest request) {
        this.request = request;
    }

    @Override
    public boolean accepts(ZipEntry zipEntry) {
        String fileName = zipEntry.getName();
        // Only an entry named exactly "slowa.txt" is parsed.
        return fileName.equals("slowa.txt");
    }

    @Override
    public boolean parseWords(ZipEntry zipEntry, byte[] wordsBuffer) {
        byte el;
        int length = 0;
        // A null buffer changes nothing and still reports success.
        if (wordsBuffer == null) {
            return true;
        }
        if (this.request.listener != null) {
            this.request.listener.onProgress(10);
        }
        int bufferLength = wordsBuffer.length;
        // Compacts the buffer in place by copying every byte except CR (13) forward; length ends
        // as the count of bytes kept.
        for (int i = 0; i < bufferLength; ++i) {
            el = wordsBuffer[i];
            if (el != 13) {
                wordsBuffer[length] = el;
                ++length;
            }
        }
        // Zeroing the tail is needed because the bytes past length are stale copies, and an old LF
        // there would be counted and parsed as a line. Example: "ab\r\ncd\r\n" compacts to
        // "ab\ncd\n", with "\r\n" still at the end until zeroed.
        for (int i = length; i < bufferLength; ++i) {
            wordsBuffer[i] = 0;
        }
        if (this.request.listener != null) {
            this.request.listener.onProgress(25);
        }
        // The array is sized by the LF count, then cut to the words stored: empty lines are not
        // stored, and text after the last LF is never read as a word.
        int lines = 0;
        for (byte wordsBufferByte : wordsBuffer) {
            if (wordsBufferByte == 10)
                lines++;
        }
        String[] words = null;
        if (lines > 0) {
            words = new String[lines];
            boolean eol = true;
            int wordStart = 0;
            int wordNumber = 0;
            while (eol) {
                int wordEnd = -1;
                // Scans to the buffer end. Zeros are not LF, so the zeroed tail never ends a line.
                for (int j = wordStart; j < wordsBuffer.length; ++j) {
                    if (wordsBuffer[j] == 10) {
                        wordEnd = j;
                        break;
                    }
                }
                if (wordEnd == -1) {
                    eol = false;
                } else {
                    int wordLength = wordEnd - wordStart;
                    if (wordLength > 0) {
                        // wordLength counts bytes, so a line with multibyte letters becomes a
                        // shorter String.
                        String word = new String(wordsBuffer, wordStart, wordLength, StandardCharsets.UTF_8);
                        words[wordNumber++] = word;
                    }
                    wordStart = wordEnd + 1;
                }
            }
            words = Arrays.copyOf(words, wordNumber);
        } else {
            // With no LF, words becomes null. The lists and alphabet below are then left as they
            // were, and progress stops at 75.
            words = null;
        }
        this.request.loader.words = words;

        if (this.request.listener != null) {
            this.request.listener.onProgress(75);
        }

        if (this.request.loader.words != null) {
            this.request.loader.twoLetterWords = new ArrayList<>();
            this.request.loader.threeLetterWords = new ArrayList<>();
            String[] arr = this.request.loader.words;
            for (String str : arr) {
                List<String> list = null;
                // String length counts UTF-16 chars, so a two-letter Polish word counts as 2 even
                // when its UTF-8 form takes more bytes.
                switch (str.length()) {
                    case 2:
                        list = this.request.loader.twoLetterWords;
                        break;
                    case 3:
                        list = this.request.loader.threeLetterWords;
                        break;
                }
                if (list != null) {
                    list.add(str);
                }
            }
            if (this.request.listener != null) {
                this.request.listener.onProgress(90);
            }
            this.request.loader.buildAlphabet();
            if (this.request.listener != null) {
                this.request.listener.onProgress(100);
            }
        }
        // Returns true once a non-null buffer has been processed.
        return true;
    }
}
