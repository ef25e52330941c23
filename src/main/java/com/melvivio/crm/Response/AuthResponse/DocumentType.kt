/*
 * Holds a list of Doc entries under doc_types, starting empty rather than null.
 */
package com.melvivio.crm.Response.AuthResponse

class DocumentType {
    var doc_types: ArrayList<Doc> = ArrayList()
}
