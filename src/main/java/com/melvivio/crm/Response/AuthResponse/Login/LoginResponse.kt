/*
 * Top-level login reply; JSON key success fills status, which code outside the class cannot set.
 */
package com.melvivio.crm.Response.AuthResponse.Login

import com.google.gson.annotations.SerializedName

class LoginResponse {

    @SerializedName("success")
    var status: Boolean = false
        private set

    val request: String? = ""
    val message: String? = ""
    var code: String = ""
    var data: Data = Data()
}
