/*
 * Holds a starred request's result, where the init block sets each string to empty and data to a
 * new Data.
 */
package com.melvivio.crm.Response.AuthResponse

class StarredResponse {
    val request: String
    val message: String
    var code: String
    var data: Data

    init {
        this.request = ""
        this.message = ""
        this.code = ""
        this.data = Data()
    }

    var status: Boolean = false
        private set
}
