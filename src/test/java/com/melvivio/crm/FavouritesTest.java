package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.classes.Favorites.FavMain;
import com.melvivio.crm.classes.Favorites.FavoriteFragment;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;
import com.melvivio.crm.standin.Reply;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** J15: the user's starred records per module, from the drawer's Favourites. */
public class FavouritesTest extends CrmTest {
    /**
     * The server's live store: changes made here are what the app gets on its next request.
     */
    private static JsonObject data() {
        return CrmTestRunner.SERVER.store().data;
    }

    /**
     * True when any star in the store matches the uid, module and record id, all compared as
     * strings.
     */
    private static boolean starred(String uid, String module, String id) {
        for (JsonElement star : data().getAsJsonArray("stars")) {
            JsonObject s = star.getAsJsonObject();
            if (s.get("uid").getAsString().equals(uid) && s.get("module").getAsString().equals(module)
                    && s.get("mod_id").getAsString().equals(id)) return true;
        }
        return false;
    }

    /** The favourites page of a module, once the pager has made it. */
    private static View page(HomeScreen home, String slug) {
        // A one-slot array lets the lambda hand out the fragment it finds, because the pager may
        // create the page only after the wait has started.
        Fragment[] found = new Fragment[1];
        Crm.waitFor("the " + slug + " page", () -> {
            for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("list").getChildFragmentManager().getFragments()) {
                if (f instanceof FavoriteFragment && ((FavoriteFragment) f).getSlugvalue().equals(slug)) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0].requireView();
    }

    @Test
    public void aLongPressStarShowsInFavouritesAndOpensTheRecord() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        RecyclerView leads = ModuleListTest.shownList(home);
        Crm.waitFor("the leads", () -> leads.getAdapter().getItemCount() > 0);
        View row = Crm.row(leads, "Sunrise Diagnostics");
        int sunrise = leads.getChildAdapterPosition(row);
        // A long press asks before starring; yes sends the star for lead 2, uid u1002.
        row.performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Add to favorites?", ((TextView) ask.findViewById(R.id.titleButton)).getText().toString());
        ask.findViewById(R.id.yesBtn).performClick();
        Crm.waitFor("the star on the server", () -> starred("u1002", "leads", "2"));
        final int starredRow = sunrise;
        // The row's star bar turns visible once the star is saved; the row's position was taken
        // before the long press.
        Crm.waitFor("the star bar", () -> leads.findViewHolderForAdapterPosition(starredRow).itemView.findViewById(R.id.starBar).getVisibility() == View.VISIBLE);

        Crm.openFromDrawer(home, "Favourites");
        RecyclerView favourites = page(home, "leads").findViewById(R.id.favoriteList);
        // the lead starred in the data file (updated 14 Dec) and the one just starred (9 Dec)
        Crm.waitFor("the favourite leads", () -> favourites.getAdapter().getItemCount() == 2);
        // Favourites come newest update first, so the lead starred in the data file sits above the
        // one just starred.
        assertTrue(Crm.rowText(favourites, 0).contains("City Care Hospital"));
        assertTrue(Crm.rowText(favourites, 1).contains("Sunrise Diagnostics"));
        TextView noDeals = page(home, "deals").findViewById(R.id.tvNoDataFav);
        // A module with no starred records shows the no-data text.
        Crm.waitFor("no favourite deals", () -> noDeals.getText().toString().equals("No Data found."));

        favourites.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ListDetailScreen.class.getName(), detail.getComponent().getClassName());
        // The tap opens ListDetailScreen with the lead's id in the item bundle, under the keys
        // Constant gives.
        assertEquals("2", detail.getBundleExtra(new Constant().getItemBundle()).getString(new Constant().getItemId()));
    }

    @Test
    public void aCompanyWithoutDealsStillHasFavourites() {
        JsonArray menus = data().getAsJsonArray("menus");
        // Walking the array backwards keeps the indices of entries not yet visited valid while the
        // deals entries are removed.
        for (int i = menus.size() - 1; i >= 0; i--) {
            if (menus.get(i).getAsJsonObject().get("href").getAsString().equals("deals")) menus.remove(i);
        }
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Favourites");
        TabLayout tabs = home.getSupportFragmentManager().findFragmentByTag("list").requireView().findViewById(R.id.tabLayout);
        // With the deals menu gone the pager has four tabs, and the leads page still loads its one
        // starred lead from the data file.
        assertEquals(4, tabs.getTabCount());
        RecyclerView favourites = page(home, "leads").findViewById(R.id.favoriteList);
        Crm.waitFor("the favourite lead", () -> favourites.getAdapter().getItemCount() == 1);
    }

    @Test
    public void favouritesComeTenAPage() {
        JsonArray leads = data().getAsJsonObject("records").getAsJsonArray("leads");
        // Adds leads 201 to 211 with updateon minutes 01 to 11, each starred for u1002; with the
        // data file's star there are 12 favourite leads.
        for (int i = 1; i <= 11; i++) {
            JsonObject lead = new JsonObject();
            lead.addProperty("id", String.valueOf(200 + i));
            lead.addProperty("acc_name", String.valueOf(300 + i));
            lead.addProperty("acc_name_text_show", "Hospital " + i);
            lead.addProperty("lead_incharge", "u1002");
            lead.addProperty("ccode", "ALLSUR-1");
            lead.addProperty("updateon", String.format("2026-12-20T10:%02d:00.000Z", i));
            leads.add(lead);
            JsonObject star = new JsonObject();
            star.addProperty("uid", "u1002");
            star.addProperty("module", "leads");
            star.addProperty("mod_id", String.valueOf(200 + i));
            data().getAsJsonArray("stars").add(star);
        }
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Favourites");
        RecyclerView favourites = page(home, "leads").findViewById(R.id.favoriteList);
        Crm.waitFor("the first page", () -> favourites.getAdapter().getItemCount() == 10);
        // Sorted newest first, Hospital 11 heads the first page of ten, which runs down to
        // Hospital 2.
        assertTrue(Crm.rowText(favourites, 0), Crm.rowText(favourites, 0).contains("Hospital 11"));
        // the server fails the first ask for the second page; the next scroll to the end asks again
        AtomicBoolean failed = new AtomicBoolean();
        // The handler answers 500 only to the first GET favorite/get for page 2; compareAndSet
        // lets it fire once, and for every other request it returns null, so the normal answer is
        // used.
        CrmTestRunner.SERVER.on("GET", "favorite/get", (r, s) -> "2".equals(r.param("page")) && failed.compareAndSet(false, true) ? Reply.json(500, new JsonObject()) : null);
        favourites.scrollBy(0, 1_000_000);
        Crm.waitFor("the failed ask", failed::get);
        // Once the failed request has settled, the list still has its first ten rows.
        Crm.settle();
        assertEquals(10, favourites.getAdapter().getItemCount());
        // Scrolling up a little and back to the end asks for page 2 again.
        favourites.scrollBy(0, -100);
        favourites.scrollBy(0, 1_000_000);
        // the 11 new ones and lead 1 of the data file
        Crm.waitFor("the second page", () -> favourites.getAdapter().getItemCount() == 12);
        // Page 2 adds Hospital 1 at row 10 and the data file's older lead at row 11.
        assertTrue(Crm.rowText(favourites, 11).contains("City Care Hospital"));
    }

    @Test
    public void activityFavouritesCountEachType() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Favourites");
        FavMain favMain = (FavMain) home.getSupportFragmentManager().findFragmentByTag("list");
        ((TabLayout) favMain.requireView().findViewById(R.id.tabLayout)).getTabAt(2).select(); // Activities
        // The activities page carries the slug visits and shows a count for each activity type in
        // its own label.
        View visits = page(home, "visits");
        RecyclerView list = visits.findViewById(R.id.favoriteList);
        // the sales user starred visit 10 and call 4 (data file)
        Crm.waitFor("the counts", () -> ((TextView) visits.findViewById(R.id.tvCall)).getText().toString().equals("Calls-1"));
        assertEquals("Visits-1", ((TextView) visits.findViewById(R.id.tvVisit)).getText().toString());
        assertEquals("Events-0", ((TextView) visits.findViewById(R.id.tvEvent)).getText().toString());
        // The list first shows visits: one row for the starred visit.
        Crm.waitFor("the visit", () -> list.getAdapter().getItemCount() == 1);

        Crm.later(); // the tabs take a tap once two seconds have passed since the last one
        // Tapping the calls label switches the list to calls.
        visits.findViewById(R.id.tvCall).performClick();
        Crm.waitFor("the call", () -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("4", detail.getBundleExtra(new Constant().getItemBundle()).getString(new Constant().getItemId()));
        // The call's detail receives id 4 and the name calls in the item bundle.
        assertEquals("calls", detail.getBundleExtra(new Constant().getItemBundle()).getString(new Constant().getItemName()));
    }
}
