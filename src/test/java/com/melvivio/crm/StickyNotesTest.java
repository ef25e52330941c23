/*
 * Tests HomeScreen's notes panel against the server's sticky_notes array. notesOfRahul signs in as
 * the sales user, opens the panel and waits for the user's one note. Each test then adds, edits or
 * deletes a note, or saves an empty one. It checks both the list rows and the server's JSON
 * through onServer. While the editor is open, HomeScreen's searchIcon serves as the save tick, and
 * typeAndSave taps it.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.classes.HomeScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: HomeScreen's notes button, the user's notes, adding, editing and deleting one. */
public class StickyNotesTest extends CrmTest {
    /** Rahul's one note on the server (note 3, green). */
    private static final String RAHULS_NOTE = "Carry demo brochures for City Care.";

    /**
     * Signs in, taps the notes button and waits for at least one row, so the user's one note is
     * child 0 of the list when this returns.
     */
    private static HomeScreen notesOfRahul() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        home.findViewById(R.id.stickyNotesBTN).performClick();
        Crm.waitFor("the notes listed", () -> list(home) != null && list(home).getChildCount() > 0);
        return home;
    }

    /**
     * The list can be null until the panel is inflated, which is why every wait checks for null
     * first.
     */
    private static RecyclerView list(HomeScreen home) {
        return home.findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user's note on the server with this text, or null. */
    private static JsonObject onServer(String value) {
        // Scans the whole sticky_notes array without filtering by user and returns the first note
        // whose value matches exactly.
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("sticky_notes")) {
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Types the text in the open editor and taps HomeScreen's tick. */
    private static void typeAndSave(HomeScreen home, String text) {
        ((EditText) home.findViewById(R.id.notes_Et)).setText(text);
        // While the editor is open, searchIcon is the tick; asserting it is visible makes the test
        // fail here rather than click a hidden view.
        View tick = home.findViewById(R.id.searchIcon);
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
    }

    @Test
    public void addedNoteShowsFirstWithItsColour() {
        HomeScreen home = notesOfRahul();
        home.findViewById(R.id.ivAdd).performClick();
        Crm.waitFor("the editor", () -> home.findViewById(R.id.notes_Et) != null);
        home.findViewById(R.id.color_select).performClick();
        // The colour picker opens in a PopupWindow, which the application's shadow returns as its
        // latest popup.
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView swatches = colours.getContentView().findViewById(R.id.color_RV);
        // Waits for more than two swatches because the third one, index 2, is tapped next.
        Crm.waitFor("the colours", () -> swatches.getChildCount() > 2);
        swatches.getChildAt(2).findViewById(R.id.box).performClick(); // sticky-blue
        typeAndSave(home, "Send the revised quote to Sunrise.");

        // Two rows: the new note and the note the user already had.
        Crm.waitFor("the new note listed", () -> list(home) != null && list(home).getChildCount() == 2);
        View first = list(home).getChildAt(0);
        // The heading shows the text's first two words, here "Send the", while the description
        // shows the whole text.
        assertEquals("Send the", text(first, R.id.notesHeading));
        assertEquals("Send the revised quote to Sunrise.", text(first, R.id.notesDescription));
        // The picked sticky-blue swatch appears as a plain ColorDrawable background of
        // R.color.notes_blue on the new row.
        assertEquals(ContextCompat.getColor(home, R.color.notes_blue), ((ColorDrawable) first.getBackground()).getColor());
        JsonObject saved = onServer("Send the revised quote to Sunrise.");
        // The note is saved for the signed-in sales user's uid, with the colour's slug as the
        // server stores it.
        assertEquals("u1002", saved.get("uid").getAsString());
        assertEquals("sticky-blue", saved.get("color").getAsString());
    }

    @Test
    public void editChangesTheNoteOnTheServer() {
        HomeScreen home = notesOfRahul();
        Crm.pass(2100); // a card takes a tap 2 s after the last (OnSingleClickListener)
        list(home).getChildAt(0).performClick();
        Crm.waitFor("the editor", () -> home.findViewById(R.id.notes_Et) != null);
        assertEquals(RAHULS_NOTE, ((EditText) home.findViewById(R.id.notes_Et)).getText().toString());
        typeAndSave(home, "Carry demo brochures and price list.");

        // The wait checks the description too, because the row count is 1 both before and after
        // the edit.
        Crm.waitFor("the edited note listed", () -> list(home) != null && list(home).getChildCount() == 1
                && text(list(home).getChildAt(0), R.id.notesDescription).equals("Carry demo brochures and price list."));
        JsonObject edited = onServer("Carry demo brochures and price list.");
        // The edit keeps the note's id 3 and its green colour, so the server changed the note in
        // place rather than adding one.
        assertEquals("3", edited.get("id").getAsString());
        assertEquals("sticky-green", edited.get("color").getAsString());
        // No note with the old text is left.
        assertEquals(null, onServer(RAHULS_NOTE));
    }

    @Test
    public void deleteRemovesTheNote() {
        HomeScreen home = notesOfRahul();
        Crm.pass(2100); // a card takes a tap 2 s after the last (OnSingleClickListener)
        list(home).getChildAt(0).performClick();
        Crm.waitFor("the editor", () -> home.findViewById(R.id.delete_notes) != null);
        // Waits another 2.1 s before tapping delete, as before tapping the card.
        Crm.pass(2100);
        home.findViewById(R.id.delete_notes).performClick();
        // Deleting asks for confirmation; yesBtn confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();

        // The item count is checked on the adapter, because an empty list has no child rows to
        // count.
        Crm.waitFor("the list empty", () -> list(home) != null && list(home).isShown() && list(home).getAdapter() != null
                && list(home).getAdapter().getItemCount() == 0);
        assertEquals(null, onServer(RAHULS_NOTE));
        assertNotNull(onServer("Review quarter targets with the team on Friday.")); // Asha's stays
    }

    @Test
    public void emptyNoteIsRefusedWithTheServersMessage() {
        HomeScreen home = notesOfRahul();
        home.findViewById(R.id.ivAdd).performClick();
        Crm.waitFor("the editor", () -> home.findViewById(R.id.notes_Et) != null);
        // Saves the editor with no text at all.
        typeAndSave(home, "");

        // the sign-in's push token failure may show its own toast around the same time
        Crm.waitFor("the server's answer", () -> shadowOf(home.getApplication()).getShownToasts().stream().anyMatch(toast -> toast.getView() != null
                && "The note is empty".equals(((TextView) toast.getView().findViewById(R.id.tvText)).getText().toString())));
        // The server still has its three notes, so the empty note was not added.
        assertEquals(3, CrmTestRunner.SERVER.store().data.getAsJsonArray("sticky_notes").size());
    }
}
