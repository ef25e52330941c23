/*
 * Holds two separate lists, categories and products, both typed as lists of Category.
 */
package com.melvivio.crm.Response.AuthResponse.Forms

class CategoryResponse {
    var categories: ArrayList<Category>? = null
        private set
    var products: ArrayList<Category>? = null
        private set
}
