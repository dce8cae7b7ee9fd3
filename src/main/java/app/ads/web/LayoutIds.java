/*
 * Re-exports the ads view layout id for code in this package.
 */
package app.ads.web;

import eu.lanlazo.slownikanagramatorliteraki.R;

public final class LayoutIds {
    public static final int adsview = R.layout.adsview;
}
