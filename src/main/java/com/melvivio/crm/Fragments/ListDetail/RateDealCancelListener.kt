/*
 * Restores the deal rating bar when the rating dialog is cancelled. It puts back ratingbefore,
 * treating an empty value as 0, and clears ratingDone and rateBarTouch.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.util.Log
import androidx.appcompat.widget.AppCompatRatingBar
import com.melvivio.crm.R
import com.melvivio.crm.Utils.cancelClickListner

class RateDealCancelListener(val fragment: RelatedFragment) : cancelClickListner {
    override fun onCancel() {
        Log.e("cancel-->", "cancel rating")
        if (fragment.ratingbefore!!.isEmpty()) {
            fragment.ratingbefore = "0"
        }
        fragment.mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar)
            .setRating(fragment.ratingbefore!!.toFloat())
        fragment.ratingDone = false
        fragment.rateBarTouch = false
    }
}
