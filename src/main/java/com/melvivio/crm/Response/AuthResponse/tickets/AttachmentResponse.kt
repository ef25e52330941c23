/*
 * Holds an attachment list, empty by default, whose entries carry link, type and file details as
 * strings.
 */
package com.melvivio.crm.Response.AuthResponse.tickets

import java.util.ArrayList

class AttachmentResponse {
    val attachments: ArrayList<SingleAttachment> = ArrayList()

    class SingleAttachment {
        val link: String = ""
        val type: String = ""
        // Only size, filename and fileorigin may be null; the other fields are non-null strings.
        var size: String? = ""
        val uploadby: String = ""
        val filetype: String = ""
        var filename: String? = ""
        var fileorigin: String? = ""
        val lastmodify: String = ""
        val attachmentid: String = ""
    }
}
