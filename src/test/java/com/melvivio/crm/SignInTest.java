/*
 * Robolectric tests of the sign-in screen against the test server CrmTestRunner.SERVER. They cover
 * a good sign-in that fills the Room tables and opens HomeScreen, a wrong password, an HTTP 503
 * answer, and the prompt the server raises when the account already has a session on another
 * device. Each test drives the app through the Crm helpers (start, typeAndSignIn, waitFor,
 * follow). It then checks the app's database, Robolectric's shadows of activities and dialogs, or
 * the server's Store. The failure tests register a Login route whose lambda answers 503 only for
 * matching requests and returns null for every other one.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvivio.crm.Utils.MyApplication;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.LoginActivity;
import com.melvivio.crm.standin.Reply;
import com.melvivio.crm.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J2: sign in with the server's user; the menus and permissions land in Room; HomeScreen opens. */
public class SignInTest extends CrmTest {
    @Test
    public void signInStoresMenusAndPermissionsAndOpensHome() {
        // Crm.signIn runs the whole sign-in and returns the HomeScreen it ends on, so the Room
        // checks below read what that sign-in stored.
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.getDatabase().menusDao().getAllMenus().isEmpty());
        // The sales user has a "leads" permission whose first row carries the "view" slug, and no
        // "orderlost" rows at all, so the table holds this user's permissions rather than every
        // slug.
        assertEquals("view", app.getDatabase().permissionDao().getParticularPermission("leads").get(0).getSlugValue());
        assertTrue(app.getDatabase().permissionDao().getParticularPermission("orderlost").isEmpty());
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Crm.start(LoginActivity.class);
        Crm.typeAndSignIn(login, Crm.SALES, "Sales@999");
        assertEquals("Invalid email or password.", snackbarText(login));
        // getNextStartedActivity consumes the intent it returns; null means the failed sign-in
        // started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // After the error the progress dialog that GlobaslClassKt keeps must be gone, not left
        // held.
        assertNull(com.melvivio.crm.Utils.GlobaslClassKt.getDialog());
    }

    @Test
    public void serverErrorTakesTheProgressDialogDown() {
        // the server fails (HTTP 503) on this user's sign-in
        CrmTestRunner.SERVER.on("POST", "Login", (r, s) -> "down@medisales.example".equals(r.param("email")) ? Reply.json(503, new JsonObject()) : null);
        // The route only matches this email, so the sales user used by other tests still signs in
        // normally.
        LoginActivity login = Crm.start(LoginActivity.class);
        Crm.typeAndSignIn(login, "down@medisales.example", "Down@123");
        // The 503 body is an empty JSON object with no message, so the app falls back to its own
        // R.string.server_error text.
        assertEquals(login.getString(R.string.server_error), snackbarText(login));
        assertNull(com.melvivio.crm.Utils.GlobaslClassKt.getDialog());
    }

    @Test
    public void signedInElsewhereAsksAndYesEndsTheOtherSession() {
        Store store = CrmTestRunner.SERVER.store();
        // openSession returns the other device's session key, which the last assertion uses to
        // check that session was ended.
        String otherDevice = store.openSession(store.userByEmail(Crm.SALES), "another-device");
        LoginActivity login = Crm.start(LoginActivity.class);
        Crm.typeAndSignIn(login, Crm.SALES, Crm.SALES_PASSWORD);
        // The latest dialog may be the progress dialog, which has no okBtn, so the wait holds
        // until the prompt itself is showing.
        Crm.waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("You are signed in on another device. Sign out there and sign in here?",
                ((TextView) prompt.findViewById(R.id.text)).getText().toString());
        prompt.findViewById(R.id.okBtn).performClick();
        // peekNextStartedActivity leaves the intent in place, so Crm.follow can still take it.
        Crm.waitFor("HomeScreen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Crm.follow(login, HomeScreen.class);
        // A null user for that key means confirming the prompt ended the other device's session at
        // the server.
        assertNull(store.sessionUser(otherDevice));
    }

    @Test
    public void aFailedSignInAfterThePromptCanBeTriedAgain() {
        Store store = CrmTestRunner.SERVER.store();
        store.openSession(store.userByEmail(Crm.SALES), "another-device");
        // the server fails (HTTP 503) on the sign-in that ends the other session
        CrmTestRunner.SERVER.on("POST", "Login", (r, s) -> "yes".equals(r.param("clearallsessions")) ? Reply.json(503, new JsonObject()) : null);
        LoginActivity login = Crm.start(LoginActivity.class);
        Crm.typeAndSignIn(login, Crm.SALES, Crm.SALES_PASSWORD);
        Crm.waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(login.getString(R.string.server_error), snackbarText(login));
        // The sign-in button is enabled again, so the user can try once more.
        assertTrue(login.findViewById(R.id.signInTv).isEnabled());
    }

    private static String snackbarText(LoginActivity login) {
        // Waits for the Material snackbar's text view to appear in the sign-in screen's hierarchy
        // before reading it.
        Crm.waitFor("the message", () -> login.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        View text = login.findViewById(com.google.android.material.R.id.snackbar_text);
        return ((TextView) text).getText().toString();
    }
}
