/*
 * Keeps the parsed settings in a static field, which getConfigModel exposes to any code that runs
 * after Application.onCreate.
 */
package co.torderex.cyz;

import android.app.Application;
import android.util.Log;

import co.torderex.cyz.util.ConfigModel;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the app's settings from assets/config.json when the app starts.
 */
public class MainApplication extends Application {

    private static ConfigModel sConfigModel;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open("config.json"), "UTF-8")) {
            // Gson fills fields by name; a key missing from the file leaves its field at false, 0
            // or null.
            sConfigModel = new Gson().fromJson(reader, ConfigModel.class);
        } catch (IOException e) {
            // On a read failure the field stays null, so getConfigModel returns null.
            Log.e("MainApplication", "config.json cannot be read", e);
        }
    }

    public static ConfigModel getConfigModel() {
        return sConfigModel;
    }
}
