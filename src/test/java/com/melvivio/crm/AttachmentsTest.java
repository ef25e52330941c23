/*
 * Tests adding documents to CRM records and getting them back, all checked against the store data
 * that CrmTestRunner.SERVER exposes. The file flows reach UploadAttachments through tapAdd on a
 * lead's detail screen, or start it directly with uploadIntent. They then hand a file made by
 * deviceFile back as the system picker's result, fill the form dialog, and read the newest
 * "attachments" entry with last and its bytes in "files" with storedBytes. The link tests fill the
 * link form and check both the saved record and the form's errors. The share tests start
 * ExternalShare with an ACTION_SEND intent, pick a record in ModuleListScreen and check where the
 * file lands.
 */
package com.melvivio.crm;

import static com.melvivio.crm.Crm.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.ExternalShare.ExternalShare;
import com.melvivio.crm.ExternalShare.ModuleListScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;
import com.melvivio.crm.dialog_class.UploadAttachments;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * J12: a lead's documents: a file picked on the device and a link added through "+" of the detail
 * screen's Documents section (UploadAttachments), the file downloaded again (DownloadFilesApi), and
 * a file that another app shares into the app (ExternalShare, ModuleListScreen, ModuleAdapter).
 */
public class AttachmentsTest extends CrmTest {
    /**
     * Holds the files a test picks or shares, standing for storage outside the app; JUnit makes a
     * fresh folder for each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder device = new TemporaryFolder();

    /**
     * Bytes of the shared picture, decoded once from Base64; the share test compares the stored
     * upload with them byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Bytes of the picked file; the download check waits until the copy's length equals this
     * array's length and then compares every byte.
     */
    private static final byte[] REPORT = "%PDF-1.4 visit report of City Care Hospital".getBytes(StandardCharsets.UTF_8);

    @Before
    public void storageAllowed() {
        // The user allowed the storage (media) permission the pickers ask for.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void pickedFileUploadedToLeadListsAmongItsDocumentsAndDownloadsBack() throws IOException {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // Lead 1 starts with two documents, so its section reads "Documents (2)" before the upload
        // and "Documents (3)" after it.
        ListDetailScreen detail = openLead("1");
        UploadAttachments upload = tapAdd(detail, "Documents (2)");
        // The form's created-by field needs the users list, so the test waits for it, which makes
        // the upload carry the uploader id checked below.
        waitFor("the users for created-by", () -> !upload.getUsersList().isEmpty());

        // The dialog that is showing before the picker is kept, to prove below that tapping the
        // explorer opens no dialog of the app's own.
        Dialog shown = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.tvExplorer).performClick();
        // The started intent wraps the actual request in EXTRA_INTENT, and that request is the one
        // that must be ACTION_OPEN_DOCUMENT.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertSame("only the system picker opens", shown, ShadowDialog.getLatestDialog());
        File picked = deviceFile("visit-report.pdf", REPORT);
        // Returns the picked file as if the system picker had answered, which makes the screen
        // show its form dialog.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Dialog form = ShadowDialog.getLatestDialog();
        // The name field holds the file name without its extension.
        assertEquals("visit-report", ((EditText) form.findViewById(R.id.etAttachName)).getText().toString());
        Spinner types = form.findViewById(R.id.docTypeSpinner);
        // The test waits for all five document types, so position 1 exists when it is selected.
        waitFor("the document types from get/meta", () -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
        // In this data, position 1 is sent as doc_type "2", and the next test's default position 0
        // is sent as "1".
        types.setSelection(1);
        // Lets the selection listener run before the upload reads the chosen type.
        Crm.pass(100);
        form.findViewById(R.id.tvUpload).performClick();
        // The test waits for the screen to be finishing before it reads the store.
        waitFor("the upload to finish the screen", upload::isFinishing);

        // The newest attachment is this upload: module and id come from the lead, with the full
        // file name, the chosen type and the signed-in user's id.
        JsonObject added = last("attachments");
        assertEquals("leads", added.get("module").getAsString());
        assertEquals("1", added.get("mod_id").getAsString());
        assertEquals("visit-report.pdf", added.get("filename").getAsString());
        assertEquals("2", added.get("doc_type").getAsString());
        assertEquals("u1002", added.get("uploadby").getAsString());
        // The record holds only a key in "file"; storedBytes finds the bytes under that key in
        // "files".
        assertArrayEquals(REPORT, storedBytes(added.get("file").getAsString()));

        Crm.backTo(detail);
        // Back on the detail screen, the section count has gone up to three.
        waitForText(detail, "Documents (3)").performClick();
        Crm.pass(3000); // the section opens, and the 2 s guard against double taps passes
        // rowOf climbs from the name's text view to its list row, so the click goes to the whole
        // row.
        rowOf(waitForText(detail, "visit-report.pdf")).performClick();
        // The download is saved in the "CRM_INTERNAL" external files dir, under a CRM subfolder,
        // with the uploaded file name.
        File copy = new File(detail.getExternalFilesDir("CRM_INTERNAL"), "CRM/visit-report.pdf");
        // A length equal to REPORT's marks a complete copy, and the bytes are then compared in
        // full.
        waitFor("the download", () -> copy.length() == REPORT.length);
        assertArrayEquals(REPORT, Files.readAllBytes(copy.toPath()));
        // Notification id 0 is the download's notification, titled with the file name.
        Notification progress = shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("visit-report.pdf", progress.extras.getString(Notification.EXTRA_TITLE));
        waitFor("the download's toast", () -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linkAddedShowsAmongTheLeadsDocuments() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ListDetailScreen detail = openLead("1");
        UploadAttachments upload = tapAdd(detail, "Documents (2)");

        // Switches the screen to its link form, whose title and link fields are filled next.
        upload.findViewById(R.id.tvAttachLink).performClick();
        ((EditText) upload.findViewById(R.id.etTitle)).setText("Tender notice");
        ((EditText) upload.findViewById(R.id.etLink)).setText("www.citycare.example/tenders/xray");
        upload.findViewById(R.id.tvSave).performClick();
        waitFor("the link to finish the screen", upload::isFinishing);

        JsonObject added = last("attachments");
        // The record is typed "link" and belongs to lead 1, as the upload did.
        assertEquals("link", added.get("type").getAsString());
        assertEquals("1", added.get("mod_id").getAsString());
        assertEquals("Tender notice", added.get("title").getAsString());
        assertEquals("http://www.citycare.example/tenders/xray", added.get("link").getAsString());

        Crm.backTo(detail);
        waitForText(detail, "Documents (3)").performClick();
        Crm.pass(100);
        // The documents list shows the link as it was typed, without the added scheme.
        waitForText(detail, "www.citycare.example/tenders/xray");
    }

    @Test
    public void linkNeedsATitleOfThreeLettersAndAValidUrl() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        UploadAttachments upload = Crm.start(UploadAttachments.class, uploadIntent("leads", "1"));
        // Counts the stored attachments first, so the end can prove that neither refused save
        // reached the server.
        int before = CrmTestRunner.SERVER.store().data.getAsJsonArray("attachments").size();
        upload.findViewById(R.id.tvAttachLink).performClick();
        EditText title = upload.findViewById(R.id.etTitle);
        EditText link = upload.findViewById(R.id.etLink);

        // A two-letter title is refused even though the link is usable, and the error text comes
        // from the app's string resources.
        title.setText("TN");
        link.setText("www.citycare.example");
        upload.findViewById(R.id.tvSave).performClick();
        assertEquals(upload.getString(R.string.add_title_too_short), String.valueOf(title.getError()));

        title.setText("Tender");
        // Once the title is long enough, a link that isn't a URL is refused on the link field.
        link.setText("not a link");
        upload.findViewById(R.id.tvSave).performClick();
        assertEquals(upload.getString(R.string.add_valid_url), String.valueOf(link.getError()));
        // The 100 ms give any request a save might have sent time to be answered before the screen
        // and the store are checked.
        Crm.pass(100);
        assertFalse(upload.isFinishing());
        assertEquals(before, CrmTestRunner.SERVER.store().data.getAsJsonArray("attachments").size());
    }

    @Test
    public void fileWithoutAnExtensionUploadsUnderItsName() throws IOException {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        // Starts the upload screen for account 2 directly, as RelatedAdapter opens it, with no
        // detail screen involved.
        UploadAttachments upload = Crm.start(UploadAttachments.class, uploadIntent("accounts", "2"));
        upload.findViewById(R.id.tvExplorer).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(deviceFile("minutes", REPORT))));

        Dialog form = ShadowDialog.getLatestDialog();
        // With no extension, the name field holds the whole name, and the uploaded filename is the
        // same.
        assertEquals("minutes", ((EditText) form.findViewById(R.id.etAttachName)).getText().toString());
        Spinner types = form.findViewById(R.id.docTypeSpinner);
        // Any count of types will do; none is selected, so the first one is sent, which stores
        // doc_type "1".
        waitFor("the document types", () -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        Crm.pass(100);
        form.findViewById(R.id.tvUpload).performClick();
        waitFor("the upload", upload::isFinishing);
        JsonObject added = last("attachments");
        assertEquals("accounts", added.get("module").getAsString());
        assertEquals("minutes", added.get("filename").getAsString());
        assertEquals("1", added.get("doc_type").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the share screen shows the shared picture
    public void fileSharedFromAnotherAppLandsOnTheChosenLead() throws IOException {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        byte[] photo = PNG;
        // Starts the share screen as another app's ACTION_SEND would, with the picture's file Uri
        // in EXTRA_STREAM and a PNG type.
        ExternalShare share = Crm.start(ExternalShare.class, new Intent(Intent.ACTION_SEND)
                .setClassName(RuntimeEnvironment.getApplication(), ExternalShare.class.getName())
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(deviceFile("site photo.png", photo))));
        // The name field drops the ".png" extension but keeps the space.
        assertEquals("site photo", ((EditText) share.findViewById(R.id.etAttachName)).getText().toString());

        share.findViewById(R.id.tvSelect).performClick();
        // Select opens ModuleListScreen, where tapping a module row loads that module's records
        // into dataRecyclerView.
        ModuleListScreen modules = Crm.follow(share, ModuleListScreen.class);
        RecyclerView records = modules.findViewById(R.id.dataRecyclerView);
        Crm.row(modules.findViewById(R.id.recyclerView), "Leads").performClick();
        waitFor("the leads", () -> records.getAdapter() != null && records.getAdapter().getItemCount() > 0);
        Crm.row(records, "Ultrasound US-300").performClick();
        // Tapping a record finishes the list screen at once, handing the choice back to the share
        // screen.
        assertTrue(modules.isFinishing());

        Crm.backTo(share);
        // The chosen record's name shows in tvAttach.
        assertEquals("Ultrasound US-300", ((TextView) share.findViewById(R.id.tvAttach)).getText().toString());
        share.findViewById(R.id.ivDone).performClick();
        // Waits on the filename of the newest attachment, because older entries are already in the
        // store before this upload lands.
        waitFor("the shared file on the server", () -> "site photo.png".equals(last("attachments").get("filename").getAsString()));
        JsonObject added = last("attachments");
        assertEquals("leads", added.get("module").getAsString());
        // The record tapped is lead 2 in the server's data.
        assertEquals("2", added.get("mod_id").getAsString());
        assertArrayEquals(photo, storedBytes(added.get("file").getAsString()));
        // The toast uses the app's own layout, so toastText reads it from tvText.
        waitFor("the server's answer", () -> "File uploaded successfully.".equals(toastText()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAsksForARecordFirstAndListsOnlyTheLastChosenModule() throws IOException {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ExternalShare share = Crm.start(ExternalShare.class, new Intent(Intent.ACTION_SEND)
                .setClassName(RuntimeEnvironment.getApplication(), ExternalShare.class.getName())
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(deviceFile("site.png", PNG))));
        int before = CrmTestRunner.SERVER.store().data.getAsJsonArray("attachments").size();
        // Done with no record chosen must neither finish the screen nor upload anything.
        share.findViewById(R.id.ivDone).performClick();
        Crm.pass(100);
        assertFalse(share.isFinishing());
        assertEquals(before, CrmTestRunner.SERVER.store().data.getAsJsonArray("attachments").size());

        share.findViewById(R.id.tvSelect).performClick();
        ModuleListScreen modules = Crm.follow(share, ModuleListScreen.class);
        RecyclerView records = modules.findViewById(R.id.dataRecyclerView);
        RecyclerView list = modules.findViewById(R.id.recyclerView);
        Crm.row(list, "Leads").performClick();
        waitFor("the leads", () -> records.getAdapter().getItemCount() > 0);
        int leads = records.getAdapter().getItemCount();
        // The back arrow returns from the records to the module list without finishing the screen.
        modules.findViewById(R.id.ivBack).performClick();
        Crm.row(list, "Accounts").performClick();
        // Waits for a named account, because a bare count could still be the leads' count.
        waitFor("the accounts", () -> Crm.text(records, "Sunrise Diagnostics") != null);
        modules.findViewById(R.id.ivBack).performClick();
        Crm.row(list, "Leads").performClick();
        waitFor("the leads again", () -> records.getAdapter().getItemCount() > 0);
        // Choosing Leads again must show exactly as many rows as the first time, so no account
        // rows are kept alongside them.
        assertEquals("the leads only", leads, records.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The detail screen of a lead, as a tap on its row of the leads list opens it. */
    private static ListDetailScreen openLead(String id) {
        Bundle bundle = new Bundle();
        // ListDetailScreen gets these keys inside the "item_bundle" extra, and title_name carries
        // the module slug.
        bundle.putString("item_id", id);
        bundle.putString("title_name", "leads");
        bundle.putString("item_fill_id", "ALLSUR-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDetailScreen.class).putExtra("item_bundle", bundle);
        return Crm.start(ListDetailScreen.class, intent);
    }

    /** "+" of a section of the detail screen's Aspects tab, which opens the upload screen. */
    private static UploadAttachments tapAdd(ListDetailScreen detail, String section) {
        // Waits for the section's label and then taps the ivAdd inside the label's parent, so the
        // label and its "+" must share a parent.
        View label = waitForText(detail, section);
        ((View) label.getParent()).findViewById(R.id.ivAdd).performClick();
        return Crm.follow(detail, UploadAttachments.class);
    }

    /** The upload screen as RelatedAdapter opens it for a record. */
    private static Intent uploadIntent(String slug, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), UploadAttachments.class)
                .putExtra("item_id", id).putExtra("title_name", slug);
    }

    /** A file on the device, outside the app's own storage. */
    private File deviceFile(String name, byte[] bytes) throws IOException {
        // Each call makes a new subfolder, so two files with the same name don't clash.
        File file = new File(device.newFolder(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static JsonObject last(String list) {
        com.google.gson.JsonArray all = CrmTestRunner.SERVER.store().data.getAsJsonArray(list);
        // The newest entry is the array's last one; an empty array makes get throw
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static byte[] storedBytes(String key) {
        // Looks through the store's "files" entries for one whose "file" matches the key and
        // decodes its Base64 "data"; if none matches, the test fails.
        for (JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonArray("files")) {
            if (key.equals(e.getAsJsonObject().get("file").getAsString())) {
                return Base64.getDecoder().decode(e.getAsJsonObject().get("data").getAsString());
            }
        }
        throw new AssertionError("no stored file " + key);
    }

    /** A view of the screen that shows the text, once the server's answer shows it. */
    private static TextView waitForText(Activity screen, String text) {
        // The one-slot array lets the lambda hand out the view it found, because a lambda can't
        // assign a local variable.
        TextView[] found = new TextView[1];
        // Each poll searches the whole window again, so text that shows up later is still found.
        Crm.waitFor(text, () -> (found[0] = Crm.text(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** The row of a list that holds the view. */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The text of the app's last toast (its own layout, with the message in tvText). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null before any toast has been shown, which the equals checks in the waits
        // accept.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvText)).getText().toString();
    }
}
