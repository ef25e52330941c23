/*
 * Mutable record of three nullable text fields, each defaulting to empty.
 */
package com.melvivio.crm.Response.AuthResponse.Products

class InsideData {
    var name:String? = ""
    var packageid:String? = ""
    var final_price:String? = ""
}
