/*
 * Drives the settings page that HomeScreen shows from the drawer, signed in as the sales user
 * through Crm. Each test gets that page from openSettings, which taps the settings icon, lets 50
 * ms pass and checks that the fragment tagged "setting" is a SettingFragment before returning its
 * view; text then reads any TextView of that view by id. The tests check the profile and rating
 * fields and the intent the rate button starts. They also check that a landing page chosen in a
 * dialog is what HomeScreen shows after a new start from SplashActivity, and that tapping a theme
 * tile relaunches HomeScreen with that colour as colorPrimary.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvivio.crm.Fragments.DynamicListFragment;
import com.melvivio.crm.Fragments.SettingFragment;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J14: the app's settings, opened from the drawer. */
public class AppSettingsTest extends CrmTest {
    @Test
    public void showsTheUserTheirDealRatingAndTheStoreToRateIn() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        View settings = openSettings(home);
        // Waits until the deal figure is non-empty before reading any field, so the comparisons
        // below don't run against a page that is still empty.
        Crm.waitFor("the deal rating", () -> text(settings, R.id.deal_value).length() > 0);
        assertEquals("Rahul Deshmukh", text(settings, R.id.userName));
        assertEquals(Crm.SALES, text(settings, R.id.useEmail));
        assertTrue(text(settings, R.id.tvAppVersion).startsWith("App version : "));
        // The rating reads as a score over 5, and the deal count keeps the plural "Deals" even for
        // one deal.
        assertEquals("4/5", text(settings, R.id.ratingStar));
        assertEquals("(1 Deals)", text(settings, R.id.deal_value));

        settings.findViewById(R.id.rateApp).performClick();
        // The rate button starts an activity rather than changing a view, so the started intent is
        // taken from the home activity's shadow; it must be a VIEW intent for this app's package
        // page.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melvivio.crm", store.getDataString());
    }

    @Test
    public void chosenLandingPageOpensAtNextStart() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        View settings = openSettings(home);
        // The landing page is picked in a list dialog: tapping the row only selects it, and OK is
        // the step that saves it and updates the value shown on the settings page.
        settings.findViewById(R.id.tvLandingPage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Crm.row(dialog.findViewById(R.id.dialogRecyclerView), "Deals").performClick();
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals("Deals", text(settings, R.id.tvLandingPageValue));

        // Starting again at SplashActivity, as a new launch does, and following it to HomeScreen
        // proves that the choice was stored and not just held by the open screen.
        HomeScreen next = Crm.follow(Crm.start(SplashActivity.class), HomeScreen.class);
        Crm.pass(50);
        // The Deals landing page is shown as the list fragment tagged "list", titled with the
        // module name.
        assertTrue(next.getSupportFragmentManager().findFragmentByTag("list") instanceof DynamicListFragment);
        assertEquals("Deals", text(next.getWindow().getDecorView(), R.id.titleName));
    }

    @Test
    public void themeChoiceRelaunchesHomeInThatTheme() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        View settings = openSettings(home);
        // each tile shows the colour it applies
        int[] tiles = {R.id.ivTheme1, R.id.ivTheme2, R.id.ivTheme3, R.id.ivTheme4, R.id.ivTheme5, R.id.ivTheme6};
        // themes[i] is the colour resource of tiles[i], so both arrays must keep the same length
        // and order, because the loop indexes both with i.
        int[] themes = {R.color.theme_color_1, R.color.theme_color_2, R.color.theme_color_3, R.color.theme_color_4, R.color.theme_color_5, R.color.theme_color_6};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile's background must be a plain ColorDrawable, or the cast fails.
            assertEquals(ContextCompat.getColor(home, themes[i]), ((ColorDrawable) settings.findViewById(tiles[i]).getBackground()).getColor());
        }
        // Tapping the third tile relaunches HomeScreen instead of restyling the open one, so the
        // new HomeScreen is followed.
        settings.findViewById(R.id.ivTheme3).performClick();

        HomeScreen relaunched = Crm.follow(home, HomeScreen.class);
        TypedValue primary = new TypedValue();
        // With resolveRefs true, resolveAttribute leaves the final colour value in primary.data,
        // which is then compared with the third theme colour.
        relaunched.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(relaunched, R.color.theme_color_3), primary.data);
        // After the relaunch the settings page is shown again, not the landing page.
        assertTrue(relaunched.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment);
    }

    /** The settings icon of the drawer; returns the settings' view. */
    private static View openSettings(HomeScreen home) {
        home.findViewById(R.id.ivSetting).performClick();
        // The 50 ms let the fragment transaction started by the click run before the fragment is
        // looked up by tag.
        Crm.pass(50);
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(shown instanceof SettingFragment);
        return shown.getView();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if root
        // does not hold it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
