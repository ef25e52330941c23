/*
 * Serves fragment pages and their tab titles that callers register through addFragment, so
 * position i shows the i-th registered fragment under the i-th title, and the page count follows
 * the fragment list.
 */
package com.melvivio.crm.classes.calender

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ActivityViewPager (fm: FragmentManager) : FragmentPagerAdapter(fm) {
    internal var mFragmentCollection: MutableList<Fragment> = ArrayList()
    internal var mTitleCollection: MutableList<String> = ArrayList()

    /**
     * Appends title and fragment together so both lists stay the same length and share one index
     * per page.
     */
    fun addFragment(title: String, fragment: Fragment) {
        mTitleCollection.add(title)
        mFragmentCollection.add(fragment)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitleCollection[position]
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentCollection[position]
    }


    override fun getCount(): Int {
        return mFragmentCollection.size
    }
}
