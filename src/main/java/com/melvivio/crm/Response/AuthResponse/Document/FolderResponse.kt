/*
 * Describes a folder tree: the top-level list holds SingleFolder nodes, each of which can hold
 * children of the same type, so nesting has no fixed depth.
 */
package com.melvivio.crm.Response.AuthResponse.Document

class FolderResponse {

    var folders: ArrayList<SingleFolder>? = null
        private set

    class SingleFolder {
        /**
         * Null and empty mean different things here, so check for null before walking a branch.
         */
        var children: ArrayList<SingleFolder>? = null
            private set

        var data: Data? = null
            private set

        var label: String? = null
            private set
    }

    class Data {
        var folder_id: String? = null
            private set
        var parent: String? = null
            private set
    }
}
