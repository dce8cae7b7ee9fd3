/*
 * Extends the platform progress bar to draw a text label centred over the bar; an optional Adapter
 * builds the label from the current percentage. When an adapter is set, the minimum height grows
 * so the text fits, and setAdapter asks for a new layout to apply that. setProgress records a
 * start time whenever progress returns to the minimum, and getElapsedTime measures from that time.
 * Every constructor creates the text paint, and its colour, size and alignment are reached through
 * plain getters and setters.
 */
package eu.lanlazo.extendedprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.progressbar.DimenIds;

public class ExtendedProgressBar extends ProgressBar {

    /**
     * Null means no label is drawn and no extra height is reserved.
     */
    public Adapter adapter = null;
    /**
     * Milliseconds from SystemClock.elapsedRealtime; it stays 0 until progress is first set to the
     * minimum.
     */
    public long startTime = 0;

    public TextPaint textPaint;


    public ExtendedProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public ExtendedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ExtendedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        // Text is centred horizontally on the x passed to drawText, and its size comes from a
        // dimension resource in pixels.
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(DimenIds.extendedprogressbar_font_size));
        setTextColor(Color.BLACK);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Adapter adapter = getAdapter();
        if (adapter != null) {
            float progressPercent = getProgressPercent();
            String text = adapter.getText(progressPercent);
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            // ascent is negative, so this sum is minus the glyph height, and subtracting half of
            // it moves the baseline down to centre the text. Example: height 40, ascent -11 and
            // descent 3 give -8, so the baseline lands at 20 + 4 = 24.
            float textHeight = textPaint.descent() + textPaint.ascent();
            float textOffset = y - (textHeight / 2.0f);
            canvas.drawText(text, x, textOffset, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is the minimum plus padding, resolved against the parent's width and
        // height specs, so match_parent or a fixed size still holds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public int getSuggestedMinimumHeight() {
        int height = super.getSuggestedMinimumHeight();
        Adapter adapter = getAdapter();
        if (adapter != null) {
            int textSize = (int) Math.ceil(getTextSize());
            int textPadding = getResources().getDimensionPixelSize(DimenIds.extendedprogressbar_text_padding);
            // This uses the paint's size, so a size set later with setTextSize counts. Example: 14
            // px text with 4 px padding needs 22 px.
            int totalTextHeight = textSize + 2 * textPadding;
            if (height < totalTextHeight) {
                height = totalTextHeight;
            }
        }
        return height;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Before API 26 there is no getMin, so the minimum is taken as 0. Reaching the minimum
        // restarts the elapsed-time clock.
        if (progress == ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? getMin() : 0)) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public int getMin() {
        // On older API levels the minimum is fixed at 0, so the percentage and total maths still
        // work there.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? super.getMin() : 0;
    }

    public interface Adapter {
        String getText(float progressPercent);
    }

    /*
     *  Simple dummy adapter
     */
    public static class EmptyAdapter implements Adapter {

        @Override
        public String getText(float progress) {
            // The fraction is cut off, so 49.9 becomes "49%".
            return (int)progress + "%";
        }
    }




    public Adapter getAdapter() {
        return adapter;
    }

    public float getProgressPercent() {
        int totalSteps = getTotal();
        // Example: min 10, max 60 and progress 35 give (25 * 100) / 50 = 50. A zero range returns
        // 0 instead of dividing by zero.
        return totalSteps != 0 ? ((getProgress() - getMin()) * 100.0f)/ totalSteps : 0.0f;
    }

    public long getElapsedTime() {
        // Uses the same monotonic clock as startTime, so it counts from the last time progress hit
        // the minimum, or from boot if that never happened.
        return SystemClock.elapsedRealtime() - startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotal() {
        return getMax() - getMin();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The adapter's text adds to the minimum height, so the bar is measured again.
        requestLayout();
    }

    // text paint
    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setTextSize(float textSizePixels) {
        this.textPaint.setTextSize(textSizePixels);
    }

    public Paint.Align getTextAlign() {
        return textPaint.getTextAlign();
    }

    public void setTextAlign(Paint.Align align) {
        textPaint.setTextAlign(align);
    }
}
