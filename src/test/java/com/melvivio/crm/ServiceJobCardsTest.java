/*
 * Exercises the service job cards: their list, the detail fragments hosted in HomeScreen, the
 * report activity and the uploads that follow it. shown and find locate a fragment by type, either
 * in HomeScreen's manager or one level down in a child manager. openJobCard and openReport build
 * on them to reach a card or its report screen. pickDate, daysAgo and utcDay drive the date
 * pickers and turn the picked days into the strings the server should receive. The checks read the
 * seeded store under "erp" ("jobcards", "reports", "pm"), along with "comments" and
 * "notifications", and several tests change that seed before signing in.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvivio.crm.Fragments.ListDetail.CommentsFragment;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.service.addServiceReport;
import com.melvivio.crm.dialog_class.UploadAttachments;
import com.melvivio.crm.classes.service.aspectFragment;
import com.melvivio.crm.classes.service.infoFragment;
import com.melvivio.crm.classes.service.serviceDetail;
import com.melvivio.crm.classes.service.serviceFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** J19: the service job cards, their detail (aspects, info, comments) and the service reports. */
@Config(qualifiers = "w360dp-h1400dp")
public class ServiceJobCardsTest extends CrmTest {

    /** The fragment of this class that HomeScreen shows, once it is there. */
    static <T extends Fragment> T shown(HomeScreen home, Class<T> type) {
        // A fragment only counts as shown once its view exists, because the tests read views from
        // it at once. Each check calls find again, so a fragment replaced in the meantime is found
        // anew.
        Crm.waitFor(type.getSimpleName(), () -> find(home, type) != null && find(home, type).getView() != null);
        return find(home, type);
    }

    /**
     * Searches the top-level fragments in manager order and, inside each one, its direct children;
     * deeper levels are not searched. Returns the first match, or null if there is none.
     */
    private static <T extends Fragment> T find(HomeScreen home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // The child manager is read only from fragments that are added; for the others, an
            // empty list is walked instead.
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        return null;
    }

    /** Signs in, opens the drawer's Services and taps the job card that shows code. */
    static HomeScreen openJobCard(String email, String password, String code) {
        HomeScreen home = Crm.signIn(email, password);
        Crm.openFromDrawer(home, "Services");
        serviceFragment list = shown(home, serviceFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.serviceList);
        // Rows must exist before a card can be matched by its code.
        Crm.waitFor("the job cards", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Crm.settle();
        Crm.later();
        // The click goes to the row's dynamicLayout, which is the view that opens the card; a
        // click on the row itself is not what is used.
        Crm.row(rows, code).findViewById(R.id.dynamicLayout).performClick();
        // The card is open once serviceDetail has a view.
        shown(home, serviceDetail.class);
        return home;
    }

    @Test
    public void jobCardListsAndOpensWithFieldsAssociatedCardsAndDocuments() {
        // the engineer's own cards are listed; the PM card of the ultrasound has a report with a document
        HomeScreen home = openJobCard("neha.patil@medisales.example", "Sales@456", "JC/26/5003");
        View aspects = shown(home, aspectFragment.class).getView();
        // The title is made of the card's type in capitals, followed by the customer in
        // parentheses.
        Crm.waitFor("the job card's fields", () -> Crm.findText(aspects, "PREVENTIVE MAINTENANCE(Sunrise Diagnostics)") != null);
        assertNotNull(Crm.findText(aspects, "Quarterly preventive maintenance."));
        // the other cards of the same machine: the breakdown before and the one after
        Crm.waitFor("the associated cards", () -> Crm.findText(aspects, "Associated(2)") != null);
        Crm.waitFor("the report's documents", () -> Crm.findText(aspects, "Documents(1)") != null);
        // The documents section starts collapsed; tapping it fills documentRv.
        aspects.findViewById(R.id.document).performClick();
        Crm.waitFor("the document", () -> Crm.findText(aspects.findViewById(R.id.documentRv), "pm_checklist") != null);
        aspects.findViewById(R.id.associated).performClick();
        // The associated list is expanded and the row of the later card is looked up in it.
        Crm.row(aspects.findViewById(R.id.associatedRv), "JC/26/5004");

        View info = shown(home, infoFragment.class).getView();
        Crm.waitFor("the info rows", () -> ((RecyclerView) info.findViewById(R.id.infoData_rv)).getAdapter() != null);
        View problem = Crm.row(info.findViewById(R.id.infoData_rv), "Problem Type");
        // The problem type shown here is filled from the card's report, which may arrive after the
        // rows do, hence the wait.
        Crm.waitFor("the report's problem type", () -> "Preventive".equals(((EditText) problem.findViewById(R.id.etView_info)).getText().toString()));
    }

    @Test
    public void serviceReportWithDateAndPartReachesServerAndTimeline() {
        HomeScreen home = openJobCard(Crm.SALES, Crm.SALES_PASSWORD, "JC/26/5002");
        View aspects = shown(home, aspectFragment.class).getView();
        View infoBar = home.findViewById(R.id.updateInfo);
        // The info bar only shows for a pending card that belongs to the signed-in user.
        Crm.waitFor("the info bar of a pending card of the user", infoBar::isShown);
        assertEquals("Pending job card: tap to add your report", ((TextView) infoBar).getText().toString());
        infoBar.performClick();
        // Tapping the bar starts the report activity from home.
        addServiceReport report = Crm.follow(home, addServiceReport.class);
        Crm.waitFor("the problem types", () -> loaded(report.findViewById(R.id.spinnerProblem)));

        Crm.later();
        // Yesterday, at the current time of day.
        Calendar done = daysAgo(1);
        pickDate(report, R.id.jobCardDoneDateLL, done);
        Crm.pick(report.findViewById(R.id.spinnerActivityType), "Visit");
        Crm.pick(report.findViewById(R.id.spinnerFaultParts), "Tube Head");
        Crm.pick(report.findViewById(R.id.spinnerProblem), "Electrical");
        Crm.pick(report.findViewById(R.id.spinnerProblemSubTyoe), "Short circuit");
        Crm.pick(report.findViewById(R.id.spinnerJobStatus), "Closed");
        ((EditText) report.findViewById(R.id.act_comment)).setText("Replaced the tube head cable.");
        Crm.later();
        report.findViewById(R.id.ivTick).performClick();

        Crm.waitFor("the report's result", report::isFinishing);
        // 101 is the result code that HomeScreen reacts to further down.
        assertEquals(101, shadowOf(report).getResultCode());
        JsonArray reports = CrmTestRunner.SERVER.store().data.getAsJsonObject("erp").getAsJsonArray("reports");
        JsonObject sent = reports.get(reports.size() - 1).getAsJsonObject();
        // 7002 is the detail id of card 5002, and the report is tied to it.
        assertEquals("7002", sent.get("SrvJCDetID").getAsString());
        // Only the day is compared, with both sides taken in UTC; the message shows the value
        // actually sent.
        assertTrue(sent.get("SrvSrvRepAttendDate").getAsString(), sent.get("SrvSrvRepAttendDate").getAsString().startsWith(utcDay(done)));
        assertEquals("Tube Head", sent.get("MajorPartsDescription").getAsString());
        assertEquals("Short circuit", sent.get("SubProbTypeDescription").getAsString());
        // Kept so it can be matched against the upload extra and the timeline line.
        String code = sent.get("SrvSrvRepCode").getAsString();

        // HomeScreen hears the result and opens the upload of the report's documents
        shadowOf(home).receiveResult(report.getIntent(), shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        UploadAttachments upload = Crm.follow(home, UploadAttachments.class);
        // The extra's key is read from Constant, the same place the app takes it from.
        assertEquals(code, upload.getIntent().getStringExtra(new com.melvivio.crm.Utils.Constant().getRep_code()));

        // the card's timeline tells of the report
        aspects.findViewById(R.id.timeline).performClick();
        // The timeline names the report by its code.
        Crm.waitFor("the report on the timeline", () -> Crm.findText(aspects.findViewById(R.id.timelineRv), "Report " + code) != null);
    }

    /** The server tells the sales user of the job card with this message. */
    private static void tellOfJobCard(String job, String msg) {
        // Clones the seeded notification "n4" so the new one has every field the list expects. If
        // several match, the last wins; if none matches, told stays null and addProperty throws.
        JsonObject told = null;
        for (com.google.gson.JsonElement e : CrmTestRunner.SERVER.store().list("notifications")) {
            if ("n4".equals(e.getAsJsonObject().get("unid").getAsString())) told = e.getAsJsonObject().deepCopy();
        }
        // A unid of its own, so it doesn't clash with the seeded notification.
        told.addProperty("unid", "s" + job);
        told.addProperty("subject", "Job card JC/26/" + job + " assigned");
        told.addProperty("msg", msg);
        told.addProperty("createon", "2026-12-16T10:00:00.000Z");
        JsonObject meta = told.getAsJsonObject("meta");
        // Both the module and the slug are set to "service", and both ids to the card number;
        // these meta fields are what tapping the notification acts on.
        for (String key : new String[] {"module", "slug"}) meta.addProperty(key, "service");
        for (String key : new String[] {"slugid", "moduleid"}) meta.addProperty(key, job);
        CrmTestRunner.SERVER.store().list("notifications").add(told);
    }

    @Test
    public void jobCardOpenedFromANotificationShowsItsFields() {
        // the server tells the sales user of his breakdown job card 5002
        tellOfJobCard("5002", "Breakdown at Sunrise Diagnostics assigned to you.");
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.tapNotification(home, "Breakdown at Sunrise Diagnostics assigned to you.");
        // The tap opens a dialog, and its clubbedTitle is what opens the card.
        ShadowDialog.getLatestDialog().findViewById(R.id.clubbedTitle).performClick();

        View aspects = shown(home, aspectFragment.class).getView();
        Crm.waitFor("the job card's fields", () -> Crm.findText(aspects, "BREAKDOWN(Sunrise Diagnostics)") != null);
        assertNotNull(Crm.findText(aspects, "Probe image shows noise lines."));
        // The info bar shows because card 5002 is pending and belongs to the signed-in user.
        Crm.waitFor("the info bar of a pending card of the user", home.findViewById(R.id.updateInfo)::isShown);
    }

    /** Another engineer's job card with a report and a timeline, opened from a notification, offers no upload. */
    @Test
    public void anotherEngineersJobCardOffersNoUpload() {
        // Neha's PM card 5003; its timeline answers after its report has come
        tellOfJobCard("5003", "Preventive maintenance at Sunrise Diagnostics done.");
        // Holds back the card's timeline request until the latch is counted down, so the report
        // and its documents are certain to come first.
        java.util.concurrent.CountDownLatch slow = Crm.hold("GET", "get/meta", "service_timeline");
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.tapNotification(home, "Preventive maintenance at Sunrise Diagnostics done.");
        ShadowDialog.getLatestDialog().findViewById(R.id.clubbedTitle).performClick();
        View aspects = shown(home, aspectFragment.class).getView();
        Crm.waitFor("the report's documents", () -> Crm.findText(aspects, "Documents(1)") != null);
        // Lets the timeline through, but only after the documents count has shown.
        slow.countDown();
        Crm.waitFor("the timeline", () -> ((RecyclerView) aspects.findViewById(R.id.timelineRv)).getAdapter() != null);
        // The upload button stays hidden for a card that belongs to another user.
        assertEquals(View.GONE, aspects.findViewById(R.id.ivAdd).getVisibility());
    }

    @Test
    public void installationReportWithHandoverSendsItsDatesAndThePmSchedule() {
        // Card 5001 is the installation card, whose report has installation and handover dates.
        addServiceReport report = openReport("JC/26/5001");
        Crm.waitFor("the major parts", () -> loaded(report.findViewById(R.id.spinnerFaultParts)));
        Crm.later();

        // The dates are picked in order: installed 3 days ago, physically installed and done 2
        // days ago, handed over yesterday.
        Calendar installed = daysAgo(3);
        Calendar handedOver = daysAgo(1);
        pickDate(report, R.id.installationDate, installed);
        pickDate(report, R.id.physicalInsatlledDate, daysAgo(2));
        pickDate(report, R.id.jobCardDone_InstalltionDate, daysAgo(2));
        pickDate(report, R.id.handOverDoneDate, handedOver);
        // the handover date sets the PM schedule (4 visits, 3 months apart) and leaves only "Closed"
        assertTrue(report.findViewById(R.id.pm_detail).isShown());
        assertEquals(4, ((RecyclerView) report.findViewById(R.id.date_installation)).getAdapter().getItemCount());
        // The job status left selected after the handover date is "Closed", without it being
        // picked.
        assertEquals("Closed", ((Spinner) report.findViewById(R.id.spinnerJobStatus)).getSelectedItem().toString());
        Crm.pick(report.findViewById(R.id.spinnerActivityType), "Visit");
        ((EditText) report.findViewById(R.id.act_comment)).setText("Installed and handed over.");
        Crm.later();
        report.findViewById(R.id.ivTick).performClick();

        Crm.waitFor("the report's result", report::isFinishing);
        // The same result code 101 as the breakdown report.
        assertEquals(101, shadowOf(report).getResultCode());
        JsonObject erp = CrmTestRunner.SERVER.store().data.getAsJsonObject("erp");
        JsonArray reports = erp.getAsJsonArray("reports");
        JsonObject sent = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("INSTALLATION", sent.get("ReportType").getAsString());
        assertTrue(sent.get("SrvSrvRepInsStartDate").getAsString().startsWith(utcDay(installed)));
        assertTrue(sent.get("SrvSrvRepHandOverDate").getAsString().startsWith(utcDay(handedOver)));
        // Counts the PM entries that carry the new report's id; the handover produced four of
        // them.
        int schedule = 0;
        for (com.google.gson.JsonElement pm : erp.getAsJsonArray("pm")) {
            if (sent.get("SrvSrvRepID").getAsString().equals(pm.getAsJsonObject().get("SrvSrvRepID").getAsString())) schedule++;
        }
        assertEquals(4, schedule);
        for (com.google.gson.JsonElement card : erp.getAsJsonArray("jobcards")) {
            // 7001 is the detail id of card 5001; sending the report closed the card on the
            // server.
            if ("7001".equals(card.getAsJsonObject().get("SrvJCDetID").getAsString())) {
                assertEquals("Closed", card.getAsJsonObject().get("JCStatus").getAsString());
            }
        }
    }

    @Test
    public void reportWithoutItsDateAndProblemIsNotSent() {
        addServiceReport report = openReport("JC/26/5002");
        Crm.waitFor("the problem types", () -> loaded(report.findViewById(R.id.spinnerProblem)));
        // The reports count is taken before tapping, so it can be checked that nothing was added.
        int before = CrmTestRunner.SERVER.store().data.getAsJsonObject("erp").getAsJsonArray("reports").size();
        // no date, a problem type but not its sub-type
        ((EditText) report.findViewById(R.id.act_comment)).setText("Checked the probe.");
        Crm.pick(report.findViewById(R.id.spinnerActivityType), "Visit");
        Crm.pick(report.findViewById(R.id.spinnerProblem), "Electrical");
        // The sub-types load only after a problem type is picked, but none of them is chosen.
        Crm.waitFor("the sub-problem types", () -> loaded(report.findViewById(R.id.spinnerProblemSubTyoe)));
        Crm.pick(report.findViewById(R.id.spinnerJobStatus), "Closed");
        Crm.later();
        report.findViewById(R.id.ivTick).performClick();
        // Gives the app a moment to validate and show its toast; no result is awaited because none
        // should come.
        Crm.pass(500);
        assertTrue(Crm.toasted("Please fill red box field"));
        assertTrue(!report.isFinishing());
        // The report list is the same size as before, so no request reached the server.
        assertEquals(before, CrmTestRunner.SERVER.store().data.getAsJsonObject("erp").getAsJsonArray("reports").size());
    }

    @Test
    public void chargeEnteredWithoutGstRateThenTurnedOffIsNotSent() {
        // the breakdown card has no GST rate
        for (com.google.gson.JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonObject("erp").getAsJsonArray("jobcards")) {
            // Removing HSNGSTRate leaves the breakdown card with no GST rate before its report
            // opens.
            if ("7002".equals(e.getAsJsonObject().get("SrvJCDetID").getAsString())) e.getAsJsonObject().remove("HSNGSTRate");
        }
        addServiceReport report = openReport("JC/26/5002");
        Crm.waitFor("the problem types", () -> loaded(report.findViewById(R.id.spinnerProblem)));
        Crm.later();
        pickDate(report, R.id.jobCardDoneDateLL, daysAgo(1));
        Crm.pick(report.findViewById(R.id.spinnerActivityType), "Visit");
        Crm.pick(report.findViewById(R.id.spinnerProblem), "Electrical");
        Crm.pick(report.findViewById(R.id.spinnerProblemSubTyoe), "Short circuit");
        Crm.pick(report.findViewById(R.id.spinnerJobStatus), "Closed");
        ((EditText) report.findViewById(R.id.act_comment)).setText("Fuse replaced under warranty.");

        // a charge of 2 days at 1500 is entered, then the user settles on no charge
        report.findViewById(R.id.chargeYes).performClick();
        ((EditText) report.findViewById(R.id.job_cardDays)).setText("2");
        ((EditText) report.findViewById(R.id.rate_service_charge)).setText("1500");
        // 2 days at 1500 give a grand total of 2 × 1500 = 3000.
        assertEquals(3000, Double.parseDouble(((TextView) report.findViewById(R.id.grand_total)).getText().toString()), 0);
        ((android.widget.RadioGroup) report.findViewById(R.id.chargeRadioGroup)).getChildAt(1).performClick();
        Crm.later();
        report.findViewById(R.id.ivTick).performClick();

        Crm.waitFor("the report's result", report::isFinishing);
        JsonArray reports = CrmTestRunner.SERVER.store().data.getAsJsonObject("erp").getAsJsonArray("reports");
        JsonObject sent = reports.get(reports.size() - 1).getAsJsonObject();
        // With no charge chosen, the report goes out as not chargeable, with an empty total and
        // zero GST, even though an amount had been entered.
        assertEquals("0", sent.get("SrvSrvRepChargeable").getAsString());
        assertEquals("", sent.get("SrvSrvRepTotalAmount").getAsString());
        assertEquals(0, Double.parseDouble(sent.get("SrvSrvRepGSTAmount").getAsString()), 0);
    }

    @Test
    public void searchTextFiltersTheListAfterComingBackFromAJobCard() {
        HomeScreen home = openJobCard(Crm.SALES, Crm.SALES_PASSWORD, "JC/26/5002");
        // Going back from the card returns to the list, whose fragment view is looked up again.
        home.onBackPressed();
        View list = shown(home, serviceFragment.class).getView();
        RecyclerView rows = list.findViewById(R.id.serviceList);
        Crm.settle();
        home.findViewById(R.id.searchIcon).performClick();
        ((EditText) home.findViewById(R.id.viewSearch).findViewById(R.id.etBox)).setText("city care");
        // Picking a status runs the filter with the typed text, so only pending cards at the
        // matching account remain.
        Crm.pick(list.findViewById(R.id.jobCardStatus), "Pending");
        Crm.settle();
        Crm.waitFor("the pending cards", () -> rows.getAdapter().getItemCount() > 0);
        // Exactly one card passes both the text and the status filters.
        assertEquals(1, rows.getAdapter().getItemCount());
        Crm.row(rows, "JC/26/5001");
    }

    /** The report screen of a pending job card of the sales user, opened from its info bar. */
    private static addServiceReport openReport(String code) {
        HomeScreen home = openJobCard(Crm.SALES, Crm.SALES_PASSWORD, code);
        View infoBar = home.findViewById(R.id.updateInfo);
        // The report can only be opened from the bar of a pending card that belongs to the
        // signed-in user.
        Crm.waitFor("the info bar of a pending card of the user", infoBar::isShown);
        infoBar.performClick();
        return Crm.follow(home, addServiceReport.class);
    }

    private static boolean loaded(Spinner spinner) {
        // The spinner counts as loaded once its adapter has more than one entry; a single entry
        // does not count.
        return spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1;
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Subtracting days rolls back across month and year ends; for example, 1 March minus 1 day
        // gives the last day of February.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /** The day the app sends for a picked date (UTC, as getUtcTime writes it). */
    private static String utcDay(Calendar picked) {
        // The root locale keeps the digits and pattern the same on any device locale.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats the calendar's instant in UTC, so the expected day is the UTC day, which can
        // differ from the local day near midnight.
        return day.format(picked.getTime());
    }

    /** Taps the date field and picks the day in the date picker it opens. */
    private static void pickDate(addServiceReport report, int field, Calendar day) {
        report.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is also what updateDate takes, so it is passed as it
        // is.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Tapping the positive button is what delivers the date to the field's listener; updating
        // the picker alone does not.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Crm.pass(10);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listPagesByTenSearchesAndFiltersByStatus() {
        // twelve more breakdown cards of the sales user's, at another hospital: 15 in all
        JsonArray cards = CrmTestRunner.SERVER.store().data.getAsJsonObject("erp").getAsJsonArray("jobcards");
        // Card 7002 serves as the template; if it is missing, model stays null and deepCopy
        // throws.
        JsonObject model = null;
        for (com.google.gson.JsonElement e : cards) {
            if ("7002".equals(e.getAsJsonObject().get("SrvJCDetID").getAsString())) model = e.getAsJsonObject();
        }
        for (int i = 1; i <= 12; i++) {
            JsonObject card = model.deepCopy();
            // Gives each copy its own ids and code, 6001 to 6012 and 8001 to 8012, and a date on
            // day 01 to 12.
            card.addProperty("SrvJCID", String.valueOf(6000 + i));
            card.addProperty("SrvJCDetID", String.valueOf(8000 + i));
            card.addProperty("SrvJCCode", "JC/26/" + (6000 + i));
            card.addProperty("SrvJCDate", String.format("2026-12-%02dT08:00:00", i));
            card.addProperty("CustShipToName", "Metro Heart Institute");
            cards.add(card);
        }
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Services");
        RecyclerView rows = shown(home, serviceFragment.class).getView().findViewById(R.id.serviceList);
        // The first page holds 10 cards.
        Crm.waitFor("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        Crm.settle();
        // Scrolling far past the end reaches the last row, which loads the next page with the
        // remaining 5.
        rows.scrollBy(0, 100000);
        Crm.waitFor("the second page", () -> rows.getAdapter().getItemCount() == 15);

        // a search on the account (the first search field)
        home.findViewById(R.id.searchIcon).performClick();
        View search = home.findViewById(R.id.viewSearch);
        ((EditText) search.findViewById(R.id.etBox)).setText("city care");
        search.findViewById(R.id.ivTick).performClick();
        // Only the card at the searched account matches.
        Crm.waitFor("the found card", () -> rows.getAdapter().getItemCount() == 1);
        Crm.row(rows, "JC/26/5001");

        // back to all cards, then only the closed ones
        search.findViewById(R.id.ivSearchBack).performClick();
        Crm.waitFor("all cards", () -> rows.getAdapter().getItemCount() == 10);
        View filters = shown(home, serviceFragment.class).getView();
        Crm.pick(filters.findViewById(R.id.jobCardStatus), "Closed");
        // Of all the cards, only 5004 is closed.
        Crm.waitFor("the closed card", () -> rows.getAdapter().getItemCount() == 1);
        Crm.row(rows, "JC/26/5004");

        // text typed in the search box (the "search" broadcast) is used by the next filter
        Crm.pick(filters.findViewById(R.id.jobCardStatus), "All");
        Crm.waitFor("all cards", () -> rows.getAdapter().getItemCount() == 10);
        home.findViewById(R.id.searchIcon).performClick();
        ((EditText) search.findViewById(R.id.etBox)).setText("sunrise");
        Crm.pick(filters.findViewById(R.id.serviceSpinner), "Breakdown");
        // The two breakdown cards at the matching customer pass both filters.
        Crm.waitFor("the breakdowns at Sunrise Diagnostics", () -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void serviceOtpPageOpensInItsWebView() {
        // the OTP site itself can't be had here: the page is followed through the app's WebView and its client
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.openFromDrawer(home, "Service OTP");
        // serviceOtpFragment opens from the drawer item "Service OTP".
        View page = shown(home, com.melvivio.crm.classes.service.serviceOtpFragment.class).getView();
        android.webkit.WebView web = page.findViewById(R.id.serviceotpWeb);
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        // Opening the page loads its start address into the WebView, with JavaScript on.
        assertEquals("https://serviceotp.example/Default.aspx?ReturnUrl=%2f", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // a link of the page opens in the same view, and a finished page hides the progress bar
        android.net.Uri next = android.net.Uri.parse("https://serviceotp.example/Otp.aspx");
        // A stub request that gives only the address and its flags; true means the client has
        // taken over the load.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
        // The client loads the link into the same WebView.
        assertEquals(next.toString(), shadow.getLastLoadedUrl());
        // The progress bar stays visible while a page is loading.
        assertTrue(page.findViewById(R.id.progressBar).isShown());
        // Finishing the page is what hides the bar.
        shadow.getWebViewClient().onPageFinished(web, next.toString());
        assertTrue(!page.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void commentOnAJobCardReachesServerAndShows() {
        HomeScreen home = openJobCard(Crm.SALES, Crm.SALES_PASSWORD, "JC/26/5002");
        View aspects = shown(home, aspectFragment.class).getView();
        // The comments fragment is a child of the card's detail, which find reaches one level
        // down.
        CommentsFragment comments = shown(home, CommentsFragment.class);
        comments.getView().findViewById(R.id.bottomBar).performClick();
        android.app.Dialog dialog = comments.getDialog();
        ((EditText) dialog.findViewById(R.id.etDescription)).setText("Customer asks for a visit after 4 pm.");
        dialog.findViewById(R.id.tvOk).performClick();

        Crm.waitFor("the comment", () -> Crm.findText(comments.getView(), "Customer asks for a visit after 4 pm.") != null);
        JsonArray all = CrmTestRunner.SERVER.store().data.getAsJsonArray("comments");
        JsonObject added = all.get(all.size() - 1).getAsJsonObject();
        // Comments on a card are stored under module "service", with the card's number 5002 as
        // mod_id, not its detail id 7002.
        assertEquals("service", added.get("module").getAsString());
        assertEquals("5002", added.get("mod_id").getAsString());
        // The card had no comments before, so the tab now counts one.
        Crm.waitFor("the comment count", () -> Crm.findText(home.findViewById(R.id.tabLayout), "Comments (1)") != null);
        aspects.findViewById(R.id.timeline).performClick();
        // Adding a comment also adds a line to the card's timeline.
        Crm.waitFor("the comment on the timeline", () -> Crm.findText(aspects.findViewById(R.id.timelineRv), "Comment added") != null);
    }
}
