/*
 * Holds one user's record as eleven mutable String fields, each starting as an empty string, with
 * no logic of its own.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class SingleUser {

    var visits: String = ""
    var week: String = ""
    var year: String = ""
    var comments: String = ""
    var wtp_status_text_show: String = ""
    var calls: String = ""
    var wtp_user: String = ""
    var wtp_status: String = ""
    var wtp_user_id: String = ""
    var others  : String = ""
    var deadline_approval:String=""
}
