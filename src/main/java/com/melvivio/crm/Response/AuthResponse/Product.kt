/*
 * A mutable product entry in which price and afterChangeValue are strings starting at "0", quntity
 * starts at 1, and product_form can link a ProductFields.
 */
package com.melvivio.crm.Response.AuthResponse

class Product {
    var id: String? = null
    var serviceObject: String = ""
    var name: String? = ""
    var price: String? = "0"
    var quntity: Int? = 1
    var afterChangeValue: String? = "0"
    /**
     * Renamed because the default setter setCustom would clash on the JVM with the setCustom
     * function below.
     */
    @set:JvmName("assignCustom")
    var isCustom: Boolean? = null
    var type: String? = null
    var isChecked: Boolean? = null
    var fieldType: String? = null
    var isRadioButton: Boolean? = false
    var product_form: ProductFields? = null
    var defaultday: String = "0"

    // The flags above under the names PackageDetailScreen also uses (no backing fields of their own).
    var custom: Boolean?
        get() = isCustom
        @JvmName("setCustomFlag") set(value) { isCustom = value }
    var checked: Boolean?
        get() = isChecked
        @JvmName("setCheckedFlag") set(value) { isChecked = value }
    var radioButton: Boolean?
        get() = isRadioButton
        @JvmName("setRadioButtonFlag") set(value) { isRadioButton = value }

    /**
     * A plain function form of the setter that writes the same isCustom value as custom and
     * assignCustom.
     */
    fun setCustom(value: Boolean?) {
        isCustom = value
    }
}
