/*
 * Supplies three pager tabs: an aspects page, an info page and a comments page, and every fragment
 * gets the constructor's bundle as its arguments. When isActivity is true, the first two pages
 * come from the activity-specific fragments; the comments page is the same instance either way.
 * Fragments are built once per adapter and getItem hands back those instances. updateArray
 * rewrites the tab titles and calls notifyDataSetChanged so the pager redraws them.
 */
package com.melvivio.crm.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvivio.crm.Fragments.ListDetail.ActivityDetailFragment
import com.melvivio.crm.Fragments.ListDetail.ActivityRelatedFragment
import com.melvivio.crm.Fragments.ListDetail.CommentsFragment
import com.melvivio.crm.Fragments.ListDetail.DetailFragment
import com.melvivio.crm.Fragments.ListDetail.RelatedFragment

class FragmentAdapters(fragmentManager: FragmentManager, bundle: Bundle, isActivity: Boolean=false) :
    FragmentPagerAdapter(fragmentManager) {
    /**
     * All five fragments are created eagerly at construction, including the pair the isActivity
     * flag will never return.
     */
    private val fragmentRelated: RelatedFragment = RelatedFragment()
    private val fragmentDetail: DetailFragment = DetailFragment()
    private val fragmentComments: CommentsFragment = CommentsFragment()
    private val activityFragmentRelated: ActivityRelatedFragment = ActivityRelatedFragment()
    private val activityFragmentDetail: ActivityDetailFragment = ActivityDetailFragment()
    var bundle: Bundle?
    var isActivity: Boolean
    private var stringArray: Array<String>?

    init {
        this.bundle = bundle
        this.isActivity = isActivity
        // Every fragment is given the bundle passed to the constructor as its arguments.
        fragmentRelated.arguments = bundle
        fragmentDetail.arguments = bundle
        fragmentComments.arguments = bundle
        activityFragmentRelated.arguments = bundle
        activityFragmentDetail.arguments = bundle
        stringArray = arrayOf("Aspects", "Info", "Comments")
    }
    /**
     * A count above zero is appended to the third title, so 4 gives "Comments (4)". Zero or a
     * negative count restores plain "Comments".
     */
    fun updateArray(count: Int){
        if (count>0){
            stringArray = arrayOf("Aspects", "Info", "Comments ("+count+")")
            notifyDataSetChanged()
        }else{
            stringArray = arrayOf("Aspects", "Info", "Comments")
            notifyDataSetChanged()
        }
    }


    override fun getPageTitle(position: Int): String {
        // The titles array has three entries, so a position past 2 throws; getCount keeps the
        // pager within 0 to 2.
        return stringArray!![position]
    }

    override fun getItem(position: Int): Fragment {
        // Any position other than 0 or 1 falls through to the comments fragment.
        if (isActivity){
            return when (position) {
                0 -> activityFragmentRelated
                1 -> activityFragmentDetail
                else -> fragmentComments
            }
        }
        return when (position) {
            0 -> fragmentRelated
            1 -> fragmentDetail
            else -> fragmentComments
        }
    }

    override fun getCount(): Int {
        // This is fixed at three, matching the length of the title array.
        return 3
    }
}
