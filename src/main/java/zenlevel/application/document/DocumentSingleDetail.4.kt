package zenlevel.application.document

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionMenu
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.getScreenHeight
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.DownloadFilesApi
import com.melvivio.crm.WebApi.FavApi
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.pojo.ListDataNew

class DocumentSingleDetail : Fragment() {

    lateinit var mainView: View

    var constant: Constant? = null
    var myPreferences: MyPreferences? = null
    var listGroups = arrayListOf<ListDataNew>()
    var adapterGroups: GenericAdapter<ListDataNew>? = null
    var allgroups = false
    var popupWindow:PopupWindow? = null
    var markFav:FavApi? = null

    var lisdata: ArrayList<folders>? = ArrayList()

    private var dialog: Dialog? = null
    private var tileview = "list"

    private var info_ll: LinearLayout? = null
    private var editll: LinearLayout? = null
    private var timeline_ll: LinearLayout? = null
    private var favLL: LinearLayout? = null
    private var trashLL: LinearLayout? = null
    private var favBox: ImageView?= null
    private var favText: TextView?= null

    private var title_ll: LinearLayout? = null
    private var pop_title: TextView? = null
    private var pop_img_icn: ImageView? = null
    private var download_ll: LinearLayout? = null

    private var upload_ll: LinearLayout? = null

    /**
     * This builds the menu for one item and rebinds every view field, but does not show it. One of
     * the showPopup methods does that.
     */
    fun popWindow(data:folders){
        val inflater: LayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val myView: View = inflater.inflate(R.layout.popup_doc_menu,null)
        editll = myView.findViewById(R.id.editLL)
        favBox = myView.findViewById(R.id.favBox)
        favText = myView.findViewById(R.id.favText)
        info_ll = myView.findViewById(R.id.info_ll)
        timeline_ll = myView.findViewById(R.id.timeline_ll)
        favLL = myView.findViewById(R.id.favLL)
        trashLL = myView.findViewById(R.id.trash_ll)
        upload_ll = myView.findViewById(R.id.upload_ll)
        download_ll = myView.findViewById(R.id.download_ll)
        title_ll = myView.findViewById(R.id.title_ll)
        pop_title = myView.findViewById(R.id.pop_title)
        pop_img_icn = myView.findViewById(R.id.pop_img_icn)
        editll?.visibility = View.GONE
        info_ll?.visibility = View.VISIBLE
        timeline_ll?.visibility = View.VISIBLE
        favLL?.visibility = View.VISIBLE

        // The header with the name and icon appears only outside list mode. The icon depends on
        // isParent, which must not be null.
        if (tileview == "list"){
            title_ll?.visibility = View.GONE
        }else{
            title_ll?.visibility = View.VISIBLE
            pop_title?.text = data.mod_name
            if (data.isParent!!){
                pop_img_icn?.setImageResource(R.drawable.ic_folder_cust)
            }else{
                pop_img_icn?.setImageResource(R.drawable.ic_folder_empty)
            }
        }

        // The star image stays the same in both states. Only the label shows whether the item is a
        // favorite.
        favBox?.setImageResource(R.drawable.star_empty)
        if (data.is_fav!!){
            favText?.text = "Mark Unfavorite"
        }else{
            favText?.text = "Mark Favorite"

        }

        favLL?.setOnClickListener(){
            // The dimming overlay shown with the popup must be hidden here too, or it stays over
            // the screen.
            view!!.findViewById<View>(R.id.bg).visibility= View.GONE
            popupWindow?.dismiss()
            // indexOf matches by equality and gives -1 when data is not in lisdata. That -1 is
            // still passed as the position, because !! only rejects a null list.
            val position = lisdata?.indexOf(data)!!
            // Entries of type "l" are starred by id, and all other types by mod_id.
            if (data?.type == "l"){
                markFav?.makeStarPopup(data?.is_fav!!,data?.id!!,"documents","document_fav",position)
            }else{
                markFav?.makeStarPopup(data?.is_fav!!,data?.mod_id!!,"documents","document_fav",position)
            }
        }

        timeline_ll?.setOnClickListener(){
            view!!.findViewById<View>(R.id.bg).visibility= View.GONE
            popupWindow?.dismiss()
            // Timelines use id for "d" and mod_id for "f". Any other type only closes the popup.
            when {
                data.type == "d" -> {
                    getDocumentTimeline(dataid = data?.id!!)
                }
                data.type == "f" -> {
                    getDocumentTimeline(dataid = data?.mod_id!!)
                }
            }
        }

        // The popup is created after the listeners are attached. That works because they read
        // popupWindow only when clicked.
        popupWindow = PopupWindow(myView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Upload is offered only on folders whose is_edit is exactly "1". A null is_edit throws at
        // the !!.
        if (data.type == "f" && data.is_edit?.equals("1")!!) {
            upload_ll?.visibility = View.VISIBLE
        }else{
            upload_ll?.visibility = View.GONE
        }

        download_ll?.visibility = View.VISIBLE

        download_ll?.setOnClickListener {
            var fileName = ""
            // The default link downloads a folder as a zip. Type "d", matched ignoring case,
            // switches to the file endpoint and the item's own extension.
            var s: String? = "${constant?.folderUrl}/docs/downloadfolder?file=${data.mod_id}"
            fileName = "${data.mod_name!!}.zip"

            if (data.type?.equals("d",true)!!){
                s = "${constant?.fileUrl}/files/get?uidKey=${myPreferences!!.loginToken.getValueFromPreference() }&ccode=${myPreferences!!.ccode.getValueFromPreference() }&file=${data.mod_id}&mode=file_download"
                fileName = "${data.mod_name!!}.${data.ext}"
            }
            // The query carries the login token, so only the base link is logged
            Log.e("link become---->",s.substringBefore("?"))
            // The try covers closing the popup as well as the download, so a failure in either
            // only prints a stack trace.
            try {
                view!!.findViewById<View>(R.id.bg).visibility= View.GONE
                popupWindow?.dismiss()
                DownloadFilesApi(context!!).callForDownloadFile(url = s,fileName)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        info_ll?.setOnClickListener {
            view!!.findViewById<View>(R.id.bg).visibility= View.GONE
            popupWindow?.dismiss()
            InfoDetailDialog(data)
        }
        upload_ll?.setOnClickListener {
            Log.e("value=-------?", data.mod_id.toString())
            // The FAB menu closes before the upload screen opens. The result with request code 1
            // goes to the activity, not to this fragment.
            mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
            val intent = Intent(context, UploadAttachments::class.java)
            intent.putExtra(constant?.itemId, data.mod_id.toString())
            intent.putExtra(constant?.itemName, "docs")
            activity?.startActivityForResult(intent, 1)
        }
        trashLL?.setOnClickListener(DocumentSingleDetailPopWindowTrash(this,data))
    }

    fun showPopupImage(view: ImageView) {
        // The popup opens a third of the screen above the FAB menu. On a 1800 px screen, that is
        // 600 px up and 10 px left.
        val displayHeight: Int = context?.getScreenHeight()!!
        mainView.findViewById<View>(R.id.bg).visibility = View.VISIBLE
        Log.e("height----->",(displayHeight/4).toString()+"----"+popupWindow?.height.toString()+"----"+"("+(-displayHeight/4)+")"+"---")

        popupWindow?.showAsDropDown(mainView.findViewById<FloatingActionMenu>(R.id.fab_menu_new), -10, -displayHeight/3, Gravity.BOTTOM or Gravity.RIGHT)
    }

    private fun showPopup(view: ImageView) {
        mainView.findViewById<View>(R.id.bg).visibility = View.VISIBLE
        popupWindow?.showAsDropDown(view,0,0)
    }

    private fun showPopup(view: LinearLayout) {
        mainView.findViewById<View>(R.id.bg).visibility = View.VISIBLE
        popupWindow?.showAsDropDown(view,-10,0)
    }

    fun setGroups(){
        // Fill the group list of the dialog
        if (!allgroups) {
            adapterGroups = DocumentSingleDetailSetGroups(this,context, listGroups)
            try {
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = LinearLayoutManager(context!!,LinearLayoutManager.VERTICAL,false)
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterGroups
                // With more than three groups, the list is fixed at 300 px so it scrolls inside
                // the dialog.
                if (listGroups.size > 3) {
                    val params: ViewGroup.LayoutParams = dialog?.findViewById<RecyclerView>(R.id.user_group)!!.layoutParams
                    params.height = 300
                    dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutParams = params
                }
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = true
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = true
            }catch (e:Exception){
                Log.e("exception doc--->", "${e.printStackTrace()}")
            }

        }
        else{
            // In all-groups mode there is a single "All Groups" row, and user selection is turned
            // off.
            var data = arrayListOf<ListDataNew>()
            data.add(ListDataNew("All Groups","","","","view"))
            adapterGroups = DocumentSingleDetailSetAllGroups(this,data,context, data)
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = LinearLayoutManager(context!!,LinearLayoutManager.VERTICAL,false)
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterGroups

            val userSet = HashSet<Any?>()
            val noDuplicateList =  ArrayList<ListDataNew>()
            // Rows are deduplicated by id, so only distinct groups count toward the height limit.
            data.forEach { newData -> if (userSet.add(newData.id)){ noDuplicateList.add(newData)} }

            if (noDuplicateList.size > 3) {
                val params: ViewGroup.LayoutParams = dialog?.findViewById<RecyclerView>(R.id.user_group)!!.layoutParams
                params.height = 300
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutParams = params
            }
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = false
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = false
        }
    }

}
