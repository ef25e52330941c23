/*
 * Mutable record describing one activity; every field is non-null text defaulting to an empty
 * string, so an unset value reads as empty rather than null.
 */
package com.melvivio.crm.Response.AuthResponse.dashboard

class DashActivity {
    var id: String = ""
    var email: String = ""
    /**
     * Kept separate from id; both start empty and nothing here links them.
     */
    var _id: String = ""
    var acc_id: String = ""
    var acc_id_text_show: String = ""
    var activity_day: String = ""
    var activity_id: String = ""
    var activity_type: String = ""
    var approve: String = ""
    var con_name: String = ""
    var createon: String = ""
    var date_from: String = ""
    var date_to: String = ""
    var description: String = ""
    var direct_status: String = ""
    var district_text_show: String = ""
    var lead_id_text_show: String = ""
    var lead_quotation: String = ""
    var lead_incharge_text_show: String = ""
    var status_text_show: String = ""
    var billing_city_text_show: String = ""
    var activity_ongoing_status: String = ""
    var  activity_ongoing_status_text_show: String = ""
}
