/*
 * Handles the comment-list reply for a CommentsFragment. When the fragment is attached and
 * checkApiServerCode accepts the code, it copies the all, lead and activity totals onto the
 * fragment and into countArray. It then reports the count, toggles between the list and the empty
 * text, and feeds a copy of the data to the adapter before scrolling to the end. After every
 * onResponse, whichever branch ran, the spinner labels are rebuilt as "label (count)" from
 * commentSpinnerArray and countArray. onFailure skips that step.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.CommentResponse
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.commentSpinnerArray
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.classes.service.serviceDetail
import com.melvivio.crm.custom.TextNormal
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCommentsCallback(frag: CommentsFragment, array : Array<Int?>) : Callback<CommentResponse> {
    private val fragment = frag
    /**
     * Array owned by the caller and written in place; index 0 holds the all total, 1 the lead
     * total and 2 the activity total.
     */
    private val countArray = array

    /**
     * Leaves the spinner labels and the RecyclerView visibility unchanged; it only hides progress
     * and shows the empty text.
     */
    override fun onFailure(call: Call<CommentResponse>, t: Throwable) {
        hideProgress()
        fragment.mainView.findViewById<TextNormal>(R.id.tvNoComments).visibility = View.VISIBLE
    }

    override fun onResponse(
        call: Call<CommentResponse>,
        response: Response<CommentResponse>
    ) {
        if (fragment.context != null && checkApiServerCode(fragment.context!!, response.code())) {
            val baseResponse = response.body()
            fragment.apply {
                totalCount = baseResponse?.all_total
                leadCount = baseResponse?.leads_total
                activityCount = baseResponse?.act_total
            }
            // A null body leaves these entries null, so the rebuilt labels read like "X (null)".
            countArray[0] = fragment.totalCount
            countArray[1] = fragment.leadCount
            countArray[2] = fragment.activityCount
            val userList = baseResponse?.data
            // actList must be non-null; the fragment's totalCount must be non-null on both
            // EventBus paths.
            if (fragment.actList?.contains(fragment.slugValue)!!) {
                EventBus.getDefault()
                    .post(AnyEvent(fragment.totalCount!!, "update_comment_count_activity"))
            } else {
                // The "service" slug sends comments_total to the service view pager instead of
                // posting an event.
                if (fragment.slugValue == "service") {
                    serviceDetail.adapterServiceViewPager?.updateArray(baseResponse?.comments_total!!)
                } else {
                    EventBus.getDefault()
                        .post(AnyEvent(fragment.totalCount!!, "update_comment_count"))
                }
            }
            if (userList!!.size > 0) {
                fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                fragment.mainView.findViewById<TextNormal>(R.id.tvNoComments).visibility = View.GONE
            }
            else {
                fragment.mainView.findViewById<TextNormal>(R.id.tvNoComments).visibility = View.VISIBLE
                fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
            // The adapter receives a fresh ArrayList copy of the data.
            fragment.commentAdapter?.updateAdapter(ArrayList(userList))

            if (userList.size > 0) {
                fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).post {
                    fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView)
                        ?.smoothScrollToPosition(
                            userList.size - 1
                        )
                }
            }

        }
        else {
            // A rejected code hides the list but leaves the empty-state text as it was.
            fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
        // slugValue must be non-null here; for example, label X with countArray entry 5 becomes "X
        // (5)".
        val slug = fragment.slugValue!!
        val array = commentSpinnerArray(slug)
        val newArray = arrayOfNulls<String>(3)
        for (i in array.indices) {
            var countText = array[i] + " (" + countArray[i]
            countText+=")"
            newArray[i] = (countText)
        }
        fragment.statusSpinnerAdapter?.updateAdapter(newArray)
    }
}
