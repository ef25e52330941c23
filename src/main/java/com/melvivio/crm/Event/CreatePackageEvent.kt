/*
 * Wraps one InsideData; init replaces the default instance with the argument.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.Products.InsideData

class CreatePackageEvent(data: InsideData) {

    var insidedata = InsideData()

    init {
        this.insidedata = data
    }
}
