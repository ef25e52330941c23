/*
 * Room DAO for menus_table that clears it, inserts rows, lists them all, and looks up single
 * columns by href prefix.
 */
package com.melvivio.crm.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.melvivio.crm.database.entity.MenusEntity

@Dao
interface MenusDao {
    @Query("Delete from menus_table")
    fun deleteTable()

    @Insert
    fun saveFileInDB(message: MenusEntity)

    @Query("select * from menus_table")
    fun getAllMenus(): List<MenusEntity>

    /**
     * ":id || '%'" makes this a prefix match, and Room reads only the first matching row.
     */
    @Query("SELECT form FROM menus_table WHERE href LIKE :id || '%' ")
    fun isAddButtonVisible(id: String): Boolean

    @Query("SELECT changename FROM menus_table WHERE href LIKE :id || '%'")
    fun getLabelName(id: String): String

}
