/*
 * Hosts a two-page ViewPager of settings for the module named by the "slug" intent extra. The
 * Filter button pairs with page 0 and the Setting button with page 1. Known slugs get a fixed
 * title; the others take the label from MenusDao. Button clicks and swipes both go through
 * buttonSelection, which keeps the highlight in step with the visible page. Leaving posts a
 * "filter_save_process" EventBus event for every slug but "service", which instead sets the
 * refresh flag and finishes. Results with code 1 go to the adapter.
 */
package com.melvivio.crm.classes.ModuleSetting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.adapters.ModuleSettingAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class ModuleSettingScreen : AppCompatActivity() {

    private var crmDatabase: CRMDatabase? = null
    private var menusDao: MenusDao? = null
    private var slugValues: String = ""
    private var moduleSettingAdapter: ModuleSettingAdapter? = null
    private var myPreferences: MyPreferences? = null
    private var constants: Constant? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_setting)
        init()
    }

    fun init() {
        constants = Constant()
        myPreferences = MyPreferences(this)
        crmDatabase = getAppContext(this).database
        menusDao = crmDatabase?.menusDao()
        // The "slug" extra is required, and the `!!` throws if it is missing.
        slugValues = intent.getStringExtra("slug")!!
        when (slugValues) {
            "calendar" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Calendar Filter"
            }
            "email" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Email"
            }
            "calls" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Calls"
            }
            "vc" -> {
                findViewById<TextNormal>(R.id.titleName).text = "VC"
            }
            "others" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Events"
            }
            "visits" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Visits"
            }
            "documents" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Filters (Docs)"
            }
            else -> {
                // Unlisted slugs take their label from MenusDao; the title gets null if the DAO is
                // unavailable.
                findViewById<TextNormal>(R.id.titleName).text = menusDao?.getLabelName(slugValues)
            }
        }
        // Starts with Filter highlighted, to match the ViewPager's initial page 0.
        buttonSelection(0)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        clickListeners()
        // The bundle carries the slug under the same "slug" key that ModleSettingFragment reads
        // from its arguments.
        val bundle = Bundle()
        bundle.putString("slug", slugValues)
        moduleSettingAdapter = ModuleSettingAdapter(supportFragmentManager, bundle)
        findViewById<ViewPager>(R.id.viewPager).adapter = moduleSettingAdapter

        // Saved filters are a JSON array string stored under the bare slug key, with "" meaning
        // none.
        val loadData = myPreferences?.getStringValues(slugValues, "")
        if (slugValues.equals("service",true)){
            findViewById<TextNormal>(R.id.btnFilter).visibility=View.GONE
        }else{
            findViewById<TextNormal>(R.id.btnFilter).visibility=View.VISIBLE
        }
        // The count comes from the array length, so a stored array of two objects shows "Filters
        // (2)"; a string that isn't a JSON array makes JSONArray throw.
        if (loadData!!.isNotEmpty() && slugValues != "service") {
            val array = JSONArray(loadData)
            findViewById<TextNormal>(R.id.btnFilter).text = "Filters (${array.length()})"
            println("The Filter JSon Array length is->  ${array.length()}")
        }
        // "calendar" matches case-insensitively and "documents" only exactly. Both hide both
        // buttons and override the visibility set above.
        if (slugValues.equals("calendar", true)) {
            findViewById<TextNormal>(R.id.btnSetting).visibility = View.GONE
            findViewById<TextNormal>(R.id.btnFilter).visibility=View.GONE

        } else if (slugValues == "documents") {
            findViewById<TextNormal>(R.id.btnSetting).visibility = View.GONE
            findViewById<TextNormal>(R.id.btnFilter).visibility=View.GONE
        }
    }

    private fun clickListeners() {
        findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            // For modules other than service, the back icon only posts the event and doesn't
            // finish the activity here.
            if (slugValues != "service") {
                EventBus.getDefault().post(AnyEvent("", "filter_save_process"))
            } else onBackPressed()
        }

        findViewById<TextNormal>(R.id.btnFilter).setOnClickListener {
            buttonSelection(0)
            findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(0, true)

        }

        findViewById<TextNormal>(R.id.btnSetting).setOnClickListener {
            buttonSelection(1)
            findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(1, true)

        }

        // Only onPageSelected acts, so swiping updates the button colours the same way as tapping.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                buttonSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Mirrors the back icon. Only the service module sets keyRefreshList to "yes" and then
     * finishes.
     */
    override fun onBackPressed() {
        if (slugValues != "service") {
            EventBus.getDefault().post(AnyEvent("", "filter_save_process"))
        } else {
            // The refresh flag is written before super.onBackPressed finishes the activity.
            getMyPreference()?.saveStringValues(getMyPreference()?.keyRefreshList!!, "yes")
            super.onBackPressed()
        }
    }

    /**
     * 0 highlights Filter, and any other value highlights Setting by swapping the background and
     * text colours of the two buttons.
     */
    private fun buttonSelection(positions: Int) {
        if (positions == 0) {
            findViewById<TextNormal>(R.id.btnFilter).setBackgroundColor(
                    ContextCompat.getColor(
                            this,
                            R.color.module_setting_select
                    )
            )
            findViewById<TextNormal>(R.id.btnSetting).setBackgroundColor(
                    ContextCompat.getColor(
                            this,
                            R.color.module_setting_unselect
                    )
            )

            findViewById<TextNormal>(R.id.btnFilter).setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.white_color
                    )
            )
            findViewById<TextNormal>(R.id.btnSetting).setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.black_like_color
                    )
            )
        } else {
            findViewById<TextNormal>(R.id.btnSetting).setBackgroundColor(
                    ContextCompat.getColor(
                            this,
                            R.color.module_setting_select
                    )
            )
            findViewById<TextNormal>(R.id.btnFilter).setBackgroundColor(
                    ContextCompat.getColor(
                            this,
                            R.color.module_setting_unselect
                    )
            )

            findViewById<TextNormal>(R.id.btnSetting).setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.white_color
                    )
            )
            findViewById<TextNormal>(R.id.btnFilter).setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.black_like_color
                    )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 is forwarded, and data must then be non-null because of the `!!`.
        if (resultCode == 1)
            moduleSettingAdapter?.callFilterAdapter(data!!)
    }
}
