/*
 * User profile from the login payload; all fields except profileimage are nullable vals.
 */
package com.melvivio.crm.Response.AuthResponse.Login

import com.google.gson.annotations.SerializedName

class Information {
    val dataid: String? = ""
    val phone: String? = ""
    val name: String? = ""
    val related_organization: String? = ""
    val report_to: String? = ""
    val email: String? = ""
    val date_format: String? = ""
    /**
     * JSON key profile_pic fills profileimage.
     */
    @SerializedName("profile_pic")
    var profileimage: String = ""
}
