/*
 * Models one folder or file entry: plain strings default to empty, the two userdata lists default
 * to null, and the nullable flags have their own non-null defaults.
 */
package com.melvivio.crm.Response.AuthResponse.Document

class folders {
    var createby: String = ""

    var createon: String = ""

    var doc_groupid: String = ""

    var doc_type: String = ""

    var ext: String = ""

    /**
     * Starts null rather than empty, unlike the string fields, so callers must check for null
     * before iterating.
     */
    var group_data: ArrayList<userdata>? = null

    var icon: String = ""

    var icon_code: String = ""

    var isShared: String = ""

    /**
     * is_fav starts false and isParent starts true, so an unset value reads differently for each.
     */
    var is_fav: Boolean? = false

    var id: String = ""

    var is_highlight: String = ""

    var isParent : Boolean? = true

    var last_updated: String = ""

    var mod_id: String = ""

    var mod_name: String = ""

    var mod_name_title: String = ""

    var parent: String = ""

    var parent_name: String = ""

    var sharetype: String = ""

    var sharewith: String = ""

    var doc_owner: String = ""

    var size: String = ""

    var type: String = ""

    var user_data: ArrayList<userdata>? = null

    var u_dataid: String = ""

    var is_view: String = ""

    var is_remove: String = ""

    var is_edit: String = ""

    /**
     * Shares the is_view, is_remove and is_edit string flags of its enclosing entry, but holds
     * them per user or group.
     */
    class userdata {
        var label: String = ""

        var id: String= ""

        var email: String = ""

        var is_view: String = ""

        var is_remove: String = ""

        var is_edit: String = ""
    }

}
