/*
 * One notification entry; meta starts as an empty MetaClass, while child_notification starts null
 * and needs a null check.
 */
package com.melvivio.crm.Response.AuthResponse.ListResponse

class notifications {

    var unid: String? = ""
    var meta: MetaClass? =  MetaClass()
    var subject: String? = ""
    var seen: Boolean? = false
    var createon: String? = ""
    var child_notification: ArrayList<child_notifications>? = null
    var to: String? = ""
    var child_count : String? = ""
    var by: String? = ""
    var msg: String? = ""
    var read: Boolean? = false
}
