/*
 * Wraps one ListData response, stored in the nullable response field.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData

class DynamicListEvent(response: ListData) {
    var response : ListData?

    init {
        this.response = response
    }
}
