/*
 * Keeps the app's string settings in one private SharedPreferences file named by the app_name
 * string resource. Each property below holds a key name, not a stored value. Callers pass one of
 * those names, such as myPreferences.loginToken, to getStringValues or saveStringValues. Every
 * instance opens the same file by that name, so a value written through one instance is read
 * through any other.
 */
package com.melvivio.crm.Utils

import android.content.Context
import android.content.SharedPreferences

import com.melvivio.crm.R

class MyPreferences( context: Context) {
    var pref: SharedPreferences

    /**
     * Initialized before the init block runs, so the file name is ready when getSharedPreferences
     * is called.
     */
    var spName: String = context.getString(R.string.app_name)

    /**
     * The var key names can be reassigned, but only on this instance; other instances keep the
     * default names.
     */
    var loginToken = "uidKey"
    var loginUserId = "uid"
    var isLoggedKey = "isLogged"
    var isLaunchRatingPopUp = "isLaunchRatingPopUp"
    var fcmRegistrationToken = "fcm_registration_token"
    var ccode = "ccode"
    var emp_code = "emp_code"
    var name = "name"
    var docid = "doc_id"
    var dataId = "dataid"
    var email = "useremail"
    var profileImage = "profileimage"
    var landingPage = "landing_page"
    var landingPageChange = "landing_page_change"
    var slugValue = "slug_value"
    var moduleId = "module_id"
    var moduleName = "module_name"
    var themeCheck = "theme_check"
    val ticketTabSlug = "ticket_tab_slug"
    val ticketClickPosition = "ticket_click_position"
    val activityDueDateSpinner = "activity_due_date_spinner"
    val activityStatusSpinner = "activity_status_spinner"
    val keyRefreshList = "refresh_list"
    val keyRefreshDetail = "refresh_Detail"
    val backActivityRefresh = "activity_refresh_screen"
    val lastFavSlug = "favSlug"
    val groupByValue = "group_by_value"
    val groupById = "group_by_id"
    val groupByType = "group_by_type"
    val leadDealSpinner = "lead_deal_spinner"
    val appVersionOnServer = "app_version_on_server"


    init {
        pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    /**
     * Returns pre when the key is absent, e.g. getStringValues("name") gives "" before anything is
     * saved. Saving null for a key removes it, so a later read gives pre again.
     */
    fun getStringValues(key: String?, pre: String = "") = pref.getString(key, pre)!!

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a read
     * right after this call already sees the new value.
     */
    fun saveStringValues(key: String, value: String?) {
        pref.edit().putString(key, value).apply()
    }
    /**
     * Removes every key in the file, including the login token and ccode that the web API classes
     * send with each request.
     */
    fun clearPreferences() {
        pref.edit().clear().apply()
    }

    /*
     * The Java getter names of the key names above, as Kotlin callers call them. @JvmName keeps
     * them apart from the property getters of the same JVM name.
     */
    @JvmName("loginTokenKey") fun getLoginToken() = loginToken
    @JvmName("loginUserIdKey") fun getLoginUserId() = loginUserId
    @JvmName("isLoggedKeyName") fun isLoggedKey() = isLoggedKey
    @JvmName("isLaunchRatingPopUpKey") fun isLaunchRatingPopUp() = isLaunchRatingPopUp
    @JvmName("fcmRegistrationTokenKey") fun getFcmRegistrationToken() = fcmRegistrationToken
    @JvmName("ccodeKey") fun getCcode() = ccode
    @JvmName("landingPageKey") fun getLandingPage() = landingPage
    @JvmName("themeCheckKey") fun getThemeCheck() = themeCheck
    @JvmName("activityDueDateSpinnerKey") fun getActivityDueDateSpinner() = activityDueDateSpinner
    @JvmName("activityStatusSpinnerKey") fun getActivityStatusSpinner() = activityStatusSpinner
    @JvmName("keyRefreshListKey") fun getKeyRefreshList() = keyRefreshList
    @JvmName("groupByIdKey") fun getGroupById() = groupById
}
