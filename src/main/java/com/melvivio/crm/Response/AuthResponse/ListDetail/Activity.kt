package com.melvivio.crm.Response.AuthResponse.ListDetail

/**
 * ActivityResponse has the shape of Activities, whose entries are SingleActivity.
 */
typealias Activity = SingleActivity
