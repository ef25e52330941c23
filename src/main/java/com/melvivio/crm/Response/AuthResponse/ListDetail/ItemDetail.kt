/*
 * Serves as the one record shape for every list in Data, so it mixes contact, activity, comment,
 * note and attachment fields. Contact and file fields default to empty strings, while most
 * descriptive fields default to null and need null checks.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class ItemDetail {
    var mod_id: String = ""
    var mod_phone: String = ""
    var mod_email: String = ""
    var con_name: String = ""
    var con_id: String = ""
    var phone: String = ""
    var con_type: String = ""
    var email: String = ""
    var _id: String? = null
    var activity_id: String? = null
    var createon: String? = null
    var creatrby: String? = null
    var description: String? = null
    var lastmodify: String? = null
    var lead_incharge_text_show: String? = null
    var lead_quotation: String? = null
    var lead_status: String? = null
    var note: String? = null
    var noteby: String? = null
    var slug: String? = null
    var title: String? = null
    var type: String? = null

    /**
     * This is nullable even though it starts as false, so readers must handle null separately from
     * false.
     */
    var is_primary: Boolean? = false

    var uploadby: String = ""
    var filename: String = ""
    var ext: String = ""

    var fileorigin: String = ""
    var doc_type: String = ""
    var package_text_show: String = ""
}
