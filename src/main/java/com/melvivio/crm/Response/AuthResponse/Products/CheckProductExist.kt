/*
 * Mutable holder pairing an existence flag with a list of Data records.
 */
package com.melvivio.crm.Response.AuthResponse.Products

class CheckProductExist {
    var exist: Boolean? = false
    var data: ArrayList<Data>? = ArrayList()
}
