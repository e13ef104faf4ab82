package demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import demo.common.Constants;

/**
 * Shows the privacy policy page in a WebView.
 */
public class PrivateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    /**
     * The page this activity shows.
     */
    protected String pageUrl() {
        return Constants.privacyUrl;
    }
}
