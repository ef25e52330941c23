package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.classes.HomeScreen;

import org.junit.Test;

import zenlevel.application.document.DocumentHome;
import zenlevel.application.document.DocumentSingleDetail;

/** J20: the documents, from the drawer's Documents row: folders, files and links, their rights. */
public class DocumentsTest extends CrmTest {

    /** The DocumentSingleDetail shown last (the top level's inside DocumentHome, or a folder's). */
    static DocumentSingleDetail shown(HomeScreen home) {
        Crm.pass(50);
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (f instanceof DocumentHome) f = f.getChildFragmentManager().findFragmentByTag("document");
        assertTrue("no documents page but " + f, f instanceof DocumentSingleDetail);
        return (DocumentSingleDetail) f;
    }

    /** Signs in and opens the documents from the drawer; waits for the top folders. */
    static DocumentSingleDetail openDocuments(String email, String password) {
        HomeScreen home = Crm.signIn(email, password);
        Crm.openFromDrawer(home, "Documents");
        DocumentSingleDetail top = shown(home);
        Crm.waitFor("the top folders", () -> list(top).getAdapter() != null && list(top).getAdapter().getItemCount() > 0);
        return top;
    }

    static RecyclerView list(DocumentSingleDetail page) {
        return page.requireView().findViewById(R.id.doc_file_rv);
    }

    @Test
    public void documentsPageListsTheTopFoldersAndOpensOne() {
        DocumentSingleDetail top = openDocuments(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        HomeScreen home = (HomeScreen) top.requireActivity();
        assertNotNull(Crm.row(list(top), "Sales Collateral"));
        assertNotNull(Crm.row(list(top), "Tenders 2026"));
        assertEquals(2, list(top).getAdapter().getItemCount());
        Crm.later();
        Crm.row(list(top), "Sales Collateral").performClick();
        DocumentSingleDetail folder = shown(home);
        Crm.waitFor("the folder's content", () -> folder.getView() != null && list(folder).getAdapter() != null);
        assertNotNull(Crm.row(list(folder), "Brochures"));
    }
}
