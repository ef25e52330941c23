/*
 * Tests the dialogs that detail screens raise and what they send, read back through Crm.record and
 * ActivityDetailTest.lastComment. The status tests open lead 1 through RecordDetailTest.openLead
 * and pick a status in the Related page's spinner: Won asks to convert the lead to a deal, while
 * No Requirement asks for a comment that is sent with the new status. The rating tests send a
 * touch-down to the bar before setting its rating; the manager's rating raises a comment dialog,
 * and the deal's own sales user gets no dialog and the rating reverts. The last test starts
 * AddNoteScreen for an activity and completes a mention from its user list.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvivio.crm.Fragments.ListDetail.RelatedFragment;
import com.melvivio.crm.classes.AddNoteScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11: the dialogs of the detail screens: lead to deal, the deal rating, the note screen with a mention. */
public class CommentDialogsTest extends CrmTest {

    @Test
    public void wonLeadBecomesADeal() {
        ListDetailScreen detail = RecordDetailTest.openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        // Picking Won raises the conversion dialog, and its OK starts the conversion.
        Crm.pick(Crm.page(detail, RelatedFragment.class).findViewById(R.id.statusSpinner), "Won");
        Dialog convert = ShadowDialog.getLatestDialog();
        convert.findViewById(R.id.okBtn).performClick();
        // Deal 1 must appear while lead 1 is removed, and the deal keeps the won status.
        Crm.waitFor("the deal", () -> Crm.record("deals", "1") != null);
        assertNull(Crm.record("leads", "1"));
        assertEquals("won", Crm.record("deals", "1").get("lead_status").getAsString());
        // The open detail screen turns into the deal's screen, which its title shows.
        Crm.waitFor("the deal's title", () -> "Deals".equals(((TextView) detail.findViewById(R.id.titleName)).getText().toString()));
    }

    @Test
    public void leadStatusAskingACommentSendsBoth() {
        ListDetailScreen detail = RecordDetailTest.openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        // This status raises a comment dialog before anything is saved.
        Crm.pick(Crm.page(detail, RelatedFragment.class).findViewById(R.id.statusSpinner), "No Requirement");
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.etDescription)).setText("Budget moved to next year");
        comment.findViewById(R.id.tvOk).performClick();
        // The spinner shows the status capitalised, but it is stored in lowercase.
        Crm.waitFor("the new status", () -> "no requirement".equals(Crm.record("leads", "1").get("lead_status").getAsString()));
        // The newest comment belongs to lead 1 and contains the typed text, perhaps among other
        // words.
        JsonObject note = ActivityDetailTest.lastComment();
        assertEquals("1", note.get("mod_id").getAsString());
        assertTrue(note.get("note").getAsString().contains("Budget moved to next year"));
    }

    @Test
    public void managerRatesADealWithAComment() {
        ListDetailScreen detail = RecordDetailTest.openRecord(Crm.MANAGER, Crm.MANAGER_PASSWORD, "Deals", "Ultrasound US-300");
        RatingBar bar = Crm.page(detail, RelatedFragment.class).findViewById(R.id.ratingbar);
        // The rating changes right after a touch-down on the bar, as a user's tap would do, and
        // not by setRating alone.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.setRating(3);
        // Waits for a dialog that holds ratingDialog_LL, since some other dialog may be the latest
        // one before it appears.
        Crm.waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ratingDialog_LL) != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((EditText) rating.findViewById(R.id.etDescription)).setText("Smooth installation");
        rating.findViewById(R.id.tvOk).performClick();
        // the server stores the rating, then its comment
        Crm.waitFor("the rating", () -> "3".equals(Crm.record("deals", "102").get("rating").getAsString())
                && "102".equals(ActivityDetailTest.lastComment().get("mod_id").getAsString()));
        JsonObject comment = ActivityDetailTest.lastComment();
        assertEquals("102", comment.get("mod_id").getAsString());
        // The comment states the number of stars given.
        assertTrue(comment.get("note").getAsString().contains("3 Star Rating Given"));
    }

    @Test
    public void inchargeMayNotRateTheirOwnDeal() {
        ListDetailScreen detail = RecordDetailTest.openRecord(Crm.SALES, Crm.SALES_PASSWORD, "Deals", "Ultrasound US-300");
        RatingBar bar = Crm.page(detail, RelatedFragment.class).findViewById(R.id.ratingbar);
        // Waits for the stored rating 4 to show before the touch, so the refusal can be seen as
        // the bar returning to 4.
        Crm.waitFor("the deal's rating", () -> bar.getRating() == 4);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.setRating(1);
        Crm.waitFor("the refusal", () -> bar.getRating() == 4);
        // The latest dialog is not the rating dialog, and the stored rating stays 4.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ratingDialog_LL));
        assertEquals("4", Crm.record("deals", "102").get("rating").getAsString());
    }

    @Test
    public void noteWithMentionIsAddedToTheActivity() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // the intent the activity's Aspects page builds for a new comment
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNoteScreen.class);
        intent.putExtra("item_id", "15");
        intent.putExtra("title_name", "visits");
        intent.putExtra("type", "activity");
        // The "visits" slug with type "activity" ends up stored under the module "activities", as
        // the checks below show.
        AddNoteScreen note = Crm.start(AddNoteScreen.class, intent);
        RecyclerView users = note.findViewById(R.id.userRecyclerView);
        // The mention list needs its users before a row can be tapped.
        Crm.waitFor("the users", () -> users.getAdapter().getItemCount() > 0);
        EditText box = note.findViewById(R.id.etDescription);
        // The mention is typed as "@As", and one more letter is appended, as typing would do,
        // before a user row is tapped.
        box.setText("Collected the cheque, told @As");
        box.getText().append("h");
        // Tapping the user's name swaps the "@Ash" fragment for the full name, with no "@" left.
        Crm.text(Crm.row(users, "Asha Kulkarni"), "Asha Kulkarni").performClick();
        assertEquals("Collected the cheque, told Asha Kulkarni", box.getText().toString());
        note.findViewById(R.id.ivDone).performClick();
        Crm.waitFor("the note", () -> note.isFinishing());
        // The screen finishes with result code 1 after the note is saved.
        assertEquals(1, shadowOf(note).getResultCode());
        JsonObject comment = ActivityDetailTest.lastComment();
        assertEquals("activities", comment.get("module").getAsString());
        assertEquals("15", comment.get("mod_id").getAsString());
        // The tagged users are sent as a JSON array of user ids, holding only the mentioned user.
        assertEquals("[\"u1001\"]", comment.get("userstagged").toString());
    }
}
