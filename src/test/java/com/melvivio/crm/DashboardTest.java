package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.Home_Widget.home;
import com.melvivio.crm.classes.Home_Widget.home_fragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5: the dashboard's tabs, their records, and the widgets the user turns on or off. */
public class DashboardTest extends CrmTest {
    @Test
    public void widgetTurnedOffStaysOffAfterReload() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ViewPager tabs = openDashboard(home);
        assertEquals(Arrays.asList("Leads", "Deals", "Activity", "Accounts", "Competitors"), titles(tabs));
        RecyclerView leads = page(home, "leads").getView().findViewById(R.id.favoriteList);
        // Waits for the Leads page's single record, so the first tab has fetched its data before
        // the pager is moved.
        Crm.waitFor("the Leads tab's records", () -> leads.getAdapter().getItemCount() == 1);

        // Index 2 is the Activity tab, whose page carries the slug visits and shows a bottom bar.
        tabs.setCurrentItem(2);
        Crm.pass(50);
        assertEquals(View.VISIBLE, page(home, "visits").getView().findViewById(R.id.bottomBar).getVisibility());

        home.findViewById(R.id.searchIcon).performClick();
        // In the widget list a checked toggle means the widget is on; one click turns Accounts
        // off, and the app then writes the new order to the server.
        ToggleButton accounts = Crm.row(home.getWidgetRV(), "Accounts").findViewById(R.id.disbleWidget);
        assertTrue(accounts.isChecked());
        accounts.performClick();
        Crm.waitFor("the choice on the server", () -> saved("u1002") != null);
        // The saved order is the compact JSON text of the array: the five slugs in tab order,
        // without accounts.
        assertEquals("[\"leads\",\"deals\",\"activity\",\"competitors\"]", saved("u1002"));

        // Reopening the dashboard builds the tabs again from the saved order, so Accounts stays
        // gone.
        assertEquals(Arrays.asList("Leads", "Deals", "Activity", "Competitors"), titles(openDashboard(home)));
    }

    @Test
    public void turningEveryWidgetOffIsSaved() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        openDashboard(home);
        home.findViewById(R.id.searchIcon).performClick();
        for (String widget : new String[] {"Leads", "Deals", "Activity", "Accounts", "Competitors"}) {
            Crm.row(home.getWidgetRV(), widget).findViewById(R.id.disbleWidget).performClick();
            // Each click is awaited until the saved order no longer holds that title lowercased in
            // quotes, e.g. "leads" for Leads, so the next click starts from a saved state.
            Crm.waitFor(widget + " off on the server", () -> saved("u1002") != null && !saved("u1002").contains("\"" + widget.toLowerCase() + "\""));
        }
        // After all five clicks, the stored order is an empty array.
        assertEquals("[]", saved("u1002"));
    }

    /**
     * Opens Home from the drawer and returns the pager once its adapter is set; the fragment
     * tagged list must be the home dashboard.
     */
    private static ViewPager openDashboard(HomeScreen home) {
        Crm.openFromDrawer(home, "Home");
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(shown instanceof home);
        ViewPager tabs = shown.getView().findViewById(R.id.viewPager);
        Crm.waitFor("the dashboard's widgets", () -> tabs.getAdapter() != null);
        Crm.pass(50);
        return tabs;
    }

    private static List<String> titles(ViewPager tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) titles.add(tabs.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    private static home_fragment page(HomeScreen home, String slug) {
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("list").getChildFragmentManager().getFragments()) {
            if (f instanceof home_fragment && slug.equals(((home_fragment) f).getSlugvalue())) return (home_fragment) f;
        }
        throw new AssertionError("No dashboard page for " + slug);
    }

    /**
     * Reads the saved widget order straight from the server's store; it is null until the app has
     * written settings for that uid.
     */
    private static String saved(String uid) {
        JsonObject settings = CrmTestRunner.SERVER.store().data.getAsJsonObject("user_settings").getAsJsonObject(uid);
        return settings == null ? null : settings.get("dashboardModulesOrder").toString();
    }
}
