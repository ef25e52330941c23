/*
 * Exercises a record's detail screen end to end through its views, checking both what the screen
 * shows and what lands in the server store held by CrmTestRunner.SERVER. Every test starts with
 * openRecord: it signs in, opens a module's list, taps a row and waits until the related page has
 * built its sections. The test then works on one of three pages, RelatedFragment, DetailFragment
 * or CommentsFragment, each found by Crm.page. Writes are checked in the store, and new comments
 * are read as the last element of its "comments" array. The expected counts and texts come from
 * the seeded lead 1 and deal 102.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvivio.crm.Fragments.ListDetail.CommentsFragment;
import com.melvivio.crm.Fragments.ListDetail.DetailFragment;
import com.melvivio.crm.Fragments.ListDetail.RelatedFragment;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;

/** J9: a lead's detail, opened from the leads list: its aspects, its fields, its comments. */
public class RecordDetailTest extends CrmTest {

    /** Signs in, opens the leads list, taps the row that shows {@code shown} and waits for the aspects. */
    static ListDetailScreen openLead(String email, String password, String shown) {
        // Only fixes the module label to "Leads"; the deal test calls openRecord directly with
        // "Deals".
        return openRecord(email, password, "Leads", shown);
    }

    /** Signs in, opens a module's list, taps the row that shows {@code shown} and waits for the aspects. */
    static ListDetailScreen openRecord(String email, String password, String module, String shown) {
        HomeScreen home = Crm.signIn(email, password);
        // The row is matched by its shown text inside the list that openModule returns, so the
        // text must be unique among the loaded rows.
        View row = Crm.row(Crm.openModule(home, module), shown);
        // The message names the missing text, so a change in the seed data shows up in the
        // failure.
        assertNotNull("no row " + shown, row);
        row.performClick();
        // The list starts the detail activity from home, so the new screen is followed from there.
        ListDetailScreen detail = Crm.follow(home, ListDetailScreen.class);
        // "TimeLine" appears on the related page only once its sections are built, so it serves as
        // the sign that the detail has loaded.
        Crm.waitFor("the related sections", () -> Crm.findText(Crm.page(detail, RelatedFragment.class), "TimeLine") != null);
        Crm.settle(); // the record's own answers (its rating, its fields) have come
        Crm.pass(2500); // the user reads the screen before tapping again
        return detail;
    }

    @Test
    public void leadDetailShowsRelatedActivitiesAndFields() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View aspects = Crm.page(detail, RelatedFragment.class);
        assertNotNull(Crm.findText(aspects, "City Care Hospital - Digital X-Ray DR-500"));
        assertNotNull(Crm.findText(aspects, "Contacts (2)"));
        // The count in the label comes from the seed: six activities on this lead.
        TextView activities = Crm.findText(aspects, "Activities (6)");
        // The section is collapsed until its label is tapped, and its rows only exist after that.
        activities.performClick();
        Crm.pass(10);
        assertNotNull(Crm.findText(aspects, "Payment Collection"));
        // its row tells when it was made and by whom (the activities of the weekly plan of week 51)
        assertNotNull(Crm.findText(aspects, "Dec, 12 2026 by Rahul Deshmukh"));

        View info = Crm.page(detail, DetailFragment.class);
        // The field list loads on its own, separately from the related page, and "Follow Up" is
        // the text that shows it has arrived.
        Crm.waitFor("the lead's fields", () -> Crm.findText(info, "Follow Up") != null);
        View quote = Crm.row(info.findViewById(R.id.recyclerView), "Lead Quote");
        // A field's value sits in the etView editor of its row, not in a plain label.
        assertEquals("1250000", ((EditText) quote.findViewById(R.id.etView)).getText().toString());
        // the count of the lead's comments and its activities' reaches the tab
        Crm.waitFor("the comment count", () -> Crm.findText(detail.findViewById(R.id.tabLayout), "Comments (3)") != null);
    }

    @Test
    public void editedFieldIsSavedOnTheServer() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View info = Crm.page(detail, DetailFragment.class);
        Crm.waitFor("the lead's fields", () -> Crm.findText(info, "Follow Up") != null);
        // Edit mode has to be on before the editor text is changed; otherwise the save button has
        // nothing to send.
        detail.getEditll().performClick();
        View quote = Crm.row(info.findViewById(R.id.recyclerView), "Lead Quote");
        ((EditText) quote.findViewById(R.id.etView)).setText("1300000");
        detail.findViewById(R.id.ivEdit).performClick();
        Crm.waitFor("the save", () -> Crm.toasted("Successfully updated."));
        // The screen's "Lead Quote" is stored on the server as lead_quotation.
        assertEquals("1300000", Crm.record("leads", "1").get("lead_quotation").getAsString());
        // the open record's timeline tells of the change, and only of it
        Crm.settle();
        View aspects = Crm.page(detail, RelatedFragment.class);
        Crm.findText(aspects, "TimeLine").performClick();
        Crm.pass(10);
        TextView change = Crm.findText(aspects, "Lead Quote changed");
        assertNotNull("no new timeline line", change);
        // The whole line is compared, so both the old value 1250000 and the new value 1300000 must
        // appear in it.
        assertEquals("Lead Quote changed from 1250000 to 1300000", change.getText().toString());
    }

    @Test
    public void dealFieldIsSavedOnItsOwn() {
        // deals are not saved in bulk: each changed field goes to the server by itself
        ListDetailScreen detail = openRecord(Crm.SALES, Crm.SALES_PASSWORD, "Deals", "Ultrasound US-300");
        View info = Crm.page(detail, DetailFragment.class);
        Crm.waitFor("the deal's fields", () -> Crm.findText(info, "Installation") != null);
        detail.getEditll().performClick();
        View value = Crm.row(info.findViewById(R.id.recyclerView), "Deal Value");
        ((EditText) value.findViewById(R.id.etView)).setText("790000");
        detail.findViewById(R.id.ivEdit).performClick();
        // This is the exact toast text of the deal path, which differs from the lead path's
        // "Successfully updated.".
        Crm.waitFor("the save", () -> Crm.toasted("Successfully update."));
        // Deals store the value under the same lead_quotation key, here on record 102.
        assertEquals("790000", Crm.record("deals", "102").get("lead_quotation").getAsString());
    }

    @Test
    public void contactIsMadePrimary() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View aspects = Crm.page(detail, RelatedFragment.class);
        TextView label = Crm.findText(aspects, "Contacts (2)");
        label.performClick();
        Crm.pass(10);
        // The contacts list is not inside the label but in the section that holds it, two parents
        // up.
        View rohan = Crm.row(((View) label.getParent().getParent()).findViewById(R.id.recyclerView), "Rohan Gupta");
        rohan.findViewById(R.id.makePrimaryButton).performClick();
        // The wait ends once the lead record has a primary_contact key at all; the next line then
        // checks its value.
        Crm.waitFor("the primary contact", () -> Crm.record("leads", "1").has("primary_contact"));
        // "2" is the id of the contact whose row was tapped.
        assertEquals("2", Crm.record("leads", "1").get("primary_contact").getAsString());
        Crm.waitFor("the primary mark", () -> rohan.findViewById(R.id.textPrimary).isShown());
    }

    @Test
    public void accountOpensAfterTheMailButton() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View aspects = Crm.page(detail, RelatedFragment.class);
        aspects.findViewById(R.id.tvMailButton).performClick();
        // The account name is tapped straight after the mail button, and the account detail must
        // still open.
        aspects.findViewById(R.id.tvAccountName).performClick();
        ListDetailScreen account = Crm.follow(detail, ListDetailScreen.class);
        // The new detail screen's title shows which module it belongs to.
        assertEquals("Accounts", ((TextView) account.findViewById(R.id.titleName)).getText().toString());
    }

    @Test
    public void leadCommentsShowOnlyTheLeadsOwn() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View comments = Crm.page(detail, CommentsFragment.class);
        // The entry text must match the adapter exactly, including its two spaces and the count of
        // 2.
        Crm.pick(comments.findViewById(R.id.typeSpinner), "Lead Comments  (2)");
        Crm.settle();
        assertNotNull(Crm.findText(comments, "Revised quote shared with the director."));
        // A comment that is not the lead's own must be filtered out by this choice.
        assertNull(Crm.findText(comments, "Director asked for a revised quote"));
    }

    @Test
    public void openingTheCommentsTabMarksThemRead() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Looks at the second stored comment until u1002 appears in its read_by list.
        Crm.waitFor("the comments read", () -> CrmTestRunner.SERVER.store().data.getAsJsonArray("comments").get(1)
                .getAsJsonObject().getAsJsonArray("read_by").toString().contains("u1002"));
    }

    @Test
    public void commentWithMentionReachesServerAndShows() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View comments = Crm.page(detail, CommentsFragment.class);
        Dialog dialog = addComment(detail, comments);
        EditText box = dialog.findViewById(R.id.etDescription);
        box.setText("Please call @As");
        // The append after setText adds one typed character behind the "@", which is what brings
        // up the list of users to mention.
        box.getText().append("h");
        View asha = Crm.row(dialog.findViewById(R.id.userRecyclerView), "Asha Kulkarni");
        assertNotNull("no user to mention", asha);
        Crm.text(asha, "Asha Kulkarni").performClick();
        // Picking a user replaces the "@" fragment with the full name, with no "@" left in the
        // text.
        assertEquals("Please call Asha Kulkarni", box.getText().toString());
        dialog.findViewById(R.id.tvOk).performClick();

        Crm.waitFor("the new comment", () -> Crm.findText(comments, "Please call Asha Kulkarni") != null);
        JsonArray all = CrmTestRunner.SERVER.store().data.getAsJsonArray("comments");
        JsonObject added = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("leads", added.get("module").getAsString());
        assertEquals("1", added.get("mod_id").getAsString());
        // The tagged users go to the server as a JSON array of ids.
        assertEquals("[\"u1001\"]", added.get("userstagged").toString());
        // The stored note carries a link to the tagged user's page, although the box shows only
        // the name.
        assertTrue(added.get("note").getAsString().contains("settings/users/single/u1001"));
    }

    @Test
    public void linkWrittenTwiceIsLinkedOnceEach() {
        ListDetailScreen detail = openLead(Crm.SALES, Crm.SALES_PASSWORD, "Digital X-Ray DR-500");
        View comments = Crm.page(detail, CommentsFragment.class);
        Dialog dialog = addComment(detail, comments);
        ((EditText) dialog.findViewById(R.id.etDescription)).setText("Brochure www.example.com and www.example.com");
        dialog.findViewById(R.id.tvOk).performClick();
        Crm.waitFor("the new comment", () -> Crm.findText(comments, "Brochure") != null);
        JsonArray all = CrmTestRunner.SERVER.store().data.getAsJsonArray("comments");
        // Each of the two equal links must be wrapped in exactly one anchor, so the second one
        // gets no nested tag.
        assertEquals("Brochure <a href='www.example.com'>www.example.com</a> and <a href='www.example.com'>www.example.com</a>",
                all.get(all.size() - 1).getAsJsonObject().get("note").getAsString());
    }

    /** Taps the comments page's bar and returns the add-comment dialog that it opens. */
    private static Dialog addComment(ListDetailScreen detail, View comments) {
        // The bottom bar opens the dialog, and the fragment that owns it holds a reference to it.
        comments.findViewById(R.id.bottomBar).performClick();
        // The fragment is looked up by type among the screen's fragments; get() throws if no
        // comments fragment is attached.
        return ((CommentsFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommentsFragment).findFirst().get()).getDialog();
    }
}
