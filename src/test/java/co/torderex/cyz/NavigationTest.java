/*
 * Drives the started app through its title bar, bottom menu, navigator, keyboard resizing and
 * swipe gestures. It checks the WebView's history, reloads, loaded addresses and the activities
 * started. History is faked on the Robolectric shadow WebView, so back and forward are checked by
 * the current URL alone.
 */
package co.torderex.cyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class NavigationTest extends StartedApp {

    /**
     * Each address becomes the newest history entry, so the last one given is the current page.
     */
    private void history(String... urls) {
        for (String url : urls) {
            web().pushEntryToHistory(url);
        }
    }

    /**
     * Clicks the menu child at the index and runs pending main-thread work before the test checks
     * the effect.
     */
    private void tapMenu(int index) {
        ((ViewGroup) view(R.id.bottomMenu)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void titleBarGoesBackThroughTheHistoryThenLeavesRefreshesAndScans() {
        start();
        history("https://a.example/", "https://b.example/");
        view(R.id.back_button).performClick();
        assertEquals("https://a.example/", webView.getUrl());
        assertFalse(activity.isFinishing());
        // A back press goes back a page while history remains; once the first entry is reached,
        // the next press finishes the activity.
        view(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());

        view(R.id.refresh_text).performClick();
        assertEquals(1, web().getReloadInvocations());
        view(R.id.qrcode_text).performClick();
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bottomMenuShowsEachToolItemAndATapRunsItsLink() {
        start();
        ViewGroup menu = view(R.id.bottomMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Nine children, one per tool item in the test config; each is an icon followed by a
        // label.
        assertEquals(9, menu.getChildCount());
        ViewGroup item = (ViewGroup) menu.getChildAt(4);
        assertNotNull(((ImageView) item.getChildAt(0)).getDrawable());
        assertEquals("扫码", ((TextView) item.getChildAt(1)).getText().toString());

        // Item 7 both sets the title and loads its link; item 0 loads the home address.
        tapMenu(7);
        assertEquals("帮助", ((TextView) view(R.id.title_text_view)).getText().toString());
        assertEquals("https://www.example.com/help", web().getLastLoadedUrl());
        tapMenu(0);
        assertEquals("https://www.example.com/", web().getLastLoadedUrl());
    }

    @Test
    public void bottomMenuActions() {
        start();
        history("https://a.example/", "https://b.example/");
        // Indices in the test config are 1 back, 2 forward, 3 reload, 4 scanner, 5 clear-cookie
        // dialog and 8 exit dialog.
        tapMenu(1);
        assertEquals("https://a.example/", webView.getUrl());
        tapMenu(2);
        assertEquals("https://b.example/", webView.getUrl());
        tapMenu(3);
        assertEquals(1, web().getReloadInvocations());
        tapMenu(4);
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapMenu(5);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tapMenu(8);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void systemBrowserOpensTheCurrentPageOrTheGivenAddress() throws Exception {
        start();
        // Some activity must handle http and https view intents, or the browser intent would find
        // no target.
        installViewer("http", "https");
        history("https://a.example/page");
        // Item 6, with no address after its action, opens the current page in a VIEW intent.
        tapMenu(6);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://a.example/page", intent.getDataString());

        set(toolItem(6), "link", "@systemBrowser|https://c.example/");
        // Once its link is rewritten to carry an address after the bar, the same item opens that
        // address instead.
        tapMenu(6);
        assertEquals("https://c.example/", nextStarted().getDataString());
    }

    @Test
    public void bottomMenuHidesWhileTheKeyboardShows() {
        start();
        View root = view(R.id.activity_main);
        int width = root.getWidth();
        int height = root.getHeight();
        // Halving the height shrinks the root by more than a quarter, which reads as the keyboard
        // showing, so the menu hides; restoring the height shows the menu again.
        root.layout(0, 0, width, height / 2);
        assertEquals(View.GONE, view(R.id.bottomMenu).getVisibility());
        root.layout(0, 0, width, height);
        assertEquals(View.VISIBLE, view(R.id.bottomMenu).getVisibility());
        // Swapping width and height changes the width, which counts as rotation, so the menu
        // stays.
        root.layout(0, 0, height, width);
        assertEquals(View.VISIBLE, view(R.id.bottomMenu).getVisibility());
    }

    private void swipe(int fromX, int toX) {
        View container = view(R.id.swipe_container);
        // The shadow WebView has no size of its own; giving it the container's bounds lets touches
        // land on it.
        webView.setRight(container.getWidth());
        webView.setBottom(container.getHeight());
        // A press, a move halfway and a lift, all at y 200, so the horizontal distance is toX
        // minus fromX.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /** The web engine takes the touches on its page, as a real one does (Robolectric's has no size: swipe() gives it the page's). */
    @Implements(WebView.class)
    public static class TouchedWebView extends ShadowWebView {
        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(MotionEvent event) {
            return true;
        }
    }

    @Test
    @Config(shadows = TouchedWebView.class)
    public void swipesGoBackOnceEachAndForward() {
        start();
        // The home page is reported as finished before any swipe, as after a real load.
        client().onPageFinished(webView, "https://www.example.com/");
        history("https://a.example/", "https://b.example/", "https://c.example/");
        // A swipe from x 5 starts at the left edge and one from x 60 does not, yet each must go
        // back exactly one page; a leftward swipe goes forward.
        swipe(5, 250);
        assertEquals(1, web().getGoBackInvocations());
        assertEquals("https://b.example/", webView.getUrl());
        swipe(60, 250);
        assertEquals(2, web().getGoBackInvocations());
        assertEquals("https://a.example/", webView.getUrl());
        swipe(250, 60);
        assertEquals("https://b.example/", webView.getUrl());
    }

    @Test
    @Config(shadows = TouchedWebView.class)
    public void noSwipeBackWhenItIsOff() throws Exception {
        // With swipeBack off, neither the edge swipe nor the swipe from x 60 may go back.
        setting("swipeBack", false);
        start();
        client().onPageFinished(webView, "https://www.example.com/");
        history("https://a.example/", "https://b.example/");
        swipe(5, 250);
        swipe(60, 250);
        assertEquals(0, web().getGoBackInvocations());
    }

    @Test
    public void navigatorAndPageButtonsAndOrientationChanges() {
        start();
        View navigator = view(R.id.navigator);
        // The navigator starts hidden, yet its buttons still work when clicked directly.
        assertEquals(View.GONE, navigator.getVisibility());
        history("https://a.example/", "https://b.example/");
        view(R.id.backView).performClick();
        assertEquals("https://a.example/", webView.getUrl());
        view(R.id.forwardView).performClick();
        assertEquals("https://b.example/", webView.getUrl());
        view(R.id.refreshView).performClick();
        view(R.id.homeView).performClick();
        assertEquals("https://www.example.com/", web().getLastLoadedUrl());
        view(R.id.exitView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The page's own buttons are child 1 back, 3 forward and 2 reload; the reload count is 2
        // because refreshView already reloaded once.
        ViewGroup page = view(R.id.more_content_navigator_view);
        page.getChildAt(1).performClick();
        assertEquals("https://a.example/", webView.getUrl());
        page.getChildAt(3).performClick();
        assertEquals("https://b.example/", webView.getUrl());
        page.getChildAt(2).performClick();
        assertEquals(2, web().getReloadInvocations());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A change to landscape must keep the same activity instance and leave the navigator
        // hidden.
        controller.configurationChange(landscape);
        assertEquals(activity, controller.get());
        assertEquals(View.GONE, navigator.getVisibility());
    }
}
