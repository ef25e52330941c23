package zenlevel.application.document

import android.app.Dialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.changeDocDateIntoLocalTime
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.pojo.ListDataNew
import java.text.DecimalFormat

@Suppress("DEPRECATION")
class DocumentSingleDetail : Fragment() {

    var dialog: Dialog? = null

    private var dialogInfoDetail: Dialog? = null
    private var topBar: TopBarControls? = null

    /**
     * Call only while the fragment is attached, because every context!! here throws otherwise.
     * data.user_data, data.group_data, createon, last_updated and size must be non-null.
     */
    fun InfoDetailDialog(data: folders) {

        var height1: Int
        val width: Int = getScreenWidth(context!!)
        // The dialog width is 80% of the screen width in integer math. For example, 1080 - 216 =
        // 864.
        height1 = width - width * 20 / 100

        dialogInfoDetail = Dialog(context!!, R.style.DimBackgound)
        // Back and outside taps do not close the dialog, so the cross icon at 174 is the only way
        // out.
        dialogInfoDetail!!.setCancelable(false)
        dialogInfoDetail!!.setContentView(R.layout.dialog_document_info)
        dialogInfoDetail!!.show()
        Log.e("type----->", data.type.toString())
        if (data.type.equals("d") || data.type.equals("l")) {
            dialogInfoDetail?.findViewById<TextNormal>(R.id.tv_detail)?.text =
                "Documents Details"
        } else {
            dialogInfoDetail?.findViewById<TextNormal>(R.id.tv_detail)?.text = "Folder Details"
        }

        //setting user data
        var sendTo1 = ""
        var sendTo2 = ""
        // Labels are joined with " | ". An empty list leaves an empty string, and the first label
        // must be non-null.
        for (userdata in data.user_data!!) {
            if (sendTo1.isEmpty()) {
                sendTo1 = userdata.label!!
            } else {
                sendTo1 = sendTo1 + " | " + userdata.label
            }
        }


        //setting group data
        for (userdata in data.group_data!!) {
            if (sendTo2.isEmpty()) {
                sendTo2 = userdata.label!!
            } else {
                sendTo2 = sendTo2 + " | " + userdata.label
            }
        }
        val list: MutableList<ListDataNew> = ArrayList()
        list.add(ListDataNew("Name", "C-5", data.mod_name))
        // The row set depends only on type "f". Every other type gets the "Uploaded" rows and no
        // sharing rows, even though the title at 48 depends on "d" and "l".
        if (data.type.equals("f")) {
            list.add(ListDataNew("Created By", "C-1", data.createby))
            list.add(
                ListDataNew(
                    "Created",
                    "C-2",
                    changeDocDateIntoLocalTime(data.createon!!, "dd/MM/yy hh:mm a")
                )
            )
            list.add(
                ListDataNew(
                    "Updated",
                    "C-4",
                    changeDocDateIntoLocalTime(data.last_updated!!, "dd/MM/yy hh:mm a")
                )
            )
            // An empty size string shows "0 KB" instead of failing to parse.
            if (data.size!!.isEmpty()) {
                list.add(ListDataNew("Size", "C-8", "0" + " KB"))
            } else {
                // size is divided by 1024 for the KB label and must parse as a number when
                // non-empty.
                val size = (data.size!!.toFloat()) / 1024
                val df = DecimalFormat("#.##")
                // Formatting to at most two decimals and parsing back rounds the value, and the
                // Double's toString keeps at least one decimal. For example, 1536 becomes 1.5 and
                // shows "1.5 KB", while 2048 becomes 2 and shows "2.0 KB".
                val size2 = df.format(size).toDouble()
                list.add(ListDataNew("Size", "C-8", size2.toString() + " KB"))
            }
            list.add(ListDataNew("Shared with(users)", "C-8", sendTo1))
            list.add(ListDataNew("Shared with(Groups)", "C-8", sendTo2))

        } else {
            list.add(ListDataNew("Uploaded By", "C-1", data.createby))
            list.add(
                ListDataNew(
                    "Uploaded",
                    "C-2",
                    changeDocDateIntoLocalTime(data.createon!!, "dd/MM/yy hh:mm a")
                )
            )
            list.add(
                ListDataNew(
                    "Updated",
                    "C-4",
                    changeDocDateIntoLocalTime(data.last_updated!!, "dd/MM/yy hh:mm a")
                )
            )
            if (data.size!!.isEmpty()) {
                list.add(ListDataNew("Size", "C-8", "0" + " KB"))
            } else {
                val size = (data.size!!.toFloat()) / 1024
                val df = DecimalFormat("#.##")
                val size2 = df.format(size).toDouble()
                list.add(ListDataNew("Size", "C-8", size2.toString() + " KB"))
            }
        }
        val docinfoAdapter =
            object : GenericAdapter<ListDataNew>(context, list) {
                override fun onBindData(
                    holder1: RecyclerView.ViewHolder,
                    data: ListDataNew?
                ) {
                    val holder = holder1 as ViewHolder
                    holder.header_name?.text = data!!.name + ":"
                    holder.tv_detail?.text = data.type
                    // This matches the exact label text added at 78, so renaming that label drops
                    // the highlight. The "Uploaded By" row is never highlighted.
                    if (data.name.equals("Created By")) {
                        holder.tv_detail!!.setTextColor(
                            ContextCompat.getColor(
                                this@DocumentSingleDetail.context!!,
                                R.color.colorPrimary
                            )
                        )
                    }
                }

                override fun setViewHolder(
                    parent: ViewGroup?,
                    mOnRecycledItemClicked: GenericAdapter.OnRecyclerItemClicked?
                ): RecyclerView.ViewHolder {
                    val view: View = LayoutInflater.from(this@DocumentSingleDetail.context)
                        .inflate(R.layout.item_doc_info, parent, false)
                    return ViewHolder(this@DocumentSingleDetail.context, view, mOnRecycledItemClicked)
                }

                override fun onGetRecyclerItemClickListener(): GenericAdapter.OnRecyclerItemClicked {
                    return object : GenericAdapter.OnRecyclerItemClicked {
                        /**
                         * Info rows do nothing when tapped.
                         */
                        override fun onItemClicked(view: View?, position: Int) {
                        }
                    }
                }
            }
        val linearLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(
                context!!,
                LinearLayoutManager.VERTICAL,
                false
            )
        dialogInfoDetail?.findViewById<RecyclerView>(R.id.folder_rv)?.layoutManager =
            linearLayoutManager
        dialogInfoDetail?.findViewById<RecyclerView>(R.id.folder_rv)?.adapter = docinfoAdapter

        dialogInfoDetail?.findViewById<ImageView>(R.id.iv_cross)?.setOnClickListener {
            dialogInfoDetail?.dismiss()
        }
        // height1 is applied as the window width, and the height wraps the rows.
        dialogInfoDetail!!.window!!.setLayout(height1, ViewGroup.LayoutParams.WRAP_CONTENT)

        val topBar = dialogInfoDetail?.findViewById<RelativeLayout>(R.id.topBar)
        topBar?.setBackgroundColor(context?.let { it.changeTopBarColor() }!!)

    }

    fun setTypeSpinnerBg(position: Int, layoutbg: LinearLayout) {
        // Position 0 shows the unselected background, and any other position uses the spinner
        // colour from the context.
        if (position == 0) {
            layoutbg.background =
                ContextCompat.getDrawable(context!!, R.drawable.spinner_bg_unselected)
        } else {
            layoutbg.background = context?.let { it.changeSpinnerColor() }
        }
    }
}
