/*
 * Shows a consent dialog for the app's user agreement and privacy policy, and reports the user's
 * choice to plugin callbacks as result code 0 for agreed and 1 for not agreed. The plugin entry
 * points forward to show, showWebPage and the agreed flag kept by CallbackHelper. show builds the
 * consent text from an HTML string resource and turns its links into spans that open showWebPage.
 * showWebPage loads a configured URL, or a bundled asset chosen by locale, into a WebView in a
 * dialog anchored to the bottom, and switches to that asset when loading fails. A callback parked
 * by onAgree waits in pendingCallback until resolve answers it.
 */
package com.lt.plugin.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lt.plugin.AgreementHandler;
import com.lt.plugin.CallbackHelper;
import com.lt.plugin.DisplayUtil;
import com.lt.plugin.PluginCall;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.ResultCallback;

import h.c.a.f_2;

import java.util.Locale;

import org.json.JSONObject;

public class Agreement implements AgreementHandler {

    /**
     * Holds at most one onAgree callback; a later onAgree replaces it, and resolve or an
     * already-agreed onAgree clears it.
     */
    private PluginCallback pendingCallback;
    /**
     * Each is non-null from when its dialog is built until its button handler clears it; show
     * checks dialog to refuse a second consent dialog.
     */
    private f_2 dialog, webDialog;

    public void agreed(JSONObject params, PluginCall call, PluginCallback callback) {
        // The stored flag changes only when params has an "agreed" key, so a call without it just
        // reads the current state; a value optBoolean cannot read as a boolean stores false.
        if (params != null && params.has("agreed")) {
            CallbackHelper.setAgreed(call, params.optBoolean("agreed", false));
        }
        boolean agreed = CallbackHelper.isAgreed(call);
        // For example, a stored flag of true sends code 0 with an empty message, false sends 1.
        CallbackHelper.sendResult(agreed ? 0 : 1, "", callback);
    }

    /**
     * Opens the consent dialog and answers 0 on agree and 1 on refuse; while a consent dialog is
     * already open, show returns early and this callback is not invoked.
     */
    public void agreement(JSONObject params, PluginCall call, final PluginCallback callback) {
        show(call, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                CallbackHelper.sendResult(result ? 0 : 1, "", callback);
            }
        });
    }

    public void onAgree(JSONObject params, PluginCall call, PluginCallback callback) {
        // If consent is already stored the answer is immediate; otherwise the callback waits for
        // resolve.
        if (CallbackHelper.isAgreed(call)) {
            pendingCallback = null;
            CallbackHelper.sendResult(0, "", callback);
        } else {
            pendingCallback = callback;
        }
    }

    public void userAgreement(JSONObject params, PluginCall call, PluginCallback callback) {
        showWebPage(call, true);
    }

    public void userPrivacy(JSONObject params, PluginCall call, PluginCallback callback) {
        showWebPage(call, false);
    }

    @Override
    public void resolve(boolean agreed) {
        // The parked callback is answered at most once; clearing it makes a repeated resolve do
        // nothing.
        if (pendingCallback != null) {
            CallbackHelper.sendResult(agreed ? 0 : 1, "", pendingCallback);
            pendingCallback = null;
        }
    }

    @Override
    public synchronized void show(final Context context, final ResultCallback<Boolean> resultCallback) {
        // Only one consent dialog exists at a time; the field is cleared again in the button
        // handler below.
        if (dialog != null) {
            return;
        }
        View contentView = View.inflate(context, AgreementLayouts.plugin_ag, null);

        TextView content = contentView.findViewById(AgreementIds.content);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        String appName = context.getString(AgreementResources.app_name);
        // The app name fills both format arguments of the content string.
        String text = context.getString(AgreementResources.plugin_ag_content, appName, appName);
        // The flagged fromHtml overload exists from API 24; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            content.setText(Html.fromHtml(text));
        }

        {
            CharSequence charSequence = content.getText();
            // The link rewrite runs only when the TextView exposes its text as Spannable;
            // otherwise the links keep their URLSpan behavior.
            if (charSequence instanceof Spannable) {
                int end = charSequence.length();
                Spannable spannable = (Spannable) charSequence;
                URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder ssb = new SpannableStringBuilder(charSequence);

                // clearSpans drops every span copied from the HTML, styling included, so only the
                // LinkSpans added below remain.
                ssb.clearSpans();
                for (final URLSpan span : urls) {
                    LinkSpan linkSpan = new LinkSpan(new LinkSpan.ClickListener() {
                        @Override
                        public void onLinkClick(View v) {
                            showWebPage(context, "agreement://".equals(span.getURL()));
                        }
                    });
                    // Each LinkSpan covers the same character range as the URLSpan it replaces.
                    ssb.setSpan(linkSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content.setText(ssb);
            }
        }

        f_2.e_2 builder = new f_2.e_2(context);
        builder.ʻ(false);
        builder.ʼ(false);
        builder.ʻ(contentView, true);
        // The field is assigned here, before the click listener below can run and read it.
        dialog = builder.ʻ();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The field is cleared before the callback runs, so the callback itself may call
                // show again.
                dialog = null;
                // Any click not from the refuse button, that is the agree button, counts as
                // consent.
                if (view.getId() == AgreementIds.refuse) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                } else {
                    // The flag is stored before the callback so code reacting to true already sees
                    // isAgreed return true.
                    CallbackHelper.setAgreed(context, true);
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                }
            }
        };

        contentView.findViewById(AgreementIds.refuse).setOnClickListener(onClickListener);
        contentView.findViewById(AgreementIds.agree).setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * ua selects the user agreement when true and the privacy page when false; each call builds a
     * new dialog and replaces webDialog.
     */
    private void showWebPage(final Context context, final boolean ua) {
        View contentView = View.inflate(context, AgreementLayouts.plugin_ag_content, null);
        final WebView webView = contentView.findViewById(AgreementIds.web);

        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //两者合用
        webSettings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); //设置可以支持缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        //其他细节操作
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        // Mixed content settings exist from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String url;
        if (ua) {
            url = context.getString(AgreementResources.p_agreement_ua);
            // An empty configured URL falls back to a bundled asset, for example agreement-zh.html
            // under a zh_CN locale or agreement.html under English.
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/agreement" + localeSuffix(context) + ".html";
            }
        } else {
            url = context.getString(AgreementResources.p_agreement_pp);
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/privacy" + localeSuffix(context) + ".html";
            }
        }

        webView.setWebChromeClient(new AgreementChromeClient(this, context));
        webView.setWebViewClient(new WebViewClient() {
            // The asset path is rebuilt here rather than reusing url, because url may be the
            // remote address that failed.
            private void loadFallback(WebView webView) {
                String backUrl;
                if (ua) {
                    backUrl = "file:///android_asset/agreement" + localeSuffix(context) + ".html";
                } else {
                    backUrl = "file:///android_asset/privacy" + localeSuffix(context) + ".html";
                }
                webView.loadUrl(backUrl);
            }

            /**
             *  回调方法，回调url字符串
             * @param view 当前的WebView
             * @param url 当前webView的url地址
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL and returning true keeps each navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl() + "");
                return true;
            }

            /**
             * 返回WebView的错误信息
             * @param view:当前View
             * @param request:请求相关数据
             * @param error：返回相关的错误信息
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for subresources such as images are ignored; only a failed page load
                // switches to the bundled page.
                if (request.isForMainFrame()) {
                    loadFallback(view);
                }
            }

            /**
             * 处理Http错误
             * @param view 当前view
             * @param request 封装的请求错误信息
             * @param errorResponse 请求的资源信息
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses follow the same main-frame rule as network errors.
                if (request.isForMainFrame()) {
                    loadFallback(view);
                }
            }

            /**
             * 在Http的Ssl出现错误的时候，处理Ssl的错误
             * @param view WebView
             * @param handler 处理的方式
             * @param error  错误的状态信息
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error switches to the bundled page.
                loadFallback(view);
            }

            /**
             * 返回WebView的错误信息
             * @param view   WebView
             * @param errorCode 返回响应的状态码
             * @param description  错误描述
             * @param failingUrl  错误的urld地址
             */
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // WebView calls this older variant on platforms before API 23; it has no
                // main-frame check and falls back on every error.
                loadFallback(view);
            }
        });

        webView.loadUrl(url);

        f_2.e_2 builder = new f_2.e_2(context);
        builder.ʻ(false);
        builder.ʼ(false);
        builder.ʻ(contentView, false);

        builder.ʻ(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Reads the field rather than the listener argument; webDialog is assigned before
                // show is called, so it refers to this dialog.
                Window window = webDialog.getWindow();
                if (window == null) {
                    return;
                }
                window.setGravity(Gravity.BOTTOM);

                WindowManager.LayoutParams attributes = window.getAttributes();
                WindowManager windowManager = window.getWindowManager();
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int height = point.y;
                    if (height > 0) {
                        // The window takes 85% of the display height, e.g. a 2000 px tall display
                        // gives 1700 px.
                        attributes.height = (int) (height * 0.85d);
                    }

                }
                // The window always spans the full width, even when the display size could not be
                // read.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);

                // Skipped when the height is still a layout constant such as MATCH_PARENT or
                // WRAP_CONTENT, which are negative.
                if (attributes.height > 0) {
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    // The WebView is 44dp shorter than the window, converted by
                    // DisplayUtil.dip2px; e.g. a 1700 px window with 44dp worth 132 px gives 1568
                    // px.
                    layoutParams.height = attributes.height - DisplayUtil.dip2px(context, 44f);
                    webView.setLayoutParams(layoutParams);
                }
            }
        });

        webDialog = builder.ʻ();
        contentView.findViewById(AgreementIds.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing clears the field, so the next showWebPage call starts from null.
                webDialog.dismiss();
                webDialog = null;
            }
        });
        webDialog.show();
    }


    /**
     * Returns the asset name suffix for the current configuration locale; an absent locale or
     * empty language gives "" and the default asset.
     */
    private String localeSuffix(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "";
        }

        // zh_CN gives "-zh"; any other Chinese locale, such as zh_TW, zh_HK or a zh locale without
        // a country, gives "-zh-tw"; all other languages give "".
        if (language.startsWith("zh")) {
            if ("CN".equals(locale.getCountry())) {
                return "-zh";
            }
            return "-zh-tw";
        }

        return "";
    }

    /**
     * A ClickableSpan that forwards clicks to its listener, so link taps open the in-app web
     * dialog instead of following the href; a null listener makes clicks do nothing.
     */
    private static class LinkSpan extends ClickableSpan {
        private ClickListener listener;

        public LinkSpan(ClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(widget);
            }
        }

        public interface ClickListener {
            void onLinkClick(View widget);
        }
    }
}
