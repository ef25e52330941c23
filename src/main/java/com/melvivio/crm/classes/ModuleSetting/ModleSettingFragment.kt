/*
 * Shows a summary of one module's list settings. It lists the saved display fields, read from the
 * form-field DAO, and the saved group-by choice, read from preferences under keys that start with
 * the slug. init reads the "slug" argument and must run before the two summary methods, since both
 * use slugValues and mainView. onResume refreshes both summaries after the user comes back from
 * the screens that the two rows open. The "service" slug hides the group-by row.
 */
package com.melvivio.crm.classes.ModuleSetting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.classes.dynamicFormSelection.ListSettingScreen
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao

class ModleSettingFragment : Fragment() {

    lateinit var mainView: View
    private var crmDatabase: CRMDatabase? = null
    private var menusDao: MenusDao? = null
    private var formFieldDao: FormFieldDao? = null
    private var constants: Constant? = null
    private var slugValues: String = ""
    private var myPreferences: MyPreferences? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_module_setting, container, false)
        init()
        return mainView
    }

    override fun onResume() {
        super.onResume()
        getSavedFields()
        getSavedFieldForGroupBy()
    }

    fun init() {
        constants = Constant()
        myPreferences = MyPreferences(requireContext())
        crmDatabase = getAppContext(requireActivity()).database
        menusDao = crmDatabase?.menusDao()
        formFieldDao = crmDatabase?.formFieldDao()
        // The "slug" argument is required, and the `!!` throws if it is absent.
        slugValues = arguments?.getString("slug")!!

        if (slugValues == "service") {
            mainView.findViewById<RelativeLayout>(R.id.layoutGroupBy).visibility = View.GONE
        }
        getSavedFields()
        getSavedFieldForGroupBy()
        clickListeners()
    }

    fun clickListeners() {

        // Both screens get the same slug extra, so they edit the settings of this module.
        mainView.findViewById<RelativeLayout>(R.id.layoutGroupBy).setOnClickListener {
            startActivity(Intent(context, GroupBySelection::class.java).putExtra("slug", slugValues))
        }

        mainView.findViewById<RelativeLayout>(R.id.layoutDisplayFields).setOnClickListener {
            startActivity(Intent(context, ListSettingScreen::class.java).putExtra("slug", slugValues))
        }
    }

    private fun getSavedFields() {
        var displayLabels = ""
        val forms = formFieldDao?.getAllFormSlugViseWithoutNone(slugValues)
        // An empty result leaves the previous summary text as it was.
        if (forms?.size != 0) {
            // The sort by position makes the summary follow the configured field order.
            val formList = forms?.sortedBy { it.position }
            formList!!.forEach {
                displayLabels += it.customLabel
                displayLabels += " , "
            }
            // For example, the labels Name and Phone build "Name , Phone , " before this call.
            displayLabels = removeCommaFromLastPos(displayLabels, 2)
            mainView.findViewById<TextRegular>(R.id.tvDisplayValues)
                .setText(displayLabels)
        }
    }

    private fun getSavedFieldForGroupBy() {
        // Each key is the slug joined with a preference key name, so every module keeps its own
        // group-by value, id and type.
        val groupBy = myPreferences?.getStringValues(slugValues + myPreferences?.groupByValue)
        val groupId = myPreferences?.getStringValues(slugValues + myPreferences?.groupById)
        val groupType = myPreferences?.getStringValues(slugValues + myPreferences?.groupByType)
        // An empty value clears the text; otherwise it shows the value, then " , ", then the type
        // after makeFirstLetterCapital.
        if (groupBy!!.isEmpty()) {
            mainView.findViewById<TextRegular>(R.id.tvGroupByValues)
                .setText("")
        } else {
            mainView.findViewById<TextRegular>(R.id.tvGroupByValues)
                .setText(groupBy + " , " + makeFirstLetterCapital(groupType!!))
        }
    }
}
