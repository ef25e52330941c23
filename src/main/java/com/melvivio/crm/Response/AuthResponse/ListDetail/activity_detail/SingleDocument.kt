/*
 * Describes one uploaded attachment: its file name, origin, type, uploader and related record.
 * Every field defaults to an empty string.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail

class SingleDocument {
    var filename: String = ""
    var message: String = ""
    var uploadby: String = ""
    var filetype: String = ""
    var related: String = ""
    var lastmodify: String = ""
    var doc_type: String = ""
    var type: String = ""
    var fileorigin: String = ""
}
