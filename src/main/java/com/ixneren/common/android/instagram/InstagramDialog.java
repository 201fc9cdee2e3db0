/*
 * Runs the browser step of a sign-in. onCreate fills the dialog with a WebView that loads authUrl,
 * and the WebView's client watches every navigation. The first URL that starts with
 * InstagramApp.callbackUrl is not loaded; instead its code or error query parameter goes to the
 * listener and the dialog closes.
 */
package com.ixneren.common.android.instagram;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Instagram's OAuth page in a WebView and hands the code of the redirect to the callback URL
 * to its listener.
 */
public class InstagramDialog extends Dialog {
    private final String authUrl;
    private final OAuthDialogListener listener;

    public InstagramDialog(Context context, String authUrl, OAuthDialogListener listener) {
        super(context);
        this.authUrl = authUrl;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the setContentView call below, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new OAuthWebViewClient());
        // A WebView runs no JavaScript unless this is turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(authUrl);
    }

    private class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(InstagramApp.callbackUrl)) {
                // False lets the WebView load any other URL itself.
                return false;
            }
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            // Only a redirect carrying a code succeeds. Any other redirect is an error, so onError
            // may receive null when there is no error parameter either.
            if (code != null) {
                listener.onComplete(code);
            } else {
                listener.onError(uri.getQueryParameter("error"));
            }
            // The dialog closes on either outcome, and returning true keeps the WebView from
            // loading the callback URL.
            dismiss();
            return true;
        }
    }

    public interface OAuthDialogListener {
        void onComplete(String code);

        void onError(String error);
    }
}
