/*
 * Wraps a list of folders entries together with string counts and flags.
 */
package com.melvivio.crm.Response.AuthResponse.Document

class documentList {
    /**
     * Starts as an empty list, so reading it never yields null from Kotlin code.
     */
    val data: ArrayList<folders> = ArrayList()

    val file_count = ""

    val folder_count = ""

    val is_edit = ""

    val is_remove = ""

    val is_view = ""
}
