/*
 * Pager adapter for three tabs: aspects, info and comments. Each tab's fragment is created once
 * with the adapter, so getItem returns the same instances every time. Only the comments fragment
 * gets arguments: a bundle with the item type "service", dataiD and joDetId. stringArray supplies
 * the tab titles and the page count. updateArray replaces it and calls notifyDataSetChanged to
 * refresh the tabs.
 */
package com.melvivio.crm.classes.service

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.melvivio.crm.Fragments.ListDetail.CommentsFragment
import com.melvivio.crm.Utils.constant

class serviceViewPager(fragmentManager: FragmentManager, dataiD:String, joDetId:String) :
    FragmentStatePagerAdapter(fragmentManager) {
    private val fragmentaspect = aspectFragment()
    private val fragmentInfo= infoFragment()
    private val fragmentComments= CommentsFragment()
var bundle: Bundle? = null
    var stringArray: Array<String>? = null

    init {
        bundle = Bundle()
        bundle?.putString(constant?.itemName, "service")
        bundle?.putString(constant?.itemId, dataiD)
        bundle?.putString(constant?.jobDetId, joDetId)
        fragmentComments.setArguments(bundle)

        stringArray = arrayOf("Aspects","Info","Comments")
    }
    /**
     * For example, updateArray(4) makes the third title "Comments (4)", while 0 or a negative
     * count restores "Comments". The page count stays 3 either way.
     */
    fun updateArray(count :Int){
        if (count > 0) {
            stringArray = arrayOf("Aspects","Info","Comments ("+count+")")
            notifyDataSetChanged()

        } else {
            stringArray = arrayOf("Aspects","Info","Comments")
            notifyDataSetChanged()

        }
    }

    override fun getPageTitle(position: Int): String {
        return stringArray!![position]
    }

    override fun getCount(): Int {
        return stringArray!!.size

    }


    override fun getItem(position: Int): Fragment {


        // Any position other than 0 or 1 returns the comments fragment.
        if(position == 0)
            return fragmentaspect
        else if(position == 1)
            return fragmentInfo
        else
            return fragmentComments



    }
}
