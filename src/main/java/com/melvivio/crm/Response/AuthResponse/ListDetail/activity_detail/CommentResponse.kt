/*
 * Wraps a nullable comments list, separate from ListDetail.CommentResponse and its totals.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail

class CommentResponse {
    var comments: java.util.ArrayList<SingleComment>? = null
        private set
}
