package com.melvivio.crm.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A sticky note of the notes/sticky calls, stored in sticky_notes under the server's id.
 */
@Entity(tableName = "sticky_notes")
class NotesEntity {
    @PrimaryKey
    var id: String = ""
    var color: String? = ""
    var title: String? = ""
    var value: String? = ""
    var cdate: String? = ""
    var session: String? = ""
}
