/*
 * Describes one activity with its creator, type, date range and an optional nested Schdule. Its
 * last two text fields default to empty strings rather than null.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class SingleActivity {
    var creatrby: String? = null
    var activity_id: String? = null
    var description: String? = null
    var createon: String? = null
    var title: String? = null
    var activity_type: String? = null
    var date_from: String? = null
    var date_to: String? = null
    var schdule: Schdule? = null
    var u_dataid_text_show: String = ""
    var purpose: String = ""
}
