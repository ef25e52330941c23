/*
 * Pager adapter with at most two fragments, both created once and given the same Bundle instance
 * as arguments. In comment-only mode it reports one page and returns the comment fragment for it.
 * Otherwise page 0 is the user detail fragment and page 1 is the comments fragment.
 */
package com.melvivio.crm.classes.wp.WpDetail

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.melvivio.crm.classes.wp.AddWpCommentScreen

class WpDetailAdapter(fm: FragmentManager, bundle: Bundle, commentOnly: Boolean) : FragmentPagerAdapter(fm) {
    private val wpUserFragment = WpUserDetailFragment()
    private val commentFragment = AddWpCommentScreen()
    var countTotal=2
    var comment:Boolean?=false
    var bundle: Bundle? = bundle


    init {
        wpUserFragment.arguments = bundle
        commentFragment.arguments = bundle
        comment=commentOnly
        if (comment!!){
            countTotal=1
        }
    }


    override fun getCount(): Int {
        return countTotal
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return ""
    }

    override fun getItem(position: Int): Fragment {
        // When comment is true, every position maps to commentFragment.
        return (if (position == 0 && !comment!!) wpUserFragment else commentFragment)
    }
}
