/*
 * Sign-out tests: one taps Logout in HomeScreen's drawer, and one has the session end on the
 * server side, after which the next request meets the session-expired dialog. Both finish in
 * signedOut. It waits for LoginActivity, checks that the Room menus and permissions are empty and
 * that the isLogged preference reads "", and checks that HomeScreen is finishing.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.melvivio.crm.Utils.MyApplication;
import com.melvivio.crm.Utils.MyPreferences;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.LoginActivity;
import com.melvivio.crm.database.CRMDatabase;
import com.melvivio.crm.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** J3: sign out from the drawer, and a session the server no longer knows (401), both end on LoginActivity. */
@Config(qualifiers = "w360dp-h1400dp")
public class SignOutTest extends CrmTest {
    @Test
    public void drawerLogoutClearsRoomAndPreferencesAndOpensLogin() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // Reads the session key stored at sign-in before logging out, so the server's store can be
        // checked for it afterwards.
        String session = preferences().getStringValues("uidKey", "");
        home.findViewById(R.id.menuIcon).performClick();
        Crm.drawerRows(home).get("Logout").performClick();
        // Lets 300 ms pass so the logout confirmation is showing before its OK is tapped.
        Crm.pass(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        signedOut(home);
        // The server no longer maps the old session key to a user, so the logout reached it.
        assertNull(CrmTestRunner.SERVER.store().sessionUser(session));
    }

    @Test
    public void answer401ShowsSessionExpiredAndSignsOut() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // the user signs in on another device and ends this session there
        Store store = CrmTestRunner.SERVER.store();
        // A new session for the same user on another device ends this one, so the next request
        // from this device is unauthorised.
        store.openSession(store.userByEmail(Crm.SALES), "another-device");
        home.findViewById(R.id.notificationIcon).performClick();
        Crm.showFrames(home, 1000);
        // The wait requires an okBtn, so a progress dialog shown in the meantime is not mistaken
        // for the session-expired dialog.
        Crm.waitFor("the session-expired dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        Dialog expired = ShadowDialog.getLatestDialog();
        // The message comes from R.string.unauthorize_user.
        assertEquals(home.getString(R.string.unauthorize_user), ((TextView) expired.findViewById(R.id.text)).getText().toString());
        expired.findViewById(R.id.okBtn).performClick();
        signedOut(home);
    }

    private static MyPreferences preferences() {
        // A new MyPreferences each call reads whatever the app has stored at that moment.
        return new MyPreferences(RuntimeEnvironment.getApplication());
    }

    private static void signedOut(HomeScreen home) {
        Crm.waitForScreen(home, LoginActivity.class);
        CRMDatabase db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabase();
        assertTrue(db.menusDao().getAllMenus().isEmpty());
        assertTrue(db.permissionDao().getAllPermissions().isEmpty());
        // The "" default comes back, so isLogged was cleared or emptied on sign-out.
        assertEquals("", preferences().getStringValues("isLogged", ""));
        assertTrue(home.isFinishing());
    }
}
