/*
 * Checks that starting MainActivity applies the shipped settings to the window and views, and that
 * settings changed before start change the result. Each test first edits the config model through
 * setting(), then calls start(), then reads the views and window state. The first test also
 * advances the main looper and calls the web view client by hand, to see the splash and loading
 * views go away.
 */
package co.torderex.cyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends StartedApp {

    @Test
    public void startAppliesTheSettingsShowsTheSplashAndLoadsTheSite() {
        start();
        TextView title = view(R.id.title_text_view);
        assertEquals("cyz", title.getText().toString());
        assertEquals(0xffffffff, title.getCurrentTextColor());
        assertEquals(0xff057bef, ((ColorDrawable) view(R.id.activity_main_toolbar).getBackground()).getColor());
        assertEquals(0xff057bef, activity.getWindow().getStatusBarColor());
        // A zero flag means the status bar keeps light icons on the dark blue bar.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("https://www.example.com/", web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.splash_image_view).getVisibility());

        // The splash is still up after 1900 ms and gone after 2100 ms in all, so it hides between
        // those two times on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, view(R.id.splash_image_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, view(R.id.splash_image_view).getVisibility());
        // The web engine does not run under Robolectric, so the page-finished event is called by
        // hand, and only then does the loading view hide.
        client().onPageFinished(webView, "https://www.example.com/");
        assertEquals(View.GONE, view(R.id.loading_view).getVisibility());
    }

    @Test
    public void fullScreenLandscapeAndALightBarGetDarkIcons() throws Exception {
        setting("fullScreen", true);
        // The assertion below shows that the value 2 gives landscape.
        setting("screenOrientation", 2);
        // A very light bar colour makes the status bar switch to dark icons, which sets
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        setting("naviBarColor", "#F0F8FF");
        start();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void aTitleBarColourThatIsNotHexDigitsLeavesTheStatusBarBlack() throws Exception {
        // Three hex digits are not taken as a colour, so the title bar still shows but the status
        // bar stays black.
        setting("naviBarColor", "#FFF");
        start();
        assertEquals(View.VISIBLE, view(R.id.activity_main_toolbar).getVisibility());
        assertEquals(0xff000000, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void withoutTitleBarTheStatusBarIsBlack() throws Exception {
        setting("androidActionBar", false);
        // With both switches off, the toolbar and the scan text are both gone.
        setting("qrcodeScan", false);
        start();
        assertEquals(View.GONE, view(R.id.activity_main_toolbar).getVisibility());
        assertEquals(0xff000000, activity.getWindow().getStatusBarColor());
        assertEquals(View.GONE, view(R.id.qrcode_text).getVisibility());
    }
}
