/*
 * Handles the reply to a request for one activity's comments on behalf of a CommentsFragment. On
 * HTTP 200 it posts the comment count on the EventBus under one of two event keys, chosen by
 * whether the fragment's slug is in its actList. It then shows either the list or the empty-state
 * text, sorts the comments by creation time, passes them to the adapter and scrolls to the last
 * one. Network failures and non-401 error codes show a toast, and a 401 produces nothing here.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.CommentResponse
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.custom.TextNormal
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityCommentsCallback(frag: CommentsFragment) : Callback<CommentResponse> {
    private val fragment = frag
    /**
     * Logs the URL and toasts only while the fragment still has a context.
     */
    override fun onFailure(call: Call<CommentResponse>, t: Throwable) {
        println("Comments in Activity Failure-> " + call.request().url())
        fragment.context?.let {
            toast(
                it,
                "Unable to load comments. Please check your connection and try again"
            )
        }
    }

    override fun onResponse(
        call: Call<CommentResponse>,
        response: Response<CommentResponse>
    ) {
        println(
            "Comments in Activity Success-> : ${response.code()} and link is ${call.request().url()}"
        )
        // Only 200 counts as success, so any other 2xx code falls through to the error toast
        // below.
        if (response.code() == 200) {
            // A 200 reply must carry a body with a comments list, since `!!` throws on null.
            val commentsList = response.body()?.comments!!
            // actList must be non-null here; slug membership picks "update_comment_count_activity"
            // over "update_comment_count".
            if (fragment.actList?.contains(fragment.slugValue)!!) {
                EventBus.getDefault().post(
                    AnyEvent(
                        commentsList.size,
                        "update_comment_count_activity"
                    )
                )

            } else {
                EventBus.getDefault().post(
                    AnyEvent(
                        commentsList.size,
                        "update_comment_count"
                    )
                )

            }
            if (commentsList.size > 0) {
                fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                fragment.mainView.findViewById<TextNormal>(R.id.tvNoComments).visibility = View.GONE
            }
            else {
                fragment.mainView.findViewById<TextNormal>(R.id.tvNoComments).visibility = View.VISIBLE
                fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

            }
            // Sorts in place by create_at ascending, so the item with the largest create_at ends
            // up at index size - 1, which is the scroll target below.
            commentsList.sortWith(compareBy { it.create_at })
            fragment.acivityCommentAdapter?.updateList(commentsList)
            // Posting defers the scroll until the RecyclerView has handled the new list; for an
            // empty list the target is -1, and any exception from the scroll is caught and
            // printed.
            fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView).post {
                try {
                    fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView)
                        ?.smoothScrollToPosition(commentsList.size - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    println("Comments Fragment Exception in catch ${Unit}")
                }

            }

        } else if (response.code() != 401) {
            fragment.context?.let {
                toast(
                    it,
                    "Internal server error. Please try again"
                )
            }

        }
    }


}
