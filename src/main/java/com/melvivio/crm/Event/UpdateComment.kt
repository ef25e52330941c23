/*
 * Holds two strings, data and check, copied into nullable properties at construction.
 */
package com.melvivio.crm.Event

class UpdateComment(data: String, check: String) {
    var data: String? = ""
    var check: String? = ""

    init {
        this.data = data
        this.check = check
    }
}
