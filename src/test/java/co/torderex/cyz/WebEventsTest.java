/*
 * Plays web engine events by hand against the clients that MainActivity sets on its web view, and
 * checks what the app does. The cases are links that leave for outside apps, the error view with
 * retry and close, pull to refresh, file upload answers, window.open and full screen video. Each
 * test calls start() first. Routing results are read back from the shadow activity's queue of
 * started intents, which empties in order, and loads are read from the shadow web view's last
 * loaded URL.
 */
package co.torderex.cyz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WebEventsTest extends StartedApp {

    /**
     * Collects each value the page's upload callback receives, in order, so the file chooser test
     * can check the first, second and third answer by index.
     */
    private final List<Object> received = new ArrayList<>();
    private final ValueCallback<Object> upload = new ValueCallback<Object>() {
        @Override
        public void onReceiveValue(Object value) {
            received.add(value);
        }
    };

    /**
     * True means the app handled the link itself, either by starting an outside activity or by
     * loading it into the view with its own call.
     */
    private boolean route(String url) {
        return client().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void linksToOutsideAppsLeaveThePageOthersLoadInIt() {
        start();
        // Viewers are installed so the started intents resolve, and https is among them so the
        // browser link below can open outside.
        installViewer("alipays", "weixin", "https");
        assertTrue(route("weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted().getDataString());
        // The xapp-target=browser parameter sends this link outside even though it is https.
        assertTrue(route("https://shop.example/item?xapp-target=browser"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(route("alipays://platformapi/startapp?appId=1"));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(route("intent://pay/1#Intent;scheme=alipays;package=com.example;end"));
        assertEquals("alipays://pay/1#Intent", nextStarted().getDataString());

        // An ordinary https link starts nothing and is loaded in the same web view.
        assertTrue(route("https://www.example.com/next"));
        assertNull(nextStarted());
        assertEquals("https://www.example.com/next", web().getLastLoadedUrl());
    }

    @Test
    public void payAndBrowserLinksThatNoAppOpensLeaveTheAppRunning() {
        start();
        // With checkActivities on, startActivity throws when no app resolves the intent, as it
        // does on a device. The routes below still return true and nothing is queued, so the app
        // does not crash on that failure.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(route("weixin://wap/pay?prepayid=1"));
        // hc_go_browser=1 is another parameter that sends an https link outside.
        assertTrue(route("https://shop.example/item?hc_go_browser=1"));
        assertNull(nextStarted());
    }

    @Test
    public void loadErrorShowsRetryAndClose() {
        start();
        // The history entry gives the view a current URL for retry to reload.
        web().pushEntryToHistory("https://www.example.com/a");
        client().onPageStarted(webView, "https://www.example.com/a", null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. After it, the loading view must stay up through
        // onPageFinished and show the failure message.
        client().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.example.com/a");
        client().onPageFinished(webView, "https://www.example.com/a");
        assertEquals(View.VISIBLE, view(R.id.loading_view).getVisibility());
        assertEquals(activity.getString(R.string.web_browser_loading_fail), ((TextView) view(R.id.loading_message)).getText().toString());
        view(R.id.loading_retry).performClick();
        assertEquals("https://www.example.com/a", web().getLastLoadedUrl());
        // A start and finish with no error in between hides the loading view again.
        client().onPageStarted(webView, "https://www.example.com/a", null);
        client().onPageFinished(webView, "https://www.example.com/a");
        assertEquals(View.GONE, view(R.id.loading_view).getVisibility());

        installViewer("market");
        // -10 is ERROR_UNSUPPORTED_SCHEME, and the failing URL is handed to an outside app
        // instead.
        client().onReceivedError(webView, -10, "unknown scheme", "market://details?id=x");
        assertEquals("market://details?id=x", nextStarted().getDataString());
        // Retry leaves the activity running; only close finishes it.
        view(R.id.loading_retry).performClick();
        assertFalse(activity.isFinishing());
        view(R.id.loading_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryBeforeAnyPageLoadsTheHome() {
        start();
        client().onReceivedError(webView, -2, "down", "https://www.example.com/");
        // Loading about:blank changes the last URL, so a home URL seen after retry must come from
        // retry itself.
        webView.loadUrl("about:blank");
        // No page is in history, so retry loads the home address instead of reloading.
        view(R.id.loading_retry).performClick();
        assertEquals("https://www.example.com/", web().getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsTheCurrentPageAndFollowsProgress() throws Exception {
        start();
        SwipeRefreshLayout swipe = view(R.id.swipe_container);
        assertTrue(swipe.isEnabled());
        web().pushEntryToHistory("https://www.example.com/a");
        // SwipeRefreshLayout has no public way to fire its listener, so its private mListener
        // field is read by reflection, which ties the test to that field name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("https://www.example.com/a", web().getLastLoadedUrl());
        // Progress below 100 keeps the refresh spinner up, and 100 takes it down.
        chrome().onProgressChanged(webView, 40);
        assertTrue(swipe.isRefreshing());
        chrome().onProgressChanged(webView, 100);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileUploadHandsThePickedFilesOrNoneToThePage() {
        start();
        // In this form the page gets an array of Uri for a picked file, and null when the pick is
        // cancelled.
        chrome().onShowFileChooser(webView, (ValueCallback) upload, null);
        // Only the first chooser intent is read, and all later results are sent against it.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));

        chrome().onShowFileChooser(webView, (ValueCallback) upload, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));

        // The older openFileChooser form receives a single Uri instead of an array.
        chrome().openFileChooser((ValueCallback) upload, "image/*", "camera");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received.get(2));
    }

    @Test
    public void windowOpenGoesToAChildWebView() {
        start();
        final List<Message> delivered = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg);
            }
        };
        // The transport travels as the message's obj, and the app fills it with its new view
        // before sending the message to the target handler.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(handler, 1, transport);
        assertTrue(chrome().onCreateWindow(webView, false, true, message));
        // The message is delivered through the main looper, so idle() runs it before the handler's
        // list is checked.
        idle();
        assertEquals(1, webView.getChildCount());
        // The new window is added as a child of the main web view and gets its own web view
        // client, so its links are routed too.
        CYZWebView child = (CYZWebView) webView.getChildAt(0);
        assertSame(child, transport.getWebView());
        assertEquals(1, delivered.size());
        assertNotNull(shadowOf(child).getWebViewClient());
    }

    @Test
    public void fullScreenVideoShowsOverAllInLandscapeThenRestores() {
        start();
        // A plain View takes the place of the video surface that the engine would hand over.
        View video = new View(activity);
        final boolean[] hidden = {false};
        chrome().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video hangs on the decor view itself, over the toolbar and everything else, with
        // landscape and the full screen flag on.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // Hiding removes the view, returns to portrait and tells the engine through the callback.
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(hidden[0]);
    }
}
