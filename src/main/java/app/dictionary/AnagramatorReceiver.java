/*
 * Turns broadcast intents into text on a DictionaryView. The three dictionary actions copy their
 * "Result" extra into the matching text view at the end of onReceive. The anagramator actions work
 * on run state kept in the view's fields and return early. A run must begin with STARTED, which
 * creates wordList. After that, UPDATE adds to the processed count and redraws progress, and
 * PARTIAL adds one colored word. FINISHED writes a summary and, when the total is above zero,
 * clears wordList, so later run messages change no text until the next STARTED.
 */
package app.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.util.AppUtils;

import eu.lanlazo.slownikanagramatorliteraki.DictionaryView;
import eu.lanlazo.slownikanagramatorliteraki.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnagramatorReceiver extends BroadcastReceiver {
    /**
     * Holds the text views written here and also the anagramator run state (counts, times, word
     * list, cached hint), which persists between broadcasts.
     */
    public final DictionaryView view;

    public AnagramatorReceiver(DictionaryView view) {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These stay null for the anagramator actions and for unknown actions, so the final
        // setText runs only for the three dictionary actions.
        TextView textUI = null;
        String resultUI = null;
        String action = intent.getAction();
        // An intent without an action falls through with textUI null and changes nothing.
        if (action != null)
            switch (action) {
                case "eu.lanlazo.slownikanagramatorliteraki.action.DICTIONARY":
                    resultUI = intent.getStringExtra("Result");
                    textUI = this.view.dictionaryText;
                    break;

                case "eu.lanlazo.slownikanagramatorliteraki.action.dictionary.TWO":
                    resultUI = intent.getStringExtra("Result");
                    textUI = this.view.twoLettersText;
                    break;

                case "eu.lanlazo.slownikanagramatorliteraki.action.dictionary.THREE":
                    resultUI = intent.getStringExtra("Result");
                    textUI = this.view.threeLettersText;
                    break;

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.STARTED": {
                    // STARTED resets all anagramator state. UPDATE, PARTIAL and FINISHED do
                    // nothing to the text until wordList is non-null.
                    this.view.anagramatorText.setText(null);
                    // Kept in the view so UPDATE can estimate the time left and FINISHED can
                    // compute elapsed seconds.
                    this.view.startTime = AppUtils.now();
                    this.view.wordList = new WordList();
                    this.view.hint = null;
                    // Missing extras default to 0. A total of 0 later disables the percent and the
                    // summary.
                    this.view.threadCount = intent.getIntExtra("Threads", 0);
                    this.view.totalCombinations = intent.getLongExtra("TotalCombinations", 0);
                    // From here the count is summed from the ProcessedCount extras of later UPDATE
                    // and PARTIAL messages.
                    this.view.processedCount = 0;
                    // Read once per run; every PARTIAL uses this cached value to color letters.
                    this.view.wildcardColor = context.getColor(R.color.colorWildcardLetterReplacement);
                    // toCharList builds a new list, so dropping wildcards below leaves the keyword
                    // itself untouched.
                    List<Character> keywordLetters = LetterMatcher.toCharList(this.view.getKeyword());
                    int elements = keywordLetters.size();
                    if (elements > 0) {
                        // Removing from the end keeps the indices of unvisited elements valid.
                        // Wildcards are dropped, so characters holds only the keyword's
                        // fixed letters.
                        for (int i = elements - 1; i >= 0; --i) {
                            char ch = keywordLetters.get(i);
                            if (LetterMatcher.isWildcard(ch))
                                keywordLetters.remove(i);
                        }
                    }
                    this.view.characters = keywordLetters;
                    return;
                }

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.UPDATE": {
                    // Added even when no run is active; STARTED resets it.
                    this.view.processedCount += intent.getIntExtra("ProcessedCount", 0);
                    WordList tracker = this.view.wordList;
                    if (tracker != null) {
                        int percent = 0;
                        // hint caches the word list text. It is rebuilt only after a PARTIAL
                        // clears it, so a series of UPDATEs with no new words reuses one build.
                        if (this.view.hint == null)
                            this.view.hint = tracker.buildText(true);
                        long totalCombinations = this.view.totalCombinations;
                        if (totalCombinations > 0) {
                            // Integer percent, truncated: 250 processed of 1000 gives 25.
                            percent = (int)(100 * this.view.processedCount / totalCombinations);
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(this.view.hint);
                        builder.append(String.format(Locale.getDefault(), context.getString(R.string.dictionaryview_anagramator_progress), percent, this.view.processedCount, this.view.totalCombinations));
                        // Skipped at 0 percent to avoid dividing by zero. Example: a clock
                        // difference of 20000 at 40 percent gives 20000 / 40 * 60 / 1000 = 30.
                        if (percent > 0) {
                            builder.append(' ');
                            // Elapsed milliseconds per percent, times the percent still left,
                            // divided by 1000, gives whole seconds remaining.
                            long est = (AppUtils.now() - this.view.startTime) / percent * (100 - percent) / 1000;
                            builder.append(String.format(Locale.getDefault(), context.getString(R.string.dictionaryview_anagramator_progress_remaining), Long.toString(est)));
                        }
                        builder.append('\n');
                        // Each UPDATE replaces the whole text: the found words first, then one
                        // progress line.
                        this.view.anagramatorText.setText(builder);
                    }
                    return;
                }

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.PARTIAL": {
                    // Progress is counted before the wordList check, as in UPDATE.
                    this.view.processedCount += intent.getIntExtra("ProcessedCount", 0);
                    WordList tracker = this.view.wordList;
                    if (tracker != null) {
                        String word = intent.getStringExtra("Word");
                        // A PARTIAL without a Word extra only adds to the processed count.
                        if (word != null) {
                            List<Character> source = this.view.characters;
                            int color = this.view.wildcardColor;
                            List<Character> target = LetterMatcher.toCharList(word);
                            // leftover starts as the word's letters. Each fixed keyword letter
                            // removes one matching occurrence, leaving the letters that wildcards
                            // had to supply. Example: keyword "ko?" and word "kot" leave [t].
                            List<Character> leftover = new ArrayList<>(target);
                            for (char ch : source) {
                                if (!LetterMatcher.isWildcard(ch))
                                    leftover.remove((Character)ch);
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            for (char ch : target) {
                                // Colors the first matching occurrences in word order. Each
                                // colored letter is taken out of leftover, so a letter is colored
                                // only as many times as wildcards supplied it. Example: keyword
                                // "a?" and word "aa" leave [a], so only the first a is colored.
                                if (leftover.contains(ch)) {
                                    leftover.remove((Character)ch);
                                    int startPos = builder.length();
                                    builder.append(ch);
                                    int endPos = builder.length();
                                    // Text added next to the letter later is not colored.
                                    builder.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    builder.append(ch);
                                }
                            }
                            // The plain word and its colored form go to the WordList together.
                            tracker.insertWord(word, builder);
                            // Clearing the cached hint makes the next UPDATE or FINISHED rebuild
                            // the text, now including this word.
                            this.view.hint = null;
                        }
                    }
                    return;
                }

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.FINISHED": {
                    WordList tracker = this.view.wordList;
                    if (tracker != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // With a total of 0, the view gets empty text and wordList is kept.
                        if (this.view.totalCombinations > 0) {
                            // Taken before wordList is cleared below.
                            int foundWords = tracker.size();
                            if (this.view.hint == null)
                                this.view.hint = tracker.buildText(true);
                            builder.append(this.view.hint);
                            // Clearing wordList ends the run: later UPDATE, PARTIAL and FINISHED
                            // messages leave the text alone until the next STARTED.
                            this.view.wordList = null;
                            this.view.hint = null;
                            this.view.endTime = AppUtils.now();
                            // Converts milliseconds to seconds as a float, so runs under a second
                            // still show a fraction.
                            float elapsedSeconds = (float)(this.view.endTime - this.view.startTime) / 1000.0F;
                            float efficiency = 0.0F;
                            if (elapsedSeconds > 0) {
                                // Combinations per second: 500000 combinations in 2.5 s give
                                // 200000. It stays 0 when no time has elapsed, instead of dividing
                                // by zero.
                                efficiency = this.view.totalCombinations / elapsedSeconds;
                            }
                            Locale locale = Locale.getDefault();
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_anagramator_combinations), this.view.totalCombinations, foundWords));
                            builder.append('\n');
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_anagramator_efficiency), efficiency));
                            builder.append('\n');
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_dictionary_time), elapsedSeconds));
                            builder.append('\n');
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_dictionary_threads), this.view.threadCount));
                            builder.append('\n');
                        }
                        this.view.anagramatorText.setText(builder);
                    }
                    return;
                }
            }

        // Reached only from the dictionary cases, which break instead of returning. A missing
        // Result extra gives null, which empties the view.
        if (textUI != null)
            textUI.setText(resultUI);
    }
}
