/*
 * Room row in permission_table that maps one permission slugKey to its slugValue.
 */
package com.melvivio.crm.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "permission_table")
class PermissionEntity {
    /**
     * Room treats an id of 0 as unset and generates one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = 0

    var slugKey: String? = ""
    var slugValue: String? = ""
}
