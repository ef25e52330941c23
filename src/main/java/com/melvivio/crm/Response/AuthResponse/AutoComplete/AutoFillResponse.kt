/*
 * Carries two nullable lists of Data records, users and data, both starting null.
 */
package com.melvivio.crm.Response.AuthResponse.AutoComplete

import java.util.ArrayList

class AutoFillResponse {

    var users:ArrayList<Data>? = null

    var data:ArrayList<Data>? = null
}
