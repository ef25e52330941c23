/*
 * Drives the global search screen under Robolectric: each test signs in as the sales user, reaches
 * the search screen from the home shell's search icon, types into its box and waits for the result
 * list to fill. openSearch is the shared entry point. Result rows are then tapped, and the intent
 * Robolectric records is checked for the target screen and for the bundle holding the record id
 * and module slug. The last test also ticks an extra module, then checks the grouped rows and the
 * message shown when nothing matches.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.details.ActivityDetailScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;
import com.melvivio.crm.classes.details.NewSearchGlobal;

import org.junit.Test;

/** J22: HomeScreen's search icon finds records by the text typed. */
public class GlobalSearchTest extends CrmTest {
    /** Signs in (the leads list is the landing page) and taps the search icon. */
    private static NewSearchGlobal openSearch() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        RecyclerView leads = ModuleListTest.shownList(home);
        // Waits for at least one lead row, so the landing list has loaded before the icon is
        // tapped.
        Crm.waitFor("the leads", () -> leads.getAdapter().getItemCount() > 0);
        home.findViewById(R.id.searchIcon).performClick();
        // Crm.follow resolves the search activity that the icon's tap started from the home
        // screen.
        return Crm.follow(home, NewSearchGlobal.class);
    }

    @Test
    public void typedTextFindsTheModulesRecordAndOpensIt() {
        NewSearchGlobal search = openSearch();
        ((EditText) search.findViewById(R.id.etBox)).setText("sunrise");
        // The typed text alone starts the search; no button is pressed before the results are
        // polled.
        RecyclerView results = search.findViewById(R.id.resultRecyclerView);
        // the current module only: the sales user's lead at Sunrise Diagnostics
        Crm.waitFor("the match", () -> results.getAdapter().getItemCount() == 1);
        // A lead's row text pairs two values with " - " between them.
        assertEquals("Sunrise Diagnostics - Ultrasound US-300", Crm.rowText(results, 0));

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the search screen's shadow.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ListDetailScreen.class.getName(), detail.getComponent().getClassName());
        // Constant's getters supply the extra keys; the lead arrives with id "2" as a string and
        // module slug "leads".
        Bundle item = detail.getBundleExtra(new Constant().getItemBundle());
        assertEquals("2", item.getString(new Constant().getItemId()));
        assertEquals("leads", item.getString(new Constant().getItemName()));
    }

    /** The dashboard's widget icon gives the icon back to the module list's search. */
    @Test
    public void searchIconSearchesAgainAfterTheDashboard() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Home");
        // While the dashboard is shown, the search icon carries the tag "widget_home"; waiting for
        // it makes sure the dashboard has taken the icon before Leads is reopened.
        Crm.waitFor("the dashboard's widget icon", () -> "widget_home".equals(home.findViewById(R.id.searchIcon).getTag()));
        Crm.openModule(home, "Leads");
        home.findViewById(R.id.searchIcon).performClick();
        // There is no assertion: the test passes only if Crm.follow finds the search screen
        // started by the tap.
        Crm.follow(home, NewSearchGlobal.class);
    }

    @Test
    public void tickedModulesAreSearchedAndGroupedUnderTheirLabels() {
        NewSearchGlobal search = openSearch();
        RecyclerView options = search.findViewById(R.id.optionRecyclerView);
        // Scans every option row for the Activities label instead of relying on a fixed position,
        // and ticks that row's checkbox.
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            if (Crm.rowText(options, i).equals("Activities")) {
                options.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkBox).performClick();
            }
        }
        ((EditText) search.findViewById(R.id.etBox)).setText("Green Valley");
        RecyclerView results = search.findViewById(R.id.resultRecyclerView);
        // lead 3, which the sales user follows, and visits 2 (18 Dec) and 13 (16 Dec), each module under its label
        Crm.waitFor("the matches", () -> results.getAdapter().getItemCount() == 5);
        assertEquals("Leads", Crm.rowText(results, 0));
        assertEquals("Green Valley Clinic - Cardiac Monitor CM-12", Crm.rowText(results, 1));
        assertEquals("Activities", Crm.rowText(results, 2));
        Crm.later(); // these rows take a tap once two seconds have passed since the last one
        // Position 3 is the first visit under the Activities header, so its intent names visit 2
        // in the visits module and opens the activity detail screen.
        results.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityDetailScreen.class.getName(), detail.getComponent().getClassName());
        Bundle item = detail.getBundleExtra(new Constant().getItemBundle());
        assertEquals("2", item.getString(new Constant().getItemId()));
        assertEquals("visits", item.getString(new Constant().getItemName()));

        ((EditText) search.findViewById(R.id.etBox)).setText("zz-no-such-record");
        TextView noData = search.findViewById(R.id.tvNoData);
        Crm.waitFor("no match", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No records found for \"zz-no-such-record\"", noData.getText().toString());
    }
}
