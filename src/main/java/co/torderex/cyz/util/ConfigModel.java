/*
 * Holds the settings Gson reads from assets/config.json. Its private fields are filled by
 * reflection under their own names, and only getters are offered, so the rest of the app can only
 * read the values.
 */
package co.torderex.cyz.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings in assets/config.json.
 */
public class ConfigModel {

    private String appName;
    private String webUrl;
    private boolean fullScreen;
    /** 0 user, 1 portrait, 2 landscape, 3 sensor */
    private int screenOrientation;
    private boolean androidActionBar;
    /** "#RRGGBB" */
    private String naviBarColor;
    private String titleColor;
    private boolean qrcodeScan;
    private boolean saveCookie;
    private boolean saveImage;
    private boolean supportSplash;
    /** seconds */
    private int splashDelayTime;
    private boolean dragRefresh;
    private boolean swipeBack;
    private boolean toolBar;
    /**
     * Null when the file has no toolItems key, until getToolItems is first called.
     */
    private List<ToolItem> toolItems;

    public String getAppName() {
        return appName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isAndroidActionBar() {
        return androidActionBar;
    }

    public String getNaviBarColor() {
        return naviBarColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public boolean isQrcodeScan() {
        return qrcodeScan;
    }

    public boolean isSaveCookie() {
        return saveCookie;
    }

    public boolean isSaveImage() {
        return saveImage;
    }

    public boolean isSupportSplash() {
        return supportSplash;
    }

    public int getSplashDelayTime() {
        return splashDelayTime;
    }

    public boolean isDragRefresh() {
        return dragRefresh;
    }

    public boolean isSwipeBack() {
        return swipeBack;
    }

    public boolean isToolBar() {
        return toolBar;
    }

    public List<ToolItem> getToolItems() {
        // An absent list becomes an empty one kept in the field, so callers can iterate without a
        // null check and every call returns the same list.
        if (toolItems == null) {
            toolItems = new ArrayList<>();
        }
        return toolItems;
    }

    /**
     * An item of the bottom menu: its name and its link (an address, or an @ action).
     */
    public static class ToolItem {
        private String name;
        private String link;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }
    }
}
