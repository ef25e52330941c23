/*
 * Carries SingleComment records with four integer totals; the list starts empty and each total
 * starts at zero, so none need null checks.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class CommentResponse {
    var data: java.util.ArrayList<SingleComment> = java.util.ArrayList<SingleComment>()
    var leads_total: Int = 0
    var all_total: Int = 0
    var act_total: Int = 0
    var comments_total: Int = 0
}
