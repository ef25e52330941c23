/*
 * Hosts the calendar screen by loading all menu entries from the local database and keeping the
 * "leads" and "activity-list" entries in that order. These entries feed a CalandarViewPager tied
 * to a TabLayout. The inflated view is cached in mainView, so later onCreateView calls reuse it
 * and only reapply the activity's top bar settings. The fragment arguments supply the type and
 * startdate strings that every page receives. Each tab gets a custom layout showing the entry
 * name, with its count view hidden.
 */
package com.melvivio.crm.classes.calender

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.MenusEntity
import com.melvivio.crm.retrofit.ServiceApi

class CalendarMain : Fragment() {
    private var topBar: TopBarControls? = null
    lateinit var list:List<MenusEntity>
    var retrofitGet: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    private var formFieldDao: FormFieldDao? = null
    private var menuDao: MenusDao? = null
    private var mainView: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When onCreateView runs again on the same instance, the cached view keeps its pager and
        // tabs, so init runs only once.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fav_main, container, false)
            init()
        } else {
            setHeader()
        }
        return mainView
    }

    fun init() {
        myPreferences = MyPreferences(requireContext())
        // Assigns the database property imported from Utils, not a field of this class, and the
        // DAOs below are read from it.
        database = getAppContext(requireActivity()).database
        formFieldDao = database?.formFieldDao()
        retrofitGet = (activity?.application as MyApplication).serviceApiGet
        menuDao=database?.menusDao()

        // sortStatic reads list, so list must be loaded before sortStatic is called.
        list=menuDao?.getAllMenus()!!

        var listNew:ArrayList<MenusEntity> = sortStatic()


        // The arguments must be present, since the adapter reads startdate and type from them for
        // every page.
        val adapter = CalandarViewPager(childFragmentManager, listNew, arguments!!)
        mainView?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        Log.e("type is--->",arguments?.getString("type")!!)
        // If type is "Leads" or "All", the pager stays on index 0, the leads tab, and any other
        // value opens index 1, the activity-list tab.
        if(arguments?.getString("type")!="Leads"&&arguments?.getString("type")!="All"){
            mainView?.findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(1,true)
        }
        mainView?.findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 1
        // setupWithViewPager creates the tabs from the adapter, so makeTopBar must run after this
        // line for getTabAt to find them.
        mainView?.findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(mainView?.findViewById(R.id.viewPager))
        mainView?.findViewById<TabLayout>(R.id.tabLayout)?.setSelectedTabIndicatorColor(resources.getColor(R.color.theme_color_1));
        makeTopBar()
        setHeader()
    }
    // Picks the menu entries shown as calendar tabs, in a fixed order
    fun sortStatic():ArrayList<MenusEntity>{
        var listNew:ArrayList<MenusEntity> = ArrayList()
        var arrayListNew= arrayListOf<String>("leads","activity-list")

        for(i in 0..arrayListNew.size-1){
            // Throws if either href is absent from list, and a duplicated href yields only its
            // first entry.
            var entity: MenusEntity = list.firstOrNull {
                it.href==arrayListNew[i]
            }!!
            listNew.add(entity)
        }
        return listNew
    }

    fun setHeader() {
        topBar = activity as TopBarControls
        topBar!!.hideSearchFromBar(View.GONE)
        topBar!!.showFieldColumnIcon(View.GONE)
        topBar!!.showNotificationIcon(View.GONE)
        topBar!!.changeMenuIcon(R.drawable.ic_back, "back")
        topBar!!.changeTitleName("Calendar", false)
        topBar!!.updateInfoBar(View.GONE, "")


    }
    /**
     * The sorted list is rebuilt here only to count the tabs, and each tab gets its custom layout
     * before addTab reads it through getCustomView.
     */
    private fun makeTopBar() {

        var listNew:ArrayList<MenusEntity> = sortStatic()


        for (i in 0..listNew.size-1) {
            mainView?.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(i!!)!!.setCustomView(R.layout.inflate_tab_count);
            addTab(i!!)
        }
    }
    private fun addTab(pos: Int) {

        var tab = mainView?.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(pos!!)!!.getCustomView()!!

        // The title comes from a fresh sortStatic call, so it matches the adapter's order only
        // while list is unchanged.
        tab.findViewById<TextRegular>(R.id.text)?.setText(sortStatic()[pos!!].changename)

        tab.findViewById<TextRegular>(R.id.text)?.setTextColor(resources.getColor(R.color.theme_color_1))

        tab.findViewById<TextRegular>(R.id.tvCount)?.visibility = View.GONE

    }
}
