/*
 * Wraps a WebView so that one JSWebSettingsCallback receives the page's navigation, loading,
 * error, file-chooser, new-window, JS dialog, console and full-screen events.
 * setJSWebSettingsCallback builds one WebViewClient and one WebChromeClient. Each of their methods
 * passes its arguments unchanged to the callback. Where the platform expects an answer, they
 * return the callback's answer as it is, so the callback alone decides how the WebView behaves for
 * those events. The callback is kept only inside the two clients, and calling the setter again
 * replaces both clients with new ones bound to the new callback.
 */
package co.torderex.cyz;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that hands the events of its page to a {@link JSWebSettingsCallback}.
 */
public class CYZWebView extends WebView {

    public CYZWebView(Context context) {
        super(context);
    }

    public CYZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs a WebViewClient and a WebChromeClient that hand each event to the callback and return its answer.
     */
    public void setJSWebSettingsCallback(final JSWebSettingsCallback callback) {
        // The anonymous clients capture the callback, so it must not be null: the first event
        // passed on would throw a NullPointerException.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True tells the WebView not to load the address itself and leaves navigation to
                // the callback; false lets it load as usual.
                return callback.shouldOverrideUrlLoading(view, url);
            }

            // Returning null lets the WebView fetch the resource normally. WebView calls both
            // interception overloads off the main thread, so the callback's versions must not
            // touch views.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return callback.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return callback.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this int-code signature is overridden, so the callback receives errors in
                // this form alone.
                callback.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                callback.openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                callback.openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                callback.openFileChooser(uploadMsg, acceptType, capture);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits the callback to call filePathCallback.onReceiveValue
                // later, with null on cancel; until then the page gets no answer. The interface
                // names this hook openFileChooser, not onShowFileChooser.
                return callback.openFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // True means the callback will create the new WebView and send resultMsg carrying
                // it; false refuses the window.
                return callback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                callback.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callback.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // True marks the message as handled, so WebView skips its own logging of it.
                return callback.onConsoleMessage(consoleMessage);
            }

            // For this hook and the alert, confirm and before-unload hooks below, returning true
            // obliges the callback to confirm or cancel the result itself, or the page's script
            // stays waiting.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return callback.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return callback.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return callback.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsTimeout() {
                return callback.onJsTimeout();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return callback.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The callback owns the full-screen view and must call
                // customViewCallback.onCustomViewHidden when it removes it.
                callback.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                callback.onHideCustomView();
            }
        });
    }

    /**
     * Every WebView hook the class passes on; an implementation must supply all of them, even
     * those it ignores, since none has a default.
     */
    public interface JSWebSettingsCallback {
        /**
         * Takes a raw ValueCallback; the client hands in the ValueCallback<Uri> it received.
         */
        void openFileChooser(ValueCallback callback);

        void openFileChooser(ValueCallback callback, String acceptType);

        void openFileChooser(ValueCallback callback, String acceptType, String capture);

        /**
         * Receives WebChromeClient.onShowFileChooser, despite sharing its name with the older
         * hooks above.
         */
        boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        void onProgressChanged(WebView webView, int progress);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean onConsoleMessage(ConsoleMessage consoleMessage);

        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        boolean onJsAlert(WebView view, String url, String message, JsResult result);

        boolean onJsConfirm(WebView view, String url, String message, JsResult result);

        boolean onJsTimeout();

        boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();
    }
}
