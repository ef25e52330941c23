/*
 * Robolectric tests that open lead "Digital X-Ray DR-500" with the sales user's sign-in, expand
 * its Activities section, open the activity row and then drive the activity's detail screen. Each
 * test checks the screen and also the fake server's store in CrmTestRunner.SERVER, whose comments,
 * attachments and records show what the app sent. openActivity returns only after the status
 * spinner has entries, because pickStatus picks from that spinner. lastComment reads the last
 * entry of the store's comments array, which the tests treat as the comment just sent.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvivio.crm.Fragments.ListDetail.ActivityDetailFragment;
import com.melvivio.crm.Fragments.ListDetail.ActivityRelatedFragment;
import com.melvivio.crm.Fragments.ListDetail.CommentsFragment;
import com.melvivio.crm.Fragments.ListDetail.RelatedFragment;
import com.melvivio.crm.classes.details.ActivityDetailScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10: an activity's detail, opened from its lead's activities: its values, status, reschedule, conversion. */
public class ActivityDetailTest extends CrmTest {

    /** From lead 1's detail, taps the activity row that shows {@code shown} in its Activities section. */
    static ActivityDetailScreen openActivity(String shown) {
        // Every test here starts from this lead's Activities section.
        ListDetailScreen lead = RecordDetailTest.openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View aspects = Crm.page(lead, RelatedFragment.class);
        // Only the text before the count is given, because the count in the brackets depends on
        // the data.
        TextView label = Crm.findText(aspects, "Activities (");
        label.performClick();
        Crm.pass(10);
        // The label sits two levels inside its section, and that section's recyclerView holds the
        // activity rows.
        View section = (View) label.getParent().getParent();
        View row = Crm.row(section.findViewById(R.id.recyclerView), shown);
        assertNotNull("no activity row " + shown, row);
        row.findViewById(R.id.parentLayout).performClick();
        // Returns the ActivityDetailScreen that was started from the lead's screen.
        ActivityDetailScreen screen = Crm.follow(lead, ActivityDetailScreen.class);
        // Waits for at least one status, because pickStatus would find nothing to pick in an empty
        // spinner.
        Crm.waitFor("the activity's status", () -> {
            Spinner status = Crm.page(screen, ActivityRelatedFragment.class).findViewById(R.id.statusSpinner);
            return status.getAdapter() != null && status.getAdapter().getCount() > 0;
        });
        return screen;
    }

    /** Picks a status on the Aspects page as a user does. */
    static void pickStatus(ActivityDetailScreen screen, String label) {
        Crm.pick(Crm.page(screen, ActivityRelatedFragment.class).findViewById(R.id.statusSpinner), label);
    }

    /**
     * Throws when the store holds no comments, because all.size() - 1 is then -1.
     */
    static JsonObject lastComment() {
        JsonArray all = CrmTestRunner.SERVER.store().data.getAsJsonArray("comments");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void activityDetailShowsItsValuesAndTimeline() {
        ActivityDetailScreen screen = openActivity("Payment Collection");
        // "Payment Collection" is a visit, so the title bar shows its type, "Visit".
        assertEquals("Visit", ((TextView) screen.findViewById(R.id.titleName)).getText().toString());
        View aspects = Crm.page(screen, ActivityRelatedFragment.class);
        assertNotNull(Crm.findText(aspects, "Payment Collection"));
        assertNotNull(Crm.findText(aspects, "Timeline"));
        View info = Crm.page(screen, ActivityDetailFragment.class);
        // The Info page fills in later; the related record's name shows that its fields have
        // arrived.
        Crm.waitFor("the activity's fields", () -> Crm.findText(info, "City Care Hospital - Digital X-Ray DR-500") != null);
        View title = Crm.row(info.findViewById(R.id.recyclerView), "Title");
        assertEquals("Payment Collection", ((EditText) title.findViewById(R.id.etView)).getText().toString());
        assertEquals("Pending", String.valueOf(((Spinner) aspects.findViewById(R.id.statusSpinner)).getSelectedItem()));
    }

    @Test
    public void activityCommentShowsAndIsCountedOnTheTab() {
        ActivityDetailScreen screen = openActivity("Payment Collection");
        View comments = Crm.page(screen, CommentsFragment.class);
        ((EditText) comments.findViewById(R.id.etDescription)).setText("Cheque collected");
        comments.findViewById(R.id.sendBtn).performClick();
        Crm.waitFor("the comment", () -> Crm.findText(comments, "Cheque collected") != null);
        Crm.waitFor("the count", () -> Crm.findText(screen.findViewById(R.id.tabLayout), "Comments (1)") != null);
        // The comment is stored against the activity's id, 15, which is the record that the later
        // tests read.
        assertEquals("15", lastComment().get("mod_id").getAsString());
    }

    @Test
    public void statusChangeWithCommentReachesServer() {
        ActivityDetailScreen screen = openActivity("Payment Collection");
        pickStatus(screen, "Cancelled");
        // Choosing Cancelled opens a dialog for a note, and OK sends the status and the note
        // together.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDescription)).setText("The client postponed the visit");
        dialog.findViewById(R.id.tvOk).performClick();
        // Cancelled is stored as status code 5; the test waits because the save finishes after the
        // click.
        Crm.waitFor("the new status", () -> "5".equals(Crm.record("activities", "15").get("activity_ongoing_status").getAsString()));
        JsonObject comment = lastComment();
        assertEquals("activities", comment.get("module").getAsString());
        // Only checks that the typed text appears somewhere in the note.
        assertTrue(comment.get("note").getAsString().contains("The client postponed the visit"));
    }

    @Test
    public void rescheduleReachesServerWithTheOtherEdits() {
        ActivityDetailScreen screen = openActivity("Payment Collection");
        // the title is edited on the Info page, then the visit is rescheduled from the Aspects page
        screen.getEditll().performClick();
        View info = Crm.page(screen, ActivityDetailFragment.class);
        View title = Crm.row(info.findViewById(R.id.recyclerView), "Title");
        ((EditText) title.findViewById(R.id.etView)).setText("Payment Collection, second try");
        pickStatus(screen, "Re-Schedule");
        Dialog reschedule = ShadowDialog.getLatestDialog();
        reschedule.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December: the date is 24 December 2026, checked
        // below as 2026-12-24.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Crm.pass(10);
        ((EditText) reschedule.findViewById(R.id.etDescription)).setText("Moved to next week");
        reschedule.findViewById(R.id.tvOk).performClick();

        // Waiting for the edited title shows that the Info edits were saved along with the
        // reschedule.
        Crm.waitFor("the other edits", () -> "Payment Collection, second try".equals(Crm.record("activities", "15").get("title").getAsString()));
        JsonObject visit = Crm.record("activities", "15");
        assertTrue(visit.get("date_from").getAsString(), visit.get("date_from").getAsString().startsWith("2026-12-24"));
        // Re-Schedule is stored as status code 3.
        assertEquals("3", visit.get("activity_ongoing_status").getAsString());
        assertTrue(lastComment().get("note").getAsString().contains("Moved to next week"));
    }

    @Test
    public void convertedVisitBecomesACall() {
        ActivityDetailScreen screen = openActivity("Payment Collection");
        pickStatus(screen, "Convert");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDescription)).setText("Settled over the phone");
        dialog.findViewById(R.id.tvOk).performClick();
        // Convert turns the visit into a call: the title bar changes to "Call" and activity_type
        // changes to "calls".
        Crm.waitFor("the call", () -> "Call".contentEquals(((TextView) screen.findViewById(R.id.titleName)).getText()));
        assertEquals("calls", Crm.record("activities", "15").get("activity_type").getAsString());
    }

    @Test
    public void documentWithoutAnExtensionDownloads() {
        // An attachment of activity 15 with an empty ext, so its name "minutes" has no extension
        // while the stored file is file-1.pdf.
        JsonObject minutes = new JsonObject();
        minutes.addProperty("id", "90");
        minutes.addProperty("module", "activities");
        minutes.addProperty("mod_id", "15");
        minutes.addProperty("type", "file");
        minutes.addProperty("filename", "minutes");
        minutes.addProperty("ext", "");
        minutes.addProperty("file", "file-1.pdf");
        minutes.addProperty("doc_type", "1");
        minutes.addProperty("uploadby", "u1002");
        minutes.addProperty("createdate", "2026-12-15T12:00:00.000Z");
        minutes.addProperty("ccode", "ALLSUR-1");
        // Added before openActivity, so it is already in the store when the Documents section
        // loads.
        CrmTestRunner.SERVER.store().data.getAsJsonArray("attachments").add(minutes);
        View aspects = Crm.page(openActivity("Payment Collection"), ActivityRelatedFragment.class);
        // The count of 1 is the one attachment added above.
        Crm.waitFor("the document", () -> Crm.findText(aspects, "Documents (1)") != null);
        TextView label = Crm.findText(aspects, "Documents (1)");
        label.performClick();
        Crm.pass(10);
        View section = (View) label.getParent().getParent();
        Crm.row(section.findViewById(R.id.recyclerView), "minutes").performClick();
        // Passes once the app shows the "Download completed" toast.
        Crm.waitFor("the download", () -> ShadowToast.showedToast("Download completed"));
    }
}
