/*
 * Room row in form_field_save_table describing one saved form column for a slug.
 */
package com.melvivio.crm.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "form_field_save_table")
class FormFieldEntity {
     @PrimaryKey
     var id: Long? = null
    var name = ""
    var slug = ""
    var position = 0
    var customLabel = ""
    var fieldshowinApp = false
    var showingrid = false
    /**
     * Holds 0 for predefined columns and 1 for columns picked by the user.
     */
    var isSelected = false
}
