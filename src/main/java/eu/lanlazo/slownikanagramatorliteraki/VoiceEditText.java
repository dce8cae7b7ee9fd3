/*
 * Combines a text field with clear and voice-input buttons and fills the field from speech
 * recognition. Each constructor inflates the layout and creates a SpeechRecognizer with this view
 * as its listener, so all recognition callbacks land back here. The record button starts listening
 * with the field cleared. Results are lowercased, stripped of whitespace and written into the
 * field. Errors show a toast or, for missing permission, a dialog whose confirm button hands off
 * to the host's PermissionRequest. Accessors look up the inner EditText by id on every call
 * instead of keeping a reference.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class VoiceEditText extends ConstraintLayout implements RecognitionListener {
    /**
     * Implemented by the host to open permission settings; invoked only from the dialog shown for
     * ERROR_INSUFFICIENT_PERMISSIONS.
     */
    public interface PermissionRequest {
        void onSettingsRequested(VoiceEditText view);
    }

    /**
     * May stay null, in which case confirming the permission dialog only closes it.
     */
    public PermissionRequest permissionRequest = null;

    public VoiceEditText(Context context) {
        super(context);
        setUpViews(context);
    }

    public VoiceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    public VoiceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews(context);
    }

    /**
     * Created once per view in setUpViews; every start of listening reuses this same recognizer.
     */
    public SpeechRecognizer speechRecognizer = null;

    /**
     * Inflating with this view as root attaches the layout's children directly, which lets the
     * findViewById calls here and in the other methods find the field and buttons.
     */
    public final void setUpViews(Context context) {
        inflate(context, R.layout.voiceedittext, this);
        ImageButton buttonClear = findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearText();
            }
        });

        ImageButton buttonRecordVoice = findViewById(R.id.buttonRecordVoice);
        buttonRecordVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordVoice();
            }
        });
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        speechRecognizer.setRecognitionListener(this);
    }

    /**
     * Watchers fire on every text change, including those from clearText, recognition start,
     * errors and results, not only on typing.
     */
    public void addTextWatcher(final TextWatcher textWatcher) {
        EditText editText = findViewById(R.id.editText);
        editText.addTextChangedListener(textWatcher);
    }

    public void clearText() {
        setText("");
    }

    public void recordVoice() {
        startVoiceRecognition();
    }

    public void requestPermission() {
        if (getPermissionRequest() != null)
            getPermissionRequest().onSettingsRequested(this);
    }

    public void startVoiceRecognition() {
        // Shows the speaking hint and clears the field before listening, so a failed or empty
        // recognition leaves the field empty.
        setHint(getContext().getString(R.string.voiceedittext_speech_hint));
        setText("");
        // Asks for Polish, free-form speech and at most five results.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "pl-PL");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        // Results and errors come back later through the RecognitionListener methods below, not as
        // a return value.
        speechRecognizer.startListening(intent);
    }

    public CharSequence getHint() {
        EditText editText = findViewById(R.id.editText);
        return editText.getHint();
    }

    public PermissionRequest getPermissionRequest() {
        return permissionRequest;
    }

    public CharSequence getText() {
        EditText editText = findViewById(R.id.editText);
        return editText.getText();
    }

    @Override
    public void onBeginningOfSpeech() {
        // The hint shows speaking while the user talks and switches back to normal at end of
        // speech, on errors and on results.
        setHint(getContext().getString(R.string.voiceedittext_speech_hint));
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        setHint(getContext().getString(R.string.voiceedittext_normal_hint));
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onError(int error) {
        // Resets hint and text first, so every error path, the dialog one included, leaves the
        // field empty.
        setHint(getContext().getString(R.string.voiceedittext_normal_hint));
        setText("");
        String errorMessage;
        if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            // Missing permission gets a dialog instead of a toast; the early return keeps the
            // toast below from also showing.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.voiceedittext_permissions_dialog_title)
                    .setMessage(R.string.voiceedittext_permissions_dialog_message)
                    .setNegativeButton(R.string.voiceedittext_permissions_dialog_negative_button, null)
                    .setPositiveButton(
                            R.string.voiceedittext_permissions_dialog_positive_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission();
                                }
                            })
                    .create()
                    .show();
            return;
        }
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_audio);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_client);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_insufficient_permissions);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_network);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_network_timeout);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_no_match);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_recognizer_busy);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_server);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_speech_timeout);
                break;
            default:
                // Unlisted codes keep their number in the message: the unknown-error text, a
                // space, then the code.
                errorMessage = getContext().getString(R.string.voiceedittext_speech_error_unknown) + " " + error;
        }
        Toast.makeText(
                getContext(),
                errorMessage,
                Toast.LENGTH_LONG
        ).show();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        setHint(getContext().getString(R.string.voiceedittext_normal_hint));
        // Only the first candidate is used; a null or empty list leaves the field as it was
        // cleared when listening started.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && matches.size() > 0) {
            // toLowerCase uses the device's default locale. Whitespace is dropped so a spoken
            // phrase becomes one letter string: "Ala ma kota" gives "alamakota".
            String letters = matches.get(0).toLowerCase();
            StringBuilder stringBuilder = new StringBuilder();
            int count = letters.length();
            for (int i = 0; i < count; ++i) {
                char ch = letters.charAt(i);
                if (!Character.isWhitespace(ch))
                    stringBuilder.append(ch);
            }
            setText(stringBuilder.toString());
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A ViewGroup does not pass its enabled state on to its children, so the field and both
        // buttons are set one by one.
        super.setEnabled(enabled);
        EditText editText = findViewById(R.id.editText);
        editText.setEnabled(enabled);
        ImageButton buttonClear = findViewById(R.id.buttonClear);
        buttonClear.setEnabled(enabled);
        ImageButton buttonRecordVoice = findViewById(R.id.buttonRecordVoice);
        buttonRecordVoice.setEnabled(enabled);
    }

    public void setHint(CharSequence hint) {
        EditText editText = findViewById(R.id.editText);
        editText.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        EditText editText = findViewById(R.id.editText);
        editText.setOnEditorActionListener(l);
    }

    public void setPermissionRequest(PermissionRequest request) {
        permissionRequest = request;
    }

    /**
     * Replaces the whole field content; clearText, recognition start, errors and results all write
     * through here.
     */
    public void setText(CharSequence text) {
        EditText editText = findViewById(R.id.editText);
        editText.setText(text);
    }

    public void setVisibilityClear(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the constraint layout.
        findViewById(R.id.buttonClear).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVisibilityRecordVoice(boolean visible) {
        findViewById(R.id.buttonRecordVoice).setVisibility(visible ? VISIBLE : GONE);
    }
}
