/*
 * Wraps a nullable list of SingleProduct entries, which starts empty rather than null.
 */
package com.melvivio.crm.Response.AuthResponse.Products

class ProductListResponse {
    var products : ArrayList<SingleProduct>? = ArrayList()
}
