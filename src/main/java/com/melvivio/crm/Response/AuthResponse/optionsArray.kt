package com.melvivio.crm.Response.AuthResponse

/**
 * One price option of a product form field (ProductFields.optionsArray).
 */
class optionsArray {
    var id: String? = ""
    var label: String? = ""
    var defaultValue: String? = ""
    var isChecked: Boolean? = false
}
