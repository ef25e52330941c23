/*
 * Robolectric tests that sign in as the sales user, open Activities from the drawer and use the
 * view of the ActivityFragment with tag "list". They check the type tabs' counts, the list's size
 * after a tab or a filter spinner changes, and that the email menu starts AddFormScreen. Data is
 * seeded before the screen opens, either in the fake server's store or in saved preferences, so it
 * is in place for the screen's first load. Crm.settle is called where a later answer could replace
 * the one being checked.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.Fragments.ActivityFragment;
import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.Utils.MyPreferences;
import com.melvivio.crm.classes.AddFormScreen;
import com.melvivio.crm.classes.HomeScreen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J7: the activity list with its type tabs, counts and filters. */
public class ActivityListTest extends CrmTest {
    private static View openActivities() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Activities");
        // requireView throws if the fragment has no view yet.
        return ((ActivityFragment) home.getSupportFragmentManager().findFragmentByTag("list")).requireView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsCountEachTypeAndListTheChosenOne() {
        View screen = openActivities();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // the sales user's own activities and those they take part in (data file)
        Crm.waitFor("the counts", () -> text(screen, R.id.tvCall).equals("Calls - 4"));
        assertEquals("Visits - 8", text(screen, R.id.tvVisit));
        assertEquals("Events - 2", text(screen, R.id.tvEvent));
        assertEquals("VC - 0", text(screen, R.id.tvVC));
        assertEquals("Email - 1", text(screen, R.id.tvEmail));
        // The Visits tab is the one listed first, with 8 rows.
        Crm.waitFor("the visits", () -> list.getAdapter().getItemCount() == 8);
        Crm.settle(); // a later answer for the visits would replace the calls

        screen.findViewById(R.id.tvCall).performClick();
        Crm.waitFor("the calls", () -> list.getAdapter().getItemCount() == 4);
        // newest first: the call of 21 Dec
        assertTrue(Crm.rowText(list, 0), Crm.rowText(list, 0).contains("Sunrise Diagnostics"));

        ((Spinner) screen.findViewById(R.id.activityStatusSpinner)).setSelection(1); // Pending
        // Pending narrows both the tab count and the list, from 4 calls to 1.
        Crm.waitFor("the pending calls", () -> text(screen, R.id.tvCall).equals("Calls - 1") && list.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.fabmenuEmail).performClick();
        // The intent started by the email menu.
        Intent add = shadowOf((android.app.Activity) screen.getContext()).getNextStartedActivity();
        assertEquals(AddFormScreen.class.getName(), add.getComponent().getClassName());
        // The slug extra carries the chosen type, "email".
        assertEquals("email", add.getStringExtra(new Constant().getSlugValue()));
    }

    @Test
    public void theStatusSpinnerReplacesAStoredStatusFilter() {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        // A filter saved under the "visits" key before the screen opens, as a JSON array of slug
        // and values.
        preferences.saveStringValues("visits", "[{\"slug\":\"activity_ongoing_status\",\"value\":[\"2\"]}]");
        View screen = openActivities();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Crm.settle(); // a later unfiltered count would replace the pending one
        ((Spinner) screen.findViewById(R.id.activityStatusSpinner)).setSelection(1); // Pending
        // pending visits of the sales user: 2, 10, 13 and 15 (a stored "Closed" would leave none)
        Crm.waitFor("the pending visits", () -> text(screen, R.id.tvVisit).equals("Visits - 4") && list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void theDueDateSpinnerNarrowsToToday() {
        // This array is emptied next, so only the two visits added below exist.
        JsonArray activities = CrmTestRunner.SERVER.store().data.getAsJsonObject("records").getAsJsonArray("activities");
        while (activities.size() > 0) activities.remove(0);
        Calendar day = Calendar.getInstance();
        // The day comes from the device's calendar and the time part is fixed text, giving strings
        // such as 2026-12-15T12:00:00.000Z.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'12:00:00.000'Z'", Locale.ROOT);
        String today = iso.format(day.getTime());
        // The second visit is 40 days back, so it falls outside Today.
        day.add(Calendar.DAY_OF_MONTH, -40);
        for (String date : new String[] {today, iso.format(day.getTime())}) {
            JsonObject visit = new JsonObject();
            // Ids follow the array's size, so they are 1 and 2.
            visit.addProperty("id", String.valueOf(activities.size() + 1));
            visit.addProperty("activity_type", "visits");
            visit.addProperty("u_dataid", "u1002");
            visit.addProperty("ccode", "ALLSUR-1");
            visit.addProperty("date_from", date);
            visit.addProperty("activity_ongoing_status", "1");
            activities.add(visit);
        }
        View screen = openActivities();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Both visits show before the due-date filter is set.
        Crm.waitFor("both visits", () -> list.getAdapter().getItemCount() == 2);
        ((Spinner) screen.findViewById(R.id.dueDateSpinner)).setSelection(4); // Today
        // Only the visit dated today remains, in both the tab count and the list.
        Crm.waitFor("today's visit", () -> text(screen, R.id.tvVisit).equals("Visits - 1") && list.getAdapter().getItemCount() == 1);
    }
}
