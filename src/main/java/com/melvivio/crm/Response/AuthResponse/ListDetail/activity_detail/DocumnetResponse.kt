/*
 * Wraps a nullable list of SingleDocument attachments that only this class may assign.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail

class DocumnetResponse {

var attachments: java.util.ArrayList<SingleDocument>? = null
private set

}
