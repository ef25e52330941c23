/*
 * Wraps a nullable FormData with two String fields; can_edit is a String, not a Boolean.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class WpResponse {
    var form_data: FormData? = FormData()
    var stage_text_show: String = ""
    var can_edit: String = ""

}
