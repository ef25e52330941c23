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
     * Room stores Boolean isSelected as 0/1, so LIKE '1' keeps selected rows; 'No Text' rows are
     * excluded.
     */
    @Query("SELECT * FROM form_field_save_table WHERE slug LIKE :slugName AND name NOT LIKE 'No Text' AND isSelected LIKE '1' ORDER By position ASC")
    fun getAllFormSlugViseWithoutNone(slugName: String): List<FormFieldEntity>

    /**
     * Exact complement of the query above.
     */
    @Query(" SELECT * FROM form_field_save_table WHERE slug LIKE :slugName AND (name LIKE 'No Text' OR isSelected LIKE '0') ORDER By position ASC")
    fun getAllFormSlugViseWithNone(slugName: String): List<FormFieldEntity>

    /**
     * Deletes only unselected or 'No Text' rows at that position; returns the count removed.
     */
    @Query("DELETE FROM form_field_save_table WHERE (isSelected LIKE 0 OR name LIKE 'No Text') AND slug LIKE :slugName AND position LIKE :fieldPos ")
    fun deleteFieldBySlugAndPosition(slugName: String, fieldPos: Int): Int

    @Query("DELETE FROM form_field_save_table WHERE slug LIKE :slugName  ")
    fun deleteFieldBySlug(slugName: String): Int

    @Query("DELETE FROM form_field_save_table WHERE slug LIKE :slugName  AND name LIKE :fieldKey")
    fun deleteFieldBySlugAndKey(slugName: String, fieldKey: String): Int
}
