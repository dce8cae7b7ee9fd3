package app.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.util.AppUtils;

import eu.lanlazo.slownikanagramatorliteraki.DictionaryView;
import eu.lanlazo.slownikanagramatorliteraki.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fills the DictionaryView text fields from broadcasts. Dictionary results are set at the end of
 * the method, while anagramator actions return early.
 */
public class AnagramatorReceiver extends BroadcastReceiver {
    public final DictionaryView view;

    public AnagramatorReceiver(DictionaryView view) {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TextView textUI = null;
        String resultUI = null;
        String action = intent.getAction();
        // An intent without an action changes nothing.
        if (action != null)
            switch (action) {
                case "eu.lanlazo.slownikanagramatorliteraki.action.DICTIONARY":
                    // A missing "Result" extra gives null, which clears the text view.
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
                    // nothing to the text until unusedTracker is non-null.
                    this.view.anagramatorText.setText((CharSequence)null);
                    this.view.unusedStamp = AppUtils.now();
                    this.view.unusedTracker = new WordList();
                    this.view.unusedHint = null;
                    this.view.unusedCount = intent.getIntExtra("Threads", 0);
                    this.view.unusedStartTime = intent.getLongExtra("TotalCombinations", 0);
                    this.view.unusedEndTime = 0;
                    this.view.unusedIndex = context.getColor(R.color.colorWildcardLetterReplacement);
                    List<Character> keywordAlloc = LetterMatcher.toCharList(this.view.getKeyword());
                    int elements = keywordAlloc.size();
                    if (elements > 0) {
                        // Removing from the end keeps the indices of unvisited elements valid.
                        // Wildcards are dropped, so unusedCharacters holds only the keyword's
                        // fixed letters.
                        for (int i = elements - 1; i >= 0; --i) {
                            char ch = keywordAlloc.get(i);
                            if (LetterMatcher.isWildcard(ch))
                                keywordAlloc.remove(i);
                        }
                    }
                    this.view.unusedCharacters = keywordAlloc;
                    return;
                }

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.UPDATE": {
                    // Counts from both UPDATE and PARTIAL are summed here.
                    this.view.unusedEndTime += intent.getIntExtra("ProcessedCount", 0);
                    WordList tracker = this.view.unusedTracker;
                    if (tracker != null) {
                        int percent = 0;
                        // The hint is rebuilt only after PARTIAL has cleared it, not on every
                        // update.
                        if (this.view.unusedHint == null)
                            this.view.unusedHint = tracker.buildText(true);
                        long startTime = this.view.unusedStartTime;
                        // The division is done in long before the cast, and a total of 0 keeps
                        // percent at 0. Example: 250 of 1000 gives 25.
                        if (startTime > 0) {
                            percent = (int)(100 * this.view.unusedEndTime / startTime);
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(this.view.unusedHint);
                        builder.append(String.format(Locale.getDefault(), context.getString(R.string.dictionaryview_anagramator_progress), percent, this.view.unusedEndTime, this.view.unusedStartTime));
                        // Skipped at 0 percent to avoid dividing by zero. Example: a clock
                        // difference of 20000 at 40 percent gives 20000 / 40 * 60 / 1000 = 30.
                        if (percent > 0) {
                            builder.append(' ');
                            long est = (AppUtils.now() - this.view.unusedStamp) / percent * (100 - percent) / 1000;
                            builder.append(String.format(Locale.getDefault(), context.getString(R.string.dictionaryview_anagramator_progress_remaining), Long.toString(est)));
                        }
                        builder.append('\n');
                        this.view.anagramatorText.setText(builder);
                    }
                    return;
                }

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.PARTIAL": {
                    this.view.unusedEndTime += intent.getIntExtra("ProcessedCount", 0);
                    WordList tracker = this.view.unusedTracker;
                    if (tracker != null) {
                        String word = intent.getStringExtra("Word");
                        if (word != null) {
                            List<Character> source = this.view.unusedCharacters;
                            int color = this.view.unusedIndex;
                            List<Character> target = LetterMatcher.toCharList(word);
                            // map starts as the word's letters. Each fixed keyword letter removes
                            // one matching occurrence, leaving the letters that wildcards had to
                            // supply. Example: keyword "ko?" and word "kot" leave [t].
                            List<Character> map = new ArrayList<>(target);
                            for (char ch : source) {
                                // The (Character) cast selects remove(Object). A bare char would
                                // widen to int and call remove(int index).
                                if (!LetterMatcher.isWildcard(ch))
                                    map.remove((Character)ch);
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            for (char ch : target) {
                                // Each leftover is used once. For word "tot" with leftover [t],
                                // only the first 't' is colored.
                                if (map.contains((Character)ch)) {
                                    map.remove((Character)ch);
                                    int startPos = builder.length();
                                    builder.append(ch);
                                    int endPos = builder.length();
                                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text added next
                                    // to the letter later is not colored.
                                    builder.setSpan(new ForegroundColorSpan(color), startPos, endPos, 33);
                                } else {
                                    builder.append(ch);
                                }
                            }
                            tracker.insertWord(word, builder);
                            // Forces UPDATE and FINISHED to rebuild the hint with the new word.
                            this.view.unusedHint = null;
                        }
                    }
                    return;
                }

                case "eu.lanlazo.slownikanagramatorliteraki.action.anagramator.FINISHED": {
                    WordList tracker = this.view.unusedTracker;
                    if (tracker != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // With a total of 0, the view gets empty text and unusedTracker is kept.
                        if (this.view.unusedStartTime > 0) {
                            int totalForks = tracker.size();
                            if (this.view.unusedHint == null)
                                this.view.unusedHint = tracker.buildText(true);
                            builder.append(this.view.unusedHint);
                            // With the tracker cleared, later UPDATE and PARTIAL broadcasts leave
                            // the text alone until the next STARTED.
                            this.view.unusedTracker = null;
                            this.view.unusedHint = null;
                            this.view.unusedDelay = AppUtils.now();
                            float elapsedSeconds = (float)(this.view.unusedDelay - this.view.unusedStamp) / 1000.0F;
                            float efficiency = 0.0F;
                            // Zero elapsed time leaves efficiency at 0 instead of dividing by
                            // zero.
                            if (elapsedSeconds > 0) {
                                efficiency = (float)this.view.unusedStartTime / elapsedSeconds;
                            }
                            Locale locale = Locale.getDefault();
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_anagramator_combinations), this.view.unusedStartTime, totalForks));
                            builder.append('\n');
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_anagramator_efficiency), efficiency));
                            builder.append('\n');
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_dictionary_time), elapsedSeconds));
                            builder.append('\n');
                            builder.append(String.format(locale, context.getString(R.string.dictionaryview_dictionary_threads), this.view.unusedCount));
                            builder.append('\n');
                        }
                        this.view.anagramatorText.setText(builder);
                    }
                    return;
                }
            }

        if (textUI != null)
            textUI.setText(resultUI);
    }
}
