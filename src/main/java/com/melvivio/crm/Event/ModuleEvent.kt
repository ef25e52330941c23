/*
 * Wraps one MenuResponse, stored in the nullable response field at construction.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.Drawer.MenuResponse

class ModuleEvent(response: MenuResponse) {

    var response : MenuResponse?

    init {
        this.response = response
    }
}
