/*
 * Exercises a module's record list on the home shell: pages of 20 rows with the newest first,
 * opening a row and the add button, the type spinner, grouped mode, the empty-module message, and
 * paging after the screen is covered and uncovered. Tests seed server records through records(),
 * which reaches the store's per-module arrays, before signing in or opening the module. shownList
 * finds the list fragment by its "list" tag, and GlobalSearchTest uses it too. openAccounts seeds
 * 25 accounts, opens Accounts and waits for the first page.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvivio.crm.Fragments.DynamicListFragment;
import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.Utils.MyPreferences;
import com.melvivio.crm.classes.AddFormScreen;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J6: a module's records, opened from the drawer or as the landing page. */
public class ModuleListTest extends CrmTest {
    private static JsonArray records(String module) {
        // Returns the store's live array, so additions and removals change what the server
        // answers.
        return CrmTestRunner.SERVER.store().data.getAsJsonObject("records").getAsJsonArray(module);
    }

    /** Accounts of the sales user's group made on the server, "Account 1" oldest to "Account n" newest. */
    private static void addAccounts(int n) {
        for (int i = 1; i <= n; i++) {
            JsonObject account = new JsonObject();
            // The ids run from 1001 to 1025, so "Account n" has id 1000 + n.
            account.addProperty("id", String.valueOf(1000 + i));
            account.addProperty("acc_name", "Account " + i);
            // The in-charge user and ccode are the values that place these accounts in the sales
            // user's group.
            account.addProperty("acc_incharge", "u1002");
            account.addProperty("ccode", "ALLSUR-1");
            // Time derives from i: i=25 gives hour 00, minute 25. Higher i is a later update, so
            // "Account 25" is the newest.
            account.addProperty("updateon", String.format("2026-12-20T%02d:%02d:00.000Z", i / 60, i % 60));
            records("accounts").add(account);
        }
    }

    /** Adds 25 accounts and opens Accounts at its first page of 20. */
    private static RecyclerView openAccounts(HomeScreen home) {
        addAccounts(25);
        RecyclerView list = Crm.openModule(home, "Accounts");
        Crm.waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        return list;
    }

    static RecyclerView shownList(HomeScreen home) {
        DynamicListFragment list = (DynamicListFragment) home.getSupportFragmentManager().findFragmentByTag("list");
        // requireView throws if the fragment has no view yet.
        return list.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void accountsShowNewestFirstPageOnScrollAndOpen() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        RecyclerView list = openAccounts(home);
        // Newest first: 25, then 24.
        assertTrue(Crm.rowText(list, 0).contains("Account 25"));
        assertTrue(Crm.rowText(list, 1).contains("Account 24"));

        // A scroll far past the end reaches the bottom and loads the second page.
        list.scrollBy(0, 1_000_000);
        // 25 new accounts and the 4 of the user's group in the data file
        Crm.waitFor("the second page", () -> list.getAdapter().getItemCount() == 29);
        // Page one holds accounts 25 down to 6, so row 20 opens page two with Account 5.
        assertTrue(Crm.rowText(list, 20).contains("Account 5"));

        list.scrollToPosition(0);
        Crm.waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ListDetailScreen.class.getName(), detail.getComponent().getClassName());
        Bundle item = detail.getBundleExtra(new Constant().getItemBundle());
        // The top row is Account 25, whose id is 1025.
        assertEquals("1025", item.getString(new Constant().getItemId()));
        assertEquals("accounts", item.getString(new Constant().getItemName()));

        // The add icon lives in the list fragment and starts AddFormScreen with the module's slug.
        home.getSupportFragmentManager().findFragmentByTag("list").requireView().findViewById(R.id.ivAdd).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddFormScreen.class.getName(), add.getComponent().getClassName());
        assertEquals("accounts", add.getStringExtra(new Constant().getSlugValue()));
    }

    @Test
    public void typeSpinnerNarrowsTheLandingLeadsToTheUsersOwn() {
        HomeScreen home = Crm.signIn(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        RecyclerView list = shownList(home);
        // the manager's team has all five leads of the data file
        Crm.waitFor("all leads", () -> list.getAdapter().getItemCount() == 5);
        Crm.settle(); // the landing list's later page of the same leads has come

        Spinner type = home.getSupportFragmentManager().findFragmentByTag("list").requireView().findViewById(R.id.typeSpinner);
        type.setSelection(1); // My Leads
        // Narrowing to the manager's own leads leaves one row.
        Crm.waitFor("the manager's own leads", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(Crm.rowText(list, 0).contains("Metro Heart Institute"));
    }

    @Test
    public void groupedModeShowsASectionPerValue() {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        // The key is the module slug plus the group-by suffix; grouping by acc_name gives each
        // account its own section.
        preferences.saveStringValues("accounts" + preferences.getGroupById(), "acc_name");
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        RecyclerView list = Crm.openModule(home, "Accounts");
        // 4 accounts, each its own group (descending: no order stored), a header row before each
        Crm.waitFor("the groups", () -> list.getAdapter().getItemCount() == 8);
        // View type 1 is a section header and 0 is a record row, so header and record alternate.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals("Sunrise Diagnostics", Crm.rowText(list, 0));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        assertTrue(Crm.rowText(list, 1).contains("Sunrise Diagnostics"));
        assertEquals("Metro Heart Institute", Crm.rowText(list, 2));
    }

    @Test
    public void anEmptyModuleShowsItsMenuLabel() {
        // Removes index 1 before index 0, so the second removal still hits the original first
        // entry.
        records("competitors").remove(1);
        records("competitors").remove(0);
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.settle(); // the landing list's answers go to the list page shown when they come
        Crm.openFromDrawer(home, "Competitors");
        TextView noData = home.getSupportFragmentManager().findFragmentByTag("list").requireView().findViewById(R.id.tvNoData);
        // Waits for the "No " prefix, because the view may hold other text until the empty answer
        // arrives.
        Crm.waitFor("the empty message", () -> noData.getText().toString().startsWith("No "));
        assertEquals("No Competitors available at this time", noData.getText().toString());
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void aListLeftAndReturnedToKeepsItsFirstPageOnScroll() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        RecyclerView list = openAccounts(home);
        // Covering and uncovering mimics leaving the screen and coming back.
        Crm.cover(home);
        Crm.uncover(home);
        list.scrollBy(0, 1_000_000);
        Crm.waitFor("both pages", () -> list.getAdapter().getItemCount() == 29);
        // After the return, the scroll must still bring the count to 29 with Account 25 on top, so
        // the first page was kept and not fetched again.
        assertTrue(Crm.rowText(list, 0).contains("Account 25"));
    }
}
