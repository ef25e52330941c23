package com.melvivio.crm.pojo

/**
 * One row of the document screens' small lists: a user or group picked for sharing (name, id,
 * profile image in type, email and its rights "owner", "edit", "view" or "trash"), or a line of a
 * document's info dialog (label in name, value in type).
 */
class ListDataNew(
    var name: String?,
    var id: String?,
    type: String? = "",
    var email: String? = "",
    var rights: String? = ""
) {
    var type: String = type ?: ""
}
