/*
 * Opens a page in an in-app WebView, titled from the title extra. The address is the link extra
 * when present, otherwise the link_forum string with the node_id extra appended. JavaScript, DOM
 * storage and form data saving are turned on before the page loads, and the Up button walks back
 * through the WebView's history before leaving the screen.
 */
package net.cyveto.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.cyveto.Arabicrap.R;

public class WebBrowserActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_forum);

        // get arguments passed to activity
        Bundle arguments = getIntent().getExtras();

        // Defaults used when an extra is missing: node 0, an empty title, and no link, which
        // forces the built forum address below.
        int nodeId = 0;
        String title = "";
        String url = null;

        if (arguments != null) {

            if (arguments.containsKey("node_id")) nodeId = arguments.getInt("node_id");
            if (arguments.containsKey("title")) title = arguments.getString("title");
            if (arguments.containsKey("link")) url = arguments.getString("link");

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        // programmatically set up WebView
        webView = (WebView) findViewById(R.id.myWebView);

        // enable Java Script
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // enable cache storage
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

        // draw scroll bars as an overlay inside the content
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // enable HTML 5 (offline) storage
        webSettings.setDomStorageEnabled(true);

        // enable form data storage
        webSettings.setSaveFormData(true);

        if (url == null) {
            // build and open url
            url = getString(R.string.link_forum) + Integer.toString(nodeId);
        }

        webView.loadUrl(url);

        /* prevent pages opening in browser */

        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:

                // Each Up press goes back one page while history exists, and only after that does
                // it leave the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
