package com.melvivio.crm.Response.AuthResponse

/**
 * A product's package options from masters/get (trigger "product"), read with Gson when a new
 * package is made from a product: its modules, combinations, bed sizes and users, each with an id,
 * a name and a price.
 */
class PackagePojo {
    var data: Data? = null

    class Data {
        var modules: ArrayList<Option>? = null
        var combinations: ArrayList<Option>? = null
        var bedsize: ArrayList<Option>? = null
        var productusers: ArrayList<Option>? = null
    }

    class Option {
        var id: String? = null
        var name: String? = null
        var price: String? = null
        var defaultday: String? = null
    }
}
