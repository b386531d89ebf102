/*
 * Fetches an image URL on a new background thread and writes its bytes to a time-named .jpg in the
 * shared Pictures directory. It then posts the saved file's absolute path to a listener on the
 * main thread.
 */
package co.torderex.cyz;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture into the public Pictures folder.
 */
public class DownloadPictureUtils {

    public interface DownFinishListener {
        void getDownPath(String path);
    }

    /**
     * Downloads off the main thread, then hands the file's path to the listener on the main thread.
     */
    public static void downPic(final String url, final DownFinishListener listener) {
        // The handler is bound to the main looper, so the listener runs on the UI thread whichever
        // thread calls downPic.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = download(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getDownPath(path);
                        }
                    });
                } catch (IOException e) {
                    // On failure the listener is never called; only a log entry is left.
                    Log.e("DownloadPictureUtils", "cannot download " + url, e);
                }
            }
        }).start();
    }

    private static String download(String url) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A missing directory is created, and failing to create it aborts before any network work.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name is the current time in milliseconds plus .jpg, whatever format the server
        // sends.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The input opens first, so an HTTP error status throws before the file is created and no
        // empty file is left.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }
}
