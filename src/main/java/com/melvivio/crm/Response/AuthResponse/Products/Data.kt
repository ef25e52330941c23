/*
 * Mutable record of six text fields; the last three are non-nullable and default to empty.
 */
package com.melvivio.crm.Response.AuthResponse.Products

class Data {
    var acc_owner:String? = ""
    var owner_contact:String? = ""
    var package_text_show:String? = ""
    var lead_status:String = ""
    var phone:String = ""
    var con_name: String = ""
}
