/*
 * Settings for one product field, with type, price and calculation strings, an option list, and
 * defaultValue and afterChangeValue starting at "0".
 */
package com.melvivio.crm.Response.AuthResponse

class ProductFields {
    var id: String? = ""
    var label: String? = ""
    var istaxable: Boolean? = false
    var type: String? = ""
    var priceType: String? = ""
    var defaultValue: String? = "0"
    var calculationType: String? = ""
    var optionsArray: ArrayList<optionsArray>? = ArrayList()
    var priceLocked: String? = ""
    var afterChangeValue: String? = "0"

}
