/*
 * Walks the package flow as the sales user. SelectionProduct lists products for an account; a
 * tapped product opens PackageDetailScreen, where bed and user options are ticked and the totals
 * with GST are shown; saving writes a package to the test server's store. The helpers follow that
 * path in order: choose taps the form's package field and then the product, items waits for the
 * package rows, and tick and assertTotals change and read the prices. Results are checked on the
 * server side, in the store's packages array and the saved lead records, and on ViewPackageScreen
 * for an existing package.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.classes.AddFormScreen;
import com.melvivio.crm.Fragments.ListDetail.DetailFragment;
import com.melvivio.crm.classes.ViewPackageScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;
import com.melvivio.crm.classes.product.PackageDetailScreen;
import com.melvivio.crm.classes.product.SelectionProduct;
import com.melvivio.crm.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J21: pick a product for a lead, price its package (beds, users, tax), save it, and view a package. */
public class PackagesTest extends CrmTest {

    @Test
    public void productPickedForNewLeadIsPricedSavedAndShownOnTheForm() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, CreateRecordTest.addForm("leads"));
        RecyclerView rows = CreateRecordTest.formRows(form);
        // The account is picked before the package, so the picker has an account to list products
        // for.
        CreateRecordTest.pick(form, rows, "acc_name", "Sunrise Diagnostics");
        PackageDetailScreen pack = choose(form, rows, "Digital X-Ray DR-500");
        RecyclerView items = items(pack);

        // the bed adds its price; GST (12 %, locked on) applies to product and bed
        tick(items, "Elevating table");
        // Product 1,250,000 plus bed 65,000 gives 1,315,000, and 12 % GST makes 1,472,800 for both
        // the last and the quoted price.
        assertTotals(pack, (1250000 + 65000) * 1.12, (1250000 + 65000) * 1.12);
        // The bed's own price is shown with grouping commas and two decimals.
        assertEquals("65,000.00", text(pack, R.id.bedLastPrice));
        // beds and users are one radio group: the user takes the bed's place
        tick(items, "Workstation licence");
        // Swapping the bed for the 25,000 user gives 1,275,000 × 1.12 = 1,428,000, and the bed's
        // price drops to 0.00.
        assertTotals(pack, (1250000 + 25000) * 1.12, (1250000 + 25000) * 1.12);
        assertEquals("0.00", text(pack, R.id.bedLastPrice));

        pack.findViewById(R.id.ivEditSave).performClick();
        Crm.waitFor("the package saved", pack::isFinishing);
        // The last entry of the server's packages array is the one this save just added.
        JsonObject saved = last(CrmTestRunner.SERVER.store().data.getAsJsonArray("packages"));
        assertEquals("p1", saved.get("product_id").getAsString());
        // The saved final price is the quoted total above, 1,428,000, as a whole-number string.
        assertEquals("1428000", saved.get("finalprice").getAsString());
        JsonObject product = saved.getAsJsonArray("products").get(0).getAsJsonObject();
        // checked reads each option's ischecked flag by id: the user is on, and the bed, replaced
        // within the radio group, is off.
        assertTrue(checked(product.getAsJsonArray("selectedproductusers"), "p1-user-1"));
        assertFalse(checked(product.getAsJsonArray("selectedbedsize"), "p1-bed-2"));

        // the form shows the package and its price, and saving the lead sends the package's id
        CreateRecordTest.idle();
        // Back on the form, the package field shows the product's name and the quotation field
        // shows its final price.
        assertEquals("Digital X-Ray DR-500", ((TextView) CreateRecordTest.field(rows, "package")).getText().toString());
        assertEquals("1428000", ((TextView) CreateRecordTest.field(rows, "lead_quotation")).getText().toString());
        CreateRecordTest.pick(form, rows, "lead_status", "New");
        // Saving the lead needs a status, which is picked just before the tick.
        CreateRecordTest.tap(form.findViewById(R.id.ivTick));
        Crm.waitFor("the lead saved", form::isFinishing);
        // The new lead's package field holds the saved package's packageid, not the product id.
        assertEquals(saved.get("packageid").getAsString(), last(CreateRecordTest.records("leads")).get("package").getAsString());
    }

    @Test
    public void leadMovesToAnotherProductFromItsInfoTab() {
        // openLead signs in and opens the lead's detail screen. The info page is then waited on
        // until its fields, such as Follow Up, have been drawn.
        ListDetailScreen detail = RecordDetailTest.openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View info = Crm.page(detail, DetailFragment.class);
        Crm.waitFor("the lead's fields", () -> Crm.findText(info, "Follow Up") != null);
        View packageRow = Crm.row(info.findViewById(R.id.recyclerView), "Digital X-Ray DR-500");
        packageRow.findViewById(R.id.viewPackage).performClick();
        PackageDetailScreen current = Crm.follow(detail, PackageDetailScreen.class);
        // 600 ms covers the package screen's 500 ms delay before it acts.
        Crm.pass(600);
        current.findViewById(R.id.ivTick).performClick();
        // The tick opens a popup whose favLL entry leads on to the product picker. The picker is
        // started from the detail screen, as the next follow shows.
        current.getPopupWindow().getContentView().findViewById(R.id.favLL).performClick();

        SelectionProduct picker = Crm.follow(detail, SelectionProduct.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Crm.waitFor("the products", () -> list.getAdapter().getItemCount() > 0);
        Crm.row(list, "Cardiac Monitor CM-12").performClick();
        Crm.waitFor("the picker closed", picker::isFinishing);
        // Picking a product closes the picker and starts a package screen for it from the picker.
        PackageDetailScreen pack = Crm.follow(picker, PackageDetailScreen.class);
        // Only waits for the rows; the new package is saved with no option ticked.
        items(pack);
        pack.findViewById(R.id.ivEditSave).performClick();
        Crm.waitFor("the package saved and the lead moved", pack::isFinishing);

        JsonObject saved = last(CrmTestRunner.SERVER.store().data.getAsJsonArray("packages"));
        JsonObject lead = Crm.record("leads", "1");
        assertEquals(saved.get("packageid").getAsString(), lead.get("package").getAsString());
        assertEquals("p3", lead.get("product_id").getAsString());
        // Lead 1 now points at the new package and at product p3, with its quotation set to
        // 358,400.
        assertEquals("358400", lead.get("lead_quotation").getAsString());
    }

    @Test
    public void productListPagesPastTheFirstPage() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        SelectionProduct picker = Crm.start(SelectionProduct.class, pickerIntent("2"));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The first page holds 20 products.
        Crm.waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);

        // the user scrolls to the end of the list
        Crm.pass(100);
        // A 10,000-pixel scroll reaches the list's end so the next page is asked for. The list
        // then grows from 20 to 26 rows, so the second page brings six.
        list.scrollBy(0, 10000);
        Crm.pass(100);
        Crm.waitFor("the second page", () -> list.getAdapter().getItemCount() == 26);
        assertNotNull(Crm.row(list, "Ventilator VT-900"));
    }

    /** A search typed and cleared before the products have come, then the products as they come. */
    @Test
    public void searchBeforeTheProductsComeThenTheirList() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // Crm.hold keeps the logged-in user's product request unanswered until countDown, so the
        // search is typed and cleared while the list is still empty.
        java.util.concurrent.CountDownLatch slow = Crm.hold("GET", "users/get", "logged_user_products");
        SelectionProduct picker = Crm.start(SelectionProduct.class, pickerIntent("2"));
        picker.findViewById(R.id.searchIcon).performClick();
        android.widget.EditText box = picker.findViewById(R.id.includeSearch).findViewById(R.id.etBox);
        box.setText("vent");
        picker.findViewById(R.id.includeSearch).findViewById(R.id.ivCross).performClick();
        // Releasing the held request lets the first page arrive after the search was cleared. All
        // 20 rows must come, and the list must be visible.
        slow.countDown();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Crm.waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void productTheAccountHasAnOpenLeadForShowsThatLead() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        SelectionProduct picker = Crm.start(SelectionProduct.class, pickerIntent("3"));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Crm.waitFor("the products", () -> list.getAdapter().getItemCount() > 0);

        // Green Valley Clinic's lead for this monitor is in negotiation
        Crm.row(list, "Cardiac Monitor CM-12").performClick();
        // Waits for a dialog that has a lead-status view, not just any dialog.
        Crm.waitFor("the open lead", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvLeadStatus) != null);
        Dialog exists = ShadowDialog.getLatestDialog();
        // The status is compared in lower case, so the case the dialog uses does not matter.
        assertEquals("negotiation", ((TextView) exists.findViewById(R.id.tvLeadStatus)).getText().toString().toLowerCase());
        // Drains every activity the picker started and requires each to have no component, so no
        // package screen was opened.
        for (Intent next; (next = shadowOf(picker).getNextStartedActivity()) != null; ) assertNull("no package screen", next.getComponent());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void productListOfAnEndedSessionShowsSessionExpired() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // the user signs in on another device and ends this session there
        Store store = CrmTestRunner.SERVER.store();
        // Opening a second session for the same user on another device ends the one this app
        // holds.
        store.openSession(store.userByEmail(Crm.SALES), "another-device");
        SelectionProduct picker = Crm.start(SelectionProduct.class, pickerIntent("2"));
        Crm.waitFor("the session-expired dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        // The dialog shows the app's unauthorize_user text, and the product list stays empty.
        assertEquals(picker.getString(R.string.unauthorize_user),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void decimalBedPriceCountsInFull() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // the intent SelectionProduct builds for a product without an open lead
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageDetailScreen.class)
                .putExtra("price", "40000").putExtra("name", "Patient Bed PB-4").putExtra("id", "p26").putExtra("position", 1);
        PackageDetailScreen pack = Crm.start(PackageDetailScreen.class, intent);
        RecyclerView items = items(pack);

        tick(items, "Motorised frame");
        // The motorised frame's 8,012.5 counts with its half: 48,012.5 × 1.12 = 53,774.
        assertTotals(pack, (40000 + 8012.5) * 1.12, (40000 + 8012.5) * 1.12);
    }

    @Test
    public void viewPackageShowsTheProductItsOptionsAndFinalPrice() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ViewPackageScreen view = Crm.start(ViewPackageScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPackageScreen.class).putExtra("id", "1"));
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // 600 ms lets the screen's delayed load run before the rows are waited on.
        Crm.pass(600);
        Crm.waitFor("the package", () -> list.getAdapter().getItemCount() > 0);

        // Each row reads as label | value. The four rows are product, option, GST and final price,
        // with no more.
        assertEquals("CT Scanner CT-64 | 9800000", Crm.rowText(list, 0));
        assertEquals("Cardiac CT package | 950000", Crm.rowText(list, 1));
        assertEquals("GST (%) | 12", Crm.rowText(list, 2));
        assertEquals("Final price | 11000000", Crm.rowText(list, 3));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ the user's steps

    /** The intent the lead form's package field builds for the account acc (no package yet). */
    private static Intent pickerIntent(String acc) {
        // An empty product_id is the lead form's field with no package yet; position 1 and slug
        // leads match what that field sends.
        return new Intent(RuntimeEnvironment.getApplication(), SelectionProduct.class)
                .putExtra("position", 1).putExtra("acc_id", acc).putExtra("product_id", "").putExtra("slug", "leads");
    }

    /** Taps the form's package field, then the product, and returns the package screen it opens. */
    private static PackageDetailScreen choose(AddFormScreen form, RecyclerView rows, String product) {
        CreateRecordTest.tap(CreateRecordTest.field(rows, "package"));
        SelectionProduct picker = Crm.follow(form, SelectionProduct.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Crm.waitFor("the products", () -> list.getAdapter().getItemCount() > 0);
        Crm.row(list, product).performClick();
        // The picker must finish before the package screen is followed from it.
        Crm.waitFor("the picker closed", picker::isFinishing);
        return Crm.follow(picker, PackageDetailScreen.class);
    }

    /** The package screen's rows once the product's fields and options have come (after its 500 ms delay). */
    private static RecyclerView items(PackageDetailScreen pack) {
        RecyclerView items = pack.findViewById(R.id.recyclerView);
        // The first 600 ms lets the 500 ms delay pass. The wait then needs at least one row, and a
        // further 100 ms lets the rows settle before they are tapped.
        Crm.pass(600);
        Crm.waitFor("the product's options", () -> items.getAdapter().getItemCount() > 0);
        Crm.pass(100);
        return items;
    }

    private static void tick(RecyclerView items, String name) {
        View row = Crm.row(items, name);
        // Beds and users show a radio button, other options a check box. The tap goes to whichever
        // is visible, then 100 ms pass so the totals can update.
        View radio = row.findViewById(R.id.radioButton);
        (radio.getVisibility() == View.VISIBLE ? radio : row.findViewById(R.id.checkBox)).performClick();
        Crm.pass(100);
    }

    private static void assertTotals(PackageDetailScreen pack, double last, double quoted) {
        // The price texts are parsed as plain numbers, so unlike the bed price they must hold no
        // grouping commas. The 0.01 tolerance absorbs floating-point error in the expected
        // products.
        assertEquals(last, Double.parseDouble(text(pack, R.id.lastPriceText)), 0.01);
        assertEquals(quoted, Double.parseDouble(text(pack, R.id.quotedPriceText)), 0.01);
    }

    private static String text(PackageDetailScreen pack, int id) {
        return ((TextView) pack.findViewById(id)).getText().toString();
    }

    private static boolean checked(JsonArray options, String id) {
        for (JsonElement e : options) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject().get("ischecked").getAsBoolean();
        }
        // A missing option fails the test instead of reading as unchecked.
        throw new AssertionError("no option " + id);
    }

    private static JsonObject last(JsonArray array) {
        // The array needs at least one entry; its last one is the newest.
        return array.get(array.size() - 1).getAsJsonObject();
    }
}
