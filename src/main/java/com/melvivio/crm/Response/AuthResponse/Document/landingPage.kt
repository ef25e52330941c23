/*
 * Holds a nullable list of listData entries, with a setter private to the class.
 */
package com.melvivio.crm.Response.AuthResponse.Document

import com.melvivio.crm.pojo.listData

class landingPage {
    var data: ArrayList<listData>? = null
        private set
}
