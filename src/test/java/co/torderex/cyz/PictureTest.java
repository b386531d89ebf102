/*
 * Exercises the long-press picture menu and the QR scanner against real bytes. A local HTTP server
 * serves a generated PNG, and the long press is simulated through the shadow WebView's hit-test
 * result. The app's answers are read from toasts, broadcasts, content-provider inserts and started
 * intents. The download runs on its own thread, so the tests poll the main looper until the
 * expected toast appears.
 */
package co.torderex.cyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.google.zxing.activity.CaptureActivity;
import com.sun.net.httpserver.HttpServer;
import com.utils.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

public class PictureTest extends StartedApp {

    /**
     * Replaced by each serve call and stopped after every test.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the picture at /picture.png on this machine, or answers 404 for a null picture. */
    private String serve(final byte[] picture) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body, which the 404 uses.
            exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
            if (picture != null) {
                exchange.getResponseBody().write(picture);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
    }

    /** The web engine hands a long press on the page to the view's long-click listener. */
    private boolean longPress(int type, String url) {
        web().setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // The listener's return value says whether the long press was handled.
        return web().getOnLongClickListener().onLongClick(webView);
    }

    private void longPressAndChoose(String url, int choice) {
        assertTrue(longPress(WebView.HitTestResult.IMAGE_TYPE, url));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the item dialog, choice 0 saves the picture and choice 1 recognises a QR code in it.
        dialog.getListView().performItemClick(null, choice, choice);
    }

    /** Runs the main thread until the app has shown the toast, for five seconds at most. */
    private static void awaitToast(String text) throws InterruptedException {
        // 100 rounds of 50 ms make the five seconds; each idle delivers what the background thread
        // posted to the main looper.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }

    private static byte[] plainPng() {
        // A single flat colour holds no QR code, so recognising it must fail.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return png(bitmap);
    }

    /**
     * Native graphics mode makes Robolectric encode real pixels, so the served PNG is a true
     * image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingAPictureDownloadsItIntoTheGallery() throws Exception {
        start();
        longPressAndChoose(serve(plainPng()), 0);
        awaitToast("图片保存图库成功");
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The media-scan request is the latest broadcast, and its data carries the saved file's
        // path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        String path = scan.getData().getPath();
        assertTrue(ShadowToast.showedToast("下载完成，保存路径：" + path));
        assertTrue(new File(path).length() > 0);
        // Exactly one row goes into the external images table.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void longPressOnNoImageShowsNoDialog() {
        start();
        // A press on something other than an image is not handled and opens no dialog.
        assertFalse(longPress(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPictureThatCannotBeDownloadedIsNotSaved() throws Exception {
        start();
        longPressAndChoose(serve(null), 0);
        // The failing download gets half a second on its thread before the main looper runs.
        Thread.sleep(500);
        idle();
        // The latest toast is still this one, so no later toast replaced it after the failed
        // download.
        assertEquals("保存图片到本地", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognisingAQrCodeLoadsAnAddressAndToastsOtherText() throws Exception {
        start();
        longPressAndChoose(serve(qrPng("https://www.example.com/from-qr")), 1);
        awaitToast("扫描结果：https://www.example.com/from-qr");
        assertEquals("https://www.example.com/from-qr", web().getLastLoadedUrl());
        // Each serve call replaces the server field, so the previous server is stopped first to
        // release it.
        stopServer();

        longPressAndChoose(serve(qrPng("hello")), 1);
        awaitToast("扫描结果：hello,不是网址，无法打开");
        stopServer();

        longPressAndChoose(serve(plainPng()), 1);
        awaitToast("识别失败.");
    }

    /** Scans the frame as the camera would see it, and hands the scanner's answer back to the app. */
    private void scan(String text) throws Exception {
        File frame = File.createTempFile("frame", ".png");
        try (OutputStream out = new FileOutputStream(frame)) {
            out.write(qrPng(text));
        }
        // The system property points the scanner at the frame file instead of a camera.
        System.setProperty(CaptureActivity.FRAME_PROPERTY, frame.getPath());
        view(R.id.qrcode_text).performClick();
        // The app starts the scanner for a result. The test builds the scanner from that very
        // intent and feeds its result code and data back to the app.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void qrScanOpensAnAddressInTheBrowserAndToastsOtherText() throws Exception {
        start();
        installViewer("http", "https");
        scan("https://www.example.com/scanned");
        // An address leaves the app as a browser view intent; plain text is only shown in a toast.
        assertEquals("https://www.example.com/scanned", nextStarted().getDataString());
        scan("just text");
        assertEquals("just text", ShadowToast.getTextOfLatestToast());
    }

    /** A device whose camera cannot be opened. */
    @Implements(android.hardware.Camera.class)
    public static class NoCamera {
        @Implementation
        protected static android.hardware.Camera open() {
            // Throws as Camera.open does when the camera service cannot be reached.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void withoutACameraTheScanAsksForThePermission() {
        start();
        assertFalse(CommonUtil.isCameraCanUse());
        view(R.id.qrcode_text).performClick();
        // Without a usable camera the scanner is not started, and a toast asks for the camera
        // permission instead.
        assertNull(nextStarted());
        assertEquals("请打开此应用的摄像头权限！", ShadowToast.getTextOfLatestToast());
    }
}
