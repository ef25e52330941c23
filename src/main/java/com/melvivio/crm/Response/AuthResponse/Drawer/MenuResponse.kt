package com.melvivio.crm.Response.AuthResponse.Drawer

import com.melvivio.crm.database.entity.MenusEntity

/**
 * Body of application/init with trigger list_menu: the modules that ModulesApi stores in Room.
 */
class MenuResponse {
    var menu: ArrayList<MenusEntity>? = null
}
