/*
 * Reply listing SinglePlace entries; status maps from JSON key success, and both status and data
 * have private setters.
 */
package com.melvivio.crm.Response.AuthResponse.Places

import com.google.gson.annotations.SerializedName

class PlaceResponse {

    @SerializedName("success")
    var status: Boolean = false
        private set

    var code: Int? = 0
    val reason: String? = ""
    var data: ArrayList<SinglePlace>? = null
        private set
    val request: String? = ""
    val message: String? = ""
}
