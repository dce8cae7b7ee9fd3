/*
 * Holds the AdsView it serves, fixed at construction, so client callbacks can reach that view.
 */
package app.ads.web;

import android.webkit.WebViewClient;

import eu.lanlazo.advertisement.AdsView;

/**
 * The ads WebView's client. Pages, links included, load inside the ads view.
 */
public class AdsWebViewClient extends WebViewClient {
    public final AdsView adsView;

    public AdsWebViewClient(AdsView adsView) {
        this.adsView = adsView;
    }
}
