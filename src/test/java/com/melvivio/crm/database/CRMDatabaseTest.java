/*
 * Tests the Room-built database through three of its DAOs: permissions looked up by slug key,
 * sticky notes saved, updated and deleted by id, and menu rows queried for their label and
 * add-button flag. A database is built before each test and closed after it. Each test writes rows
 * through a DAO and then reads them back through the same DAO.
 */
package com.melvivio.crm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.melvivio.crm.database.dao_classes.PermissionDao;
import com.melvivio.crm.database.dao_classes.StickyNotesDao;
import com.melvivio.crm.database.entity.MenusEntity;
import com.melvivio.crm.database.entity.NotesEntity;
import com.melvivio.crm.database.entity.PermissionEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** CRMDatabase as Room builds it (CRMDatabase_Impl with its hand-written DAOs). */
@RunWith(RobolectricTestRunner.class)
public class CRMDatabaseTest {
    private CRMDatabase db;

    @Before
    public void open() {
        // Room throws when a query runs on the main thread, and these tests call DAO methods
        // directly on the test thread, so main-thread queries must be allowed here.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CRMDatabase.class, "crm.db")
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        // Closes the connection opened in open(), so that no test leaves the database open.
        db.close();
    }

    @Test
    public void savedPermissionIsFoundBySlug() {
        PermissionDao dao = db.permissionDao();
        // Two rows with different slugs ensure the lookup really filters by slug key rather than
        // returning every row.
        dao.savePermissionsInDb(permission(1, "leads", "view,add"));
        dao.savePermissionsInDb(permission(2, "deals", "view"));

        List<PermissionEntity> found = dao.getParticularPermission("leads");
        assertEquals(1, found.size());
        assertEquals("view,add", found.get(0).getSlugValue());
        // A slug that was never saved gives an empty list, not null.
        assertTrue(dao.getParticularPermission("tickets").isEmpty());
    }

    @Test
    public void stickyNoteReadsBackAsSavedUpdatedAndDeleted() {
        StickyNotesDao dao = db.stickyNotesDao();
        NotesEntity note = new NotesEntity();
        // The note id is a String, and getParticularNotes looks the note up by that same string.
        note.setId("7");
        note.setTitle("Call back");
        note.setColor("sticky-white");
        dao.saveNotesInDb(note);
        assertEquals("Call back", dao.getParticularNotes("7").getTitle());

        note.setTitle("Called");
        note.setColor("sticky-yellow");
        dao.update(note);
        NotesEntity updated = dao.getParticularNotes("7");
        assertEquals("Called", updated.getTitle());
        assertEquals("sticky-yellow", updated.getColor());
        // The count stays 1 because update matched the existing row by id "7" and did not insert a
        // second one.
        assertEquals(1, dao.getAllNotes().size());

        dao.delete(updated);
        // After the delete, the single-row lookup gives null while the list query gives an empty
        // list.
        assertNull(dao.getParticularNotes("7"));
        assertTrue(dao.getAllNotes().isEmpty());
    }

    @Test
    public void menusAnswerLabelAndAddButton() {
        MenusDao dao = db.menusDao();
        dao.saveFileInDB(menu("1", "leads", "Leads", 1));
        // The label "Rivals" differs from the href, showing that getLabelName returns the stored
        // changename and not the href. Form 1 and form 0 give the two add-button answers asserted
        // below.
        dao.saveFileInDB(menu("2", "competitors", "Rivals", 0));

        assertEquals("Leads", dao.getLabelName("leads"));
        assertEquals("Rivals", dao.getLabelName("competitors"));
        assertTrue(dao.isAddButtonVisible("leads"));
        assertFalse(dao.isAddButtonVisible("competitors"));
        // An href with no row gives a null label and false for the add button, and neither call
        // throws.
        assertNull(dao.getLabelName("tickets"));
        assertFalse(dao.isAddButtonVisible("tickets"));
    }

    private static PermissionEntity permission(int id, String slug, String value) {
        PermissionEntity entity = new PermissionEntity();
        entity.setId(id);
        entity.setSlugKey(slug);
        entity.setSlugValue(value);
        return entity;
    }

    private static MenusEntity menu(String id, String href, String label, int form) {
        MenusEntity entity = new MenusEntity();
        entity.setId(id);
        entity.setHref(href);
        entity.setChangename(label);
        entity.setForm(form);
        return entity;
    }
}
