/*
 * Launches SplashActivity the way the launcher does and checks where it leads. With no stored
 * login it opens LoginActivity, and after a sign-in it opens HomeScreen with the user's name in
 * the drawer. With no active network it shows a dialog and starts nothing; that dialog's OK
 * finishes the splash.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.LoginActivity;
import com.melvivio.crm.classes.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher opens the sign-in screen when nobody is signed in, HomeScreen with a stored login. */
public class StartTest extends CrmTest {
    @Test
    public void loggedOutStartOpensLogin() {
        SplashActivity splash = Crm.start(SplashActivity.class);
        LoginActivity login = Crm.follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(login.findViewById(R.id.signInTv).isShown());
    }

    @Test
    public void storedLoginStartOpensHome() {
        // Signing in first leaves the stored login that the splash started next reads.
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        SplashActivity splash = Crm.start(SplashActivity.class);
        HomeScreen home = Crm.follow(splash, HomeScreen.class);
        assertTrue(splash.isFinishing());
        // The drawer header shows the signed-in user's full name as the server sent it.
        assertEquals("Rahul Deshmukh", ((TextView) home.findViewById(R.id.drawerUserName)).getText().toString());
    }

    @Test
    public void noConnectionShowsTheDialogAndOpensNothing() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection to the
        // splash's check.
        shadowOf(network).setActiveNetworkInfo(null);
        SplashActivity splash = Crm.start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet available. please try again after some time.", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // No screen was started while the dialog is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(R.id.okBtn).performClick();
        // OK on the dialog finishes the splash and leaves the app.
        assertTrue(splash.isFinishing());
    }
}
