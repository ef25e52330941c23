/*
 * Carries a nullable list of NotesEntity records and a nullable status defaulting to false.
 */
package com.melvivio.crm.Response.AuthResponse

import com.melvivio.crm.database.entity.NotesEntity

import java.util.ArrayList

class StickNoteResponse {

    var data: ArrayList<NotesEntity>? = null
    var status:Boolean? = false

}
