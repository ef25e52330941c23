/*
 * Room DAO for sticky_notes that inserts, lists, fetches by id, updates, deletes and clears notes.
 */
package com.melvivio.crm.database.dao_classes

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.melvivio.crm.database.entity.NotesEntity

@Dao
interface StickyNotesDao {
    @Query("Delete from sticky_notes")
    fun deleteTable()

    @Insert
    fun saveNotesInDb(message: NotesEntity)

    @Query("select * from sticky_notes")
    fun getAllNotes(): List<NotesEntity>

    /**
     * This is a LIKE match on id, and Room returns only the first matching row.
     */
    @Query("SELECT * FROM sticky_notes WHERE id LIKE :value")
    fun getParticularNotes(value: String):NotesEntity

    /**
     * Room matches the row to update by primary key, and IGNORE skips any conflict.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(notes: NotesEntity)

    @Delete
    fun delete(notes: NotesEntity)
}
