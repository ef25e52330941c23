package zenlevel.application.document

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.classes.SelectionScreen
import com.melvivio.crm.custom.CheckNormal
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.pojo.ListDataNew
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the folder-creation dialog. With a "from" argument it shows a small subfolder form with a
 * name only. Without one it shows a full-screen form with user and group tabs for access rights.
 */
class DocumentSingleDetail : Fragment() {
    private var dialog: Dialog? = null
    private var listuser: ArrayList<ListDataNew> = ArrayList()
    private var listGroups: ArrayList<ListDataNew> = ArrayList()
    /**
     * Holds a user id from preferences. It starts empty until the full dialog opens or the "all"
     * checkbox changes.
     */
    var ownerPostition = ""
    private var alluser = false
    private var allgroups = false
    /**
     * Comma-separated ids of the chosen groups, or empty when none are chosen.
     */
    private var groupRoles: String = ""
    /**
     * Comma-separated ids of the chosen users, or empty when none are chosen.
     */
    private var userRoles: String = ""
    private var topBar: TopBarControls? = null
    fun showDialog() {
        val width = getScreenWidth(context!!)
        // Sets the dialog to 80% of the screen width, using integer maths. For example, a 1080 px
        // screen gives 1080 - 216 = 864.
        val w = width - (width * 20 / 100)
        if (arguments?.getString("from") != null) {
            dialog = Dialog(context!!, R.style.DimBackgound)
            dialog?.setCancelable(false)
            dialog?.setContentView(R.layout.diallognew_create_folder)
            dialog!!.window!!.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.findViewById<LinearLayout>(R.id.create_ll)?.visibility =
                View.GONE
            dialog?.findViewById<TextNormal>(R.id.tvTitle)?.text = "Create Subfolder"
            dialog?.findViewById<ImageView>(R.id.back_btn)?.visibility = View.GONE
            dialog?.findViewById<ImageView>(R.id.iv_cancel)?.setImageResource(R.drawable.ic_cross)
            dialog?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
                dialog?.dismiss()
            }
            dialog?.findViewById<AppCompatButton>(R.id.create_doc_btn)?.visibility = View.VISIBLE
            dialog?.findViewById<AppCompatButton>(R.id.create_doc_btn)?.setOnClickListener {
                // A name made only of spaces counts as empty. The untrimmed text is still what
                // gets posted.
                if (dialog?.findViewById<EditRegular>(R.id.folder_et)?.text.toString().trim()
                        .length == 0
                ) {
                    Toast.makeText(
                        context!!, "Please add folder name", Toast.LENGTH_LONG
                    ).show()
                } else {
                    userRoles = ""
                    groupRoles = ""
                    dialog?.dismiss()
                    postSubFolderApi(
                        dialog?.findViewById<EditRegular>(R.id.folder_et)?.text
                            .toString()
                    )
                }
            }
        } else {
            dialog = Dialog(context!!, R.style.no_title_theme)
            dialog?.setCancelable(false)
            dialog?.setContentView(R.layout.diallognew_create_folder)
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog?.findViewById<LinearLayout>(R.id.create_ll)?.visibility =
                View.VISIBLE
            dialog?.findViewById<TextNormal>(R.id.tvTitle)?.text = "Create Folder"

            val mTabLayout = dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)
            val firstTab = mTabLayout?.newTab()
            firstTab?.text = "Add Users"
            val secondTab = mTabLayout?.newTab()
            secondTab?.text = "Add Groups"
            dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.addTab(firstTab!!)
            dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.addTab(secondTab!!)
            dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.white_color
                )
            )
            Log.e("clear user--->","-----3");
            listuser.clear()
            listGroups.clear()
            // ownerPostition holds the logged-in user's id, not a list position.
            ownerPostition = getMyPreference()!!
                .getStringValues(getMyPreference()!!.loginUserId).toString()
            userRoles = ""
            groupRoles = ""
            allgroups = false
            alluser = false
            // In the full-screen mode this close icon submits the form; it checks the name and
            // posts the folder. Only back_btn closes without saving.
            dialog?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
                if (dialog?.findViewById<EditRegular>(R.id.folder_et)?.text.toString().trim()
                        .length == 0
                ) {
                    Toast.makeText(
                        context!!, "Please add folder name", Toast.LENGTH_LONG
                    ).show()
                } else {
                    // "from" is read again at click time. This branch was built only when it was
                    // null, so normally the else path runs.
                    if (arguments?.getString("from") != null) {
                        userRoles = ""
                        groupRoles = ""
                        dialog?.dismiss()
                        postSubFolderApi(
                            dialog?.findViewById<EditRegular>(R.id.folder_et)?.text
                                .toString()
                        )
                    } else {
                        // The role strings are cleared before the lists are walked, so pressing
                        // submit again after a failed check doesn't append the same ids twice.
                        userRoles = ""
                        groupRoles = ""
                        var restult = dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text
                        Log.e("item result---->","${restult.toString()}")
                        var usre_json = JSONArray()
                        var gr_json = JSONArray()

                        listuser.forEach {
                            var user= JSONObject()
                            if(alluser){
                                // With "all users" on, the logged-in user keeps the "owner" right
                                // and everyone else gets getAlluserRight(). With it off, each
                                // entry's own rights value is sent.
                                if(it.id.equals(getMyPreference()!!.getStringValues(getMyPreference()!!.loginUserId))){
                                    Log.e("alluser rights----->",getAlluserRight())
                                    user.put("uid", it.id)
                                    user.put("right", "owner")
                                }else{
                                    user.put("uid", it.id)
                                    user.put("right", getAlluserRight())
                                }
                            }else{
                                user.put("uid", it.id)
                                user.put("right", it.rights)
                            }
                            // This builds a comma-separated id list such as "12,15,20" alongside
                            // the JSON. The first id is added without a leading comma.
                            if(getUserRoles().length>0){
                                setUserRoles(getUserRoles() + "," + it.id)
                            }else{
                                setUserRoles( it.id)
                            }
                            usre_json.put(user)
                        }

                        listGroups.forEach {
                            var group= JSONObject()
                            if(allgroups){
                                group.put("group_id", it.id)
                                group.put("right", getAllGroupRight())
                            }else{
                                group.put("group_id", it.id)
                                group.put("right", it.rights)
                            }

                            if(getGroupRoles().length>0){
                                setGroupRoles(getGroupRoles() + "," + it.id)
                            }else{
                                setGroupRoles( it.id)
                            }
                            gr_json.put(group)
                        }

                        Log.e("user json become------>",usre_json.toString())
                        Log.e("gr_json become------>",gr_json.toString())
                        dialog?.dismiss()
                        // The folder name, the user and group JSON arrays, and the two
                        // comma-separated id lists are passed in that order. The final "----" is
                        // sent as a literal.
                        postCreateApi(
                            dialog?.findViewById<EditRegular>(R.id.folder_et)?.text
                                .toString(), usre_json.toString(),gr_json.toString(),getUserRoles(),getGroupRoles(),"----"
                        )
                    }

                }
            }

            dialog?.findViewById<ImageView>(R.id.back_btn)?.setOnClickListener {
                dialog?.dismiss()
            }
        }
        // The top bar colour and the handlers below are set in both modes, after show().
        dialog!!.show()
        dialog?.findViewById<RelativeLayout>(R.id.topBar)
            ?.setBackgroundColor(changeTopBarColor(context!!)!!)
        dialog?.findViewById<TextRegular>(R.id.select_user)?.setOnClickListener {
            // Tab 0 opens the picker for users and any other tab opens it for groups. The current
            // comma-separated ids go in "selected_id" so the picker can mark them.
            if(dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.selectedTabPosition==0) {
                startActivity(Intent(context, SelectionScreen::class.java)
                    .putExtra("position", -1)
                    .putExtra("sub_type", "")
                    .putExtra("title_name", "")
                    .putExtra("isleadAdd", false)
                    .putExtra("slug_value", "docs")
                    .putExtra("key_value", "")
                    .putExtra("related_value", "")
                    .putExtra("field_id", "user")
                    .putExtra("selected_id", getUserRoles())
                    .putExtra("autocomplete_type", "multiselect")
                    .putExtra("trigger", "")
                    .putExtra("class", "docs"))
            }else{
                startActivity(Intent(context, SelectionScreen::class.java)
                    .putExtra("position", -1)
                    .putExtra("sub_type", "")
                    .putExtra("title_name", "")
                    .putExtra("isleadAdd", false)
                    .putExtra("slug_value","docs")
                    .putExtra("key_value", "")
                    .putExtra("related_value", "")
                    .putExtra("field_id", "groups")
                    .putExtra("selected_id", getGroupRoles())
                    .putExtra("autocomplete_type", "multiselect")
                    .putExtra("trigger", "")
                    .putExtra("class", "docs"))
            }
        }

        dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.e("onTabSelected----->","---------"+tab?.text?.toString());
                // Tabs are matched by their label, ignoring case. Renaming the "Add Users" text
                // set on firstTab would send both tabs down the groups branch.
                if(tab?.text?.toString().equals("Add Users",true)){
                    dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text = "All Users"
                    // The checkbox and picker state come from the stored flag for the tab.
                    // Switching tabs shows each tab's own "all" choice again.
                    if(alluser){
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    }else{
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    }
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.hint = "Enter User"
                    dialog?.findViewById<TextNormal>(R.id.heading_list)?.text = "Add Users"
                    setUser()
                }else{
                    dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text ="All Groups"
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.hint = "Enter Groups"
                    if(allgroups){
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    }else{
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    }
                    dialog?.findViewById<TextNormal>(R.id.heading_list)?.text = "Add Groups"
                    setGroups()
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Log.e("onTabUnselected----->","---------")
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
                Log.e("onTabReselected----->","---------")

            }
        })

        Log.e("clear user--->","-----4");
        // This runs in both dialog modes, after the listeners are attached. It replaces the list
        // with a single entry for the logged-in user with the "owner" right, so it has to come
        // before setUser() draws the list.
        listuser = ArrayList()
        listuser.add(
            ListDataNew(
                "Me", getMyPreference()!!
                    .getStringValues(getMyPreference()!!.loginUserId).toString(),
                getMyPreference()!!
                    .getStringValues(getMyPreference()!!.profileImage).toString(),
                getMyPreference()!!.getStringValues(getMyPreference()!!.email)
                    .toString(), "owner"
            )
        )

        setUser()

        // One checkbox serves both tabs. Its label, set in onTabSelected, decides which list it
        // acts on, so the users label must keep containing "User". The trailing !! throws if the
        // checkbox view is missing.
        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.setOnCheckedChangeListener { btn, c ->
            if(dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text?.contains("User")!!){
                if (c) {
                    alluser = true
                    ownerPostition = getMyPreference()!!
                        .getStringValues(getMyPreference()!!.loginUserId).toString()
                    getallusers("user")
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                } else {
                    // Unchecking only empties the user list when "all users" was active. A
                    // hand-picked list is kept as it is.
                    if (alluser) {
                        alluser = false
                        listuser.clear()
                        userRoles = ""
                    }
                    // The "Me" owner entry is added again whenever the list ends up empty, so the
                    // user list is never sent without the creator.
                    if(listuser== null || listuser.size ==0) {
                        listuser = ArrayList()
                        ownerPostition = getMyPreference()!!
                            .getStringValues(getMyPreference()!!.loginUserId).toString()
                        listuser.add(
                            ListDataNew(
                                "Me", getMyPreference()!!
                                    .getStringValues(getMyPreference()!!.loginUserId)
                                    .toString(),
                                getMyPreference()!!
                                    .getStringValues(getMyPreference()!!.profileImage)
                                    .toString(), getMyPreference()!!
                                    .getStringValues(getMyPreference()!!.email)
                                    .toString(), "owner"
                            )
                        )
                    }
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                    setUser()
                }
            }else{
                // While "all groups" is checked the picker is disabled, so the group list can only
                // come from getallusers("groups").
                if(c){
                    allgroups = true
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                    getallusers("groups")
                }else{
                    allgroups= false
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                    listGroups= ArrayList()
                    groupRoles= ""
                    setGroups()
                }
            }
        }
    }

}
