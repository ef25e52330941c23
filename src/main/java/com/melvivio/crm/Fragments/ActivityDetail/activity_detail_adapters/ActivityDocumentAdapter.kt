/*
 * Lists the documents and links attached to an activity, one row each, and decides what a tap on a
 * row does. Rows of type "link" open the stored name in a browser, and jpg, png and jpeg files
 * open in the ShowAttachments screen with this adapter's dataId. Any other file is searched for
 * one folder level below Downloads/CRM and opened with a viewer app; if no file matches, a
 * download is started instead. The constructor's context must be an AppCompatActivity, and
 * updateList swaps the whole backing list.
 */
package com.melvivio.crm.Fragments.ActivityDetail.activity_detail_adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleDocument
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.DownloadFilesApi
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.dialog_class.ShowAttachments

import java.io.File

/**
 * dataId goes to ShowAttachments as the item id and into makeImageLink when a download link is
 * built.
 */
class ActivityDocumentAdapter(
    context: Context,
    menuList: ArrayList<SingleDocument>,
    private var dataId: String
) :
    RecyclerView.Adapter<ActivityDocumentAdapter.ViewHolder>() {
    internal var context: Context? = context
    private var arrayList: ArrayList<SingleDocument> = menuList
    private var myPreferences: MyPreferences
    private var constants = Constant()
    private var activity: AppCompatActivity
    private var layoutInflater: LayoutInflater? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The given list is kept by reference and every row is redrawn; nothing is diffed.
     */
    fun updateList(arrayList: ArrayList<SingleDocument>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * layoutInflater is set in the init block, so the !! here depends on construction having
     * finished.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            layoutInflater!!.inflate(R.layout.inflate_notification_layout, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // The row is read through adapterPosition rather than the position argument.
        val innerList = arrayList[viewHolder.adapterPosition]

        val type = innerList.type
        val doc_type = innerList.doc_type
        var name = innerList.filename
        val filetype = innerList.filetype
        val fileorigin = innerList.fileorigin
        // The UTC timestamp is shown in local time using a day/month/year, 12-hour pattern with an
        // AM/PM marker.
        val lastmodify =
            changeUtcDateIntoLocalTime(
                innerList.lastmodify,
                "dd/MM/yyyy hh:mm aa"
            )

        // A null doc_type throws here. An empty one hides the message line instead of showing
        // blank text.
        if (doc_type!!.isEmpty()) {
            viewHolder.tvMessage?.visibility=View.GONE
        } else {
            viewHolder.tvMessage?.visibility=View.VISIBLE
        }

        if (name!!.startsWith("http://")) {
            name = name.replace("http://", "")
        } else if (name.startsWith("https://")) {
            name = name.replace("https://", "")
        }
        viewHolder.tvTitle?.text = name
        viewHolder.tvMessage?.text = doc_type

        // Renders as "<local time> by <uploadby>".
        viewHolder.tvUser?.text = "$lastmodify by " + innerList.uploadby

        // The !! throws if context was cleared. changeTopBarColor supplies the title colour.
        viewHolder.tvTitle?.setTextColor(context?.let { changeTopBarColor(it) }!!)
        viewHolder.tvMessage?.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.notification_title_color
            )
        )

        // Every row hides the user image and slug icon and always shows the file icon.
        viewHolder.userImg?.visibility = View.GONE
        viewHolder.ivFile?.visibility = View.VISIBLE
        viewHolder.slug_type?.visibility = View.GONE

        if (type == "link") {
            viewHolder.ivFile?.setImageResource(R.drawable.ic_link)
        } else {
             // filetype must be non-null for non-link rows, or this throws before any click.
             viewHolder.ivFile?.setImageResource(constant!!.getParticularImage(filetype!!))
        }

        viewHolder.view?.setOnClickListener {

            // name and filetype are captured at bind time, so a click uses this row's values even
            // after scrolling.
            if (type == "link") {
                constant?.apply {
                    openBrowser(context!!, name)
                }
            } else {
                // The comparison is case-sensitive, so "JPG" falls through to the open-or-download
                // branch.
                if (filetype == "jpg" || filetype == "png" || filetype == "jpeg"
                ) {
                    context?.startActivity(
                        Intent(
                            context,
                            ShowAttachments::class.java
                        )
                          .putExtra(constant?.slugValue, "activity")
                          .putExtra(constant?.itemName, name)
                          .putExtra(constant?.itemId, dataId)
                          .putExtra(constant?.itemUrl, fileorigin)
                    )
                } else {

                    // A name without a '.' is used whole. "Report.pdf"
                    // becomes "Report".
                    val fileName =
                        name.substringBeforeLast(".")

                    // The download link is built before the local search but is only used if no
                    // local file matches.
                    val fileObj = makeImageLink(context!!,
                        fileorigin!!,
                        dataId,
                        "download")

                    // Open the file if it was already downloaded, otherwise start the download
                    val path =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    // Only subfolders of CRM are scanned. Plain files directly in CRM return null
                    // from listFiles and are skipped by the continue.
                    val directory = File(path, "CRM")
                    val listFiles = directory.listFiles() ?: emptyArray<File>()
                    for (file in listFiles) {
                        val listFile = file.listFiles() ?: continue
                        for (singleFile in listFile.indices)
                            // Names are matched ignoring case against the name without its
                            // extension. "Report.pdf" matches a stored file named "report" but not
                            // "Report.pdf".
                            if (fileName.equals(listFile[singleFile].name, true)) {
                                val myFile = listFile[singleFile].absoluteFile
                                // The MIME type is looked up from the extension, falling back to
                                // "application/" plus the extension.
                                var str = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filetype)
                                    ?: "application/$filetype"
                                try {
                                    var intent = Intent(Intent.ACTION_VIEW)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        val uri = FileProvider.getUriForFile(context!!,
                                            context?.applicationContext?.packageName + ".fileprovider",
                                            myFile)
                                        intent.setDataAndType(uri, str)
                                        // Without this grant the viewer app cannot read the
                                        // content URI.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    } else {
                                        intent.setDataAndType(Uri.fromFile(myFile), str)
                                    }
                                    // Keeps the viewer out of the back stack once the user leaves
                                    // it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                    context?.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    // Thrown when no installed app handles the MIME type. It is
                                    // reported with a toast, not rethrown.
                                    context?.let {
                                        toast(it,
                                            "Your device doesn't have an application to view this file")
                                    }
                                }
                                // Stops at the first match so a file already on disk is not
                                // downloaded again.
                                return@setOnClickListener
                            }
                    }
                    // The snackbar is shown only when ListDetailScreen.asdasd is non-null. The
                    // download starts either way.
                    ListDetailScreen.asdasd?.apply {
                        snackView(this,
                            "Please check Notification bar for download progress.")
                    }
                    DownloadFilesApi(context!!).callForDownloadFile(fileObj, fileorigin)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Each position reports its own view type, so RecyclerView never recycles a holder from one
     * position into another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the row's views once per holder so binding does not repeat findViewById.
     */
    inner class ViewHolder(convertView: View) :
        RecyclerView.ViewHolder(convertView) {

        var view: View? = null
        var userImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvUser: TextView? = null
        var ivFile: ImageView? = null
        var slug_type: ImageView? = null

        init {
            view = convertView
            userImg = view!!.findViewById(R.id.userImg)
            tvTitle = view!!.findViewById(R.id.tvTitle)
            tvMessage = view!!.findViewById(R.id.tvMessage)
            tvUser = view!!.findViewById(R.id.tvUser)
            ivFile = view!!.findViewById(R.id.ivFile)
            slug_type = view!!.findViewById(R.id.slug_type)
        }
    }

    /**
     * This block runs after the property initializers above. It assigns the fields that have no
     * initializer, and the cast throws ClassCastException if context is not an AppCompatActivity.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
        activity = context as AppCompatActivity
    }
}
