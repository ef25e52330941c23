/*
 * Keeps the local sticky-notes table in step with the server and tells the screens when to reload
 * it. The constructor casts the given context to an Activity and takes two ServiceApi instances
 * and the notes DAO from its MyApplication, so the context must be an Activity whose application
 * is MyApplication. getNotesModule downloads the full list and replaces the table, then posts
 * "refreshNotes". addEditStickyNotes and deleteNotes send one change through the second service
 * and mirror the server's answer locally, then post "notesAdded". Every request carries the login
 * token and ccode read from preferences, and each callback hides the progress indicator.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.StickNoteResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.StickyNotesDao
import com.melvivio.crm.database.entity.NotesEntity
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StickyNotesApi(private var context: Context) {
    /**
     * The cast throws ClassCastException at construction if the context is not an Activity.
     */
    private var activityInstance: Activity? = context as Activity
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var constant: Constant? = Constant()

    /**
     * Holds the application's serviceApiPhpGet and is used only to fetch the list;
     * serviceApiPostNotes holds the application's serviceApiPost and is used for add, edit and
     * delete.
     */
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiPostNotes: ServiceApi? = null

    private var database: CRMDatabase? = null
    private var stickyNotesDao: StickyNotesDao? = null

    init {
        // Throws at construction if the Activity's application is not a MyApplication.
        val application = activityInstance?.application as MyApplication
        serviceApiPost = application.serviceApiPhpGet
        serviceApiPostNotes = application.serviceApiPost
        database = application.getDatabase()
        stickyNotesDao = database?.stickyNotesDao()
    }

    fun getNotesModule() {
        val params = HashMap<String, Any?>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)

        val call = serviceApiPost?.getStickyNotes(params)
        call?.enqueue(object : Callback<StickNoteResponse> {
            override fun onFailure(call: Call<StickNoteResponse>, t: Throwable) {
                hideProgress()
                // A transport failure shows a dialog built from the "fetch_module_error" key and
                // leaves the local table as it was.
                basicDialogOnlyView(context!!, "fetch_module_error")
                println("All Modules Failure :-> " + call.request().url() + " And Error " + t.message)
            }

            override fun onResponse(
                call: Call<StickNoteResponse>,
                response: Response<StickNoteResponse>
            ) {
                println("All Modules Success :-> " + call.request().url())
                // The body is only read when checkApiServerCode accepts the HTTP code for this
                // context.
                if (context != null && checkApiServerCode(context!!, response.code())) {
                    val data = response.body()
                    // A null body, a status other than true, or a missing list leaves the local
                    // table untouched.
                    if (data?.status == true && data.data != null) {
                        // Replace the local notes with the server's list
                        stickyNotesDao?.deleteTable()
                        // The index from withIndex is discarded, so each note is saved once, in
                        // the server's list order.
                        for ((_, independentInfo) in data.data!!.withIndex()){
                            stickyNotesDao?.saveNotesInDb(independentInfo)
                        }
                        // The re-read list is used only for the size in the log line below.
                        val allModules = stickyNotesDao?.getAllNotes()
                        // Posted after all inserts, so subscribers that reload on "refreshNotes"
                        // see the whole new list.
                        EventBus.getDefault().post(AnyEvent("", "refreshNotes"))
                        println("All Module Size ${allModules?.size}")
                    }
                }
                hideProgress()
            }
        })
    }

    /**
     * Without update no "action" key is sent at all; with update the key is set to "update". The
     * JSON array itself goes in as the "stickynotes" value.
     */
    fun addEditStickyNotes(stickyNotes: JSONArray, update: Boolean) {
        val params = HashMap<String, Any?>()
        // Reads preferences through getMyPreference() rather than the instance's myPreferences
        // field.
        params["uidKey"] = getValueFromPreference(getMyPreference()!!.loginToken)
        params["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        if (update) {
            params["action"] = "update"
        }
        params["stickynotes"] = stickyNotes

        val call = serviceApiPostNotes?.addEditNotes(params)
        // The call is forced with !!, so a null service throws here instead of skipping the
        // request.
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                println("Create Package On Success ${call.request().url()}")
                // Progress is hidden before any status check, so it is hidden for every HTTP
                // response.
                hideProgress()
                // Any HTTP code other than 200 goes to the branch further down that handles 401
                // and other errors.
                if (response.code() == 200) {
                    if (context != null && checkApiServerCode(context!!, response.code())) {
                        val json = JSONObject(response.body()?.string())
                        val responseSuccess = json.getBoolean("status")
                        if (responseSuccess) {
                            val data = json.getJSONObject("data")

                            var existingData : NotesEntity? = null
                            if (stickyNotesDao!=null){
                                // Looks up the id that the server returned, so the save works as
                                // an upsert. For example, if the server returns id "17" and a
                                // local row "17" exists, its six fields are overwritten and
                                // updated; otherwise a new row is inserted.
                                existingData = stickyNotesDao!!.getParticularNotes(data.getString("id"))
                            }

                            if (existingData!=null){
                                existingData.cdate = data.getString("cdate")
                                existingData.id = data.getString("id")
                                existingData.title = data.getString("title")
                                existingData.color = data.getString("color")
                                existingData.value =data.getString("value")
                                existingData.session = data.getString("session")
                                stickyNotesDao?.update(existingData)
                            }else{
                                val cc = NotesEntity()
                                cc.cdate = data.getString("cdate")
                                cc.id = data.getString("id")
                                cc.title = data.getString("title")
                                cc.color = data.getString("color")
                                cc.value =data.getString("value")
                                cc.session = data.getString("session")
                                stickyNotesDao?.saveNotesInDb(cc)
                            }

                            EventBus.getDefault().post(AnyEvent("", "notesAdded"))
                        } else {
                            // A rejected change toasts the server's "message" and still posts
                            // "notesAdded", so listeners reload even though nothing local changed.
                            if (!responseSuccess) {
                                if (context != null)
                                    toast(context!!, json.getString("message"))

                                EventBus.getDefault().post(AnyEvent("", "notesAdded"))
                            } else if (response.code() == 401) {
                                unAuthorizeDialog(
                                    context,
                                    context!!.resources?.getString(R.string.unauthorize_user)!!
                                )
                            } else {
                                if (context != null)
                                    toast(context!!, "Something went wrong. Please try after some time")
                            }
                        }
                    }
                }else{

                    // A 401 opens the unauthorized-user dialog with its string resource; any other
                    // non-200 code shows a generic toast.
                    if (response.code() == 401) {
                        unAuthorizeDialog(
                            context,
                            context!!.resources?.getString(R.string.unauthorize_user)!!
                        )
                    } else {
                        if (context != null)
                            toast(context!!, "Something went wrong. Please try after some time")
                    }
                }
            }

            // A transport failure only hides progress and logs; no event is posted and no message
            // is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                println("Create packahe On error ${call.request().url()}")
            }
        })
    }

    fun deleteNotes(id: String) {
        val params = HashMap<String, Any?>()
        params["uidKey"] = getValueFromPreference(getMyPreference()!!.loginToken)
        params["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        // The server's note id is the only key besides the credentials.
        params["id"] = id

        val call = serviceApiPostNotes?.deleteNotes(params)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                basicDialogOnlyView(context!!, "fetch_module_error")
                println("All Modules Failure :-> " + call.request().url() + " And Error " + t.message)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                println("All Modules Success :-> " + call.request().url())
                val data = response.body()
                // Counted only for the before/after log lines.
                val allModules = stickyNotesDao?.getAllNotes()
                println("before  Module Size ${allModules?.size}")
                // The local row is removed only when the server answers 200 with a true status.
                // An id with no local row is ignored.
                val deleted = response.code() == 200 && try {
                    // An empty body makes JSONObject("") throw, which the catch turns into false,
                    // and a missing "status" yields false from optBoolean. For example, HTTP 200
                    // with {"status":true} gives deleted = true, while HTTP 200 with an empty body
                    // gives false.
                    JSONObject(data?.string() ?: "").optBoolean("status")
                } catch (e: Exception) {
                    false
                }
                val existingData = if (deleted) stickyNotesDao?.getParticularNotes(id) else null
                if(existingData!=null){
                    stickyNotesDao?.delete(existingData)
                }

                val allModules1 = stickyNotesDao?.getAllNotes()
                println("after Module Size ${allModules1?.size}")
                // Posted whatever the outcome, so listeners reload after both successful and
                // refused deletes.
                EventBus.getDefault().post(AnyEvent("", "notesAdded"))
                    hideProgress()
            }
        })
    }
}
