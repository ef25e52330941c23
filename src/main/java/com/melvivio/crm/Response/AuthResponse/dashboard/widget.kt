/*
 * Mutable record of one widget's flags and text; only custom defaults to true.
 */
package com.melvivio.crm.Response.AuthResponse.dashboard

class widget {
    var isheader:Boolean = false
    var id:String? = ""
    var disable:Boolean? = false
    var widget_name:String? = ""
    var custom:Boolean = true
}
