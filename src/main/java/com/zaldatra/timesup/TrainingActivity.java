/*
 * Shows a training PDF inside a WebView by loading it through an online document viewer, with a
 * button that closes the screen. onCreate does all the setup; the lifecycle overrides only call
 * the superclass.
 */
package com.zaldatra.timesup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class TrainingActivity extends android.support.v7.app.AppCompatActivity {

    Button trainingButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);

        trainingButton = (Button)findViewById(R.id.button);
        trainingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever screen started it.
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        // Only the last client set is used. PassThroughWebClient replaces this one before loadUrl
        // runs.
        webView.setWebViewClient(new LoadInPlaceWebClient());

        final String pdfUrl = "https://training.example/training.pdf";

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new PassThroughWebClient());
        // The PDF address is appended as the viewer's url query parameter exactly as written,
        // without URL encoding.
        webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + pdfUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads every requested URL inside the WebView itself.
     */
    private class LoadInPlaceWebClient extends WebViewClient {
        /**
         * Loading the URL here and returning true keeps every navigation inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Does not intercept any URL, letting the WebView handle it.
     */
    private class PassThroughWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning false lets the WebView load the URL itself rather than handing it to
            // another app.
            return false;
        }
    }

}
