/*
 * Shows a premium or demo banner in a text view and hides it after a countdown. Callers set the
 * premium and expired flags, and optionally a purchase listener, then call startCountdown. That
 * method takes one of three paths: a 20-second premium timer, a static expired message, or a
 * 30-second demo timer whose ticks redraw the trial days and seconds left. Both timers end in
 * hideView, which cancels the shared countdownTimer and removes the view from layout. Text is
 * built as HTML and parsed with Html.fromHtml, using the flag overload on API 24 and later.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

public class PremiumView extends AppCompatTextView {
    /**
     * Read by startCountdown when it runs, so both flags must be set before that call; changing
     * them later does not switch a timer that is already running.
     */
    public boolean premium = false;
    public boolean expired = false;
    /**
     * Holds the running timer so hideView can cancel it; the expired path starts no timer and
     * leaves this untouched.
     */
    public CountDownTimer countdownTimer = null;
    public View.OnClickListener purchaseOnClickListener = null;
    // seconds for premium/demo
    public static final Integer premiumTimeoutSeconds = 20;
    public static final Integer demoTimeoutSeconds = 30;

    /**
     * Called on every premium tick, so the same red text is set again about once per second until
     * the timer finishes.
     */
    public static void showPremiumText(PremiumView v) {
        String text = String.format("<font color=\"%s\">%s</font>",
                "red",
                v.getContext().getString(R.string.premiumview_premium)
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            v.setText(
                    Html.fromHtml(
                            text,
                            Html.FROM_HTML_MODE_LEGACY
                    )
            );
        } else
            v.setText(
                    Html.fromHtml(
                            text
                    )
            );
    }

    /**
     * Returns 0 when expired without reading the install time; otherwise counts the whole days
     * left of a seven-day trial measured from install.
     */
    private int getFreeDemoDays() {
        Context context = getContext();
        if (getExpired())
            return 0;
        long daySeconds = AppUtils.getInstallTime(context);
        long currentSeconds = AppUtils.now();
        // The constants are in milliseconds, so with install two days before now the result is
        // (604800000 - 172800000) / 86400000 = 5; integer division drops a partial day, and max
        // turns a passed deadline into 0.
        int days = (int) Math.max((daySeconds + 7 * 24 * 3600 * 1000 - currentSeconds) / (24 * 3600 * 1000), 0);
        return days;
    }

    public void startCountdown() {
        Context context = getContext();
        if (isPremium()) {
            countdownTimer = new CountDownTimer(premiumTimeoutSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    showPremiumText(PremiumView.this);
                }

                @Override
                public void onFinish() {
                    hideView();
                }
            };
        } else {
            // The purchase listener is read at click time, so setPurchaseOnClickListener may come
            // after startCountdown; with none set, a click does nothing. Premium views get no
            // click handler.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (purchaseOnClickListener != null)
                        purchaseOnClickListener.onClick(v);
                }
            });

            if (getExpired()) {
                String text = String.format("<font color=\"%s\">%s</font>",
                        "red", context.getString(R.string.premiumview_expired)
                ).concat("<br />").concat(
                        String.format("<a href=\"%s\">%s</font>",
                                "#",
                                context.getString(R.string.premiumview_hint))

                );
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setText(
                            Html.fromHtml(
                                    text,
                                    Html.FROM_HTML_MODE_LEGACY
                            )
                    );
                } else {
                    setText(
                            Html.fromHtml(
                                    text
                            )
                    );
                }
                // Leaves the expired message on screen with no timer, so on this path the view
                // never hides itself.
                return;
            }

            countdownTimer = new CountDownTimer(demoTimeoutSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so a tick with 29,999 ms left shows 29 seconds.
                    int seconds = (int) (millisUntilFinished / 1000);
                    showDemoCountdown(PremiumView.this, seconds);
                }

                @Override
                public void onFinish() {
                    hideView();
                }
            };
        }
        // Reached only by the premium and demo paths; without start, neither timer would tick or
        // finish.
        countdownTimer.start();
    }

    public static void showDemoCountdown(PremiumView v, int seconds) {
        Context context = v.getContext();
        int days = v.getFreeDemoDays();
        String text;
        // Picks the wording by days left: 5 or more, 2 to 4, exactly 1, and otherwise 0 (also the
        // value when expired), which shows a red message.
        if (days >= 5) {
            text = String.format(context.getString(R.string.premiumview_hint_1), days);
        } else if (days > 1) {
            text = String.format(context.getString(R.string.premiumview_hint_2), days);
        } else if (days == 1) {
            text = String.format(context.getString(R.string.premiumview_hint_3), days);
        } else {
            text = String.format("<font color=\"%s\">%s</font>",
                    "red",
                    context.getString(R.string.premiumview_hint_4));
        }
        // Adds the purchase hint as a link on a second line and the seconds left, formatted into
        // premiumview_time_hint, on a third.
        text += "<br />" +
                ("<a href=\"#\">")
                        .concat(context.getString(R.string.premiumview_hint))
                        .concat("</a>") +
                "<br />" +
                String.format(context.getString(R.string.premiumview_time_hint), seconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            v.setText(
                    Html.fromHtml(
                            text,
                            Html.FROM_HTML_MODE_LEGACY
                    )
            );
        } else
            v.setText(
                    Html.fromHtml(
                            text
                    )
            );
    }

    public PremiumView(Context context) {
        super(context);
        init();
    }

    public PremiumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PremiumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
    }

    public boolean isPremium() {
        return getPremium();
    }

    /**
     * Cancels and clears the timer so a second call leaves it alone, then uses GONE so the view
     * also gives up its layout space.
     */
    public void hideView() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        setVisibility(View.GONE);
    }

    public boolean getExpired() {
        return expired;
    }

    public boolean getPremium() {
        return premium;
    }

    public void setExpired(boolean value) {
        expired = value;
    }

    public void setPremium(boolean value) {
        premium = value;
    }

    public void setPurchaseOnClickListener(View.OnClickListener listener) {
        purchaseOnClickListener = listener;
    }
}
