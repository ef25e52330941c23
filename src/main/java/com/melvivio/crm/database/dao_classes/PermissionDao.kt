/*
 * Room DAO that clears permission_table, inserts and lists permissions, and filters them by
 * slugKey.
 */
package com.melvivio.crm.database.dao_classes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.melvivio.crm.database.entity.PermissionEntity

@Dao
interface PermissionDao {
    @Query("Delete from permission_table")
    fun deleteTable()

    @Insert
    fun savePermissionsInDb(message: PermissionEntity)

    @Query("select * from permission_table")
    fun getAllPermissions(): List<PermissionEntity>

    /**
     * There is no wildcard in the pattern, so this matches whole keys, but SQLite LIKE ignores
     * ASCII case.
     */
    @Query("SELECT * FROM permission_table WHERE slugKey LIKE :value")
    fun getParticularPermission(value: String): List<PermissionEntity>
}
