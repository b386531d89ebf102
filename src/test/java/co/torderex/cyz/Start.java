/*
 * Boots MainActivity under Robolectric and lets the main looper run for the splash delay taken
 * from the config model. It then prints the title text, the last URL the web view was asked to
 * load, which of the title bar, splash, loading view and bottom menu are visible, and the bottom
 * menu's labels.
 */
package co.torderex.cyz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as Android does, from its manifest, under Robolectric, and prints what the screen holds.
 * Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor runs every task on the main looper that falls due within that many seconds, so
        // the splash timer has fired before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MainApplication.getConfigModel().getSplashDelayTime()));
        CYZWebView webView = (CYZWebView) activity.findViewById(R.id.webview);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title_text_view)).getText());
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("title bar shows: " + shows(activity, R.id.activity_main_toolbar));
        System.out.println("splash shows: " + shows(activity, R.id.splash_image_view));
        System.out.println("loading view shows: " + shows(activity, R.id.loading_view));
        System.out.println("bottom menu shows: " + shows(activity, R.id.bottomMenu));
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.bottomMenu);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each menu child must be a ViewGroup whose second child holds the label, and a child
            // that is not a TextView adds an empty label. With three items the line reads "A | B |
            // C", with no separator after the last.
            View label = ((ViewGroup) menu.getChildAt(i)).getChildAt(1);
            labels.append(label instanceof TextView ? ((TextView) label).getText() : "").append(i + 1 < menu.getChildCount() ? " | " : "");
        }
        System.out.println("bottom menu: " + labels);
    }

    /**
     * Throws NullPointerException if the layout has no view with this id.
     */
    private static boolean shows(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
