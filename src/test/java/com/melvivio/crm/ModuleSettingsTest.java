/*
 * Drives the app through Robolectric as the sales user to check a module's settings: filters
 * chosen on ModuleSettingScreen, list columns chosen on ListSettingScreen through
 * FieldSelectionScreen, and what each does to the module's list once it is reopened. Most tests go
 * HomeScreen → openLeads → openModuleSettings, and Leads must be open first because the settings
 * icon is tapped on the home screen that shows the list. Saved columns are read back through the
 * app database's form field DAO. Preferences are written through MyPreferences before a screen
 * starts.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.Fragments.DynamicListFragment;
import com.melvivio.crm.Response.AuthResponse.Form;
import com.melvivio.crm.Utils.MyApplication;
import com.melvivio.crm.Utils.MyPreferences;
import com.melvivio.crm.adapters.FilterAdapter;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.SelectRange;
import com.melvivio.crm.classes.ModuleSetting.ModleSettingFragment;
import com.melvivio.crm.classes.ModuleSetting.ModuleSettingScreen;
import com.melvivio.crm.classes.dynamicFormSelection.FieldSelectionScreen;
import com.melvivio.crm.classes.dynamicFormSelection.ListSettingScreen;
import com.melvivio.crm.database.entity.FormFieldEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** J13: a module's filters and list columns, set from HomeScreen's settings icon and used by the module's list. */
public class ModuleSettingsTest extends CrmTest {
    @Test
    public void savedFilterNarrowsTheModuleList() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // The sales user sees four leads before any filter is saved.
        assertEquals(4, openLeads(home).getAdapter().getItemCount());

        ModuleSettingScreen settings = openModuleSettings(home);
        RecyclerView filters = settings.findViewById(R.id.filterRecyclerView);
        Crm.waitFor("the filter rows", () -> filters.getAdapter().getItemCount() > 0);
        // Crm.row finds the filter row by its label. The tap then goes to the parent of the "25"
        // text, the option's container, not to the text view itself.
        View row = Crm.row(filters, "Conversion Probability (%)");
        ((View) Crm.text(row, "25").getParent()).performClick();
        // The back icon ends the settings screen. The narrowed count is only checked on a fresh
        // openLeads, so the chosen filter has to outlast this screen.
        settings.findViewById(R.id.backIcon).performClick();
        assertTrue(settings.isFinishing());

        RecyclerView narrowed = openLeads(home);
        // With the 25 % option chosen, four leads shrink to one.
        assertEquals(1, narrowed.getAdapter().getItemCount());
    }

    @Test
    public void chosenColumnShowsInTheList() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // openModuleSettings taps the icon on the home screen, so Leads must be open there first.
        openLeads(home);
        ModuleSettingScreen settings = openModuleSettings(home);
        settings.findViewById(R.id.btnSetting).performClick();
        ListSettingScreen columns = openColumns(settings);
        // The third column slot starts out as City.
        assertEquals("City", ((TextView) columns.findViewById(R.id.tvField3)).getText().toString());

        // pickField returns the field screen after its back tap, so the test can check that the
        // screen closed.
        FieldSelectionScreen fields = pickField(columns, R.id.tvField3, "Lead Incharge");
        assertTrue(fields.isFinishing());
        // openColumns is called again on the same settings screen, so the slot shows what was
        // saved, not what the first column screen held.
        assertEquals("Lead Incharge", ((TextView) openColumns(settings).findViewById(R.id.tvField3)).getText().toString());

        RecyclerView list = openLeads(home);
        // The reopened list's first row must carry the new column's text and no longer the old
        // one. Crm.text gives null where a row lacks the text, which the assertNull relies on.
        View first = list.getChildAt(0);
        assertNotNull(Crm.text(first, "Lead Incharge"));
        assertNull(Crm.text(first, "City"));
    }

    /** "None" leaves its slot empty: the list asks for the other four columns only. */
    @Test
    public void noneEmptiesAColumnSlot() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // The column screen is started straight from an intent carrying the module slug, with no
        // home screen in between.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListSettingScreen.class).putExtra("slug", "leads");
        pickField(Crm.start(ListSettingScreen.class, intent), R.id.tvField5, "None");
        // Slot five is emptied, so of the five leads columns listed in the reset test (package,
        // acc_name, billing_city, lead_status, lead_quotation), only the first four stay saved.
        assertEquals(Arrays.asList("package", "acc_name", "billing_city", "lead_status"), saved("leads"));
    }

    /** A reset of the activities' columns, which have no predefined set, leaves the leads' columns as they are. */
    @Test
    public void resetOfActivityColumnsKeepsTheLeadsColumns() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListSettingScreen.class).putExtra("slug", "activities");
        ListSettingScreen columns = Crm.start(ListSettingScreen.class, intent);
        // The reset link closes the column screen.
        columns.findViewById(R.id.tvReset).performClick();
        assertTrue(columns.isFinishing());
        assertEquals(Arrays.asList("package", "acc_name", "billing_city", "lead_status", "lead_quotation"), saved("leads"));
        // The activities module ends with no saved columns at all.
        assertTrue(saved("activities").isEmpty());
    }

    /** The names of a module's saved list columns, in the order the database gives. */
    private static List<String> saved(String slug) {
        // Collects each saved entity's name in the order the DAO returns them; a module with
        // nothing saved yields an empty list.
        List<String> saved = new ArrayList<>();
        for (FormFieldEntity f : ((MyApplication) RuntimeEnvironment.getApplication()).getDatabase().formFieldDao()
                .getAllFormSlugViseWithoutNone(slug)) {
            saved.add(f.getName());
        }
        return saved;
    }

    /** A calendar filter saved for Events keeps its Planned choice, as Events are activities. */
    @Test
    public void calendarFilterForEventsKeepsPlanned() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        // Both preferences are written before the settings screen starts, so they are in place
        // when it builds its filters. The event type is Events, and the JSON sets activity_type to
        // the string true.
        preferences.saveStringValues("eventType_filter", "Events");
        preferences.saveStringValues("calendar_filter", "{\"event_type\":\"others\",\"activity_type\":\"true\"}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleSettingScreen.class).putExtra("slug", "calendar");
        ModuleSettingScreen settings = Crm.start(ModuleSettingScreen.class, intent);
        // For the calendar slug, the pager is expected to hold a single page.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) settings.findViewById(R.id.viewPager)).getAdapter().getCount());
        RecyclerView filters = settings.findViewById(R.id.filterRecyclerView);
        Form planned = null;
        // Scans the adapter's complete list rather than the shown rows, keeping the last form
        // whose id is activity_type.
        for (Form f : ((FilterAdapter) filters.getAdapter()).getCompleteList()) {
            if ("activity_type".equals(f.getId())) planned = f;
        }
        // The saved "true" comes back as the Planned answer, and the field stays enabled.
        assertEquals("Planned", planned.getAnswer());
        assertFalse(planned.getTotallyDisabled());
    }

    /** A date filter's range picker: the tick applies the picked days (today starts picked), the cross clears. */
    @Test
    public void dateFilterTakesTheDaysTheTickApplies() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        openLeads(home);
        ModuleSettingScreen settings = openModuleSettings(home);
        RecyclerView filters = settings.findViewById(R.id.filterRecyclerView);
        Crm.waitFor("the filter rows", () -> filters.getAdapter().getItemCount() > 0);
        // The date filter's value view opens the range picker.
        Crm.row(filters, "Probable Purchase Date").findViewById(R.id.tvView).performClick();
        SelectRange range = Crm.follow(settings, SelectRange.class);
        // The view with id ivCross carries the tick drawable and ivDone carries the cross, as the
        // two drawable checks confirm, so the tick is found by the id ivCross.
        ImageView tick = range.findViewById(R.id.ivCross);
        assertEquals(android.R.drawable.checkbox_on_background, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel,
                shadowOf(((ImageView) range.findViewById(R.id.ivDone)).getDrawable()).getCreatedFromResId());
        // Tapping the tick with nothing else picked returns today, since today starts picked.
        tick.performClick();
        // The result extra date1 must equal today as year-month-day with hyphens, formatted in the
        // default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                shadowOf(range).getResultIntent().getStringExtra("date1"));
    }

    private static RecyclerView openLeads(HomeScreen home) {
        RecyclerView list = Crm.openModule(home, "Leads");
        // Opening Leads must leave a DynamicListFragment under the tag list.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("list") instanceof DynamicListFragment);
        return list;
    }

    private static ModuleSettingScreen openModuleSettings(HomeScreen home) {
        Crm.settle(); // the list's form and columns have come before the user changes them
        Crm.pass(2000); // the icon (OnSingleClickListener) lets a tap through once two seconds have gone by
        home.findViewById(R.id.columnIcon).performClick();
        return Crm.follow(home, ModuleSettingScreen.class);
    }

    private static ListSettingScreen openColumns(ModuleSettingScreen settings) {
        Crm.pass(50);
        // Taps the display-fields layout in each ModleSettingFragment the screen holds. Each such
        // fragment's view must already exist, since getView gives null before it is created.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof ModleSettingFragment) f.getView().findViewById(R.id.layoutDisplayFields).performClick();
        }
        // The column screen is the activity the settings screen started.
        return Crm.follow(settings, ListSettingScreen.class);
    }

    /** Taps a column slot, picks the field by its label and goes back. */
    private static FieldSelectionScreen pickField(ListSettingScreen columns, int slot, String label) {
        columns.findViewById(slot).performClick();
        FieldSelectionScreen fields = Crm.follow(columns, FieldSelectionScreen.class);
        RecyclerView choices = fields.findViewById(R.id.recyclerView);
        // Rows are matched by label only after the module's fields have filled the adapter.
        Crm.waitFor("the module's fields", () -> choices.getAdapter().getItemCount() > 0);
        Crm.row(choices, label).performClick();
        // The back icon finishes the field screen, which chosenColumnShowsInTheList asserts.
        fields.findViewById(R.id.ivBack).performClick();
        return fields;
    }
}
