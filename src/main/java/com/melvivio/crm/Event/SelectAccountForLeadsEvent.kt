/*
 * Pairs a type string with an autocomplete Data item, replacing both property defaults in init.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.AutoComplete.Data

class SelectAccountForLeadsEvent(
    type: String,
    data: Data
) {
    var type: String = ""
    var data: Data? = Data()

    init {
        this.data = data
        this.type = type
    }
}
