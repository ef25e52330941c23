/*
 * Toggles a record's favorite flag on the server and reports the resulting state through
 * isFavoriteEvent on EventBus. makeStarPopup inverts the current flag into "1" or "0" for
 * calService. calService shows a progress dialog, posts the request and hides the dialog in both
 * callbacks. On success it sets the refresh-list preference to "yes" and takes the new state from
 * the server's reply, not from the value sent. The init block comes after the property
 * declarations, so the null initializers run first and cannot overwrite its assignments.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.StarredResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class FavApi(context: Context) {
    private var context: Context? = null

    private var activityInstance: Activity? = null
    private var myPreferences: MyPreferences? = null

    var servicePost: ServiceApi? = null

    fun makeStarPopup(
        star: Boolean,
        id: String,
        slugValue: String,
        from: String,
        position: Int
    ) {

        // A currently starred item (star true) sends "0" to unstar it; an unstarred one sends "1".
        calService(id, (if (star.not()) "1" else "0"), slugValue, from, position)
    }

    private fun calService(
        id: String,
        type: String,
        slugValue: String,
        from: String,
        position: Int
    ) {
        context!!.showProgressDialog()
        val map = HashMap<String, Any?>()
        map["uidKey"] = myPreferences!!.getStringValues(myPreferences!!.loginToken)
        map["ccode"] = myPreferences!!.getStringValues(myPreferences!!.ccode)
        map["module"] = slugValue.toString()
        map["mod_id"] = id
        map["star"] = type
        println("The Sending Map in FavF Status $map")
        // If servicePost is null, no request is made and the progress dialog shown above is never
        // hidden.
        val call: retrofit2.Call<StarredResponse>? = servicePost?.callMakeItemStarred(map)
        call?.enqueue(object : retrofit2.Callback<StarredResponse> {
            override fun onResponse(
                call: retrofit2.Call<StarredResponse>,
                response: Response<StarredResponse>
            ) {
                hideProgress()
                println("Mark as Starred SUCCESS ${call.request().url()}")

                if (response.code() == 200) {

                    println("The Star Response is ${response.body()?.data?.star}")
                    // Marking the list for refresh happens for every 200 reply, whether the item
                    // ended up starred or not.
                    myPreferences?.saveStringValues(
                        myPreferences?.keyRefreshList!!,
                        "yes"
                    )
                    // Only "1" counts as starred; any other value, including a null body or data,
                    // reports false.
                    if (response.body()?.data?.star == "1") {
                        Toast.makeText(
                            context,
                            "Favorite updated successfully",
                            Toast.LENGTH_LONG
                        ).show()
                        EventBus.getDefault().post(isFavoriteEvent(true, from, slugValue, position))

                    } else {
                        Toast.makeText(
                            context,
                            "Unfavorite updated successfully",
                            Toast.LENGTH_LONG
                        ).show()
                        EventBus.getDefault().post(isFavoriteEvent(false, from, slugValue, position))

                    }
                } else if (response.code() == 401) {
                    context.unAuthorizeDialog(
                        context?.resources?.getString(R.string.unauthorize_user) ?: throw NullPointerException()
                    )
                    // A 401 reply posts false so listeners can fall back to the unstarred state.
                    EventBus.getDefault().post(isFavoriteEvent(false, from, slugValue, position))
                } else {
                    // Other codes post no event, so the caller's item keeps whatever state it
                    // showed.
                    context?.toast("Internal server error. Please try again")

                }

            }

            override fun onFailure(call: retrofit2.Call<StarredResponse>, t: Throwable) {
                hideProgress()
                // The failure event carries no position argument, unlike the response-path events.
                EventBus.getDefault().post(isFavoriteEvent(false, from, slugValue))
                println("Mark as Starred Failed  ${call.request().url()}")
            }
        })
    }


    init {
        this.context = context
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        servicePost = (activityInstance?.application as MyApplication).serviceApiPost
    }
}
