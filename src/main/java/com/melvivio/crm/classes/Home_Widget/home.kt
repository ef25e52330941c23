/*
 * Shows the home screen as tabs over a ViewPager, one page per enabled widget. On the first view
 * creation, init puts the fixed modules into list and asks CustomeWidget for the custom widgets.
 * The reply comes back as an EventBus AnyEvent with check "custom_widget". That handler appends a
 * Custom header and the received widgets, then builds the pager, the tabs and the top bar from
 * list. Only entries whose disable flag is true become pages, so headers never do. If the reply is
 * missed while the fragment is stopped, the two flags make the next onStart ask again.
 */
package com.melvivio.crm.classes.Home_Widget

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.WidgetResponse
import com.melvivio.crm.Response.AuthResponse.dashboard.widget
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.database
import com.melvivio.crm.WebApi.Home_Widget.CustomeWidget
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class home : androidx.fragment.app.Fragment() {

    var retrofitGet: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    private var customewidget: CustomeWidget? = null

    private var mainView: View? = null
    private var topBar: TopBarControls? = null

    private var formFieldDao: FormFieldDao? = null
    private var menuDao: MenusDao? = null

    /**
     * Holds every entry, including headers and entries with disable false. The pager and the tabs
     * see it only through the disable == true filter.
     */
    private var list = ArrayList<widget>()

    private var widgetsLoaded = false
    /**
     * Raised in onStop while no reply has been handled, and cleared by the next onStart when it
     * resends the request.
     */
    private var widgetsRequestDropped = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated and init runs only on the first call. Later calls return the kept
        // view without asking for widgets again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fav_main, container, false)
            init()
        }
        return mainView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getwidgetData(event: AnyEvent) {
        when (event.check) {
            "custom_widget" -> {
                // A request sent again in onStart can answer after the first one; tabs are built once.
                if (widgetsLoaded) return
                // The event with this check must carry a WidgetResponse with non-null widgets;
                // otherwise the cast or the !! throws.
                val response = event.data as WidgetResponse
                // header entry for the custom widgets
                val ListsWidget = widget()
                ListsWidget.disable = false
                ListsWidget.id = "Custom"
                ListsWidget.custom = false
                ListsWidget.widget_name = "Custom"
                ListsWidget.isheader = true
                list.add(ListsWidget)

                // Example: with the fixed modules present and a reply of A (disable true) and B
                // (disable false), list becomes Default, Leads, Deals, Activity, Custom, A, B. The
                // pager gets four pages: Leads, Deals, Activity and A.
                list.addAll(response.widgets!!)
                widgetsLoaded = true
                val adapter = home_view_pager(childFragmentManager, list.filter { it.disable == true })
                mainView?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
                mainView?.findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 1

                // The tabs are created from the adapter on this line, so makeTopBar and the colour
                // change must come after it.
                mainView?.findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(mainView?.findViewById(R.id.viewPager))
                makeTopBar()
                mainView?.findViewById<TabLayout>(R.id.tabLayout)?.setBackgroundColor(changeTopBarColor(context!!))
                setHeader()
            }
        }
    }

    /**
     * Tab index i lines up with index i of the same filtered list the adapter got, so each name
     * matches its page. An empty filtered list skips the loop. The custom view is set before
     * addTab, which reads it with !!.
     */
    private fun makeTopBar() {
        var index = 0
        while (index <= list.filter { it.disable == true }.size - 1) {
            mainView?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(index)!!?.setCustomView(R.layout.inflate_tab_count)
            addTab(index, list.filter { it.disable == true }.get(index).widget_name!!)
            if (index == list.filter { it.disable == true }.size - 1) break
            index++
        }
    }

    /**
     * Rebuilds list from scratch with the Default header and three enabled fixed modules. When
     * checkForView rejects "leads", list stays empty and only custom widgets can fill it.
     */
    fun addstaticModule() {
        list.clear()
        if (activity?.let { checkForView(it, "leads") }!!) {
            // add static modules obj
            val ListsWidget = widget()
            ListsWidget.disable = false
            ListsWidget.id = "Default"
            ListsWidget.custom = false
            ListsWidget.widget_name = "Default"
            ListsWidget.isheader = true
            list.add(ListsWidget)

            val LeadsWidget = widget()
            LeadsWidget.disable = true
            LeadsWidget.id = "leads"
            LeadsWidget.custom = false
            LeadsWidget.widget_name = "Leads"
            list.add(LeadsWidget)

            // add static modules obj
            val DealsWidget = widget()
            DealsWidget.disable = true
            DealsWidget.id = "deals"
            DealsWidget.custom = false
            DealsWidget.widget_name = "Deals"
            list.add(DealsWidget)

            // add static modules obj
            val ActivityWidget = widget()
            ActivityWidget.disable = true
            ActivityWidget.id = "activity"
            ActivityWidget.custom = false
            ActivityWidget.widget_name = "Activity"
            list.add(ActivityWidget)
        }
    }

    override fun onStart() {
        super.onStart()
        // The fragment is registered only between onStart and onStop, so a widget response posted
        // while stopped does not reach it, so the request is sent again here.
        EventBus.getDefault().register(this)
        if (widgetsRequestDropped) {
            widgetsRequestDropped = false
            customewidget?.getCustomWidget()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // A reply can only be lost while unregistered, and only matters while the tabs are still
        // missing.
        if (!widgetsLoaded) widgetsRequestDropped = true
    }

    fun init() {
        myPreferences = MyPreferences(context!!)
        database = getAppContext(activity!!).database
        formFieldDao = database?.formFieldDao()
        retrofitGet = (activity?.application as MyApplication).serviceApiGet
        menuDao = database?.menusDao()

        // The fixed entries go in before the request is sent, so they come first in list and in
        // the tabs.
        addstaticModule()
        customewidget = CustomeWidget(activity!!)
        customewidget!!.getCustomWidget()

    }

    fun setHeader() {
        topBar = activity as TopBarControls
        topBar?.changeTitleName("Home", false)
        topBar?.hideSearchFromBar(android.view.View.VISIBLE)
        topBar?.showFieldColumnIcon(android.view.View.GONE)
        topBar?.showNotificationIcon(android.view.View.VISIBLE)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        // Hands the whole list, headers and entries with disable false included, to the top bar
        // under the key widget_home.
        topBar?.changeTopBarSearchIconWidget(list, R.drawable.widget_icon, "widget_home")
    }

    /**
     * Expects the tab at pos to have a custom view holding text; if it is missing, !! throws.
     * tvCount is hidden because the home tabs show no count.
     */
    private fun addTab(pos: Int, widgetName: String) {
        val tabs = mainView?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(pos)
        val tabOne = tabs!!.customView
        val txt = tabOne!!.findViewById<TextRegular>(R.id.text)
        txt?.text = widgetName
        tabOne.findViewById<TextRegular>(R.id.text)?.setTextColor(Color.WHITE)
        tabOne.findViewById<TextRegular>(R.id.tvCount)?.visibility = View.GONE
    }

}
