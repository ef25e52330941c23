/*
 * Mutable record of one product's nullable text fields plus a list of optionsArray entries.
 */
package com.melvivio.crm.Response.AuthResponse.Products

class SingleProduct {
    var product:String? = ""
    var payment_type:String? = ""
    var category_name:String?=""
    var category_id:String? =""
    /**
     * Held as text, not a number.
     */
    var price:String? =""
    var product_id:String? = ""
    var tech_type:String? = ""
    var modules: ArrayList<optionsArray>? = ArrayList()
}
