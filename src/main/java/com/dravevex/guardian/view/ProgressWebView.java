/*
 * Adds a 3dp-high horizontal ProgressBar as a child at the WebView's top-left. It also installs an
 * inner WebChromeClient that shows the bar and sets its value while a page loads, then hides it at
 * 100.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dravevex.guardian.App;

/**
 * WebView with a thin progress bar along its top edge, driven by its WebChromeClient (callers
 * subclass webView.new WebChromeClient()).
 */
public class ProgressWebView extends WebView {

    private final ProgressBar mProgressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's LayoutParams take width, height, x and y; x and y of 0 pin the bar to the
        // top-left corner.
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, App.dip2px(context, 3), 0, 0));
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * As an inner class it reaches mProgressBar. A replacement client that does not extend this
     * one leaves the bar untouched.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At 100 the bar hides, and any other value shows it
            // again, so a new load makes it reappear.
            if (newProgress == 100) {
                mProgressBar.setVisibility(GONE);
            } else {
                mProgressBar.setVisibility(VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
