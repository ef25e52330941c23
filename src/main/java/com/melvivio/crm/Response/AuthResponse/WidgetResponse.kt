/*
 * Holds a nullable list of widget entries.
 */
package com.melvivio.crm.Response.AuthResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivio.crm.Response.AuthResponse.dashboard.widget

import java.util.ArrayList

class WidgetResponse {

    @SerializedName("widgets")
    @Expose
    var widgets: ArrayList<widget>? = null
}
