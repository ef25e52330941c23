package zenlevel.application.document

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.documentList
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeDocDateIntoLocalTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.retrofit.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The documents' landing page, created by the drawer's "documents" row with the slug in its
 * arguments. It lists the top folders (docs/folders/get, as DocumentSingleDetail lists a folder)
 * and opens DocumentSingleDetail for the folder tapped. The list is fetched again each time the
 * page shows, so folders made, renamed or trashed there show here on the way back.
 */
class DocumentHome : Fragment() {

    lateinit var mainView: View

    private var topBar: TopBarControls? = null
    private var retrofit: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    private var constant: Constant? = null
    private var topFolders: ArrayList<folders> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_document_home, container, false)
        constant = Constant()
        myPreferences = MyPreferences(context!!)
        retrofit = (activity?.application as MyApplication).serviceApiGet
        mainView.findViewById<RecyclerView>(R.id.doc_file_rv).layoutManager =
            LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        mainView.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            getTopFolders(false)
        }
        return mainView
    }

    override fun onResume() {
        super.onResume()
        setHeader()
        getTopFolders(true)
    }

    fun setHeader() {
        // The host activity must implement TopBarControls, or this cast throws.
        topBar = activity as TopBarControls
        // true shows the documents icon and makes "documents" the slug of the search and filter
        // screens.
        topBar?.changeTitleName(arguments?.getString(constant!!.slugValue)!!, true)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.hideSearchFromBar(View.VISIBLE)
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search")
        topBar?.showFieldColumnIcon(View.VISIBLE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.updateInfoBar(View.GONE, "")
        // A saved "documents" filter shows the white filter icon, as on DocumentSingleDetail.
        if (myPreferences?.getStringValues("documents", "")!!.isNotEmpty()) {
            topBar?.changeModuleSettingIcon(R.drawable.filter_white)
        } else {
            topBar?.changeModuleSettingIcon(R.drawable.ic_filter)
        }
    }

    /**
     * Asks docs/folders/get for the folders at the top (call "parent", no id), newest first, with
     * the saved "documents" filter.
     */
    fun getTopFolders(loader: Boolean) {
        if (loader) {
            showProgressDialog(context!!)
        }
        val hitMap: HashMap<String, Any> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["parent_id"] = ""
        hitMap["call"] = "parent"
        hitMap["type"] = "f"
        hitMap["sort"] = "created"
        hitMap["sortby"] = "DESC"
        hitMap["filter"] = myPreferences?.getStringValues("documents", "")!!
        retrofit?.getDocumentLists(hitMap)?.enqueue(object : Callback<documentList> {
            override fun onFailure(call: Call<documentList>, t: Throwable) {
                println("Document home In Error " + call.request().url() + " <------> " + t.localizedMessage)
                hideProgress()
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
            }

            override fun onResponse(call: Call<documentList>, response: Response<documentList>) {
                hideProgress()
                println("Document home : " + response.code() + " and link is " + call.request().url())
                // The answer is dropped once the page has gone.
                if (view == null) return
                mainView.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                when (response.code()) {
                    200 -> showFolders(response.body()!!.data)
                    401 -> unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)
                    else -> print("Internal server error while fetch top folders")
                }
            }
        })
    }

    private fun showFolders(list: ArrayList<folders>) {
        topFolders = list
        mainView.findViewById<TextNormal>(R.id.no_doc_text).visibility =
            if (topFolders.isEmpty()) View.VISIBLE else View.GONE
        mainView.findViewById<RecyclerView>(R.id.doc_file_rv).adapter =
            object : GenericAdapter<folders>(context, topFolders) {
                override fun onBindData(holder1: RecyclerView.ViewHolder, data: folders?) {
                    val holder = holder1 as ViewHolder
                    holder.title_document.text = data!!.mod_name
                    holder.created_date.text =
                        "Created: ${changeDocDateIntoLocalTime(data.createon, "dd/MM/yy hh:mm a")}"
                    // A folder holding others shows the full folder icon.
                    if (data.isParent == true) {
                        holder.folder_img.setImageResource(R.drawable.ic_folder_cust)
                    } else {
                        holder.folder_img.setImageResource(R.drawable.ic_folder_empty)
                    }
                }

                override fun setViewHolder(
                    parent: ViewGroup?,
                    mOnRecycledItemClicked: GenericAdapter.OnRecyclerItemClicked?
                ): RecyclerView.ViewHolder {
                    val view: View = LayoutInflater.from(this@DocumentHome.context)
                        .inflate(R.layout.item_document_home, parent, false)
                    return ViewHolder(this@DocumentHome.context, view, mOnRecycledItemClicked)
                }

                override fun onGetRecyclerItemClickListener(): GenericAdapter.OnRecyclerItemClicked {
                    return object : GenericAdapter.OnRecyclerItemClicked {
                        override fun onItemClicked(view: View?, position: Int) {
                            if (position < 0) return
                            openFolder(topFolders[position])
                        }
                    }
                }
            }
    }

    /**
     * Opens a top folder. Without a "from" argument DocumentSingleDetail works at the top level:
     * its "create folder" gives the full dialog with the users' and groups' rights.
     */
    private fun openFolder(folder: folders) {
        Log.e("open top folder--->", folder.mod_id)
        val bundle = Bundle()
        bundle.putString("value", folder.mod_id)
        bundle.putString("name", folder.mod_name)
        bundle.putString("edit_right", folder.is_edit)
        val detail = DocumentSingleDetail()
        detail.arguments = bundle
        (activity as AppCompatActivity).replaceFragment(detail, "document")
    }
}
