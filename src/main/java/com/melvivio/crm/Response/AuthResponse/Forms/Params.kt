/*
 * Pairs a label with a nullable list of string values. Both can only be set inside the class.
 */
package com.melvivio.crm.Response.AuthResponse.Forms

import java.io.Serializable

class Params : Serializable {
    var value: ArrayList<String>? = null
        private set

    var label: String? = null
        private set

}
