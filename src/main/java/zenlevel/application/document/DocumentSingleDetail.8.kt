package zenlevel.application.document

import android.content.IntentFilter
import android.util.Log
import androidx.fragment.app.Fragment
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.documentList
import com.melvivio.crm.Response.AuthResponse.Document.landingPage
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DocumentSingleDetail : Fragment() {

    /**
     * Lists are read through retrofit and folders are created through retrofitPost. While either
     * is null, the matching request is never sent.
     */
    private var retrofit: ServiceApi? = null
    private var retrofitPost: ServiceApi? = null


    var myPreferences: MyPreferences? = null
    private var intentFilter: IntentFilter? = null

    /*--Fragment Vars -----*/
    private var selectionBroadcast: SelectionBroadcast? = null

    private var selectedTypeSearch = ""


    private var alluser: Boolean = false
    private var allgroups: Boolean = false
    var ownerPostition = ""

    /**
     * This runs every time the fragment starts. EventBus throws if the same subscriber is
     * registered twice, so each start needs a matching unregister before the next one.
     */
    override fun onStart() {
        super.onStart()
        selectionBroadcast = SelectionBroadcast(this)
        // The action must equal the one the sender broadcasts, or SelectionBroadcast never
        // receives anything.
        intentFilter = IntentFilter("selection")
        context?.registerReceiver(selectionBroadcast, intentFilter)
        EventBus.getDefault().register(this)
    }


    /**
     * The callback argument is only logged and does not affect the request.
     */
    fun getLandingPageDocuments(parent_id: String, call: String, singleopenId: String, callback: String, loader: Boolean) {
        Log.e("callback------->", callback)
        var call1: Call<landingPage>? = null
        if (loader) {
            showProgressDialog(context!!)
        }
        val hitMap: HashMap<String, String> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["parent_id"] = parent_id
        hitMap["call"] = call
        // The saved "documents" filter defaults to an empty string. The !! throws if
        // getMyPreference() returns null.
        hitMap["filter"] = getMyPreference()?.getStringValues("documents", "")!!

        // The id key is sent only when it is not empty, so an empty id leaves the request
        // unscoped.
        if (singleopenId.isNotEmpty()) {
            hitMap["id"] = singleopenId
        }
        if (retrofit != null)
            call1 = retrofit?.getDocuments(hitMap)
        call1?.enqueue(LandingPageCallback(this@DocumentSingleDetail, loader))
    }

    fun getDocumentsApi(parent_id: String, call: String, singleopenId: String, type: String, sort: String, loader: Boolean) {
        var call1: Call<documentList>? = null
        if (loader) {
            showProgressDialog(context!!)
        }

        val hitMap: HashMap<String, String> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["parent_id"] = parent_id
        hitMap["call"] = call
        hitMap["type"] = type
        // The "Updated" label on screen maps to the server's "modified" field. Every other sort
        // value is sent unchanged, and the order is always descending.
        if (sort.equals("Updated")) {
            hitMap["sort"] = "modified"
        } else {
            hitMap["sort"] = sort
        }
        hitMap["sortby"] = "DESC"


        if (singleopenId.isNotEmpty()) {
            hitMap["id"] = singleopenId
        }
        hitMap["filter"] = getMyPreference()?.getStringValues("documents", "")!!
        if (retrofit != null)
            call1 = retrofit?.getDocumentLists(hitMap)
        // The type goes to the callback so the response is handled as the document type that was
        // asked for.
        call1?.enqueue(DocumentsApiCallback(this@DocumentSingleDetail, type))
    }

    fun postCreateApi(foldername: String, userRights: String, groupRights: String, userrole: String, grouprole: String, callback: String) {
        showProgressDialog(context!!)
        var call1: Call<okhttp3.ResponseBody>? = null
        // The map holds Any because is_allusers and is_allgroups are sent as Booleans, not
        // strings.
        val hitMap: HashMap<String, Any> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["folder_name"] = foldername
        hitMap["is_public"] = "1"
        hitMap["mod_type"] = "docs"
        hitMap["mod_id"] = ""
        hitMap["type"] = "f"
        hitMap["userrights"] = userRights
        hitMap["grouprights"] = groupRights
        hitMap["is_allusers"] = alluser
        hitMap["is_allgroups"] = allgroups
        hitMap["manage_access"] = ""
        hitMap["grouproles"] = grouprole
        hitMap["roles"] = userrole
        // Parent "0" and folder_id "0" create the new folder at the top level. Subfolders go
        // through postSubFolderApi instead.
        hitMap["parent"] = "0"
        hitMap["doc_owner"] = ownerPostition
        hitMap["folder_id"] = "0"
        hitMap["folder_type"] = "private"

        // the login token is left out of the log output
        println("maping is   ${hitMap.filterKeys { it != "uidKey" }}")

        if (retrofitPost != null)
            call1 = retrofitPost?.createFolder(hitMap)
        call1?.enqueue(object : Callback<ResponseBody?> {

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                Log.e("fails----->", t.cause?.localizedMessage.toString())
                println(
                        "Document api In Error "
                                + call.request().url + " <------> " + t.localizedMessage
                )
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                // The dialog is hidden before the status is checked, so every response closes it,
                // whatever the code.
                hideProgress()
                val code = response.code()
                println("doccode : $code and link is ${call.request().url}")
                if (code == 200) {
                    val result = JSONObject(response.body()?.string())
                    Log.e("reslt-------->", result.toString())
                    val msg = result.optString("message")
                    context?.toast(msg)
                    // A successful create reloads the current folder, using the "value" argument
                    // as its id. The loader is off because the dialog was just hidden.
                    getDocumentsApi(getSelectedTypeSearch(), "child", arguments?.getString("value")!!, getSelectedDocType(), getSelectedSortBy(), false)
                } else if (code == 401) {
                    val r = context?.resources?.getString(R.string.unauthorize_user)!!
                    unAuthorizeDialog(context, r)
                } else {
                    /*if you got the error from server*/
                    context?.toast("Internal server error. Please try again")
                }
            }
        })
    }

    fun postSubFolderApi(subfoldername: String) {
        Log.e("parent issss--->", arguments?.getString("value")!!)
        showProgressDialog(context!!)
        var call1: Call<okhttp3.ResponseBody>? = null
        val hitMap: HashMap<String, Any> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["folder_name"] = subfoldername
        hitMap["mod_type"] = "docs"
        hitMap["folder_type"] = ""
        hitMap["roles"] = ""
        hitMap["mod_id"] = ""
        // The new subfolder is placed under the folder whose id is in the "value" argument. The !!
        // throws if that argument is missing.
        hitMap["parent"] = arguments?.getString("value")!!

        // the login token is left out of the log output
        println("maping is   ${hitMap.filterKeys { it != "uidKey" }}")

        if (retrofitPost != null)
            call1 = retrofitPost?.createSubFolder(hitMap)
        call1?.enqueue(object : Callback<ResponseBody?> {

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e("fails----->", t.cause?.localizedMessage.toString())
                println(
                        "Document api In Error "
                                + call.request().url + " <------> " + t.localizedMessage
                )
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                hideProgress()
                val code = response.code()
                println("doccode : $code and link is ${call.request().url}")
                if (code == 200) {
                    val result = JSONObject(response.body()?.string())
                    Log.e("reslt-------->", result.toString())
                    val msg = result.optString("message")
                    context?.toast(msg)
                    getDocumentsApi(getSelectedTypeSearch(), "child", arguments?.getString("value")!!, getSelectedDocType(), getSelectedSortBy(), false)
                } else if (code == 401) {
                    val r = context?.resources?.getString(R.string.unauthorize_user)!!
                    unAuthorizeDialog(context, r)
                } else {
                    /*if you got the error from server*/
                    context?.toast("Internal server error. Please try again")
                }
            }
        })
    }

}
