package com.melvivio.crm.Response.AuthResponse.ListResponse

/**
 * A notification clubbed under another one (notifications.child_notification).
 */
class child_notifications {
    var subject: String? = ""
    var meta: MetaClass? = MetaClass()
    var createon: String? = ""
    var msg: String? = ""
}
