/*
 * Checks the confirm dialogs behind two bottom-menu items, exit at index 8 and clear cookies at
 * index 5. Also checks that cookies survive an app start unless saveCookie is turned off.
 */
package co.torderex.cyz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogTest extends StartedApp {

    private static final String SITE = "https://www.example.com/";

    /**
     * Taps the menu item, presses one button of the dialog it just opened, then runs the pending
     * main-thread work so the outcome is visible.
     */
    private void answer(int menuItem, int button) {
        ((ViewGroup) view(R.id.bottomMenu)).getChildAt(menuItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void exitDialogEndsTheAppOnConfirmOnly() {
        start();
        answer(8, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        answer(8, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCookieDialogClearsCookiesOnConfirmOnly() {
        start();
        CookieManager.getInstance().setCookie(SITE, "session=1");
        answer(5, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(CookieManager.getInstance().hasCookies());
        answer(5, DialogInterface.BUTTON_POSITIVE);
        assertNull(CookieManager.getInstance().getCookie(SITE));
    }

    @Test
    public void cookiesAreClearedAtStartOnlyWhenSaveCookieIsOff() throws Exception {
        CookieManager.getInstance().setCookie(SITE, "session=1");
        start();
        // The first start keeps the cookie set before it; only after saveCookie is turned off does
        // the next start clear it.
        assertTrue(CookieManager.getInstance().hasCookies());
        setting("saveCookie", false);
        start();
        assertFalse(CookieManager.getInstance().hasCookies());
    }
}
