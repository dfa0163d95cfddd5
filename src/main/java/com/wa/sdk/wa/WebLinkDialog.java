package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page (policy, agreement) in a dialog with its title; back closes it.
 */
public class WebLinkDialog extends Dialog {

    public WebLinkDialog(Context context) {
        super(context);
    }

    public static void open(Context context, String title, String url) {
        new WebLinkDialog(context).open(title, url);
    }

    public void setListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void open(String title, String url) {
        WebView webView = new WebView(getContext());
        // Links open inside the dialog, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setTitle(title);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
