/*
 * Holds one record of mostly String fields, many paired as a raw value and a matching _text_show
 * value, plus a few untyped Any fields and no logic.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class SingleWp {
    /**
     * These val fields start empty and no constructor or setter changes them, so any other value
     * must be written in a way that bypasses val.
     */
    val id: String = ""
    val acc_id: String = ""
    val acc_id_text_show: String = ""
    val purpose: String = ""
    val activity_type: String = ""
    val district_text_show: String = ""
    val district: String = ""
    val date_from: String = ""
    val activity_id: String = ""
    val year: String = ""
    /**
     * The only nullable field here, so readers must handle null.
     */
    var call_duration: String? = ""
    val activity_ongoing_status: String = ""
    val package_id_text_show: String = ""
    val uc_name: String = ""
    val acc_description: String = ""
    /**
     * Typed as Any and set to a bare Any(), so callers must check the runtime type before use.
     */
    val contact: Any = Any()
    val contact_text_show: String = ""
    val lead_id_text_show: String = ""
    val lead_id: String = ""
    val lead_incharge_text_show: String = ""
    val lead_incharge: String = ""
    val lead_status: String = ""
    val final_price: String = ""
    val lead_quatation: String = ""
    val lead_followers_sales_text_show: String = ""
    val lead_followers_sales: Any = Any()
    val _package: String = ""

    val date_to: String = ""
    val acc_name: String = ""
    val phone: String = ""
    val participants_key: Any = Any()
    val contact_key: Any = Any()
    var u_dataid_text_show: String = ""
    var u_dataid: String = ""
    var title: String = ""
    var status_text_show: String = ""
    var status: String = ""
    var product_id_text_show: String = ""
    var product_id: String = ""
    var probable_purchase_date: String = ""
    var description: String = ""
    var createon: String = ""
    var createby: String = ""
    var participants: Any = Any()
    var participants_text_show: String = ""
    var activity_day: String = ""
}
