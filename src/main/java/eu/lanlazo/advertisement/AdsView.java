/*
 * Wraps an inflated WebView that shows ad pages loaded from a URI. Every constructor runs
 * initView, which finds the WebView by tag and configures it. Setting the provider URI calls
 * loadAds at once, and loadAds loads the page only when it finds a connected network. Visibility
 * and saved state are passed straight through to the WebView.
 */
package eu.lanlazo.advertisement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.ads.web.AdsWebViewClient;
import app.ads.web.LayoutIds;
import app.ads.web.StringIds;

public class AdsView extends LinearLayout {

    /**
     * Set through setAdsProviderUri, which also starts a load; loadAds hands this value to the
     * WebView unchanged.
     */
    public String adsProviderUri;
    public WebView webView;

    public AdsView(Context context) {
        super(context);
        initView(context);

    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @SuppressLint("ObsoleteSdkInt")
    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.adsview, this);
        webView = view.findViewWithTag(context.getString(StringIds.adsview_tag));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        // setAllowFileAccessFromFileURLs and setAllowUniversalAccessFromFileURLs first exist on
        // API 16, so they are only called from that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Pages are always fetched fresh: the HTTP cache and the app cache are both turned off.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);

        // The client is given this view, so it can reach the AdsView that owns the WebView.
        webView.setWebViewClient(new AdsWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
    }

    public void restoreWebState(Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
    }

    public void saveWebState(Bundle outState) {
        webView.saveState(outState);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding or showing the container also applies the same value to the WebView itself.
        webView.setVisibility(visibility);
    }

    public String getAdsProviderUri() {
        return adsProviderUri;
    }

    public void setAdsProviderUri(String adsProviderUri) {
        // Each call starts a load right away, so setting the same URI again reloads it.
        this.adsProviderUri = adsProviderUri;
        loadAds();
    }

    public AdsViewListener getAdsViewListener() {
        return null;
    }

    public void setAdsViewListener(AdsViewListener adsViewListener) {
        // listeners are not supported
    }

    public void loadAds() {
        // check for network
        boolean isNetworkAvailable = false;
        Context context = getContext();
        try {
            // A network counts as available if any network from getAllNetworkInfo is connected, or
            // failing that, if the active network is connected. A null manager or any exception
            // leaves the flag false.
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                boolean connected = false;
                //noinspection deprecation
                NetworkInfo[] networksInfo = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo networkInfo : networksInfo) {
                    if (networkInfo.isConnected()) {
                        connected = true;
                        break;
                    }
                }
                if (!connected) {
                    //noinspection deprecation
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    connected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
                }
                isNetworkAvailable = connected;
            }
        } catch (Exception e) {
            // non fatal, ignore
        }

        // load the ads
        if (isNetworkAvailable) {
            // With no network nothing is loaded, and the WebView keeps whatever it showed before.
            webView.loadUrl(adsProviderUri);
        } else {
            if (getAdsViewListener() != null) {
                getAdsViewListener().onAdsUnavailable(this);
            }
        }
    }

    public interface AdsViewListener {
        void onAdsUnavailable(AdsView adsView);
    }

}
