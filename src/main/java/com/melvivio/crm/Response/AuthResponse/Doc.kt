/*
 * A document type entry with id and doc_type, where the selected and is_deleted flags start false.
 */
package com.melvivio.crm.Response.AuthResponse

class Doc() {
    var id: String = ""
    var doc_type: String = ""
    var selected: Boolean = false
    var is_deleted: Boolean = false
}
