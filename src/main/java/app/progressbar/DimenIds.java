/*
 * Re-exports the font size and text padding dimension ids of the extended progress bar.
 */
package app.progressbar;

import eu.lanlazo.slownikanagramatorliteraki.R;

public final class DimenIds {
    public static final int extendedprogressbar_font_size = R.dimen.extendedprogressbar_font_size;
    public static final int extendedprogressbar_text_padding = R.dimen.extendedprogressbar_text_padding;
}
