package com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail

/**
 * A comment on an activity (activity_detail.CommentResponse.comments).
 */
class SingleComment {
    var comment: String? = ""
    var by_name: String? = ""
    var create_at: String? = ""
    var type: String? = ""
}
