/*
 * Shows the results screen whose four text views are filled through an AnagramatorReceiver, and
 * forwards each cleaned keyword to AnagramatorService. While attached to a window it registers
 * that receiver for the app's dictionary and anagramator actions and keeps the service running. A
 * VoiceEditText attached through attachEditText feeds every edit into setKeyword, which cleans the
 * text, applies the non-premium wildcard rule and writes the result back into the field.
 * Two-finger pinches are intercepted from child views and scale all four text views together
 * through setZoomLevel.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dictionary.AnagramatorReceiver;
import app.dictionary.LetterMatcher;
import app.dictionary.TabVisibilityListener;
import app.dictionary.WordList;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class DictionaryView extends LinearLayout {

    /**
     * Zero means the unzoomed text size has not been read yet; setZoomLevel reads it from
     * dictionaryText on its first call and scales every later size from that one value.
     */
    public float baseTextSize = 0.0f;
    public float zoomLevel = 1.0f;
    /**
     * A pinch counts as active only while both start values are above zero, so resetPinch ends a
     * pinch by setting both back to zero.
     */
    public float pinchStartDistance = 0.0f;
    public float pinchStartZoom = 0.0f;

    public BroadcastReceiver receiver = null;
    public WordList wordList = null;
    public long totalCombinations;
    public long processedCount;
    public long startTime;
    public long endTime;
    public int wildcardColor;
    public int threadCount;
    public String keyword = "";
    public TextView dictionaryText;
    public TextView anagramatorText;
    public TextView twoLettersText;
    public TextView threeLettersText;
    public CharSequence hint = null;
    public List<Character> characters = null;
    public VoiceEditText voiceEditText = null;
    public boolean premium = false;

    /**
     * The receiver is registered before the service is started, so it is already listening when
     * the service begins.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        receiver = new AnagramatorReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.DICTIONARY");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.TWO");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.THREE");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.STARTED");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.FINISHED");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.PARTIAL");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.UPDATE");
        // From API 33 a flag is required here; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        context = getContext();
        context.startService(new Intent(context, AnagramatorService.class));
    }

    /**
     * Undoes onAttachedToWindow: the service is stopped and the receiver unregistered.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        context.stopService(new Intent(context, AnagramatorService.class));
        // Clearing the field after unregistering means a second detach does not unregister the
        // same receiver again.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Every touch that passes through this layout first hides the soft keyboard. A two-finger
     * gesture is then taken from the children by returning true, so it reaches onTouchEvent here.
     * Any other pointer count clears a stale pinch and leaves the event to the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Context context = getContext();
        IBinder binder = getWindowToken();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        int pointerCount = motionEvent.getPointerCount();
        if (pointerCount == 2) {
            return true;
        }
        resetPinch();
        return false;
    }

    /**
     * Cleans the raw field text and starts AnagramatorService with the result under the "Keyword"
     * extra. The stored keyword is what getKeyword returns and what the field's watcher compares
     * against.
     */
    public void setKeyword(String s) {
        s = s.toLowerCase();
        int length = s.length();
        StringBuilder keywordBuilder;
        keywordBuilder = new StringBuilder(length);
        // Text is lowercased, then each non-letter becomes '?', so "Ab 1c" becomes "ab??c".
        for (int index = 0; index < length; index++) {
            char c = s.charAt(index);
            if (!Character.isLetter(c)) {
                c = '?';
            }
            keywordBuilder.append(c);
        }
        s = keywordBuilder.toString();
        int wildcardCount = LetterMatcher.countWildcards(s);
        // Without premium, a toast is shown and every character that LetterMatcher.isWildcard
        // accepts is removed from the keyword.
        if (!isPremium() && wildcardCount > 0) {
            Context context = getContext();
            Toast.makeText(context, R.string.dictionaryview_wildcard_limit, Toast.LENGTH_LONG).show();
            keywordBuilder = new StringBuilder();
            int j = 0;
            // j is incremented before it is tested, so j > 0 holds for each wildcard and each one
            // is skipped; only characters that are not wildcards reach the builder.
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (LetterMatcher.isWildcard(c)) {
                    j++;
                    if (j > 0) {
                        continue;
                    }
                }
                keywordBuilder.append(c);
            }
            s = keywordBuilder.toString();
        }
        keyword = s;
        Context context = getContext();
        Intent intent = new Intent(context, AnagramatorService.class);
        intent.putExtra("Keyword", s);
        context.startService(intent);
    }

    public DictionaryView(Context context) {
        super(context);
        initView(context);
    }

    public DictionaryView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public DictionaryView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        initView(context);
    }

    /**
     * The id is searched from the root view, so the field can sit outside this layout; when no
     * view has the id, nothing is attached.
     */
    public void attachEditTextById(int resId) {
        VoiceEditText tmpEditText = getRootView().findViewById(resId);
        if (tmpEditText != null) {
            attachEditText(tmpEditText);
        }
    }

    /**
     * Must run before setZoomLevel or the tab listener can act, because it fills the four text
     * view fields that they dereference.
     */
    public final void initView(Context context) {
        inflate(context, R.layout.dictionaryview_main, this);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabVisibilityListener tabVisibilityListener = new TabVisibilityListener(this);
        tabLayout.addOnTabSelectedListener(tabVisibilityListener);
        dictionaryText = findViewById(R.id.textViewDictionary);
        anagramatorText = findViewById(R.id.textViewAnagramator);
        twoLettersText = findViewById(R.id.textViewTwoLetters);
        threeLettersText = findViewById(R.id.textViewThreeLetters);
    }

    /**
     * The field is kept in voiceEditText and its watcher sends every edit through setKeyword.
     */
    public void attachEditText(VoiceEditText editText) {
        voiceEditText = editText;
        editText.addTextWatcher(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
                String old = editable.toString();
                setKeyword(old);
                String s = getKeyword();
                // Writing the cleaned text back fires afterTextChanged again; on that pass
                // setKeyword returns the same text, so no further replace happens and the loop
                // stops, though the service is started with the keyword a second time.
                if (!old.equals(s)) {
                    editable.replace(0, editable.length(), s);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
            }
        });
    }

    public boolean isPremium() {
        return getPremium();
    }

    /**
     * A pinch needs a positive start distance, so two pointers at the same spot never start one
     * and distance / pinchStartDistance is never a division by zero.
     */
    public boolean isPinching() {
        return (pinchStartDistance > 0.0f) && (pinchStartZoom > 0.0f);
    }

    public void resetPinch() {
        pinchStartDistance = 0.0f;
        pinchStartZoom = 0.0f;
    }

    public String getKeyword() {
        /* It is expected to return a sanitized string. */
        return keyword;
    }

    public boolean getPremium() {
        return premium;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Two-finger DOWN and MOVE events drive the zoom; other events end a running pinch and are
     * consumed. Everything else goes to LinearLayout.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        int maskedAction = motionEvent.getActionMasked();
        switch (maskedAction) {
        case MotionEvent.ACTION_DOWN:
            if (pointerCount != 2) {
                resetPinch();
                return super.onTouchEvent(motionEvent);
            }
            // Two pointers fall through to the pinch handling.
        case MotionEvent.ACTION_MOVE:
            if (pointerCount == 2) {
                double x1 = motionEvent.getX(0);
                double y1 = motionEvent.getY(0);
                double x2 = motionEvent.getX(1);
                double y2 = motionEvent.getY(1);
                // Distance formula.
                float distance = (float) Math.sqrt(
                        (y2 - y1) * (y2 - y1) +
                        (x2 - x1) * (x2 - x1));
                // The first two-finger move records the finger distance and the current zoom as
                // the baseline; later moves scale against that baseline until resetPinch clears
                // it.
                if (!isPinching()) {
                    pinchStartDistance = distance;
                    pinchStartZoom = getZoomLevel();
                }
                // Zoom scales with finger spread: start distance 200 px at zoom 1.5 and now 300 px
                // gives 1.5 × 1.5 = 2.25.
                if (isPinching()) {
                    setZoomLevel(pinchStartZoom * (distance/pinchStartDistance));
                    // Consume the move event.
                    return true;
                }
            }
            break;
        default:
            // Lifting a finger, cancelling or any other action ends the pinch and is consumed;
            // without an active pinch it goes to the superclass.
            if (isPinching()) {
                resetPinch();
                return true;
            }
            return super.onTouchEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setPremium(boolean flag) {
        premium = flag;
    }

    /**
     * Example: 0.5 becomes 1.0 and 6.0 becomes 4.0. All four views get baseTextSize × zoomLevel in
     * pixels, so they always share one size.
     */
    public void setZoomLevel(float f) {
        // Between 100% and 400%.
        zoomLevel = Math.min(Math.max(f, 1.0f), 4.0f);
        if (baseTextSize == 0.0f) {
            baseTextSize = dictionaryText.getTextSize();
        }
        dictionaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * zoomLevel);
        anagramatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * zoomLevel);
        twoLettersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * zoomLevel);
        threeLettersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * zoomLevel);
    }
}
