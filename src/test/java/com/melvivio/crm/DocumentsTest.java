package com.melvivio.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.SelectionScreen;
import com.melvivio.crm.dialog_class.UploadAttachments;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import zenlevel.application.document.DocumentHome;
import zenlevel.application.document.DocumentSingleDetail;

/** J20: the documents, from the drawer's Documents row: folders, files and links, their rights. */
public class DocumentsTest extends CrmTest {
    /**
     * A scratch folder that serves as the device's storage: the upload test writes the picked file
     * here, and JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder device = new TemporaryFolder();

    /** The DocumentSingleDetail shown last (the top level's inside DocumentHome, or a folder's). */
    static DocumentSingleDetail shown(HomeScreen home) {
        // Gives the fragment transaction started by the last tap time to run before the container
        // is read.
        Crm.pass(50);
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // At the top level the container holds DocumentHome, which nests the page under the tag
        // document; an opened folder's page sits in the container itself.
        if (f instanceof DocumentHome) f = f.getChildFragmentManager().findFragmentByTag("document");
        assertTrue("no documents page but " + f, f instanceof DocumentSingleDetail);
        DocumentSingleDetail page = (DocumentSingleDetail) f;
        // The page is returned only once its view and list adapter exist, so callers can read rows
        // right away.
        Crm.waitFor("the documents", () -> page.getView() != null && list(page).getAdapter() != null);
        return page;
    }

    /** Signs in and opens the documents from the drawer; waits for the top folders. */
    static DocumentSingleDetail openDocuments(String email, String password) {
        HomeScreen home = Crm.signIn(email, password);
        Crm.openFromDrawer(home, "Documents");
        return shown(home);
    }

    /** Opens the top folder that shows this name, as a tap on its row does. */
    static DocumentSingleDetail openFolder(DocumentSingleDetail page, String name) {
        Crm.later();
        Crm.row(list(page), name).performClick();
        // The folder's page replaces the current one in the same activity, so shown finds it
        // there.
        return shown((HomeScreen) page.requireActivity());
    }

    static RecyclerView list(DocumentSingleDetail page) {
        return page.requireView().findViewById(R.id.doc_file_rv);
    }

    /** Whether a row of the page's list shows the text. */
    static boolean shows(DocumentSingleDetail page, String text) {
        return Crm.findText(list(page), text) != null;
    }

    /** The files tab: files and links of the folder, once the folders' answers have come (a late one would replace the files). */
    static void showFiles(DocumentSingleDetail page) {
        Crm.settle();
        page.requireView().findViewById(R.id.files).performClick();
        Crm.pass(100);
    }

    /** Opens the menu of the row that shows the name (its dots) and returns the menu's view. */
    static View menu(DocumentSingleDetail page, String name) {
        View row = Crm.row(list(page), name);
        View dots = row.findViewById(R.id.dot_doc_icon);
        // Each row carries one of two dot views; dot_doc_icon is used when it is shown, otherwise
        // dot_doc.
        if (dots == null || !dots.isShown()) dots = row.findViewById(R.id.dot_doc);
        dots.performClick();
        Crm.pass(50);
        // The menu items the tests tap (info, trash, favourite, timeline, download) are all found
        // in this popup's content view.
        return page.getPopupWindow().getContentView();
    }

    /** Opens the new-folder dialog from the documents page and types the folder's name. */
    static Dialog newFolder(DocumentSingleDetail top, String name) {
        top.requireView().findViewById(R.id.fab_create_folders).performClick();
        // The create button opens a dialog, which is taken as the latest dialog shown.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.folder_et)).setText(name);
        return create;
    }

    /** Picks name in the selection screen that the folder dialog's user or group button opens. */
    static void pickForFolder(HomeScreen home, Dialog create, String name) {
        // The same button picks a user or a group, depending on the tab selected in the dialog.
        create.findViewById(R.id.select_user).performClick();
        // Crm.follow yields the SelectionScreen that the tap started, so the test can drive it.
        SelectionScreen picker = Crm.follow(home, SelectionScreen.class);
        RecyclerView choices = picker.findViewById(R.id.recyclerView);
        Crm.waitFor("the choices", () -> choices.getAdapter() != null && choices.getAdapter().getItemCount() > 0);
        Crm.later();
        Crm.row(choices, name).performClick();
        // Going back from the picker hands the pick to the folder dialog, whose rights list then
        // grows.
        picker.findViewById(R.id.ivBack).performClick();
    }

    private static JsonObject folderNamed(String name) {
        // Returns the first folder in the server store with exactly that name, or null when there
        // is none; the tests use it to see what the app sent.
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("doc_folders")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void documentsPageListsTheTopFoldersAndOpensOne() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        assertNotNull(Crm.row(list(top), "Sales Collateral"));
        assertNotNull(Crm.row(list(top), "Tenders 2026"));
        // The manager sees exactly two top folders; Brochures shows up only inside Sales
        // Collateral.
        assertEquals(2, list(top).getAdapter().getItemCount());
        DocumentSingleDetail folder = openFolder(top, "Sales Collateral");
        assertNotNull(Crm.row(list(folder), "Brochures"));
    }

    @Test
    public void folderCreatedWithAUsersRightShowsWithIt() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        HomeScreen home = (HomeScreen) top.requireActivity();
        Dialog create = newFolder(top, "Q1 Offers");
        pickForFolder(home, create, "Rahul Deshmukh");
        RecyclerView rights = create.findViewById(R.id.user_group);
        // The test waits for the rights list to reach two rows before setting the picked user's
        // right.
        Crm.waitFor("the picked user", () -> rights.getAdapter() != null && rights.getAdapter().getItemCount() == 2);
        // The user's right spinner is set to Edit, which the server receives as edit.
        Crm.pick(Crm.row(rights, "Rahul Deshmukh").findViewById(R.id.user_view_right), "Edit");
        // and a group, whose right stays the one its row shows
        ((TabLayout) create.findViewById(R.id.simple_tab_layout)).getTabAt(1).select();
        Crm.later();
        pickForFolder(home, create, "West Region");
        Crm.waitFor("the picked group", () -> rights.getAdapter() != null && rights.getAdapter().getItemCount() == 1);
        // iv_cancel submits the dialog here: after it, the folder appears both in the list and in
        // the store.
        create.findViewById(R.id.iv_cancel).performClick();

        Crm.waitFor("the new folder", () -> shows(top, "Q1 Offers"));
        JsonObject made = folderNamed("Q1 Offers");
        // The first userrights entry is the picked user, uid u1002, with the right chosen for
        // them. The first grouprights entry is the group west, which keeps the view right its row
        // showed.
        assertEquals("u1002", made.getAsJsonArray("userrights").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals("edit", made.getAsJsonArray("userrights").get(0).getAsJsonObject().get("right").getAsString());
        assertEquals("west", made.getAsJsonArray("grouprights").get(0).getAsJsonObject().get("group_id").getAsString());
        assertEquals("view", made.getAsJsonArray("grouprights").get(0).getAsJsonObject().get("right").getAsString());
        // The info item of the new folder's menu lists the picked user in its dialog.
        menu(top, "Q1 Offers").findViewById(R.id.info_ll).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertNotNull(Crm.row(info.findViewById(R.id.folder_rv), "Rahul Deshmukh"));
    }

    @Test
    public void folderSharedWithAllUsersAndAllGroupsGivesTheRightsShown() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        Dialog create = newFolder(top, "Company Policies");
        RecyclerView rights = create.findViewById(R.id.user_group);
        // On the users tab, check_all_list replaces the list with two rows, one of them All User.
        create.findViewById(R.id.check_all_list).performClick();
        Crm.waitFor("the all-users row", () -> rights.getAdapter().getItemCount() == 2);
        assertNotNull(Crm.row(rights, "All User"));
        ((TabLayout) create.findViewById(R.id.simple_tab_layout)).getTabAt(1).select();
        // On the groups tab the same box leaves a single All Groups row.
        create.findViewById(R.id.check_all_list).performClick();
        Crm.waitFor("the all-groups row", () -> rights.getAdapter().getItemCount() == 1);
        assertNotNull(Crm.row(rights, "All Groups"));
        create.findViewById(R.id.iv_cancel).performClick();

        Crm.waitFor("the new folder", () -> shows(top, "Company Policies"));
        JsonObject made = folderNamed("Company Policies");
        // Checking all still sends explicit lists: userrights holds two entries and grouprights
        // starts with west, alongside the all flags and their view rights.
        assertTrue(made.get("is_allusers").getAsBoolean());
        assertEquals("view", made.get("all_users_right").getAsString());
        assertEquals(2, made.getAsJsonArray("userrights").size());
        assertTrue(made.get("is_allgroups").getAsBoolean());
        assertEquals("west", made.getAsJsonArray("grouprights").get(0).getAsJsonObject().get("group_id").getAsString());
        assertEquals("view", made.get("all_groups_right").getAsString());
    }

    @Test
    public void pickedGroupStaysAfterAllUsersIsChecked() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        HomeScreen home = (HomeScreen) top.requireActivity();
        Dialog create = newFolder(top, "Field Guides");
        TabLayout tabs = create.findViewById(R.id.simple_tab_layout);
        tabs.getTabAt(1).select();
        Crm.later();
        pickForFolder(home, create, "West Region");
        RecyclerView rights = create.findViewById(R.id.user_group);
        Crm.waitFor("the picked group", () -> rights.getAdapter() != null && rights.getAdapter().getItemCount() == 1);
        // Switching to the users tab and checking all users must not clear the group picked on the
        // other tab; switching back shows West Region alone.
        tabs.getTabAt(0).select();
        create.findViewById(R.id.check_all_list).performClick();
        Crm.waitFor("the all-users row", () -> rights.getAdapter().getItemCount() == 2);
        tabs.getTabAt(1).select();
        Crm.waitFor("the picked group again", () -> rights.getAdapter().getItemCount() == 1);
        assertNotNull(Crm.row(rights, "West Region"));
        create.findViewById(R.id.iv_cancel).performClick();

        Crm.waitFor("the new folder", () -> shows(top, "Field Guides"));
        JsonObject made = folderNamed("Field Guides");
        // The server receives the picked group as well as the all-users choice.
        assertEquals("west", made.getAsJsonArray("grouprights").get(0).getAsJsonObject().get("group_id").getAsString());
    }

    @Test
    public void linkAddedShowsInTheFolder() {
        DocumentSingleDetail folder = openFolder(openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD), "Sales Collateral");
        folder.requireView().findViewById(R.id.fab_add_urls).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.title_et)).setText("Tender portal");
        ((EditText) add.findViewById(R.id.link_et)).setText("not a link");
        // A link that doesn't parse is refused with a toast, and the same dialog then takes the
        // valid link.
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(ShadowToast.showedToast("Please add valid link"));
        ((EditText) add.findViewById(R.id.link_et)).setText("https://tenders.example.com/city-care");
        add.findViewById(R.id.save_btn).performClick();
        Crm.waitFor("the link's save", () -> Crm.toasted("Link added successfully"));
        // Links are listed only on the files tab, so that tab is opened after the save.
        showFiles(folder);
        Crm.waitFor("the link", () -> shows(folder, "Tender portal"));
        JsonObject link = null;
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("doc_links")) {
            if (e.getAsJsonObject().get("title").getAsString().equals("Tender portal")) link = e.getAsJsonObject();
        }
        // The link's parent is 1, the id of the folder it was added in.
        assertEquals("1", link.get("parent").getAsString());
        assertEquals("https://tenders.example.com/city-care", link.get("link").getAsString());
    }

    @Test
    public void pullToRefreshShowsAFolderRenamedMeanwhile() throws Exception {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        // The rename happens only in the server store, so only a fresh fetch can show it.
        folderNamed("Tenders 2026").addProperty("name", "Tenders 2027");
        SwipeRefreshLayout swipe = top.requireView().findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it does what a pull on the list would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Crm.waitFor("the new name", () -> shows(top, "Tenders 2027"));
        // The old name must be gone, not shown next to the new one.
        assertNull(Crm.findText(list(top), "Tenders 2026"));
    }

    @Test
    public void trashedFolderIsGone() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        menu(top, "Tenders 2026").findViewById(R.id.trash_ll).performClick();
        // Confirms the trash in the alert that the menu item opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Crm.waitFor("the folder gone", () -> !shows(top, "Tenders 2026"));
        // The folder is gone from the server store as well as from the list.
        assertNull(folderNamed("Tenders 2026"));
    }

    @Test
    public void folderWithoutTheTrashRightStays() {
        // the manager gave Rahul only the edit right on Sales Collateral: the server refuses him
        DocumentSingleDetail his = openDocuments(Crm.SALES, Crm.SALES_PASSWORD);
        menu(his, "Sales Collateral").findViewById(R.id.trash_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal reaches the user as the generic server-error toast, and the row
        // stays in the list.
        Crm.waitFor("the refusal", () -> Crm.toasted("Internal server error. Please try again"));
        assertTrue(shows(his, "Sales Collateral"));
        assertNotNull(folderNamed("Sales Collateral"));
    }

    @Test
    public void markedFavouriteIsStarredOnTheServerAndInTheMenu() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        View menu = menu(top, "Tenders 2026");
        assertEquals("Mark Favorite", ((TextView) menu.findViewById(R.id.favText)).getText().toString());
        menu.findViewById(R.id.favLL).performClick();
        // After the toast, the test looks for a star of uid u1001 on module documents with record
        // id 3.
        Crm.waitFor("the star", () -> ShadowToast.showedToast("Favorite updated successfully"));
        boolean starred = false;
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("stars")) {
            JsonObject star = e.getAsJsonObject();
            starred |= star.get("uid").getAsString().equals("u1001") && star.get("module").getAsString().equals("documents")
                    && star.get("mod_id").getAsString().equals("3");
        }
        assertTrue(starred);
        // Reopening the menu shows the toggled label.
        assertEquals("Mark Unfavorite", ((TextView) menu(top, "Tenders 2026").findViewById(R.id.favText)).getText().toString());
    }

    @Test
    public void timelineShowsTheFoldersHistory() {
        DocumentSingleDetail top = openDocuments(Crm.SALES, Crm.SALES_PASSWORD);
        menu(top, "Tenders 2026").findViewById(R.id.timeline_ll).performClick();
        Crm.waitFor("the timeline", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        RecyclerView timeline = ShadowDialog.getLatestDialog().findViewById(R.id.timline_rv);
        // The timeline has a single entry, so both texts are found in that one row.
        assertEquals(1, timeline.getAdapter().getItemCount());
        assertNotNull(Crm.row(timeline, "Folder created"));
        assertNotNull(Crm.row(timeline, "Tenders 2026"));
    }

    @Test
    public void typeFilterShowsOnlyThatTypesFiles() {
        DocumentSingleDetail folder = openFolder(openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD), "Sales Collateral");
        showFiles(folder);
        // A file and a link must both be listed before filtering, so the filter has something to
        // hide.
        Crm.waitFor("the files and links", () -> shows(folder, "Price list Q4") && shows(folder, "DR-500 product video"));
        // Choosing Price Lists hides the video while the price list stays.
        Crm.pick(folder.requireView().findViewById(R.id.document_type_spn), "Price Lists");
        Crm.waitFor("the price lists only", () -> !shows(folder, "DR-500 product video"));
        assertTrue(shows(folder, "Price list Q4"));
        Crm.pick(folder.requireView().findViewById(R.id.document_type_spn), "Contracts");
        // The folder has no contracts, so the empty-list text shows.
        Crm.waitFor("no contracts", () -> folder.requireView().findViewById(R.id.no_doc_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void fileUploadedFromTheButtonShowsInTheFolder() throws Exception {
        // The media read permissions are granted up front, so the app finds them already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        DocumentSingleDetail folder = openFolder(openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD), "Sales Collateral");
        HomeScreen home = (HomeScreen) folder.requireActivity();
        folder.requireView().findViewById(R.id.fab_upload_file).performClick();
        // peek leaves the started intent queued for Crm.follow; the test keeps it to hand the
        // upload's result back to home later.
        Intent started = shadowOf(home).peekNextStartedActivityForResult().intent;
        UploadAttachments upload = Crm.follow(home, UploadAttachments.class);
        upload.findViewById(R.id.tvExplorer).performClick();
        // The explorer row starts a file picker, which the test answers with a file Uri to a text
        // file in the scratch folder.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        File picked = new File(device.getRoot(), "Service checklist.txt");
        Files.write(picked.toPath(), "1. Calibrate the detector".getBytes(StandardCharsets.UTF_8));
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The dialog shown after the pick confirms the upload through tvUpload.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpload).performClick();
        // The upload screen finishes once the upload is done.
        Crm.waitFor("the upload", upload::isFinishing);
        // The upload's result code and intent are handed to home by hand, matched to the intent
        // home started, as when that screen returns.
        shadowOf(home).receiveResult(started, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        showFiles(folder);
        // The server store keeps the file under its full name, with the ending, and with parent 1.
        Crm.waitFor("the uploaded file", () -> shows(folder, "Service checklist"));
        JsonObject file = null;
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("doc_files")) {
            if (e.getAsJsonObject().get("name").getAsString().equals("Service checklist.txt")) file = e.getAsJsonObject();
        }
        assertEquals("1", file.get("parent").getAsString());
    }

    @Test
    public void fileDownloadsWithItsBytes() throws Exception {
        DocumentSingleDetail folder = openFolder(openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD), "Sales Collateral");
        showFiles(folder);
        Crm.waitFor("the file", () -> shows(folder, "Price list Q4"));
        menu(folder, "Price list Q4").findViewById(R.id.download_ll).performClick();
        Crm.waitFor("the download", () -> ShadowToast.showedToast("Download completed"));
        // Downloads are saved under CRM inside the external files dir CRM_INTERNAL, under the
        // file's name with its extension.
        File saved = new File(new File(folder.requireContext().getExternalFilesDir("CRM_INTERNAL"), "CRM"), "Price list Q4.txt");
        byte[] expected = null;
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("doc_files")) {
            if (e.getAsJsonObject().get("id").getAsString().equals("docf2")) {
                // The expected bytes are the store's base64 content for that file, decoded, so the
                // whole download is compared byte for byte.
                expected = Base64.getDecoder().decode(e.getAsJsonObject().get("content_base64").getAsString());
            }
        }
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void folderDownloadsAsAZipOfItsFiles() throws Exception {
        DocumentSingleDetail top = openDocuments(Crm.SALES, Crm.SALES_PASSWORD);
        // Downloading a folder yields a zip named after the folder.
        menu(top, "Sales Collateral").findViewById(R.id.download_ll).performClick();
        Crm.waitFor("the download", () -> ShadowToast.showedToast("Download completed"));
        File saved = new File(new File(top.requireContext().getExternalFilesDir("CRM_INTERNAL"), "CRM"), "Sales Collateral.zip");
        java.util.List<String> names = new java.util.ArrayList<>();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(Files.newInputStream(saved.toPath()))) {
            for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) names.add(e.getName());
        }
        // The entries come in order: the folder's own file first, then the Brochures subfolder's
        // file under its path.
        assertEquals(java.util.Arrays.asList("Price list Q4.txt", "Brochures/DR-500 brochure.pdf"), names);
    }
}
