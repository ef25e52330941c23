/*
 * Handles the reply to a bulk save from a DetailFragment. Every response hides progress and the
 * edit icon. A 200 posts FormEventUpdated and an "updateTimeline" event, sets the refresh-list
 * preference to "yes", toasts the server message and reloads the form two seconds later. A 401
 * opens the unauthorized dialog, while other codes and network failures show an error toast.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.os.Handler
import android.util.Log
import android.view.View
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveBulkDataCallback(frag : DetailFragment) : Callback<BasicResponse> {
    private val fragment = frag
    override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
        hideProgress()
        println("Bulk Update on Error " + call.request().url())
        fragment.context?.let { toast(it, "Unable to save. Please check your connection and try again") }

    }

    override fun onResponse(
        call: Call<BasicResponse>,
        response: Response<BasicResponse>
    ) {
        hideProgress()
        Log.e("visiblility Gone--->", "3")

        fragment.ivEdit?.visibility = View.GONE
        println("Bulk Update on Success " + call.request().url())
        // Only 200 is handled as success; other non-401 codes reach the generic error toast.
        if (response.code() == 200) {
            EventBus.getDefault()
                .post(FormEventUpdated(true))


            var baseResponse : BasicResponse? = response.body()
            if (fragment.myPreferences != null)
                // keyRefreshList must be non-null because of `!!`, and the value is written only
                // when preferences exist.
                fragment.myPreferences?.saveStringValues(fragment.myPreferences?.keyRefreshList!!,"yes")

            // The server message must be non-null; both this log and the toast below dereference
            // it with `!!`.
            Log.e("response-------",baseResponse?.message!!)
            EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))

            fragment.activity?.let { it1 -> toast(it1, baseResponse?.message!!) }

            // Handler() binds to the calling thread's looper, and Retrofit's Android callbacks run
            // on the main thread, so getValuesForForm runs there 2000 ms later.
            Handler().postDelayed({
                fragment.getValuesForForm()
            },2000)


        }
        else if (response.code() == 401) {
            fragment.context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
        }
        else
        {
            fragment.context?.let { toast(it, "Internal server error. Please try again") }

        }

    }

}
