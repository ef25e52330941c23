/*
 * Mutable holder pairing three strings with nullable lists of comments, documents and timeline
 * entries, each created empty in init.
 */
package com.melvivio.crm.pojo

import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleComment
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleDocument
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline

class RelatedDataForActivity {
    var value:String=""
    var openTab:String=""
    var listCount:String=""
    var listComment : ArrayList<SingleComment>?
    var listDocument : ArrayList<SingleDocument>?
    var listTimeline : ArrayList<SingleTimeline>?
    init {
        listComment = ArrayList()
        listDocument = ArrayList()
        listTimeline = ArrayList()
    }
}
