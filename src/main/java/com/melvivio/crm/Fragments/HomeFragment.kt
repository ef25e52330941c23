/*
 * Shows the home screen: onCreateView inflates the layout and calls init, which builds the
 * helpers, takes the host activity as the shared top bar and tints the root layout. Each time the
 * fragment resumes, onResume resets that top bar to the Home title, search icon and menu icon,
 * with the field-column icon hidden.
 */
package com.melvivio.crm.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor

class HomeFragment : Fragment() {
    lateinit var mainView: View
    var constants: Constant? = null
    private var topBar: TopBarControls? = null
    var myPreference: MyPreferences? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        mainView = inflater.inflate(R.layout.fragment_home, container, false)
        init()
        return mainView
    }

    override fun onResume() {
        super.onResume()
        // topBar is assigned only in init, which onCreateView calls before onResume runs, so these
        // non-null assertions depend on that order.
        topBar!!.changeTitleName("Home", false)
        topBar!!.hideSearchFromBar(View.VISIBLE)
        topBar!!.showFieldColumnIcon(View.GONE)
        topBar!!.changeTopBarSearchIcon(R.drawable.ic_search,"search")
        topBar?.changeMenuIcon(R.drawable.ic_menu,"menu")
    }

    private fun init() {
        constants = Constant()
        myPreference = MyPreferences(activity!!)
        // The host activity must implement TopBarControls, or this cast throws.
        topBar = activity as TopBarControls
        topBar?.showFieldColumnIcon(View.GONE)
        val parentLayout = mainView.findViewById<RelativeLayout>(R.id.parentLayout)
        // The root background takes the same color that changeTopBarColor computes from the
        // activity.
        parentLayout.setBackgroundColor(activity?.let { changeTopBarColor(it) }!!)

    }


}
