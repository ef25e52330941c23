/*
 * Mutable holder pairing three strings with three nullable lists, of ItemDetail, SingleActivity
 * and SingleTimeline items; each list starts empty rather than null.
 */
package com.melvivio.crm.pojo

import com.melvivio.crm.Response.AuthResponse.ListDetail.ItemDetail
import com.melvivio.crm.Response.AuthResponse.ListDetail.SingleActivity
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline

class RelatedData {
    var value:String=""
    var openTab:String=""
    var listCount:String=""
    /**
     * Declared nullable with no initializer, so init must assign it; it stays non-null unless set
     * to null later.
     */
    var list : ArrayList<ItemDetail>?
    var activityList : ArrayList<SingleActivity>?
    var timelineList : ArrayList<SingleTimeline>?
    init {
        list = ArrayList()
        activityList = ArrayList()
        timelineList = ArrayList()
    }
}
