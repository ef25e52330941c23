/*
 * Abstract Room database with one DAO getter each for menus, permissions, form fields and sticky
 * notes; CRMDatabase_Impl supplies the tables and builds the DAOs lazily.
 */
package com.melvivio.crm.database;

import androidx.room.RoomDatabase;

import com.melvivio.crm.database.dao_classes.FormFieldDao;
import com.melvivio.crm.database.dao_classes.PermissionDao;
import com.melvivio.crm.database.dao_classes.StickyNotesDao;

public abstract class CRMDatabase extends RoomDatabase {

    public abstract MenusDao menusDao();

    public abstract PermissionDao permissionDao();

    public abstract FormFieldDao formFieldDao();

    public abstract StickyNotesDao stickyNotesDao();
}
