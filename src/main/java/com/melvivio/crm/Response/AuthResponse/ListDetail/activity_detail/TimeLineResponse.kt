/*
 * Holds a read-only timeline list that starts empty and is never null.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail

class TimeLineResponse {
    val timeline: java.util.ArrayList<SingleTimeline> = java.util.ArrayList<SingleTimeline>()
}
