/*
 * Re-exports the ads view's tag string id for this package.
 */
package app.ads.web;

import eu.lanlazo.slownikanagramatorliteraki.R;

public final class StringIds {
    public static final int adsview_tag = R.string.adsview_tag;
}
