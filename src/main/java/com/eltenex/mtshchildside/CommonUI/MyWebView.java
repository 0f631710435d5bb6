/*
 * WebView that sets its own clients and settings in the constructor and reports scroll, progress
 * and page starts to an optional WebViewListener. It runs the script in jsStr once per page load,
 * as soon as progress reaches 80. When a CustomBaseActivity is attached, it fills an empty
 * activity title from the page title and shows the bar's close text while there is history to go
 * back to. Only http and https links load inside the view; any other scheme is started as an
 * intent.
 */
package com.eltenex.mtshchildside.CommonUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltenex.mtshchildside.BaseCustomActivity.CustomBaseActivity;

public class MyWebView extends WebView {

    /**
     * All three callbacks are invoked only while a listener is set through setWebViewInterface.
     */
    public interface WebViewListener
    {
        void onScrolled(int l, int t, int oldl, int oldt);
        void onProgress(WebView webView, int progress);
        void onPageStart(WebView webView, String url, Bitmap bitmap);
    }

    /**
     * While true, a page finishing on the same URL as the previous finish makes the view go back
     * two history entries. shouldOverrideUrlLoading clears it when a hit-test result is present.
     */
    public boolean backPending;
    public String jsStr;
    /**
     * Cleared in onPageStarted and set in injectJs, which limits the script to one run per page
     * load.
     */
    public boolean jsExecuted;
    /**
     * Set in onPageStarted and cleared in onPageFinished, except when the two-step back branch is
     * taken.
     */
    public boolean pageLoading;
    public Context context;
    public WebViewListener listener;
    public CustomBaseActivity baseActivity;



    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);
        initSettings();
    }



    public MyWebView(Context context) {
        super(context);
        this.context=context;
        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);
        initSettings();
    }

    /**
     * Enables JavaScript, file access, DOM storage, zoom and multiple windows. The view always
     * loads from the network instead of the cache.
     */
    public final void initSettings()
    {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    public void setWebViewInterface(WebViewListener listener)
    {
        this.listener = listener;
    }

    public void setJsStr(String jsStr) {
        this.jsStr = jsStr;
    }

    public void setBaseActivity(CustomBaseActivity activity)
    {
        baseActivity = activity;
    }

    /**
     * Removes one trailing '#', so "a/b#" becomes "a/b". A URL without a trailing '#' is returned
     * as is, and null or empty input gives null.
     */
    public final String stripHash(String url)
    {
        if(url==null||url.isEmpty())
            return null;
        if(url.substring(url.length()-1).equals("#"))
            return url.substring(0,url.length()-1);
        return url;
    }


    @SuppressLint("ObsoleteSdkInt")
    public void injectJs()
    {
        if(jsExecuted)
            return;
        if(jsStr!=null&&!jsStr.isEmpty())
        {
            // On KitKat and older the script runs through a javascript: URL. On later versions it
            // runs through evaluateJavascript, and its result is ignored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                this.loadUrl("javascript:" + jsStr);
            } else {
                this.evaluateJavascript(jsStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
            // The flag is set only when there was a non-empty script. A script set later can
            // therefore still be injected by a later progress callback on the same page.
            jsExecuted=true;
        }
    }


    public WebChromeClient chromeClient = new WebChromeClient(){

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The script is injected from 80% progress instead of waiting for onPageFinished.
            // Further progress callbacks return early because of jsExecuted.
            if(newProgress>=80)
                injectJs();
            if(listener!=null)
                listener.onProgress(view,newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when the activity's own title is empty.
            if(baseActivity==null)
                return;
            String activityTitle = baseActivity.getTitle().toString();
            if(activityTitle!=null&&activityTitle.length()>0)
                return;
            if(!title.startsWith("https:")&&!title.startsWith("http:"))
            {
                baseActivity.setTitleText(title);
            }
            else
            {
                // A URL-like title is replaced by a space rather than an empty string, because the
                // bar's setTitleText ignores empty text and would otherwise keep the old title.
                baseActivity.setTitleText(" ");
            }
        }
    };
    public WebViewClient viewClient = new WebViewClient() {
        // The hash-stripped URL of the previous finished page, compared against each new finish.
        private String lastUrl;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            String trimUrl = stripHash(url);
            // The two-step back needs all of these: a pending back, no page start since the last
            // finish, the same stripped URL as the previous finish, and two history entries
            // behind. For example, finishing "x/p#" after "x/p" matches, because both strip to
            // "x/p".
            if (backPending && !pageLoading && lastUrl != null && !lastUrl.isEmpty() && lastUrl.equals(trimUrl) && canGoBackOrForward(-2)) {
                backPending = false;
                goBackOrForward(-2);
            } else {
                pageLoading = false;
            }
            lastUrl = stripHash(trimUrl);
            if(baseActivity==null)
                return;

            // The close text is shown only while the WebView can go back, so the user can leave
            // the whole web flow in one tap. The change is posted through runOnUiThread.
            if(canGoBack())
            {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.navigationView.setCloseTextVisible(View.VISIBLE);
                    }
                });
            }
            else
            {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.navigationView.setCloseTextVisible(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoading=true;
            // A new page resets the flag so its own load injects the script again.
            if(jsExecuted)
                jsExecuted=false;
            if(listener!=null)
                listener.onPageStart(view,url,favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url==null)
                return false;
            HitTestResult hitTestResult = getHitTestResult();
            if(hitTestResult!=null)
            {
                backPending=false;
            }

            // Returning false lets the WebView load web links itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            try {
                // Any other scheme is parsed as an intent URI and marked BROWSABLE. Component and
                // selector are cleared so the target is chosen by intent resolution rather than
                // named in the URL. If parsing or starting fails, the exception is dropped and
                // true is still returned, so the WebView does not try to load the URL.
                Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
            }catch (Exception e){
            }
            return true;
        }
    };

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scroll changes are forwarded unchanged, after the base class has handled them.
        super.onScrollChanged(l, t, oldl, oldt);
        if(listener!=null)
            listener.onScrolled(l,t,oldl,oldt);
    }
}
