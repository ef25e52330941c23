/*
 * Function object turning a Product into its name as a string.
 */
package com.melvivio.crm.adapters

import com.melvivio.crm.Response.AuthResponse.Product

internal object ProductNameSelector : (Product) -> String {
    override fun invoke(it: Product): String = it.name.toString()
}
