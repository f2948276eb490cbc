/*
 * Shows one web page in a WebView with back and forward buttons and a progress spinner.
 * onCreateView binds the buttons and spinner through ButterKnife, loads the address from the link
 * argument, and installs a WebViewClient. The client's page start and finish callbacks drive the
 * spinner and refresh the button tint. The buttons call OnPreviousButtonClick and
 * OnNextButtonClick, which move through the WebView's history.
 */
package net.cyveto.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import net.cyveto.Arabicrap.R;

/**
 * A fragment for viewing web pages.
 */
public class WebBrowserFragment extends Fragment {
    /**
     * Filled by ButterKnife.bind in onCreateView; updateNavButtons and the page callbacks need
     * them bound first.
     */
    ImageButton previousButton;
    ImageButton nextButton;
    CircularProgressView mCircularProgressView;

    private WebView webView;

    public void OnNextButtonClick(){
        webView.goForward();
    }

    public void OnPreviousButtonClick(){
        webView.goBack();
    }

    /**
     * Tints each button by whether the WebView has history in that direction; it runs once after
     * setup and again after every finished page, so the tint follows navigation.
     */
    public void updateNavButtons(){
        previousButton.setColorFilter(webView.canGoBack()
                ? Color.WHITE // White if we can go back
                : Color.argb(0xFF, 0xC3, 0xC3, 0xC3)); // Dull otherwise

        nextButton.setColorFilter(webView.canGoForward()
                ? Color.WHITE // White if we can go forward
                : Color.argb(0xFF, 0xC3, 0xC3, 0xC3)); // Dull otherwise
    }

    /**
     * Method for creating a webView and loading links some parameters for the same.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);
        // The arguments Bundle must hold the page address under the key link.
        String linkToOpen = getArguments().getString("link");
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webView.loadUrl(linkToOpen);
        // Each page start shows and animates the spinner, and each finish hides it, updates the
        // buttons and marks the page's html element.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateNavButtons();
                mCircularProgressView.stopAnimation();
                mCircularProgressView.setVisibility(View.INVISIBLE);
                // evaluateJavascript exists only from API 19, so older devices never get the
                // CyveTo class added to the page's html element.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    webView.evaluateJavascript("javascript: document.getElementsByTagName('html')[0].className += ' ' + 'CyveTo'", null);
                // Clear the cache after loading the page
                view.clearCache(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mCircularProgressView.startAnimation();
                mCircularProgressView.setVisibility(View.VISIBLE);
            }
        });

        // At this point the WebView has no history yet, so both buttons start with the dull tint.
        updateNavButtons();

        return view;
    }
}
