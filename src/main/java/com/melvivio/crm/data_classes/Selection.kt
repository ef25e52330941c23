/*
 * Selection is a mutable record for one selectable item: its name, an optional id, its position
 * and many optional text and flag fields that callers fill in and read back. As a data class, its
 * equals, hashCode, copy and toString cover every constructor property, so two selections that
 * differ only in isCheckSelected are not equal.
 */
package com.melvivio.crm.data_classes

/**
 * Only name, id and position must be passed; every other property defaults to an empty string or
 * false, and id, isLeadDeal, isComment and uniqueId may also hold null.
 */
data class Selection(
    var name: String,
    var id: String?,
    var position: Int,
    var packagename: String = "",
    var packageID: String = "",
    var isCheckSelected: Boolean = false,
    var quotedPrice: String = "",
    var finalPrice: String = "",
    var isLeadDeal: Boolean? = false,
    var isComment: Boolean? = false,
    var conversionPercentage: String = "",
    var probablePurchaseDate: String = "",
    var comment_length: String = "",
    var isdeal: Boolean = false,
    var lead_status: String = "",
    var value: String = "",
    var folowersname: String = "",
    var acc_type: String = "",
    var folowerId: String = "",
    var cibil_score: String = "",
    var daily_opd_count: String = "",
    var avg_bed_occ: String = "",
    var concurrent_users: String = "",
    var num_of_users: String = "",
    var bed_count: String = "",
    var acc_type_text_show: String = "",

    var lead_incharge: String = "",

    var billing_city: String = "",
    var billing_city_text_show: String = "",
    var billing_country: String = "",
    var billing_country_text_show: String = "",
    var billing_district: String = "",
    var billing_district_text_show: String = "",
    var billing_state: String = "",
    var billing_state_text_show: String = "",
    var billing_street: String = "",
    var billing_code: String = "",

    var email: String = "",
    var profileimage: String = "",
    var invoiceId: String = "",
    var uniqueId: String? = ""
) {
    /*
     * The Java getter names of name and id, as FilterScreen calls them. @JvmName keeps them apart
     * from the property getters of the same JVM name.
     */
    @JvmName("nameValue") fun getName() = name
    /**
     * Returns the nullable id unchanged, so a Java caller gets null whenever the selection was
     * built with a null id.
     */
    @JvmName("idValue") fun getId() = id
}
