package zenlevel.application.document

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.AutoComplete.AutoFillResponse
import com.melvivio.crm.Response.AuthResponse.AutoComplete.Data
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.pojo.ListDataNew
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DocumentSingleDetail : Fragment() {

    lateinit var mainView: View

    private var selectionBroadcast: SelectionBroadcast? = null

    var timeline_ll: LinearLayout? = null
    var pop_title: TextView? = null
    var pop_img_icn: ImageView? = null
    var upload_ll: LinearLayout? = null
    var editll: LinearLayout? = null
    var download_ll: LinearLayout? = null
    var favLL: LinearLayout? = null
    var favBox: ImageView? = null
    var favText: TextView? = null
    var info_ll: LinearLayout? = null
    var trashLL: LinearLayout? = null
    var title_ll: LinearLayout? = null
    private var dialog: Dialog? = null
    private var selectedDocType: String = "f"
    private var selectedSortBy: String = "created"
    private var selectedTypeSearch: String = ""
    var myPreferences: MyPreferences? = null

    private var retrofit: ServiceApi? = null

    override fun onResume() {
        super.onResume()
        // The list reloads only when the refresh-list preference holds a non-empty string. The
        // fragment's "value" argument is used as the parent id and also builds the dropdown key,
        // so "12" gives "dropdown_12".
        if (getMyPreference()?.getStringValues(getMyPreference()!!.keyRefreshList)!!.isNotEmpty())
        {
            setHeader()
            getLandingPageDocuments("document_count", "child", arguments?.getString("value")!!, "dropdown_${arguments?.getString("value")!!}", true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("ondestroy--->", "-------")
        // The popup and the "bg" overlay are hidden together so the overlay does not outlive the
        // popup's view.
        if(popupWindow != null){
            if(popupWindow?.isShowing == true){
                popupWindow?.dismiss()
                mainView.findViewById<View>(R.id.bg).visibility = View.GONE
            }
        }
    }
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()

        // A null selectionBroadcast or a receiver that is not registered throws here. The catch
        // keeps onStop from failing in either case.
        try {
            context?.unregisterReceiver(selectionBroadcast!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("file is uploaddedd",  requestCode.toString() + "--------------" + resultCode.toString())
        // Only requestCode 1 with resultCode 1 reloads the list, using the current search, doc
        // type and sort. Any other result is only logged.
        if(requestCode == 1 && resultCode == 1) {
            getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!, selectedDocType, selectedSortBy, true)
        } else {
            Log.e("all file",  data?.data?.path.toString())
        }
    }

    var popupWindow: PopupWindow? = null

    var listuser = ArrayList<ListDataNew>()
    var listGroups = ArrayList<ListDataNew>()
    private var groupRoles : String = ""
    private var userRoles : String = ""
    /**
     * A fieldName of "user" fills listuser from the users list. Any other value fills listGroups
     * from the data list. A non-200 response leaves both lists as they were.
     */
    private fun getallusers(fieldName: String) {
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["call"] = "app"
        map["slug"] = "docs"
        map["field"] = fieldName
        map["uid"] = ""
        val call = retrofit?.callGetAutoCompleteData(map)
        call?.enqueue(object : Callback<AutoFillResponse> {
            override fun onFailure(call: Call<AutoFillResponse>, t: Throwable) {
                println("AutoComplete Failure ${call.request().url()} And Error ${t.message}")
                hideProgress()
            }

            override fun onResponse(call: Call<AutoFillResponse>, response: Response<AutoFillResponse>) {
                hideProgress()
                println("AutoComplete Success 2 ${call.request().url()}")
                val list = ArrayList<Data>()
                val code = response.code()
                hideProgress()
                if (code == 200) {
                    val data = response.body()!!
                    if (fieldName == "user") {
                        Log.e("clear user--->", "-----2")
                        // The list is replaced with a new one rather than added to, so earlier
                        // fetches do not pile up.
                        listuser = ArrayList()
                        data.users!!.forEach {
                            listuser.add(ListDataNew(
                                it.name, it.id, "", it.email, "view"
                            ))
                        }
                        setUser()
                    } else {
                        listGroups = ArrayList()
                        data.data!!.forEach {
                            listGroups.add(ListDataNew(
                                it.name, it.id, "", "", ""
                            ))
                        }
                        setGroups()
                    }
                }
            }
        })
    }

    fun getSelectionValue(value: Selection) {
        println("the Value of get Selection Method is -->> " + value.name)
        // An empty name means nothing was selected, and both lists and their role strings stay
        // unchanged.
        if(value.name.isNotEmpty()) {
            // Tab 0 of the dialog holds users; any other tab holds groups
            if(dialog?.findViewById<TabLayout?>(R.id.simple_tab_layout)?.selectedTabPosition == 0)
            {
                Log.e("clear user--->", "-----1")
                listuser = ArrayList()
                // The current user is always the first entry, with role "owner". Picked users
                // follow with role "view".
                listuser.add(ListDataNew("Me", getMyPreference()!!.getStringValues(getMyPreference()!!.loginUserId), getMyPreference()!!.getStringValues(getMyPreference()!!.profileImage), getMyPreference()!!.getStringValues(getMyPreference()!!.email), "owner"))
                // These comma lists are read by the same index. Email, image and id must have at
                // least as many entries as name.
                val name = value.name.split(",").map { it.trim() }
                val email = value.email.split(",").map { it.trim() }
                val profileimage = value.profileimage.split(",").map { it.trim() }
                val id = value.id?.split(",")?.map { it.trim() }!!

                // Reset so it holds only this selection's ids, joined without a leading comma. For
                // example, ids "3, 7" give "3,7".
                userRoles = ""
                for (i in name.indices) {
                    if(userRoles.isNotEmpty()) {
                        userRoles += ",${id[i]}"
                    } else {
                        userRoles = id[i]
                    }
                    listuser.add(ListDataNew(
                        name[i], id[i], profileimage[i], email[i], "view"
                    ))
                }
                setUser()
            }
            else
            {
                listGroups = ArrayList()

                val name = value.name.split(",").map { it.trim() }
                val email = value.email.split(",").map { it.trim() }
                val profileimage = value.profileimage.split(",").map { it.trim() }
                val id = value.id?.split(",")?.map { it.trim() }!!

                // Rebuilt from this selection only, the same way as userRoles. Group entries carry
                // no image and no role.
                groupRoles = ""
                for (i in name.indices) {
                    if(groupRoles.isNotEmpty()) {
                        groupRoles += ",${id[i]}"
                    } else {
                        groupRoles = id[i]
                    }
                    listGroups.add(ListDataNew(
                        name[i], id[i], "", email[i], ""
                    ))
                }
                setGroups()
            }
        }
    }

}
