/*
 * Shows the favorite menus as swipeable tabs. It inflates its layout once and loads every menu
 * entry from the local database into list. sortStatic() then keeps up to five of them in a fixed
 * order, and FavViewPager turns that selection into pages. The TabLayout builds its tabs from the
 * same adapter, and setHeader() sets up the host activity's top bar. list must be loaded before
 * sortStatic() runs, and makeTopBar() or addTab() need the tabs that setupWithViewPager creates.
 */
package com.melvivio.crm.classes.Favorites

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.MenusEntity
import com.melvivio.crm.retrofit.ServiceApi
import kotlinx.android.synthetic.main.fav_main.view.tabLayout
import kotlinx.android.synthetic.main.fav_main.view.viewPager
import kotlinx.android.synthetic.main.inflate_tab_count.view.tvCount

class FavMain : Fragment() {

    private lateinit var myPreferences: MyPreferences
    private var formFieldDao: FormFieldDao? = null
    private var mainView: View? = null
    private var menuDao: MenusDao? = null
    var retrofitGet: ServiceApi? = null
    private var topBar: TopBarControls? = null
    lateinit var list: List<MenusEntity>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached in mainView, so if the view is recreated later the same view
        // comes back and init() is not run again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fav_main, container, false)
            init()
        }
        return mainView
    }

    fun init() {
        myPreferences = MyPreferences(context!!)
        database = getAppContext(activity!!).database
        formFieldDao = database?.formFieldDao()
        retrofitGet = (activity?.application as MyApplication).serviceApiGet
        menuDao = database?.menusDao()
        // This assignment must come before sortStatic() on the next line, which reads list;
        // reading the lateinit earlier would throw.
        list = menuDao?.getAllMenus()!!
        val pagerAdapter = FavViewPager(childFragmentManager, sortStatic())
        mainView?.viewPager?.adapter = pagerAdapter
        mainView?.viewPager?.offscreenPageLimit = 1
        // The tabs come from the adapter: one per selected entry, titled with getPageTitle.
        mainView?.tabLayout?.setupWithViewPager(mainView?.viewPager)
        mainView?.tabLayout?.setBackgroundColor(context!!.changeTopBarColor())
        setHeader()
    }

    // Picks the favorite menu entries in a fixed order
    fun sortStatic(): ArrayList<MenusEntity> {
        val listnew = ArrayList<MenusEntity>()
        val sortList = arrayListOf<String>("leads", "deals", "activity-list", "contacts", "accounts")
        for (i in sortList.indices) {
            // The first menu whose href matches wins. Hrefs that are missing are skipped, so the
            // result holds at most five entries in this order.
            val menu = list.find { it.href == sortList[i] }
            menu?.let { listnew.add(it) }
        }
        return listnew
    }

    fun setHeader() {
        // The host activity must implement TopBarControls, or this cast throws a
        // ClassCastException.
        topBar = activity as TopBarControls
        topBar?.changeTitleName("Favorites", false)
        topBar?.hideSearchFromBar(0)
        topBar?.showFieldColumnIcon(8)
        topBar?.showNotificationIcon(0)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search")
    }

    private fun makeTopBar() {
        // sortStatic() is rebuilt from list for the bound, so the loop covers one index per
        // selected entry; getTabAt(i)!! throws if the TabLayout has fewer tabs than that.
        for (i in 0..sortStatic().size - 1) {
            val tab = mainView?.tabLayout?.getTabAt(i)!!
            tab.setCustomView(R.layout.inflate_tab_count)
            addTab(i)
        }
    }

    private fun addTab(pos: Int) {
        // The custom view is the one set in makeTopBar(); without it this is null and only the
        // null-safe steps below run.
        val view: View? = mainView?.tabLayout?.getTabAt(pos)!!.customView
        if (view != null) {
            val textDefaultRegular = view.findViewById<TextRegular>(R.id.text)
            if (textDefaultRegular != null) {
                // pos must be below the number of entries that sortStatic() rebuilds on each call.
                textDefaultRegular.text = sortStatic()[pos].changename
            }
        }
        val tv_text: TextRegular? = view?.findViewById<TextRegular>(R.id.text)
        tv_text?.setTextColor(Color.WHITE)
        view?.tvCount?.visibility = View.GONE
    }
}
