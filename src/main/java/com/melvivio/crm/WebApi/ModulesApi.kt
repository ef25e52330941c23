/*
 * Downloads the menu list and then the permission list, and stores both in the local database.
 * Creating an instance starts this at once, because the constructor wires the service and both
 * DAOs from the application object and then calls getAllModules. A successful menu reply replaces
 * the saved menus, hides progress and posts an UpdateEvent, and only then requests permissions. If
 * the menu step fails, permissions are never fetched. A failure at either step hides progress and
 * shows the fetch_module_error dialog, and a failed permission fetch leaves the earlier permission
 * rows in place.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.Response.AuthResponse.Drawer.MenuResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.PermissionDao
import com.melvivio.crm.database.entity.PermissionEntity
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModulesApi(context: Context) {
    private var context: Context? = context
    private var activityInstance: Activity? = context as Activity
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var constant: Constant? = Constant()
    private var serviceApiPost: ServiceApi? = null
    private var database: CRMDatabase? = null
    private var menusDao: MenusDao? = null
    private var permissionDao: PermissionDao? = null


    init {
        // This field is set from serviceApiGet, so both requests in this class go through that
        // service instance.
        serviceApiPost = (activityInstance!!.application as MyApplication).serviceApiGet
        database = (activityInstance!!.application as MyApplication).database
        menusDao = database?.menusDao()
        permissionDao = database?.permissionDao()

        // The request is issued during construction, so each new instance triggers a fresh
        // download. The DAO assignments above must come before this call.
        getAllModules()
    }


    fun getAllModules(){
        val map: HashMap<String, String> = HashMap()
        map["uidKey"] = myPreferences!!.getLoginToken().getValueFromPreference()
        map["ccode"] = myPreferences!!.getCcode().getValueFromPreference()
        map["trigger"] = "list_menu"

        val allModules: Call<MenuResponse>? = serviceApiPost?.callFetchAllModules(map)
        allModules?.enqueue(object : Callback<MenuResponse> {
            override fun onFailure(call: Call<MenuResponse>, t: Throwable) {
                hideProgress()
                println("All Modules Failure :-> ${call.request().url()} And Error ${t.message}")
                context!!.basicDialogOnlyView("fetch_module_error")
            }

            override fun onResponse(
                call: Call<MenuResponse>,
                response: Response<MenuResponse>
            ) {
                println("All Modules Success :-> ${call.request().url()}")
                val getResponse = response.body()
                val getJson = Gson().toJson(getResponse)

                val getAllMenus = getResponse?.menu

                // An error status or a missing menu list stops here with the dialog. Saved menus
                // are then kept, and permissions are not requested.
                if (!response.isSuccessful || getAllMenus == null) {
                    hideProgress()
                    context!!.basicDialogOnlyView("fetch_module_error")
                    return
                }

                // The body and its menu list are present here, as the check above returns otherwise.
                // Menus are saved one row at a time, in place of any saved before (a retry).
                menusDao?.deleteTable()
                for (menu in getAllMenus!!.withIndex()){
                    menusDao?.saveFileInDB(menu.value)
                }

                // Reading the table back serves only the size log that follows.
                val allMenus = menusDao?.getAllMenus()
                println("All Module Size ${allMenus?.size}")
                hideProgress()
                // Listeners get the UpdateEvent as soon as menus are stored, before any permission
                // data arrives.
                EventBus.getDefault().post(UpdateEvent("true"))
                // Permissions are chained here so that they load only after a successful menu
                // save.
                getAllPermissions()
            }

        })
    }


    fun getAllPermissions(){
        val map: HashMap<String, String> = HashMap()
        map["uidKey"] = myPreferences!!.getLoginToken().getValueFromPreference()
        map["ccode"] = myPreferences!!.getCcode().getValueFromPreference()
        map["type"] = "permission_data"

        val getPermission = serviceApiPost?.getPermission(map)
        getPermission?.enqueue(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                // Unlike the menu step, this failure path does not retry or post any event. It
                // only hides progress and shows the dialog.
                context!!.basicDialogOnlyView("fetch_module_error")
                println("All Permission Failure :-> ${call.request().url()} And Error ${t.message}")
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                println("All Permission Success :-> ${call.request().url()}")
                // string() consumes the body once. A null body or empty text skips every write, so
                // the existing permission rows stay.
                var dataInString: String? = response.body()?.string()
                var valueOfId = 0
                if (dataInString?.isNotEmpty() == true){
                    // Ids restart at 1, so these rows replace those that sign-in saved.
                    permissionDao?.deleteTable()
                    // The text must be a JSON array of objects, each holding string fields module
                    // and permission. Otherwise org.json throws JSONException inside this
                    // callback.
                    val jsonarray = JSONArray(dataInString)
                    for (i in 0 until jsonarray.length()){
                        println("The JsonArray value is ${jsonarray.get(i)}")
                        val getJsonObject = jsonarray.getJSONObject(i)
                        // For a three-element array the rows get ids 1, 2 and 3, in array order.
                        valueOfId ++
                        val permissionEntity = PermissionEntity()
                        permissionEntity.id = valueOfId
                        // Each row stores the module string as slugKey and the permission string
                        // as slugValue.
                        permissionEntity.slugKey = getJsonObject.getString("module")
                        permissionEntity.slugValue = getJsonObject.getString("permission")
                        permissionDao?.savePermissionsInDb(permissionEntity)
                    }
                }

            }

        })
    }




}
