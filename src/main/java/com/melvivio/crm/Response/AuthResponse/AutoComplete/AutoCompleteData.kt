/*
 * Wraps a nullable list of source records, which starts as null.
 */
package com.melvivio.crm.Response.AuthResponse.AutoComplete

import java.util.ArrayList

class AutoCompleteData {
    val data: ArrayList<source>? = null
}
