package com.melvivio.crm.classes.service

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.serviceTimelineApi
import com.melvivio.crm.retrofit.ServiceApi
import org.json.JSONObject
import unnamed.displayFieldService

/**
 * Activity state for a service report; every field starts with an empty or default value rather
 * than null.
 */
class addServiceReport : AppCompatActivity() {

    private var mainView: View? = null
    private var myPreferences: MyPreferences? = null
    private var retrofit: ServiceApi? = null
    private var constants: Constant? = null
    private var serviceApi: ServiceApi? = null
    private var addtimelineApi: serviceTimelineApi? = null
    private var activityInstance: Activity? = null
    private var jobStatus = ""

    /**
     * These lists start empty and are never null, so they can be iterated before any options are
     * loaded.
     */
    var visitType = ArrayList<displayFieldService>()
    var faultMajorPartslist = ArrayList<displayFieldService>()
    var problemTypelist = ArrayList<displayFieldService>()
    var subProblemList = ArrayList<displayFieldService>()
    var currency = ArrayList<displayFieldService>()
    var jobCardStatusList = ArrayList<displayFieldService>()

    var tax: String? = ""
    var jsonsingle = JSONObject()
    var mirJSON = JSONObject()

    var dateTime = ""
    var installDate = ""
    var physicalDate = ""
    var handoverDate = ""

    var type: String = ""
    /**
     * Held as text and starts at "1", not "0".
     */
    var docmentCount = "1"
    /**
     * Typed nullable although it starts as false, so reads must handle null.
     */
    var isInstallation: Boolean? = false
    var totaltax: Double? = 0.0
    var listduteDate = ArrayList<displayFieldService>()
}
