package com.melvivio.crm.adapters

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvivio.crm.classes.ModuleSetting.ModleFilterFragment
import com.melvivio.crm.classes.ModuleSetting.ModleSettingFragment

/**
 * The bundle must hold a "slug" entry; both the constructor and getItem throw on the !! when it is
 * absent. "service" gives the settings page alone, "calendar" the filter page alone, and any other
 * slug the filter and settings pages.
 */
class ModuleSettingAdapter(fragmentManager: FragmentManager, bundle: Bundle) :
    FragmentPagerAdapter(fragmentManager) {
    private val filterFragment: ModleFilterFragment = ModleFilterFragment()
    private val settingFragment: ModleSettingFragment = ModleSettingFragment()
    private val settingFragment1: ModleSettingFragment = ModleSettingFragment()
    private val settingFragment2: ModleSettingFragment = ModleSettingFragment()
    private val settingFragment3: ModleSettingFragment = ModleSettingFragment()
    var countis = 5;
    var bundle: Bundle?
    private var stringArray: Array<String>?

    init {
        this.bundle = bundle
        settingFragment.arguments = bundle
        settingFragment1.arguments = bundle
        settingFragment2.arguments = bundle
        settingFragment3.arguments = bundle
        filterFragment.arguments = bundle
        if (!bundle.getString("slug")!!.equals("service")) {
            countis = 2;
            stringArray = arrayOf("Aspects", "Info")
        } else {
            countis = 1;
            stringArray = arrayOf("Aspects")
        }
        if (bundle.getString("slug")!!.equals("calendar")) countis = 1
    }


    override fun getPageTitle(position: Int): String {
        return stringArray!![position]
    }


    override fun getCount(): Int {
        return countis;
    }

    override fun getItem(position: Int): Fragment {
        // This is checked before the "service" test, so for "calendar" the one page is the filter
        // fragment.
        if (bundle!!.getString("slug")!!.equals("calendar")) {
            return filterFragment
        }
        if (!bundle!!.getString("slug")!!.equals("service")) {
            // Position 4 reaches settingFragment3 through the else branch.
            return when (position) {
                0 -> filterFragment
                1 -> settingFragment
                2 -> settingFragment1
                3 -> settingFragment2
                else -> settingFragment3
            }
        }
        return settingFragment;
    }

    /**
     * Forwards the Intent to the filter fragment instance held here.
     */
    fun callFilterAdapter(intentData: Intent) {
        filterFragment.activityCallbackFromParent(intentData)
    }
}
