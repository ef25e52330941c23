/*
 * Holds one activity record as flat fields; ids such as acc_id and lead_id have a matching
 * _text_show field. Most fields are val with "" defaults and read-only to Kotlin code, while the
 * var ones accept assignment.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class Data {
    val acc_id_text_show: String  =""
    val district_text_show: String = ""
    val package_id_text_show: String =""
    val lead_id_text_show: String  =""
    val lead_incharge_text_show: String = ""
    val activity_ongoing_status_text_show: String = ""
    var product_id_text_show: String = ""
    var status: String = ""
    var status_text_show: String = ""
    var title: String = ""
    var u_dataid_text_show: String =""

    val purpose: String =""
    val activity_type: String =""
    val district: String =""
    val date_from: String =""
    val activity_id: String =""
    val year: String =""
    val activity_ongoing_status: String =""
    val uc_name: String =""
    val acc_description: String =""
    /**
     * These four Any fields default to a bare Any(), so callers must cast or convert them before
     * use.
     */
    val contact: Any = Any()
    val lead_id: String =""
    val lead_incharge: String =""
    val lead_status: String =""
    val _package: String =""
    val date_to: String =""
    val acc_name: String =""
    val phone: String =""
    val participants: Any = Any()
    val participants_key: Any = Any()
    val contact_key: Any = Any()
    var u_dataid: String =""
    var mandatory_act: String =""
    var probable_purchase_date: String =""
    val acc_id: String =""
    var product_id: String =""
}
