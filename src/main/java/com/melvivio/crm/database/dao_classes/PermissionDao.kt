package com.melvivio.crm.database.dao_classes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.melvivio.crm.database.entity.PermissionEntity

@Dao
interface PermissionDao {
    @Query("Delete from PermissionEntity")
    fun deleteTable()

    @Insert
    fun savePermissionsInDb(message: PermissionEntity)

    @Query("select * from PermissionEntity")
    fun getAllPermissions(): List<PermissionEntity>

    /**
     * LIKE ignores ASCII case, and any % or _ in value acts as a wildcard.
     */
    @Query("SELECT * FROM PermissionEntity WHERE slugKey LIKE :value")
    fun getParticularPermission(value: String): List<PermissionEntity>
}
