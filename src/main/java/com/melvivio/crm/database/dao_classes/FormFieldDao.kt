package com.melvivio.crm.database.dao_classes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.melvivio.crm.database.entity.FormFieldEntity

@Dao
interface FormFieldDao {
    @Query("Delete from form_field_save_table")
    fun deleteTable()

    @Insert
    fun saveFormInDatabase(message: FormFieldEntity): Long

    /**
     * The saved list columns of the slug, predefined (isSelected 0) and picked in
     * FieldSelectionScreen (isSelected 1) alike; 'No Text' rows are excluded.
     */
    @Query("SELECT * FROM form_field_save_table WHERE slug LIKE :slugName AND name NOT LIKE 'No Text' ORDER By position ASC")
    fun getAllFormSlugViseWithoutNone(slugName: String): List<FormFieldEntity>

    /**
     * Every saved column row of the slug, 'No Text' rows included.
     */
    @Query(" SELECT * FROM form_field_save_table WHERE slug LIKE :slugName ORDER By position ASC")
    fun getAllFormSlugViseWithNone(slugName: String): List<FormFieldEntity>

    /**
     * Deletes the rows saved for that position, predefined or picked; returns the count removed.
     */
    @Query("DELETE FROM form_field_save_table WHERE slug LIKE :slugName AND position LIKE :fieldPos ")
    fun deleteFieldBySlugAndPosition(slugName: String, fieldPos: Int): Int

    @Query("DELETE FROM form_field_save_table WHERE slug LIKE :slugName  ")
    fun deleteFieldBySlug(slugName: String): Int

    @Query("DELETE FROM form_field_save_table WHERE slug LIKE :slugName  AND name LIKE :fieldKey")
    fun deleteFieldBySlugAndKey(slugName: String, fieldKey: String): Int
}
