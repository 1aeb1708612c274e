/*
 * Loads each link a WebView follows in that same WebView, by calling loadUrl itself and returning
 * false.
 */
package com.belneria.spad.spadmobile.UI;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return false;
    }
}
