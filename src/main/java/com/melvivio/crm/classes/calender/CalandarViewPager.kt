/*
 * Builds one calendar page per menu entry, creating each fragment on demand through
 * CalendarFragment.newInstance from the entry's href plus the startdate and type strings in the
 * bundle passed at construction, with tab titles taken from each entry's changename.
 */
package com.melvivio.crm.classes.calender

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melvivio.crm.database.entity.MenusEntity

class CalandarViewPager(fragmentManager: FragmentManager, var listnew: ArrayList<MenusEntity>, var bundleis: Bundle) : FragmentStatePagerAdapter(fragmentManager) {
    var bundle: Bundle? = bundleis
    override fun getPageTitle(position: Int): String {
        return listnew[position].changename!!
    }

    override fun getCount(): Int {
        return listnew.size
    }
    /**
     * Runs whenever the pager needs a page, and throws if href, startdate or type is null because
     * of the !! operators.
     */
    override fun getItem(position: Int): Fragment {
        var item=listnew[position].href
        Log.e("item------",item!!)
        return CalendarFragment.newInstance(listnew[position].href!!,bundle?.getString("startdate")!!,bundle?.getString("type")!!)
    }

}
