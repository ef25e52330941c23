package com.melvivio.crm.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A module of the drawer (application/init, list_menu), stored in menus_table. href is the
 * module's slug and changename its label.
 */
@Entity(tableName = "menus_table")
class MenusEntity {
    @PrimaryKey
    var id: String = ""
    var parent: String? = ""
    var changename: String? = ""
    /** Non-zero when the module has a create form: MenusDao.isAddButtonVisible reads it. */
    var form: Int? = null
    var level: String? = ""
    var updateby: String? = ""
    var name: String? = ""
    var icon: String? = ""
    var icon_code: String? = ""
    var href: String? = ""
    var type: String? = ""
    var updateon: String? = ""
    var isSelected: Boolean? = false
    var checkModule: String = ""
    var isChecked: Boolean = false
    var showinapp: Boolean = false
}
