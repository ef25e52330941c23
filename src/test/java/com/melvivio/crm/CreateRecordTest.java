/*
 * Tests of adding leads, visits and calls as a signed-in sales user would, checking both the
 * server's stored records and what the screens show. Each test reaches the add form either from a
 * drawer page of HomeScreen or by starting it with a slug intent, then waits for the form's fields
 * to arrive from the server. Fields are filled through helpers that find a field's row by id in
 * FormAdapter's complete list, scroll it into view, and act on its text box, picker screen,
 * spinner or check box. Every helper idles the main looper after acting, so posted work and server
 * answers land before the next step. Screens opened along the way are taken over with Crm.follow,
 * and Crm.cover and Crm.uncover move a screen through the lifecycle that an opaque screen on top
 * would cause.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.Fragments.ActivityFragment;
import com.melvivio.crm.Fragments.DynamicListFragment;
import com.melvivio.crm.adapters.FormAdapter;
import com.melvivio.crm.classes.AddFormScreen;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.OrderFormScreen;
import com.melvivio.crm.classes.SelectionScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** J8: create a record or an activity through the dynamic form, its pickers and the order-lost form. */
public class CreateRecordTest extends CrmTest {

    @Test
    public void leadWithPickedAccountAndDateReachesServerAndList() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        DynamicListFragment leads = openFromDrawer(home, "Leads", DynamicListFragment.class);
        RecyclerView list = leads.requireView().findViewById(R.id.recyclerView);
        // Exactly one row must show the account before the save, so the later wait for two rows
        // proves the new lead was added.
        Crm.waitFor("the leads list", () -> shown(list, "Sunrise Diagnostics") == 1);
        tap(leads.requireView().findViewById(R.id.ivAdd));
        AddFormScreen form = Crm.follow(home, AddFormScreen.class);
        // The form is opaque, so HomeScreen is paused and stopped while it is open; uncovering it
        // later brings it back to resumed.
        Crm.cover(home);
        RecyclerView rows = formRows(form);

        pick(form, rows, "acc_name", "Sunrise Diagnostics");
        assertEquals("Sunrise Diagnostics", ((TextView) field(rows, "acc_name")).getText().toString());
        pick(form, rows, "lead_status", "New");
        tap(option(rows, "specialization", "Cardiology"));
        tap(field(rows, "probable_purchase_date"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog and then confirmed with its OK button, as a user would;
        // idle() runs what that click posts.
        date.updateDate(2027, Calendar.MARCH, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(form.findViewById(R.id.ivTick));
        Crm.waitFor("the lead saved", form::isFinishing);

        JsonObject lead = last(records("leads"));
        // Only the stored values are checked here; the lead status and specialization are stored
        // as the lowercase form of the labels the user picked.
        assertEquals("2", lead.get("acc_name").getAsString());
        assertEquals("new", lead.get("lead_status").getAsString());
        assertEquals("cardiology", lead.get("specialization").getAsString());
        // The prefix accepts any day from the 10th to the 19th, so a one-day shift either side of
        // the 15th still passes.
        assertTrue(lead.get("probable_purchase_date").getAsString(), lead.get("probable_purchase_date").getAsString().startsWith("2027-03-1"));
        Crm.uncover(home);
        // The second row is only awaited after HomeScreen has resumed.
        Crm.waitFor("the new lead in the list", () -> shown(list, "Sunrise Diagnostics") == 2);
    }

    @Test
    public void visitWithPickedAccountAndTimeReachesServer() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ActivityFragment activities = openFromDrawer(home, "Activities", ActivityFragment.class);
        tap(activities.requireView().findViewById(R.id.fabmenuVisit));
        AddFormScreen form = Crm.follow(home, AddFormScreen.class);
        RecyclerView rows = formRows(form);
        // A visit form offers save-and-new; the plain save button is used here.
        assertEquals(View.VISIBLE, form.findViewById(R.id.saveNewLL).getVisibility());

        pick(form, rows, "acc_id", "Green Valley Clinic");
        choose(rows, "purpose", "Courtesy");
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 2);
        tap(field(rows, "date_from"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the date on date_from opens a time picker, which is read as the newest
        // dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(form.findViewById(R.id.saveBtn));
        Crm.waitFor("the visit saved", form::isFinishing);

        JsonObject visit = last(records("activities"));
        assertEquals("visits", visit.get("activity_type").getAsString());
        assertEquals("3", visit.get("acc_id").getAsString());
        assertEquals("courtesy", visit.get("purpose").getAsString());
        // The expected value is the picked local day at 15:30 written in UTC. For example, in a
        // zone five and a half hours ahead of UTC it becomes 10:00 on that day.
        when.set(Calendar.HOUR_OF_DAY, 15);
        when.set(Calendar.MINUTE, 30);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(visit.get("date_from").getAsString(), visit.get("date_from").getAsString().startsWith(utc.format(when.getTime())));
    }

    @Test
    public void missingMandatoryFieldBlocksSaving() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, addForm("leads"));
        RecyclerView rows = formRows(form);
        // The record count is taken before the attempt, so an unchanged count afterwards shows
        // nothing was sent.
        int before = records("leads").size();

        pick(form, rows, "lead_status", "New");
        tap(form.findViewById(R.id.ivTick));
        assertEquals("Please fill the mandatory fields", lastToast());
        assertFalse(form.isFinishing());
        // The tick stays enabled after a refused save, so the user can fill the field and try
        // again.
        assertTrue(form.findViewById(R.id.ivTick).isEnabled());
        assertEquals(before, records("leads").size());
    }

    @Test
    public void aPickInSmartViewAfterARefusedSaveLandsInItsField() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, addForm("leads"));
        RecyclerView rows = formRows(form);

        // The switch to the other view and a refused save come first, so the pick that follows has
        // to land in the field that was tapped.
        tap(form.findViewById(R.id.tvShowAll));
        tap(form.findViewById(R.id.ivTick));
        assertEquals("Please fill the mandatory fields", lastToast());
        pick(form, rows, "lead_status", "Follow Up");
        assertEquals("Follow Up", ((TextView) field(rows, "lead_status")).getText().toString());
        // The account field is still empty, which shows the pick wrote nowhere else.
        assertEquals("", ((TextView) field(rows, "acc_name")).getText().toString());
    }

    @Test
    public void saveAndNewEmptiesTheFormAndSameAsPreviousRefillsIt() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, addForm("calls"));
        RecyclerView rows = formRows(form);
        int before = records("activities").size();

        pick(form, rows, "acc_id", "City Care Hospital");
        choose(rows, "purpose", "Payment follow-up");
        type(rows, "title", "Quote follow-up");
        tap(form.findViewById(R.id.savenewBtn));
        // The record count is awaited before the empty form, because the form is only emptied
        // after the save.
        Crm.waitFor("the call saved", () -> records("activities").size() == before + 1);
        // The adapter is checked for null first, because field() casts it and would fail while the
        // rows are being rebuilt.
        Crm.waitFor("the emptied form", () -> rows.getAdapter() != null && "".equals(((TextView) field(rows, "acc_id")).getText().toString()));
        assertFalse(form.isFinishing());
        assertEquals("Quote follow-up", last(records("activities")).get("title").getAsString());

        View samePrevious = form.findViewById(R.id.sameprevious);
        assertEquals(View.VISIBLE, samePrevious.getVisibility());
        // The same-as-previous view reacts to touch events, so a performClick from tap() would not
        // reach it.
        touch(samePrevious);
        assertEquals("City Care Hospital", ((TextView) field(rows, "acc_id")).getText().toString());
        assertEquals("Quote follow-up", ((TextView) field(rows, "title")).getText().toString());
    }

    @Test
    public void orderLostStatusGoesThroughOrderFormScreen() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, addForm("visits"));
        RecyclerView rows = formRows(form);

        pick(form, rows, "lead_id", "City Care Hospital - Digital X-Ray");
        pick(form, rows, "lead_status", "Order Lost");
        // The intent is only peeked, so follow() can still take it, and it is kept for handing the
        // result back later.
        Intent opened = shadowOf(form).peekNextStartedActivityForResult().intent;
        Crm.cover(form);
        OrderFormScreen lost = Crm.follow(form, OrderFormScreen.class);
        assertEquals("order lost", opened.getStringExtra("lead_status"));
        RecyclerView lostRows = formRows(lost);

        tap(lost.findViewById(R.id.ivTick));
        assertEquals("Please fill the mandatory fields", lastToast());
        // The description is typed first so that the next refusal can only come from the reason's
        // length. "Too short" has 9 characters, against a minimum of 100.
        type(lostRows, "lead_lost_sales_desc", "Offered a discount and an extended warranty, both declined.");
        type(lostRows, "order_lost_reason", "Too short");
        tap(lost.findViewById(R.id.ivTick));
        assertEquals("Please Order Lost Reason Minimum 100 characters limit required", lastToast());
        // This reason has 131 characters, above the minimum of 100, so the save goes through.
        type(lostRows, "order_lost_reason", "The clinic bought a refurbished detector from a local dealer at a much lower price; "
                + "our quote could not match it within the budget.");
        tap(lost.findViewById(R.id.ivTick));
        Crm.waitFor("the order-lost form saved", lost::isFinishing);

        // The test expects the lead picked on the visit to be the first lead in the server's
        // store.
        JsonObject lead = records("leads").get(0).getAsJsonObject();
        assertEquals("order lost", lead.get("lead_status").getAsString());
        assertTrue(lead.get("order_lost_reason").getAsString().startsWith("The clinic bought"));
        assertEquals(11101, shadowOf(lost).getResultCode());
        Crm.uncover(form);
        // Test screens are not linked by a real task, so the order form's result code and intent
        // are delivered to the visit form by hand.
        shadowOf(form).receiveResult(opened, shadowOf(lost).getResultCode(), shadowOf(lost).getResultIntent());
        idle();
        // The field shows the label form of the status, even though the server stores it in
        // lowercase.
        assertEquals("Order Lost", ((TextView) field(rows, "lead_status")).getText().toString());
    }

    @Test
    public void emptyLocationOpensTheMap() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, addForm("accounts"));
        TextView location = (TextView) field(formRows(form), "location");
        assertTrue(location.isShown());
        // An empty location shows the select-location hint, and tapping it must start
        // MapsActivity, which follow() asserts.
        assertEquals(form.getString(R.string.select_location), location.getHint().toString());
        tap(location);
        Crm.follow(form, MapsActivity.class);
    }

    // ------------------------------------------------------------------ the user's steps

    /** The intent the module lists and activity FABs build for a new record of this slug. */
    static Intent addForm(String slug) {
        // The form reads the module to build from the slug_value extra.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddFormScreen.class)
                .putExtra("slug_value", slug);
    }

    /** Opens the drawer row with this label and returns the fragment it shows. */
    static <T extends Fragment> T openFromDrawer(HomeScreen home, String label, Class<T> type) {
        RecyclerView drawer = home.findViewById(R.id.drawerRecyclerView);
        // A layout pass creates the drawer's row views, so they can be scanned as children; if
        // several rows match, the last one is kept.
        layout(drawer);
        View row = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.text);
            if (text != null && label.contentEquals(text.getText())) row = drawer.getChildAt(i);
        }
        assertNotNull("drawer row " + label, row);
        row.performClick();
        // Clicking a drawer row opens its page after a delay; running 300 ms of the main looper
        // lets that delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Each drawer page is shown under the "list" tag, so the check only passes if the new page
        // is of the expected type.
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(label + " shows " + shown, type.isInstance(shown));
        return type.cast(shown);
    }

    /** The form's rows once the form has come from the server. */
    static RecyclerView formRows(Activity form) {
        RecyclerView rows = form.findViewById(R.id.recyclerView);
        Crm.waitFor("the form from the server", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /** The row of this field, scrolled into view. */
    static View row(RecyclerView rows, String id) {
        FormAdapter adapter = (FormAdapter) rows.getAdapter();
        int position = -1;
        // The field's index in the complete list is used as its adapter position; if several
        // fields match, the last one wins.
        for (int i = 0; i < adapter.getCompleteList().size(); i++) {
            if (id.equals(adapter.getCompleteList().get(i).getId())) position = i;
        }
        assertTrue("form field " + id, position >= 0);
        // Scrolling and then laying out binds a holder for the position; without the layout,
        // findViewHolderForAdapterPosition can return null.
        rows.scrollToPosition(position);
        layout(rows);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("row of " + id, holder);
        return holder.itemView;
    }

    /** The value view (text box or picker text) of the row of this field. */
    static View field(RecyclerView rows, String id) {
        View row = row(rows, id);
        View text = row.findViewById(R.id.etView);
        // A visible etView means the field is a text box; otherwise the value shows in tvView,
        // which opens a picker when tapped.
        return text.getVisibility() == View.VISIBLE ? text : row.findViewById(R.id.tvView);
    }

    /** The check box option with this label of a check box field. */
    static View option(RecyclerView rows, String id, String label) {
        ViewGroup options = row(rows, id).findViewById(R.id.stretchLayout);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView text = options.getChildAt(i).findViewById(R.id.tvCheckBox);
            // The clickable layoutCheckBox is returned rather than its label, because that is what
            // tap() must click.
            if (label.contentEquals(text.getText())) return options.getChildAt(i).findViewById(R.id.layoutCheckBox);
        }
        throw new AssertionError("option " + label + " of " + id);
    }

    static void type(RecyclerView rows, String id, String text) {
        EditText box = (EditText) field(rows, id);
        // The box gets focus before the text is set, as it would when a user types into it.
        box.requestFocus();
        box.setText(text);
        idle();
    }

    /** Chooses an option of a select field's spinner, which tells its listener on its next layout. */
    static void choose(RecyclerView rows, String id, String option) {
        Spinner spinner = row(rows, id).findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every item is compared, and the last one that matches stays selected.
            if (option.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        // A spinner reports its selection during layout, so the layout and idle are what make the
        // form hear of the choice.
        layout(rows);
        idle();
    }

    /** Taps an autocomplete field, then the choice starting with this text on SelectionScreen. */
    static void pick(Activity form, RecyclerView rows, String id, String choice) {
        tap(field(rows, id));
        SelectionScreen picker = Crm.follow(form, SelectionScreen.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The choices come from the server, so the list is awaited before it is laid out and
        // searched.
        Crm.waitFor("the choices of " + id, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvValue);
            // The match is by prefix, so a choice whose label carries more text after the given
            // words still matches; the last match wins.
            if (text.getText().toString().startsWith(choice)) row = list.getChildAt(i);
        }
        assertNotNull(choice + " among the choices of " + id, row);
        tap(row);
        // The pick counts as done only once the selection screen is finishing.
        Crm.waitFor("the pick of " + id, picker::isFinishing);
    }

    /** A tap after a pause, as the app's single-click listeners ignore taps within two seconds. */
    static void tap(View view) {
        // Three seconds of looper time before each click puts it past the app's two-second window.
        // For example, two taps in a row fall three seconds apart, so neither is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
        idle();
    }

    /** A tap as a finger gives it: down and up, for views that watch the touch itself. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // The down and up events share a down time and end 50 ms apart at point (1,1), which makes
        // a short press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static String lastToast() {
        // The app's toasts use their own layout, so the text is read from tvText and not from the
        // toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvText)).getText().toString();
    }

    /** How many rows of a list show this text. */
    static int shown(RecyclerView list, String text) {
        // Only laid-out children are counted, that is, the rows that fit a 1080 by 2400 screen.
        layout(list);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) count++;
        }
        return count;
    }

    /**
     * The search is depth first and returns true on the first TextView whose text contains the
     * given text.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View view) {
        // Both dimensions are EXACTLY, so the view takes the full 1080 by 2400 size whatever its
        // own layout parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2400);
    }

    /** A module's records on the server now. */
    static JsonArray records(String collection) {
        // This reads the server's live store, so it reflects every save made so far in the test.
        return CrmTestRunner.SERVER.store().data.getAsJsonObject("records").getAsJsonArray(collection);
    }

    static JsonObject last(JsonArray array) {
        // On an empty array the index is -1 and get throws, so the test fails there.
        JsonElement last = array.get(array.size() - 1);
        return last.getAsJsonObject();
    }
}
