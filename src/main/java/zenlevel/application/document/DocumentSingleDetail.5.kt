package zenlevel.application.document

import android.annotation.SuppressLint
import android.app.Dialog
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.addMandatoryFields
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.custom.TextSemiBold
import com.melvivio.crm.pojo.ListDataNew
import java.net.MalformedURLException
import java.net.URL

class DocumentSingleDetail : Fragment() {

    private var adapterNewUser: GenericAdapter<ListDataNew>? = null
    private var allgroups = false
    private var alluser = false
    private var dialog: Dialog? = null
    lateinit var mainView: View
    private var topBar: TopBarControls? = null
    var dialogInfoDetail: Dialog? = null
    private var listuser = ArrayList<ListDataNew>()
    var ownerPostition: String? = ""

    fun setUser() {
        Log.e("user alllll---->", "$allgroups-----------${listuser.size}")
        if (!alluser) {
            // move the logged-in user to the top of the list
            val currentUser = listuser.filter { it.id == myPreference?.getStringValues(myPreference!!.loginUserId) }
            if (currentUser.isNotEmpty()) {
                // Only the first matching entry is moved; any other copies are dropped by
                // distinctBy below.
                listuser.removeAt(listuser.indexOf(currentUser[0]))
                listuser.add(0, currentUser[0])
            }
            // distinctBy keeps the first occurrence of each id, so the logged-in user moved to
            // index 0 stays on top even if the list held them twice. The adapter gets a new list,
            // so later edits to listuser do not reach it.
            adapterNewUser = object : GenericAdapter<ListDataNew>(context, listuser.distinctBy { it.id }) {
                override fun getLayoutId(position: Int, obj: ListDataNew): Int {
                    return R.layout.item_user_group
                }

                override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(view) {}
                }
            }
            try {
                val manager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = manager
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterNewUser
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = true
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = true
            } catch (e: Exception) {
                Log.e("exxception--->", e.printStackTrace().toString())
            }
        } else {
            // In all-user mode the list is always just "Me" and "All User" (id "-1"), and the
            // selector is disabled so it cannot be changed.
            val userList = ArrayList<ListDataNew>()
            userList.add(
                ListDataNew(
                    "Me",
                    myPreference!!.getStringValues(myPreference!!.loginUserId),
                    myPreference!!.getStringValues(myPreference!!.profileImage),
                    myPreference!!.getStringValues(myPreference!!.email),
                    "owner"
                )
            )
            userList.add(ListDataNew("All User", "-1", "", "", "view"))
            adapterNewUser = object : GenericAdapter<ListDataNew>(context, userList) {
                override fun getLayoutId(position: Int, obj: ListDataNew): Int {
                    return R.layout.item_user_group
                }

                override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(view) {}
                }
            }
            val manager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = manager
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterNewUser
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = false
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = false
        }
    }

    fun checkChangeOwnerRight(id: String) {
        Log.e("ownerPostition---->", "$ownerPostition------id now---$id")
        // If the removed id was the owner, ownership falls back to the logged-in user's id.
        if (id == ownerPostition) {
            ownerPostition = myPreference?.getStringValues(myPreference!!.loginUserId)
        }
    }

    fun closeShadowAndMenus() {
        // Also hides the four option buttons and the shadow, so reopening the menu starts from a
        // hidden state.
        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu_new).close(true)
        mainView.findViewById<FloatingActionButton>(R.id.fab_add_urls)?.visibility = View.GONE
        mainView.findViewById<FloatingActionButton>(R.id.fab_create_folders)?.visibility = View.GONE
        mainView.findViewById<FloatingActionButton>(R.id.fab_upload_folders)?.visibility = View.GONE
        mainView.findViewById<FloatingActionButton>(R.id.fab_upload_file)?.visibility = View.GONE
        mainView.findViewById<View>(R.id.shadow_view).visibility = View.GONE
    }


    var dialognew: Dialog? = null


    @SuppressLint("SetTextI18n")
    fun addLinkDialog() {
        val height = WindowManager.LayoutParams.WRAP_CONTENT // represent the height of a dialog
        val display = context!!.getScreenWidth()
        // The dialog is 80% of the screen width with integer math, e.g. 1080 → 1080 - 216 = 864
        // px.
        val height2 = display * 20 / 100
        val width = display - height2
        dialognew = Dialog(context!!, R.style.DimBackgound)
        // Not cancelable, so only the cross or a successful save closes it.
        dialognew?.setCancelable(false)
        dialognew!!.setContentView(R.layout.dialog_add_link)
        dialognew?.findViewById<TextSemiBold>(R.id.title_txt)?.setText(context?.addMandatoryFields(dialognew?.findViewById<TextSemiBold>(R.id.title_txt)!!))!!
        dialognew?.findViewById<TextSemiBold>(R.id.link_txt)?.setText(context?.addMandatoryFields(dialognew?.findViewById<TextSemiBold>(R.id.link_txt)!!))!!


        dialognew!!.window!!.setLayout(width, height)
        dialognew!!.show()

        dialognew?.findViewById<Button>(R.id.save_btn)?.setOnClickListener {

            // Checks run in order and only the first failure shows a toast: empty title, then
            // empty link, then invalid link.
            if (dialognew?.findViewById<EditLight>(R.id.title_et)?.text.toString().trim().isEmpty()) {
                Toast.makeText(context!!, "Please add title", Toast.LENGTH_SHORT).show()
            } else if (dialognew?.findViewById<EditLight>(R.id.link_et)?.text.toString().trim().isEmpty()) {
                Toast.makeText(context!!, "Please add link", Toast.LENGTH_SHORT).show()
            } else if (!IsValidUrl(dialognew?.findViewById<EditLight>(R.id.link_et)?.text.toString().trim())) {
                Toast.makeText(context!!, "Please add valid link", Toast.LENGTH_SHORT).show()
            } else {

                // When "from" is set, "value" must also be present or this throws. Otherwise the
                // id is "0".
                val detailID = if (arguments?.getString("from") != null) {
                    arguments?.getString("value")!!

                } else "0"
                addUrlApi(dialognew?.findViewById<EditLight>(R.id.link_et)?.text.toString(), dialognew?.findViewById<EditLight>(R.id.title_et)?.text.toString(), detailID)
                // Dismissed only after addUrlApi is called; a failed check keeps the dialog open
                // with its input.
                dialognew?.dismiss()


            }
        }

        dialognew?.findViewById<ImageView>(R.id.iv_cross)?.setOnClickListener {

            dialognew?.dismiss()
        }
        dialognew?.findViewById<RelativeLayout>(R.id.topBar)?.setBackgroundColor(context?.changeTopBarColor()!!)
    }

    fun IsValidUrl(urlString: String?): Boolean {
        return try {
            URL(urlString)
            // All three checks must pass. The URL constructor rejects unknown protocols by
            // throwing, and && stops at the first false.
            URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            false
        }
    }

}
