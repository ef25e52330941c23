/*
 * Holds a list of folder entries whose properties can be read but only set inside the class, with
 * each entry's strings null until filled.
 */
package com.melvivio.crm.Response.AuthResponse.Document

class ChildResponse {
    var folders: ArrayList<SingleChild>? = null
        private set

    class SingleChild {
        var createby: String? = null
            private set
        var createon: String? = null
            private set
        var icon: String? = null
            private set
        var icon_code: String? = null
            private set
        var mod_id: String? = null
            private set
        var mod_name: String? = null
            private set
        var parent: String? = null
            private set
        var type: String? = null
            private set
        /**
         * Declared as a val, so it stays false for any instance built in Kotlin.
         */
        val is_fav:Boolean?=false
    }
}
