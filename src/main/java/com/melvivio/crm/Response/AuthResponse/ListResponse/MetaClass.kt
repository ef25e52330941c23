/*
 * Metadata attached to a notification, mostly nullable strings for user, account, week, module and
 * slug identifiers.
 */
package com.melvivio.crm.Response.AuthResponse.ListResponse

class MetaClass {

    var uid: String? = ""
    var comment: String? = ""
    var account_name: String? = ""
    var account_id: String? = ""
    var week: String? = ""
    /**
     * Unlike most fields here, uname, year and wtp_status_text_show are non-null.
     */
    var uname: String = ""
    var wtp_status_text_show: String = ""
    var wtp_status: String? = ""
    var year: String = ""
    var module: String? = ""
    var activity_type: String? = ""
    var action: String? = ""

    var slug: String? = ""
    var slugid: String? = ""
    var fillid: String? = ""
    var moduleid : String? = ""
}
