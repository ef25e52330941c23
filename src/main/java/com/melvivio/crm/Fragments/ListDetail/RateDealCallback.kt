/*
 * Handles the server's reply to a deal-rating permission request made from RelatedFragment. On
 * HTTP 200 with permission_status "success", it opens the rating dialog with the record id and the
 * bar's current value, and passes RateDealCancelListener so a cancel can restore the bar. Every
 * other outcome resets ratingDone and rateBarTouch, puts the bar back to ratingbefore and shows a
 * case-specific message. Those outcomes are a refusal, a 401, any other code and a network
 * failure. Both callbacks hide the progress indicator first.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.util.Log
import androidx.appcompat.widget.AppCompatRatingBar
import com.melvivio.crm.R
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RateDealCallback(val fragment: RelatedFragment) : Callback<ResponseBody?> {
    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        hideProgress()
        // Log error here since request failed
        println("Activity Change Status on FAIL " + call.request().url())
        fragment.ratingDone = false
        fragment.rateBarTouch = false
        // An empty ratingbefore is turned into "0" so that toFloat() can parse it, which turns ""
        // into 0.0f on the bar.
        if (fragment.ratingbefore!!.isEmpty()) {
            fragment.ratingbefore = "0"
        }
        fragment.mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar)
            .setRating(fragment.ratingbefore!!.toFloat())
    }

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        hideProgress()
        val code = response.code()
        println("Activity Change Status on SUCCESS->  " + call.request().url())
        if (code == 200) {
            // The body is read as a string, and permission_status and message come from its "data"
            // object.
            val jsonData = response.body()!!.string()
            var jsonObject = JSONObject(jsonData)
            val mainObj = (jsonObject.optJSONObject("data"))
            val status = mainObj.optString("permission_status")
            val message = mainObj.optString("message")
            Log.e("check perm to rate->", mainObj.toString())
            if (status.equals("success", ignoreCase = true)) {
                // The dialog gets five slots: the record id, the bar value as text (3.5f becomes
                // "3.5"), an empty slot, the "dealRatingAdded" tag and another empty slot.
                val dataArray = arrayOfNulls<Any>(5)
                dataArray[0] = fragment.dataId
                dataArray[1] = fragment.mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar).rating.toString()
                dataArray[2] = ""
                dataArray[3] = "dealRatingAdded"
                dataArray[4] = ""
                // If addCommentDialog is null, no dialog opens and the bar keeps the new value.
                fragment.addCommentDialog?.openDealRatingDialog(dataArray,
                    RateDealCancelListener(fragment)
                )
            } else {
                fragment.ratingDone = false
                fragment.rateBarTouch = false
                if (fragment.ratingbefore!!.isEmpty()) {
                    fragment.ratingbefore = "0"
                }
                fragment.mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar)
                    .setRating(fragment.ratingbefore!!.toFloat())
                // On a refusal, the server's message is shown in a basic dialog, and activity!!
                // requires the fragment to be attached.
                basicDialogOnlyView(fragment.activity!!, message)
            }
        } else if (code == 401) {
            fragment.ratingDone = false
            fragment.rateBarTouch = false
            if (fragment.ratingbefore!!.isEmpty()) {
                fragment.ratingbefore = "0"
            }
            fragment.mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar)
                .setRating(fragment.ratingbefore!!.toFloat())
            // The unauthorized dialog is shown only while a context is available.
            fragment.context?.let {
                unAuthorizeDialog(
                    it,
                    it.resources.getString(R.string.unauthorize_user)
                )
            }
        } else {
            fragment.ratingDone = false
            fragment.rateBarTouch = false
            if (fragment.ratingbefore!!.isEmpty()) {
                fragment.ratingbefore = "0"
            }
            fragment.mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar)
                .setRating(fragment.ratingbefore!!.toFloat())
            // Any other status code gets a generic retry toast after the bar is restored.
            fragment.context?.let { toast(it,"Internal server error. Please try again") }
        }
    }
}
