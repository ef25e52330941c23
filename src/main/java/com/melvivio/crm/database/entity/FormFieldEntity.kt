package com.melvivio.crm.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class FormFieldEntity {
     /**
      * Null id lets Room assign a generated key on insert.
      */
     @PrimaryKey(autoGenerate = true)
     var id: Long? = null
    var name = ""
    var slug = ""
    var position = 0
    var customLabel = ""
    var fieldshowinApp = false
    var showingrid = false
    var isSelected = false
}
