/*
 * Base class for the tests: start() builds MainActivity through create, start and resume, and
 * keeps the controller, activity and web view in fields that the view and web helpers read, so
 * start() must run before those helpers. Settings are changed by reflection on the config model
 * before start(), because the activity reads them while it is being created. The web engine does
 * not run here, so tests call the client, the chrome client and the web view's shadow directly to
 * play its events. installViewer and qrPng prepare outside apps and scanner input.
 */
package co.torderex.cyz;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import co.torderex.cyz.util.ConfigModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/**
 * Starts MainActivity as the manifest does, with the shipped settings, and plays the web engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected CYZWebView webView;

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = view(R.id.webview);
    }

    /** Changes a field of the settings, or of one of their tool items, before the start. */
    protected static void setting(String name, Object value) throws Exception {
        set(MainApplication.getConfigModel(), name, value);
    }

    /**
     * getDeclaredField looks only at the target's own class, not its superclasses, and throws
     * NoSuchFieldException for an unknown name. Field.set unboxes a value such as Integer into a
     * primitive field.
     */
    protected static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * The index follows the order of the list in the settings, and an index past the end throws
     * IndexOutOfBoundsException.
     */
    protected static ConfigModel.ToolItem toolItem(int index) {
        return MainApplication.getConfigModel().getToolItems().get(index);
    }

    /**
     * The cast is unchecked, so a wrong view type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected ShadowWebView web() {
        return shadowOf(webView);
    }

    protected WebViewClient client() {
        return web().getWebViewClient();
    }

    protected WebChromeClient chrome() {
        return web().getWebChromeClient();
    }

    /**
     * Runs only the tasks that are due now on the main looper; delayed tasks wait for idleFor.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes and returns the oldest started intent, or returns null when none is left.
     */
    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Installs an outside app that views links of these schemes. */
    protected void installViewer(String... schemes) {
        // The filter carries DEFAULT and BROWSABLE so that ACTION_VIEW intents for links with
        // these schemes resolve to this component.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        // The activity is registered first because the filter is added for a component that the
        // package manager must already know.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** A PNG picture of the QR code of the text. */
    protected static byte[] qrPng(String text) throws Exception {
        // The code is 200 by 200 and each matrix cell becomes one pixel, black when set and white
        // otherwise, which gives a clean image for a QR reader to decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return png(bitmap);
    }

    protected static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The quality of 100 has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
