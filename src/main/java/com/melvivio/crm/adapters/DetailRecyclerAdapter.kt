/*
 * Binds the rows of a detail screen's related-item list, where the row layout and click behaviour
 * depend on the lowercased tab type given at construction. Each bind reads one ItemDetail and
 * fills the shared notification row layout. It then attaches a click that reopens a detail screen
 * for that item, opens a document or link, or downloads the file. Contact rows under leads or
 * deals also get a make-primary button, which posts to the service API and, on success, moves the
 * primary flag in the list and rebinds every row. isPrimaryPosition is the state that binding and
 * that callback share.
 */
package com.melvivio.crm.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.ListDetail.ItemDetail
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.changeNOUtcWaliDateTime
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.changeUtcWaliDate
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkExternalPermission
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.WebApi.DownloadFilesApi
import com.melvivio.crm.dialog_class.ShowAttachments
import com.melvivio.crm.retrofit.ServiceApi

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity acts as the context, as the source of the application's service API and as the
 * receiver of the permission check. The list is held by reference and changed in place by contact
 * binding and by the primary callback.
 */
class DetailRecyclerAdapter(activity: AppCompatActivity, list: ArrayList<ItemDetail>, type: String, dataId: String, slugValue: String) : RecyclerView.Adapter<DetailRecyclerAdapter.ViewHolder>() {
    internal var context: Context? = null
    private var arrayList: ArrayList<ItemDetail>? = null
    private var servicePost: ServiceApi? = null
    /**
     * Sent as lead_id when making a contact primary, and as the item id when opening an image
     * attachment.
     */
    var getDataId: String? = null
    private var tabType: String? = null
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null
    /**
     * Index of the row last bound as primary, or -1 if none has been bound. callPrimaryApi clears
     * that row's flag before setting the new one. Only binding updates this value, so it reflects
     * the last primary row drawn.
     */
    private var isPrimaryPosition: Int? = -1
    /**
     * Slug of the parent record. It picks the date conversion, decides whether primary controls
     * appear, and is passed to makeImageLink and to ShowAttachments.
     */
    var parentSlugValue = ""
    /**
     * Lowercase slugs whose rows open ActivityDetailScreen instead of ListDetailScreen.
     */
    private val activitySlugList: ArrayList<String>
    internal var classReference: AppCompatActivity? = null

    init {
        this.classReference = activity
        this.context = activity
        this.arrayList = list
        getDataId = dataId
        // Lowercased once, so every tab comparison below can use lowercase literals; for example,
        // "Documents" matches "documents".
        type.toLowerCase().also { this.tabType = it }
        this.layoutInflater = LayoutInflater.from(activity)
        this.myPreferences = MyPreferences(activity)
        // Casts the activity's application to MyApplication, so an activity whose application is
        // any other class throws here.
        this.servicePost = (classReference?.application as MyApplication).serviceApiPost
        parentSlugValue = slugValue
        this.activitySlugList = arrayListOf("visits", "others", "calls", "vc", "email")
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // Every tab uses the same row layout; visibility settings made during binding decide which
        // parts of it show.
        val view = layoutInflater!!.inflate(R.layout.inflate_notification_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        // The position argument is ignored; setHolderValues reads holder.adapterPosition instead.
        setHolderValues(viewHolder)
    }

    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    @SuppressLint("SetTextI18n")
    private fun setHolderValues(holder: ViewHolder) {
        // Text fields go through makeNullToEmpty so later comparisons and assignments work on
        // strings; is_primary is read as it stands, and note is trimmed first.
        val lastModify = arrayList!![holder.adapterPosition].lastmodify.makeNullToEmpty()
        val type = arrayList!![holder.adapterPosition].type.makeNullToEmpty()
        val phone = arrayList!![holder.adapterPosition].phone.makeNullToEmpty()
        val email = arrayList!![holder.adapterPosition].email.makeNullToEmpty()
        val conName = arrayList!![holder.adapterPosition].con_name.makeNullToEmpty()
        val isPrimary = arrayList!![holder.adapterPosition].is_primary
        val title = arrayList!![holder.adapterPosition].title.makeNullToEmpty()
        val uploadBy = arrayList!![holder.adapterPosition].uploadby.makeNullToEmpty()
        var linkFileName = arrayList!![holder.adapterPosition].filename.makeNullToEmpty()
        val fileOrigin = arrayList!![holder.adapterPosition].fileorigin.makeNullToEmpty()
        val ext = arrayList!![holder.adapterPosition].ext.makeNullToEmpty()
        val docType = arrayList!![holder.adapterPosition].doc_type.makeNullToEmpty()
        val packageTextShow = arrayList!![holder.adapterPosition].package_text_show.makeNullToEmpty()
        val leadStatus = arrayList!![holder.adapterPosition].lead_status.makeNullToEmpty()
        val leadInchargeTextShow = arrayList!![holder.adapterPosition].lead_incharge_text_show.makeNullToEmpty()
        val note = arrayList!![holder.adapterPosition].note?.toString()?.trim().makeNullToEmpty()
        val noteBy = arrayList!![holder.adapterPosition].noteby.makeNullToEmpty()

        // Service dates are not in UTC, everything else is converted to local time
        val dateTextShow = if (parentSlugValue == "service") {

            lastModify.changeNOUtcWaliDateTime()

        } else {

            lastModify.changeUtcDateIntoLocalTime("dd/MM/yyyy hh:mm aa")
        }


        val dateText = dateTextShow


        // Documents show a file icon instead of the user image. Links always get the link icon,
        // and other files get an icon chosen from their extension by getParticularImage.
        if (tabType == "documents") {
            // The FROM_HTML_MODE_LEGACY overload exists only from API 24 (N); older versions use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvTitle?.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.tvTitle?.text = Html.fromHtml(title)
            }
            holder.userImg?.visibility = View.GONE
            holder.ivFile?.visibility = View.VISIBLE
            holder.slug_type?.visibility = View.GONE
            if (type == "link") {
                holder.ivFile?.setImageResource(R.drawable.ic_link)
            } else {
                holder.ivFile?.setImageResource(constant!!.getParticularImage(ext!!))
            }
        } else {
            holder.userImg?.visibility = View.VISIBLE
            holder.ivFile?.visibility = View.GONE
        }
        when (tabType) {
            "contacts" -> {
                // Copies con_id into _id in the shared list, so openThisScreenAgain, which sends
                // _id, opens the contact's own record.
                arrayList?.get(holder.adapterPosition)?._id = arrayList?.get(holder.adapterPosition)?.con_id
                holder.tvTitle?.text = conName
                holder.tvMessage?.text = email
                holder.userImg?.visibility = View.VISIBLE
                holder.tvUser?.text = phone
                openThisScreenAgain(holder.view!!, arrayList?.get(holder.adapterPosition)!!)

                // Primary controls show only when the parent record is a lead or deal; otherwise
                // both the primary label and the button are hidden.
                if (parentSlugValue == "leads" || parentSlugValue == "deals") {
                    holder.rightLayout?.visibility = View.VISIBLE
                    holder.slug_type?.visibility = View.GONE
                    // is_primary must be non-null here. A primary row shows the label and records
                    // its index in isPrimaryPosition; any other row shows the make-primary button.
                    if (isPrimary!!) {
                        holder.textPrimary?.visibility = View.VISIBLE
                        holder.makePrimary?.visibility = View.GONE
                        isPrimaryPosition = holder.adapterPosition
                    } else {
                        holder.textPrimary?.visibility = View.GONE
                        holder.makePrimary?.visibility = View.VISIBLE
                    }
                } else {
                    holder.textPrimary?.visibility = View.GONE
                    holder.makePrimary?.visibility = View.GONE
                }
                // The position is read when the button is clicked, not when the row is bound, so
                // the request uses the row's current position.
                holder.makePrimary?.setOnClickListener {
                    val conId = arrayList?.get(holder.adapterPosition)?.con_id
                    println("Clicked P button for call service $conId")
                    callPrimaryApi(conId!!, holder.adapterPosition)
                }
            }
            "activities" -> {
                // Activity rows show only the raw title and get no click listener in this branch.
                holder.tvTitle?.text = arrayList!![holder.adapterPosition].title
            }
            "deals" -> {
                // Deal and lead rows show the package, the person in charge and the status without
                // a user image, and open the item's detail screen when clicked.
                holder.tvTitle?.text = packageTextShow
                holder.tvUser?.text = leadInchargeTextShow
                holder.tvMessage?.text = leadStatus
                holder.userImg?.visibility = View.GONE

                openThisScreenAgain(holder.view!!, arrayList?.get(holder.adapterPosition)!!)
            }
            "leads" -> {

                holder.tvTitle?.text = packageTextShow
                holder.tvUser?.text = leadInchargeTextShow
                holder.tvMessage?.text = leadStatus
                holder.userImg?.visibility = View.GONE

                openThisScreenAgain(holder.view!!, arrayList?.get(holder.adapterPosition)!!)
            }
            "documents" -> {
                // A document with an empty doc_type hides the message line.
                if (docType!!.isEmpty()) {
                    holder.tvMessage?.visibility = View.GONE
                }
                holder.slug_type?.visibility = View.GONE
                if (linkFileName?.startsWith("http://")!!) {
                    linkFileName = linkFileName!!.replace("http://", "")
                } else if (linkFileName!!.startsWith("https://")) {
                    linkFileName = linkFileName!!.replace("https://", "")
                }
                holder.tvTitle?.text = linkFileName
                holder.tvMessage?.text = docType
                if (type == "link") {
                    // Links show only the date, in dd/MMM/yyyy. The space in lastmodify is
                    // replaced with T before changeUtcWaliDate parses it, while uploaded files
                    // show the date and time chosen above.
                    holder.tvUser?.let { tvUser ->
                        val dateWithT = lastModify?.replace(" ", "T")
                        tvUser.text =
                                "${dateWithT.changeUtcWaliDate(true, "dd/MMM/yyyy")} by $uploadBy"

                    }
                } else {
                    holder.tvUser?.text = dateText + " by " + uploadBy
                }

                // Document titles take the colour from changeTopBarColor, and the doc type uses
                // the notification title colour.
                holder.tvTitle?.setTextColor(context?.let { changeTopBarColor(it) }!!)
                holder.tvMessage?.setTextColor(ContextCompat.getColor(context!!, R.color.notification_title_color))


                // On click, links go to the browser, jpg, png and jpeg files go to
                // ShowAttachments, and anything else goes to a local lookup and then a download.
                // The extension check is case-sensitive.
                holder.view?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        if (type == "link") {
                            constant?.openBrowser(context!!, linkFileName)

                        } else if (ext == "jpg" || ext == "png" || ext == "jpeg") {
                            // Passes ShowAttachments the parent slug, the file name, the record id
                            // and fileorigin as the item URL.
                            val intent = Intent(context, ShowAttachments::class.java)
                            intent.putExtra(constant?.slugValue, parentSlugValue)
                            intent.putExtra(constant?.itemName, linkFileName)
                            intent.putExtra(constant?.itemId, getDataId)
                            intent.putExtra(constant?.itemUrl, fileOrigin)
                            context?.startActivity(intent)
                        } else {
                            // When checkExternalPermission returns true, a toast asks for storage
                            // permission and nothing is opened or downloaded.
                            if (classReference?.checkExternalPermission()!!) {
                                context?.toast("Please allow Storage Permission First.")
                                return
                            }
                            // The download link is built before the lookup, but it is used only if
                            // no local copy is found.
                            val imageLink = context!!.makeImageLink(fileOrigin!!, parentSlugValue, "download")

                            // Open an already downloaded copy if one exists in the CRM folder
                            val mFolder = File(context?.getExternalFilesDir("CRM_INTERNAL"), "CRM")
                            // listFiles returns null when the folder does not exist, which skips
                            // the lookup and goes straight to the download. The search goes one
                            // level deep: for an entry with no children, the top-level entries are
                            // compared, and otherwise the entries inside that subfolder are
                            // compared, by name and ignoring case.
                            val files = mFolder.listFiles()
                            files?.let {
                                for (folder in it) {
                                    val insideFiles = folder.listFiles()
                                    if (insideFiles == null) {
                                        for (x in files.indices) {
                                            if (linkFileName.equals(files[x].name, true)) {
                                                val foundFileWithExtension = files[x].absoluteFile
                                                // A match hands the file to OpenParticularFile, and
                                                // the return below ends the click, so no download
                                                // starts.
                                                constant?.OpenParticularFile(context!!, foundFileWithExtension)
                                                val type = "application/$ext"
                                                val intent = Intent(Intent.ACTION_VIEW)
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                    intent.setDataAndType(
                                                            Uri.fromFile(foundFileWithExtension),
                                                            type
                                                    )
                                                } else {
                                                    intent.setDataAndType(
                                                            FileProvider.getUriForFile(
                                                                    context!!,
                                                                    context?.applicationContext?.packageName + ".fileprovider",
                                                                    foundFileWithExtension
                                                            ), type
                                                    )
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                }
                                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                return
                                            }
                                        }
                                    } else {
                                        for (x in insideFiles.indices) {
                                            if (linkFileName.equals(insideFiles[x].name, true)) {
                                                val foundFileWithExtension1 = insideFiles[x].absoluteFile
                                                // Handles a match inside a subfolder the same way as
                                                // a top-level match: OpenParticularFile is called
                                                // and the click returns before any download.
                                                constant?.OpenParticularFile(context!!, foundFileWithExtension1)
                                                val type = "application/$ext"
                                                val intent = Intent(Intent.ACTION_VIEW)
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                    intent.setDataAndType(
                                                            Uri.fromFile(foundFileWithExtension1),
                                                            type
                                                    )
                                                } else {
                                                    intent.setDataAndType(
                                                            FileProvider.getUriForFile(
                                                                    context!!,
                                                                    context?.applicationContext?.packageName + ".fileprovider",
                                                                    foundFileWithExtension1
                                                            ), type
                                                    )
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                }
                                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                return
                                            }
                                        }
                                    }
                                }
                            }


                            // The snackbar shows only when ListDetailScreen.asdasd is non-null;
                            // the download starts either way.
                            ListDetailScreen.asdasd?.let {
                                it.snackView("Please check Notification bar for download progress.")
                            }

                            DownloadFilesApi(context!!).callForDownloadFile(imageLink, linkFileName)

                        }

                    }
                })
            }
            else -> {
                // Rows of any other tab show only the title, and open the item's detail screen
                // when clicked.
                holder.tvMessage?.visibility = View.GONE
                holder.tvUser?.visibility = View.GONE
                holder.userImg?.visibility = View.GONE
                openThisScreenAgain(holder.view!!, arrayList?.get(holder.adapterPosition)!!)
            }
        }
    }

    /**
     * Sets the row click to open a new detail screen for tempModel, sending its id, email, phone
     * and slug in a bundle stored under itemBundle.
     */
    private fun openThisScreenAgain(view: View, tempModel: ItemDetail) {
        view.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                showProgressDialog(context!!, false)

                Log.e("single tap----", "----------")
                val backData = Bundle()
                backData.putString(constant?.itemId, tempModel._id)
                backData.putString(constant?.itemEmail, tempModel.mod_email)
                backData.putString(constant?.itemPhone, tempModel.mod_phone)
                backData.putString(constant?.itemName, tempModel.slug)
                // itemFillID is always sent empty from this adapter.
                backData.putString(constant?.itemFillID, "")
                val forwardDetail: Intent
                // slug must be non-null. It is lowercased before matching, so "Calls" opens
                // ActivityDetailScreen and "leads" opens ListDetailScreen.
                val type = tempModel.slug!!.toLowerCase()
                // Activity slugs open the activity detail screen, everything else the list detail screen
                forwardDetail = if(activitySlugList.contains(type)){
                    Intent(context, ActivityDetailScreen::class.java)
                }else{
                    Intent(context, ListDetailScreen::class.java)
                }
                forwardDetail.putExtra(constant?.itemBundle, backData)
                // NEW_TASK lets startActivity run from the stored context, and CLEAR_TOP closes
                // any screens above an existing instance of the target screen.
                forwardDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                forwardDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context?.startActivity(forwardDetail)

            }
        })
    }

    /**
     * Asks the server to make contact id the primary contact of the record in getDataId, sending
     * the stored login token and ccode. The progress dialog shown first is hidden in both
     * callbacks.
     */
    private fun callPrimaryApi(id: String, adapterPosition: Int) {
        showProgressDialog(context!!)
        val map = HashMap<String, String?>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["con_id"] = id
        map["lead_id"] = getDataId!!
        val call = servicePost?.makeContactPrimary(map)
        call?.enqueue(object : Callback<BasicResponse> {

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {

                hideProgress()

                // A network failure only hides the dialog and logs the URL; the list and the flags
                // stay unchanged.
                println("Make Contact Primary : Error " + call.request().url() + " and Error " + t.message)
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                hideProgress()

                val statusCode = response.code()

                println("primary Contact : " + statusCode + " and link is " + call.request().url())

                // Success needs both HTTP 200 and a body code equal to the string "200". A 200
                // response with any other body code shows only an error toast.
                if (statusCode == 200) {

                    if (response.body()?.code == "200") {
                        context?.toast(response.body()?.message!!)
                        // Clears the old primary row if one was bound, marks the clicked row, and
                        // rebinds every row, which moves isPrimaryPosition. For example, with the
                        // primary at 0 and a click at 2, row 0 becomes false, row 2 becomes true,
                        // and the rebind sets isPrimaryPosition to 2.
                        val previousPrimary = isPrimaryPosition
                        if (previousPrimary != null && previousPrimary >= 0) {
                            arrayList?.get(previousPrimary)?.is_primary = false
                        }
                        arrayList?.get(adapterPosition)?.is_primary = true
                        notifyDataSetChanged()
                    } else {
                        context?.toast("Error when make this contact Primary")
                    }
                } else if (statusCode == 401) {
                    // A 401 response opens the unauthorized-user dialog with the text from
                    // resources.
                    context.unAuthorizeDialog(context?.resources?.getString(R.string.unauthorize_user)!!)
                } else {
                    context?.toast("Internal server error. Please try again")
                }
            }
        })
    }


    /**
     * Returns each position as its own view type. RecyclerView pools holders by type, so a holder
     * is only ever rebound to the same index, and every row inflates its own view.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the row's views once. Each field is null if the inflated layout has no view with
     * that id, which is why binding reaches them through ?.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvUser: TextView? = null
        var userImg: ImageView? = null
        var textPrimary: TextView? = null
        var makePrimary: TextView? = null
        var ivFile: ImageView? = null
        var slug_type: ImageView? = null
        var rightLayout: LinearLayout? = null

        init {
            this.view = convertView
            tvTitle = convertView.findViewById(R.id.tvTitle)
            tvMessage = convertView.findViewById(R.id.tvMessage)
            tvUser = convertView.findViewById(R.id.tvUser)
            userImg = convertView.findViewById(R.id.userImg)
            // The user image starts hidden; binding shows it again for the tabs that need it.
            userImg?.visibility = View.GONE
            textPrimary = convertView.findViewById(R.id.textPrimary)
            makePrimary = convertView.findViewById(R.id.makePrimaryButton)
            ivFile = convertView.findViewById(R.id.ivFile)
            slug_type = convertView.findViewById(R.id.slug_type)
            rightLayout = convertView.findViewById(R.id.rightLayout)

        }
    }
}
