/*
 * Checks the home shell after sign-in: the drawer's rows and colours, the landing list fragment,
 * the unseen-notification badge, the paged notifications drawer with its read marks, a weekly-plan
 * notification's routing, and the update dialog. Tests that need different server data edit
 * CrmTestRunner.SERVER's store before Crm.signIn, so the shell loads the edited data. The
 * notification helper looks entries up in that same store by unid, which lets the assertions read
 * the read flags the app's requests have set. The class-wide Config runs every test on a 360dp by
 * 1400dp screen.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.melvivio.crm.Event.AnyEvent;
import com.melvivio.crm.Fragments.DynamicListFragment;
import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.Utils.MyPreferences;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.wp.WpUsersFragment;
import com.melvivio.crm.standin.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** J4: the home shell after sign-in: drawer, landing page, notifications drawer, count badge, update dialog. */
@Config(qualifiers = "w360dp-h1400dp")
public class HomeShellTest extends CrmTest {
    @Test
    public void drawerListsPermittedModulesLandingPageOpensBadgeCountsUnseen() {
        // the server's data: the sales user may not see competitors
        CrmTestRunner.SERVER.store().userByEmail(Crm.SALES).getAsJsonObject("permissions").remove("competitors");
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        home.findViewById(R.id.menuIcon).performClick();
        Map<String, View> rows = Crm.drawerRows(home);
        // Each assertion message prints the whole key set, so a failure shows which rows did
        // appear.
        assertTrue(rows.keySet().toString(), rows.keySet().containsAll(Arrays.asList("Leads", "Deals", "Documents", "Logout")));
        // Competitors is missing because its permission was removed before sign-in.
        assertFalse(rows.keySet().toString(), rows.containsKey("Competitors"));
        // the theme colour is the header's, under the user's name in white; the rows stay on white
        assertEquals(Color.WHITE, ((ColorDrawable) ((View) home.findViewById(R.id.drawerRecyclerView).getParent()).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(home, R.color.theme_color_1), ((ColorDrawable) home.findViewById(R.id.drawerBackground).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.drawerUserName)).getCurrentTextColor());
        // The landing page is the fragment tagged "list"; its slug argument says which module it
        // shows.
        Fragment landing = home.getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(landing instanceof DynamicListFragment);
        assertEquals("leads", landing.getArguments().getString(new Constant().getSlugValue()));
        TextView badge = home.findViewById(R.id.tvNotificationCount);
        // The badge must be both shown and reading "1" before the test ends.
        Crm.waitFor("the badge", () -> badge.isShown() && "1".equals(badge.getText().toString()));
    }

    @Test
    public void notificationsDrawerPagesMarksOneReadThenAll() {
        // 24 older general notifications beside the sales user's own (n4): two pages of 20
        Store store = CrmTestRunner.SERVER.store();
        // Makes 24 copies of n4 with unids p1 to p24, one day apart. Together with n4 that gives
        // 25 notifications: a first page of 20, and the scroll brings the last 5.
        for (int day = 1; day <= 24; day++) {
            JsonObject older = notification("n4").deepCopy();
            older.addProperty("unid", "p" + day);
            // %02d zero-pads the day, so each timestamp keeps the same fixed-width form as the
            // others.
            older.addProperty("createon", String.format("2026-11-%02dT10:00:00.000Z", day));
            store.list("notifications").add(older);
        }
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        home.findViewById(R.id.notificationIcon).performClick();
        Crm.showFrames(home, 1000);
        RecyclerView list = home.findViewById(R.id.notificationRecyclerView);
        Crm.waitFor("page 1", () -> list.getAdapter().getItemCount() == 20);
        // The first row is n4, the newest of the 25.
        assertEquals("Asha Kulkarni assigned you the Sunrise Diagnostics lead.",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        // Scrolls far past the end to reach the bottom, which asks for the next page.
        list.scrollBy(0, 100000);
        Crm.waitFor("page 2", () -> list.getAdapter().getItemCount() == 25);
        // Bringing position 24 on screen gives it a view holder that can be tapped.
        list.scrollToPosition(24);
        // the rows take a tap only two seconds after the last one
        Crm.pass(2100);
        // Row 24 is the oldest, p1; only that one must turn read, and n4 stays unread.
        list.findViewHolderForAdapterPosition(24).itemView.performClick();
        Crm.waitFor("the oldest marked read", () -> notification("p1").get("read").getAsBoolean());
        assertFalse(notification("n4").get("read").getAsBoolean());
        // Tapping a notification also opens a dialog, which is closed before the mark-all button
        // is used.
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        opened.dismiss();

        home.findViewById(R.id.markall_read).performClick();
        // Checks the newest notification and one from the later page, so the mark-all covers more
        // than the page on screen.
        Crm.waitFor("all marked read", () -> notification("n4").get("read").getAsBoolean() && notification("p20").get("read").getAsBoolean());
        // After the mark-all, the list reloads from its first page of 20.
        Crm.waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void weeklyPlanNotificationWithoutAUserOpensTheWeekList() {
        // a notification with a weekly-plan note in it that names no user
        JsonObject told = notification("n4").deepCopy();
        told.addProperty("unid", "w1");
        told.addProperty("msg", "Weekly plans are due.");
        // The child is copied from the parent before the parent's child array gets the child, so
        // the copy carries the parent's unid "w1".
        JsonObject child = told.deepCopy();
        child.addProperty("msg", "Weekly plans of week 50 are due.");
        JsonObject meta = child.getAsJsonObject("meta");
        // Both the module and the slug of the child's meta point to "wtp/list".
        for (String key : new String[] {"module", "slug"}) meta.addProperty(key, "wtp/list");
        // A JSON null uid is the "without a user" case the test name refers to.
        meta.add("uid", JsonNull.INSTANCE);
        meta.addProperty("week", "50");
        meta.addProperty("year", "2026");
        told.getAsJsonArray("child_notification").add(child);
        CrmTestRunner.SERVER.store().list("notifications").add(told);

        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // The parent row's text ends with "(+1)", counting its one child.
        Crm.tapNotification(home, "Weekly plans are due. (+1)");
        RecyclerView clubbed = ShadowDialog.getLatestDialog().findViewById(R.id.clubbed_notification_RV);
        Crm.row(clubbed, "Weekly plans of week 50 are due.").findViewById(R.id.notification_message).performClick();
        // Tapping the child's message must replace the list fragment with WpUsersFragment.
        Crm.waitFor("the week list", () -> home.getSupportFragmentManager().findFragmentByTag("list") instanceof WpUsersFragment);
    }

    @Test
    public void updateDialogOnlyWhenTheStoreHasANewerVersion() {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        // Seeds "9.9.9" so that the wait below can see the store check overwrite it with nothing.
        preferences.saveStringValues(preferences.getAppVersionOnServer(), "9.9.9");
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // the Play Store can't be reached: the check leaves no version and shows no dialog
        Crm.waitFor("the store check", () -> preferences.getStringValues(preferences.getAppVersionOnServer(), "").isEmpty());
        assertFalse(updateDialogShown(home));
        // installed 1.5.9
        preferences.saveStringValues(preferences.getAppVersionOnServer(), "1.5.8");
        // Posting a "VersionCheck" event makes the home screen compare the stored version again
        // without a new store check.
        EventBus.getDefault().post(new AnyEvent(false, "VersionCheck", ""));
        assertFalse(updateDialogShown(home));
        // older, though its last part has more digits
        preferences.saveStringValues(preferences.getAppVersionOnServer(), "1.4.10");
        EventBus.getDefault().post(new AnyEvent(false, "VersionCheck", ""));
        assertFalse(updateDialogShown(home));
        // 1.6.0 against the installed 1.5.9: the first parts are equal, then 6 beats 5, so the
        // dialog shows.
        preferences.saveStringValues(preferences.getAppVersionOnServer(), "1.6.0");
        EventBus.getDefault().post(new AnyEvent(false, "VersionCheck", ""));
        assertTrue(updateDialogShown(home));
    }

    private static boolean updateDialogShown(HomeScreen home) {
        // getDialog is checked for null first, because no dialog exists until one has been built.
        return home.getDialog() != null && home.getDialog().isShowing();
    }

    private static JsonObject notification(String unid) {
        // A linear search by unid through the store's current notifications.
        for (JsonElement e : CrmTestRunner.SERVER.store().list("notifications")) {
            if (unid.equals(e.getAsJsonObject().get("unid").getAsString())) return e.getAsJsonObject();
        }
        // A missing unid fails the test here instead of causing a null dereference later.
        throw new AssertionError("no notification " + unid);
    }
}
