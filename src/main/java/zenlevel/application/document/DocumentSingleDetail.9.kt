package zenlevel.application.document

import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.TimeLineResponse
import com.melvivio.crm.Utils.*
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment running document actions: trashing a folder, adding a link and showing a document's
 * timeline. Every request carries uidKey and ccode from preferences.
 */
class DocumentSingleDetail : Fragment() {

    private var retrofit: ServiceApi? = null
    private var retrofitPost: ServiceApi? = null
    var myPreferences: MyPreferences? = null

    /**
     * Needs the fragment attached, a "value" argument and stored credentials; each of these is
     * force-unwrapped.
     */
    fun trashFolderApi(singlefolders:folders) {
        Log.e("parent issss--->", arguments?.getString("value")!!)
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))

              // Only a type of exactly lowercase "l" sends the folder's own id; every other type,
              // including null, sends mod_id instead.
              if (singlefolders.type.equals("l",false))
              {
                  map.put("type_id", singlefolders.id!!)
              }
              else
                  map.put("type_id", singlefolders.mod_id!!)


        map.put("doc_type",singlefolders.type!!)
        // doc_id comes from stored preferences, not from the folder being trashed.
        map.put("doc_id",getValueFromPreference(myPreferences?.docid!!))

        println("maping is   $map")
        val link = retrofitPost?.trashFolder(map)
        link?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("fails----->", "${t.cause?.localizedMessage}")
                println("Document api In Error ${call.request().url()} <------> ${t.localizedMessage}")
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Progress is hidden before the status check so every response path closes it.
                hideProgress()
                val code = response.code()
                println("doccode : $code and link is ${call.request().url()}")
                // Only exactly 200 counts as success; any other code except 401 shows the generic
                // server error toast.
                if (code == 200) {

                    // The body stream is read once here; calling string() again would find it
                    // consumed.
                    val resp = JSONObject(response.body()?.string())
                        Log.e("reslt-------->", "$resp")

                    val msg = resp.optString("message")
                    context?.let { toast(it, msg) }

                    // On success the folder is dropped from the local grid list rather than
                    // reloading from the server.
                    adapterMainGrid?.list?.remove(singlefolders)
                    adapterMainGrid?.updateList(adapterMainGrid?.list)

                } else if (code == 401) {
                    unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)

                } else {

                    context?.let { toast(it, "Internal server error. Please try again") }
                }
            }
        })
    }

    fun addUrlApi(link:String,title:String,modid:String) {
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))

        map.put("title",title)
        map.put("link", link)
        // Links added here are always marked public under the "docs" module.
        map.put("is_public", "1")
        map.put("module_type", "docs")
        map.put("module_id", modid)

        println("maping is   $map")
        val callapi = retrofitPost?.addlinks(map)
        callapi?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("fails----->", "${t.cause?.localizedMessage}")
                println("Document api In Error ${call.request().url()} <------> ${t.localizedMessage}")
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // On 200 the progress dialog is not hidden here, unlike the failure, 401 and
                // other-code branches below.
                val code = response.code()
                println("doccode : $code and link is ${call.request().url()}")
                if (code == 200) {

                    val resp = JSONObject(response.body()?.string())
                    Log.e("reslt link add-------->", "$resp")

                    val msg = resp.optString("message")
                    context?.let { toast(it, msg) }

                    // The list is reloaded from the "value" argument, which is used both as the
                    // parent id and inside the dropdown key; "7" gives "dropdown_7".
                    getLandingPageDocuments("document_count", "child", arguments?.getString("value")!!, "dropdown_${arguments?.getString("value")!!}", false)

                } else if (code == 401) {
                    hideProgress()
                    unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)

                } else {
                    hideProgress()
                    context?.let { toast(it, "Internal server error. Please try again") }
                }
            }
        })
    }


    private fun showBottomSheetDialog(timeline:ArrayList<SingleTimeline>?) {
        val dialog = BottomSheetDialog(context!!)
        dialog.setContentView(R.layout.bottom_sheet_dialog)

        val height = getScreenHeight(context!!)

        val timeline_rv = dialog.findViewById<RecyclerView>(R.id.timline_rv)!!
        val parentll = dialog.findViewById<RelativeLayout>(R.id.parentll)!!

        // The sheet is at least three quarters of the screen height, using integer division: a
        // 2001 px screen gives 2001 - 500 = 1501.
        parentll.minimumHeight = (height - (height/4))

        val adapter = object : GenericAdapter<SingleTimeline>(context, timeline!!) {
            override fun onBindData(holder1: RecyclerView.ViewHolder, data: SingleTimeline?) {
                val cholder = holder1 as ViewHolder
                cholder.timeline_username.text = data!!.title
                cholder.timeline_detail.text = Html.fromHtml(data.message)

                activity?.downloadImage(cholder.timeline_user_pic,makeImageLink(context!!,data.image!!,"imagemetadata","view"))

                // Times are shown on a 12-hour clock with an AM/PM marker, followed by the day,
                // short month and two-digit year.
                cholder.timeline_time.text = changeDocDateIntoLocalTime(data.create_at!!, "hh:mm a | dd MMM yy")
            }

            override fun setViewHolder(parent: ViewGroup, onRecyclerItemClicked: OnRecyclerItemClicked): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.inflate_item_timeline, parent, false)
                return ViewHolder(context, view, onRecyclerItemClicked )
            }

            override fun onGetRecyclerItemClickListener(): OnRecyclerItemClicked {
                // timeline rows do nothing on click
                return object : OnRecyclerItemClicked {
                    override fun onItemClicked(view: View?, position: Int) {
                    }
                }
            }
        }
        timeline_rv.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        timeline_rv.adapter = adapter

        dialog.show()
    }

    private fun getDocumentTimeline(dataid : String?) {

        Log.e("mod id------>",dataid)

        showProgressDialog(context!!, false)
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))
        map.put("related", dataid!!)
        map.put("call", "app")
        map.put("type", "docs")
        // One request fetches page 1 with up to 1000 entries, so longer timelines are cut at 1000.
        map.put("offset", "1")

        map.put("page", "1")
        map.put("limit", "1000")

        val listCL = retrofit?.getActivitiesTimeline(map)
        listCL?.enqueue(object : Callback<TimeLineResponse> {
            override fun onFailure(call: Call<TimeLineResponse>, t: Throwable) {
                hideProgress()
                println("Error while fetch Activity Comments " + call.request().url())
            }

            override fun onResponse(call: Call<TimeLineResponse>, response: Response<TimeLineResponse>) {

                val code = response.code()
                println("Dynamic List Activity : $code and link is ${call.request().url()}")
                hideProgress()
                if (code == 200) {
                    // The sheet opens only when the timeline has at least one entry; an empty list
                    // shows nothing.
                    if (response.body()?.timeline?.size!! >0)
                    showBottomSheetDialog(response.body()?.timeline)


                } else if (code == 401) {
                    // unauthorized: no message is shown here
                } else {

                    context?.let { toast(it, "Internal server error. Please try again") }

                }
            }
        })
    }

}
