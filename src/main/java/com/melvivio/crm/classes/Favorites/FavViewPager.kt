/*
 * Supplies one FavoriteFragment page per entry in listnew, in list order, with each entry's
 * changename as the tab title. An entry with a null href or changename throws when its page or
 * title is requested.
 */
package com.melvivio.crm.classes.Favorites

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melvivio.crm.database.entity.MenusEntity

class FavViewPager(
    fragmentManager: FragmentManager,
    var listnew: ArrayList<MenusEntity>
) : FragmentStatePagerAdapter(fragmentManager) {
    var bundle: Bundle? = null

    override fun getPageTitle(position: Int): String {
        return listnew.get(position).changename!!
    }

    override fun getCount(): Int {
        return listnew.size
    }

    override fun getItem(position: Int): Fragment {
        Log.e("item------", listnew.get(position).href!!)
        // The entry's href is the only value handed to the page fragment.
        return FavoriteFragment.newInstance(listnew.get(position).href!!)
    }

}
