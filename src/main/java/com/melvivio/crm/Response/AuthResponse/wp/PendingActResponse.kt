/*
 * Wraps a status flag, request, code and message around a list of Data records, empty by default.
 */
package com.melvivio.crm.Response.AuthResponse.wp

import java.util.ArrayList

class PendingActResponse {
    var status: Boolean = false
        private set
    val request: String = ""
    var code: String = ""
    val message: String = ""
    var data: ArrayList<Data> = ArrayList()
}
