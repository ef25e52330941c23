/*
 * Turns the widget list from home, which holds only entries with disable true, into ViewPager
 * pages. As a FragmentStatePagerAdapter it creates a page fragment only when getItem asks for it,
 * and it may destroy off-screen pages while keeping their saved state.
 */
package com.melvivio.crm.classes.Home_Widget

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melvivio.crm.Response.AuthResponse.dashboard.widget

/**
 * One page per given widget, titled with its widget_name and built from its id (the module slug).
 */
class home_view_pager(fragmentManager: FragmentManager, listnew: List<widget>) : FragmentStatePagerAdapter(fragmentManager) {
    var listnew: List<widget> = listnew
    var bundle: Bundle? = null
    override fun getPageTitle(position: Int): String {
        return listnew.get(position).widget_name!!
    }

    override fun getCount(): Int {
        return listnew.size
    }

    override fun getItem(position: Int): Fragment {
        Log.e("item------",listnew.get(position).widget_name!!)
        // A page is built from its id alone, which must be non-null.
        return home_fragment.newInstance(listnew.get(position).id!!)
    }
}
