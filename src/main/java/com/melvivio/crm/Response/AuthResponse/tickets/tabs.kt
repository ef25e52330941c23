/*
 * One tab entry: four strings, empty by default, and an Int tab_count starting at 0.
 */
package com.melvivio.crm.Response.AuthResponse.tickets

class tabs {
    var tab_slug: String = ""
    var tab_ids: String = ""
    var tab_type: String = ""
    var tab: String = ""
    var tab_count: Int = 0
}
