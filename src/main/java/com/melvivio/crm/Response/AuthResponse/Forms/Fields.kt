/*
 * Describes one form field. Most properties are public, while several identifiers and relations
 * can only be set inside the class. fieldType and fieldSubType also have explicit setter
 * functions.
 */
package com.melvivio.crm.Response.AuthResponse.Forms

import java.io.Serializable

class Fields : Serializable {
    var id: String? = null
        private set

    var name: String? = null
        private set

    var customLabel: String? = null
        private set

    var defaultLabel: String? = null

    /**
     * Renames the generated JVM setter, because setFieldType below would otherwise clash with it
     * on the JVM signature.
     */
    @set:JvmName("assignFieldType")
    var fieldType: String? = null

    /**
     * trigger, required and fieldshowinApp are vals, so in Kotlin they keep these defaults.
     */
    val trigger: String = ""

    val required: Boolean? = false

    val fieldshowinApp:Boolean?=true

    var fieldfilter: Boolean = false

    var fieldConditional: String? = null
        private set

    var options: ArrayList<Options>? = null

    var metafield: Boolean = false

    var fieldshowinForm: Boolean = false

    @set:JvmName("assignFieldSubType")
    var fieldSubType: String? = null

    var relatedField: String? = null
        private set

    var showLogics: ArrayList<ShowLogics>? = null
        private set

    /**
     * Starts as an empty list, not null, unlike options and showLogics.
     */
    var param: ArrayList<Params> = ArrayList()

    var autocompleteType: String = ""



    // ExtraFields and FilterScreen set these two through setter calls.
    fun setFieldType(value: String?) {
        fieldType = value
    }

    fun setFieldSubType(value: String?) {
        fieldSubType = value
    }
}
