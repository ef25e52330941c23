/*
 * Holds eight read-only String fields, each set to an empty string, with no constructor parameters
 * or methods to change them.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class UserWTP {
    val visits: String = ""
    val week: String = ""
    val comments: String = ""
    val wtp_status_text_show: String = ""
    val calls: String = ""
    val wtp_user: String = ""
    val wtp_status: String = ""
    val others: String = ""
}
