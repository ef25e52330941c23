/*
 * Wraps a nullable data instance, created by default with its no-argument constructor.
 */
package com.melvivio.crm.Response.AuthResponse

class ProductForm {
    var data: data? = data()
}
