package com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail

import com.melvivio.crm.Response.AuthResponse.tickets.TimelineResponse

/**
 * A timeline entry of timeline/get: the entry that tickets.TimelineResponse already holds.
 */
typealias SingleTimeline = TimelineResponse.Singletimeline
