/*
 * Login payload, whose JSON key user maps to information, which starts non-null.
 */
package com.melvivio.crm.Response.AuthResponse.Login

import com.google.gson.annotations.SerializedName

class Data {

    @SerializedName("user")
    var information : Information? = Information()
    val uidKey: String? = ""
    val ccode: String? = ""
    val docid: String? = ""
}
