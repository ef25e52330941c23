/*
 * A LinearLayoutManager that refuses scrolling in both directions, so a RecyclerView using it
 * never scrolls itself.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
