package com.lt.plugin.agreement;

import android.content.Context;
import android.webkit.WebChromeClient;

/** The WebChromeClient of the agreement pages; WebView's defaults serve them. */
public class AgreementChromeClient extends WebChromeClient {

    public AgreementChromeClient(Agreement agreement, Context context) {
    }
}
