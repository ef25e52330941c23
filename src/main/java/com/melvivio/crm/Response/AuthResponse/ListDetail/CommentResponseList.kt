package com.melvivio.crm.Response.AuthResponse.ListDetail

/**
 * A comment of a record's comment list (CommentResponse), the row CommentAdapter shows: the same
 * thing as SingleComment, under the name CommentsFragment uses for it.
 */
typealias CommentResponseList = SingleComment
