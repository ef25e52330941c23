/*
 * Shows a RecyclerView list of document-attachment rows, each with a code, description, remarks
 * and a chosen file, and uploads one row to a remote service when its tick icon is tapped.
 * arrayList is the shared model: text watchers write edits back into each item's docDetail, focus
 * loss on the code field asks the server whether the code is taken, and the tick handler runs
 * checkDataFilled before uploadFileOnERPServerDocMultiple, which flags the item uploadedServer and
 * rebinds it. selectPositionDoc picks the expanded row, and mandatryDoc sets how many leading rows
 * cannot be removed.
 */
package com.melvivio.crm.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addMandatoryFields
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.service.docDataPojo
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.retrofit.ServiceApi
import com.squareup.picasso.Picasso

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * repId, documentId and repcode default to null; nothing is uploaded while docId is null, and
 * repcode is forced non-null with !! after a successful upload.
 */
class DocumentAdapter(context: Context, arrayList: ArrayList<docDataPojo>, listener: SelectionClickListener, repId: String? = null, documentId: String? = null, repcode: String? = null) : RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {

    /**
     * Loads image files that have no local Uri when a row shows its preview.
     */
    var picasso: Picasso
    internal var context: Context?
    private var layoutInflater: LayoutInflater
    private var myPreferences: MyPreferences
    /**
     * Every listener reads this list by an index stored in a view tag or taken from
     * adapterPosition, so those indices refer to the list as it stood when the row was bound.
     */
    internal var arrayList: ArrayList<docDataPojo>?
    private var onclickListener: SelectionClickListener
    var repId: String?
    var docId: String? = null
    var repcode: String? = null
    /**
     * Starts at 0, so the first row opens on first bind; a choose-file tap sets it to that row,
     * and collapsing a row while it is 0 sets it to -1.
     */
    var selectPositionDoc = 0
    /**
     * Rows whose adapter position is below this count have no remove icon and get their title
     * passed through addMandatoryFields; with the default 1 only the first row is protected.
     */
    var mandatryDoc = 1
    private var activityInstance: UploadAttachments
    private var serviceApiPostErp: ServiceApi

    init {
        picasso = Picasso.Builder(context).build()
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
        this.arrayList = arrayList
        this.onclickListener = listener
        this.repId = repId
        this.docId = documentId
        this.repcode = repcode
        // Throws ClassCastException for any other Context, so the adapter can only be built from
        // an UploadAttachments screen.
        activityInstance = context as UploadAttachments
        serviceApiPostErp = (activityInstance.applicationContext as MyApplication).getServiceApiGetDotNet()
    }

    /**
     * Replaces the whole backing list and rebinds every row; passing null makes getItemCount and
     * docList throw on their !!.
     */
    fun updateList(arrayList: java.util.ArrayList<docDataPojo>?) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    val docList: java.util.ArrayList<docDataPojo>
        get() = arrayList!!

    /**
     * Asks the server about doc_code and reads the count from the first object of the response's
     * "Data" array. For a body of {"Data":[{"CntCode":2}]} the count is 2, so the field gets an
     * error and is cleared; clearing fires the field's text watcher, which also empties the item's
     * doc_code. A missing array or bad JSON throws inside the try and is swallowed, and a network
     * failure only hides the progress indicator.
     */
    fun checkDocumentCodeExist(doc_code: String, edittext: EditText) {
        var map: HashMap<String, String> = HashMap()
        map.put("value", "localhost")
        map.put("value1", "ab")
        map.put("value2", "ab")
        map.put("value3", doc_code)

        var call: Call<ResponseBody>? = serviceApiPostErp?.checkCodeExist(map)

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                hideProgress()

            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                hideProgress()
                try {
                    var result = response?.body()?.string()
                    var object_result = JSONObject(result)
                    Log.e("result---->", object_result.toString())

                    var jsar = object_result.optJSONArray("Data")

                    val zero = jsar?.get(0).toString()
                    val Data = JSONObject(zero)
                    val cntcode = Data.optInt("CntCode")
                    if (cntcode != 0) {
                        Log.e("codeexist at-->", edittext.tag.toString())
                        edittext.error = "Document Code already exist"
                        edittext.setText("")
                    } else {
                        Log.e("200------", "------")
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * post is the row's index in arrayList and is used both to flag the item and to rebind it;
     * docId is passed on to the timeline call after success.
     */
    private fun uploadFileOnERPServerDocMultiple(post: Int, phtofile: File, docId: String, doccode: String, docDesc: String, docRemarks: String) {

        val reqFile2: RequestBody
        reqFile2 = RequestBody.create(MediaType.parse("image/*"), phtofile)
        val millis = System.currentTimeMillis()
        // With repId "R1", millis 12345 and file "a.jpg" the uploaded name is "R1_12345_a.jpg"; a
        // null repId gives the prefix "null".
        val filename = repId + "_" + millis.toString() + "_" + phtofile.name
        Log.e("file name is----->", filename);

        val body2: MultipartBody.Part = MultipartBody.Part.createFormData("img", filename, reqFile2)
        val map: HashMap<String, String?> = HashMap()
        map.put("value", "localhost")
        map.put("value1", "ab")
        map.put("value2", "ab")
        map.put("value3", repId.toString())
        map.put("value4", doccode)
        map.put("value5", docDesc)
        map.put("value6", docRemarks)
        map.put("value7", myPreferences.emp_code.getValueFromPreference())

        val call = serviceApiPostErp?.uploadImageOnErpServer(body2, map)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                context?.toast("Error while uploading Doc." + t?.localizedMessage)
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                // Any status other than 200 only hides the progress indicator and leaves the item
                // not uploaded, so its tick stays available for another try.
                val code = response?.code()
                if (code == 200) {
                    val response = response!!.body()?.string()
                    val jsonObject = JSONObject(response)
                    val data: String = jsonObject.optString("Data")
                    Log.e("response doc---->","Document "+(post+1) + "-------"+response)

                    // Only a "Data" value equal to "Fail" in any letter case counts as a failure;
                    // every other value is taken as success.
                    if (data.equals("Fail", ignoreCase = true)) {
                        arrayList?.get(post)?.uploadedServer = false
                        Toast.makeText(context, "Attachment not added at ${post + 1} Please try later.", Toast.LENGTH_LONG).show()
                        hideProgress()
                    } else {

                        arrayList?.get(post)?.uploadedServer = true
                        context?.toast("Attachment Successfully uploaded.")

                        // Stores "yes" under keyRefreshList; keyRefreshList is forced non-null
                        // here.
                        getMyPreference()?.saveStringValues(getMyPreference()?.keyRefreshList!!, "yes")
                        activityInstance?.addtimelineApi?.addTimeline(docId, repcode!!, phtofile.name.removePrefix(","))
                        // Rebinding this row runs the uploadedServer branch of onBindViewHolder,
                        // which disables the fields and hides the tick, choose and clear controls.
                        notifyItemChanged(post)


                    }
                } else {
                    hideProgress()
                }

                Log.e("code--------->", "" + code)

            }

        })
    }


    /**
     * Only stored; the expanded row changes on the next bind, since no notify call is made here.
     */
    fun setselectedPost(select: Int) {
        selectPositionDoc = select
    }

    fun setMandoryDoc(mandorydoc: Int) {
        mandatryDoc = mandorydoc
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        var view = layoutInflater.inflate(R.layout.item_doc_upload, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Each bind restores one row from its item: title, file preview, expanded state, field texts
     * and listeners, remove-icon visibility, and the locked or editable state that follows
     * uploadedServer.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val Item = arrayList!![holder.adapterPosition]

        // An item named "Invoice" at index 2 is titled "Invoice 3".
        holder.doc_type?.text = Item.name + " " + (holder.adapterPosition + 1)

        val docDetail = Item.docDetail
        if (docDetail != null && docDetail.doc_imagurl != null) {
            val docImagurl = docDetail.doc_imagurl
            val name = docImagurl!!.name
            holder.imgName?.text = name
            holder.ivAttachment?.visibility = View.VISIBLE
            println("The Image name is $name")
            // The extension is taken from the last dot and matched exactly, including case;
            // anything unlisted, or a name without a dot, gets the unknown-file icon.
            val fileName = name.subSequence(name.lastIndexOf(".").coerceAtLeast(0), name.length)
            // A locally held Uri is shown directly; only when it is null is the File loaded
            // through Picasso.
            if (fileName == ".jpg" || fileName == ".png" || fileName == ".jpeg") {
                if (docDetail.doc_imagUri != null) {
                    holder.ivAttachment?.setImageURI(docDetail.doc_imagUri)

                } else {
                    picasso.load(docDetail.doc_imagurl!!).into(holder.ivAttachment)
                }
            } else if (fileName == ".pdf") {
                holder.ivAttachment?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.icon_file_pdf))
            } else if (fileName == ".doc") {
                holder.ivAttachment?.setImageResource(R.drawable.icon_file_doc)
            } else if (fileName == ".xls" || fileName == ".xlsx") {
                holder.ivAttachment?.setImageResource(R.drawable.icon_file_xsl)
            } else {
                holder.ivAttachment?.setImageResource(R.drawable.ixon_flie_unnkown)
            }
        } else {
            holder.imgName?.text = "No file choosen"
            holder.ivAttachment?.visibility = View.GONE
        }

        if (position == selectPositionDoc) {
            holder.service_data_ll?.visibility = View.VISIBLE
            holder.dropdown_menu?.setImageResource(android.R.drawable.arrow_up_float)
        } else {
            holder.service_data_ll?.visibility = View.GONE
            holder.dropdown_menu?.setImageResource(android.R.drawable.arrow_down_float)
        }

        // Expanding does not change selectPositionDoc, so the next rebind may close the row again;
        // collapsing any row while selectPositionDoc is 0 sets it to -1, which keeps the first row
        // closed on later binds.
        holder.docType_rl?.setOnClickListener { v ->
            if (holder.service_data_ll != null && holder.service_data_ll?.visibility == View.GONE) {
                holder.service_data_ll?.visibility = View.VISIBLE
                holder.dropdown_menu?.setImageResource(android.R.drawable.arrow_up_float)
            } else {
                holder.service_data_ll?.visibility = View.GONE
                if (selectPositionDoc == 0) {
                    selectPositionDoc = -1
                }
                holder.dropdown_menu?.setImageResource(android.R.drawable.arrow_down_float)
            }
        }

        holder.choose_img?.tag = position
        // The lambda parameter is the clicked view, not the ViewHolder; the actual file choice is
        // left to the SelectionClickListener, which gets the bound position twice.
        holder.choose_img?.setOnClickListener { holder ->

            selectPositionDoc = holder.tag as Int

            onclickListener?.onSelectionClick(position, holder.tag as Int)

        }

        // The tags are set before setText, so any watcher already attached to these views writes
        // the restored text into this position's item.
        holder.doc_code?.tag = position
        holder.doc_desc?.tag = position
        holder.doc_remarks?.tag = position

        // docDetail must be non-null for every item, or binding throws here.
        holder.doc_code?.setText(Item.docDetail!!.doc_code)
        holder.doc_desc?.setText(Item.docDetail!!.doc_desc)
        holder.doc_remarks?.setText(Item.docDetail!!.doc_remarrks)

        setTextwatcher(holder.doc_code!!)
        setTextwatcher(holder.doc_desc!!)
        setTextwatcher(holder.doc_remarks!!)

        holder.doc_code?.tag = position
        // On focus loss the code is checked with the server only for rows not yet uploaded; the
        // size check skips a tag that points past the end of a list that has since shrunk.
        holder.doc_code?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    Log.e("--fuocus losse---", holder.adapterPosition.toString() + "----position-----" + v?.tag.toString())
                    try {
                        if (arrayList!!.size > v?.tag as Int) {
                            val itemSelected = arrayList?.get(v?.tag as Int)
                            Log.e("--upload server---", itemSelected!!.uploadedServer.toString())
                            if (!itemSelected.uploadedServer) {
                                checkDocumentCodeExist(itemSelected.docDetail?.doc_code!!, v as EditText)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("print exception---->", e!!.localizedMessage)
                    }
                }
            }
        }


        // Mandatory rows lose the remove icon, and their title is rewritten by addMandatoryFields
        // after the plain title set above.
        if (holder.adapterPosition < mandatryDoc) {
            holder.ivcross?.visibility = View.GONE
            holder.doc_type?.text =  context?.addMandatoryFields(holder.doc_type!!)
        } else {
            holder.ivcross?.visibility = View.VISIBLE
        }


        // An uploaded row is read-only: fields disabled, no tick, no choose or clear-file icons,
        // and the upload label shown.
        if (Item.uploadedServer) {
            holder.tickIcon?.visibility = View.GONE
            holder.doc_code?.isEnabled = false
            holder.doc_desc?.isEnabled = false
            holder.doc_remarks?.isEnabled = false
            holder.choose_img?.visibility = View.GONE
            holder.uploadText?.visibility = View.VISIBLE
            holder.ivcrossImg?.visibility = View.GONE

        } else {
            holder.tickIcon?.visibility = View.VISIBLE
            holder.doc_code?.isEnabled = true
            holder.doc_desc?.isEnabled = true
            holder.choose_img?.visibility = View.VISIBLE
            holder.ivcrossImg?.visibility = View.VISIBLE

            holder.doc_remarks?.isEnabled = true
            holder.uploadText?.visibility = View.GONE
        }


        // Removal keeps every index except the one in the tag; with three items and tag 1 the new
        // list holds items 0 and 2. updateList then rebinds all rows, so the remaining tags are
        // renumbered.
        holder.ivcross?.tag = holder.adapterPosition
        holder.ivcross?.setOnClickListener(object : OnSingleClickListener() {

            override fun onSingleClick(v: View) {

                deleteConfirmation("Are you sure you want to remove this record?", DialogInterface.OnClickListener { dialog, j ->
                    // rebuild the list without the row whose index is stored in the tag
                    var arrList = ArrayList<docDataPojo>()
                    for (i in arrayList!!.indices) {
                        if (v.tag != i) {
                            arrList.add(arrayList!![i])
                        }
                    }
                    updateList(arrList)
                    dialog?.dismiss()
                })
            }
        })

        // Clears both the File and the Uri so the next bind shows "No file choosen" and hides the
        // preview.
        holder.ivcrossImg?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("cross icon------>", "oncross click")
                arrayList?.get(holder.adapterPosition)?.docDetail?.doc_imagurl = null
                arrayList?.get(holder.adapterPosition)?.docDetail?.doc_imagUri = null
                notifyItemChanged(holder.adapterPosition)
            }

        })


        // Validation uses the item at adapterPosition, while the upload uses the index in the tag;
        // during a normal bind both are the same row.
        holder.tickIcon?.tag = position
        holder.tickIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("tick icon------>", "ontick click")

                val items = arrayList!![holder.adapterPosition]
                if (checkDataFilled(items)) {
                    // With a null docId the tap does nothing and shows no message.
                    if (docId != null) {
                        showProgressDialog(context!!, false)
                        uploadFileOnERPServerDocMultiple(p0!!.tag as Int, arrayList?.get(p0.tag as Int)?.docDetail?.doc_imagurl!!, docId!!, arrayList?.get(p0.tag as Int)?.docDetail?.doc_code!!, arrayList?.get(p0.tag as Int)?.docDetail?.doc_desc!!, arrayList?.get(p0.tag as Int)?.docDetail?.doc_remarrks!!)
                    }
                }

            }


        })

    }

    /**
     * Returns true only when the item passes, in this order, the required-field check, the
     * extension check against activityInstance.erpExtension, the 10 MB limit and a unique code.
     * Every failure shows a toast and hides the progress indicator. Other items are compared by
     * identity, so the item's own code is never counted as a duplicate.
     */
    fun checkDataFilled(item: docDataPojo): Boolean {
        var myList: ArrayList<String> = ArrayList()
        arrayList?.filter { it !== item }?.forEach { other -> other.docDetail?.doc_code?.let { myList.add(it) } }
        var extension: String = ""
        var megaBytes: Long = 0
        var file: File? = item.docDetail?.doc_imagurl
        if (file != null) {
            // The extension includes the dot and keeps its case, so "/x/a.PDF" gives ".PDF"; a
            // path with no dot yields the whole path.
            extension = file.absolutePath.substring(file.absolutePath.lastIndexOf(".").coerceAtLeast(0))
            var fileSizeInBytes = file.length()
            var fileSizeInKB = fileSizeInBytes / 1024
            // Both divisions truncate: 11,010,048 bytes gives 10752 KB and 10 MB, which passes,
            // while 11,534,336 bytes gives 11 MB and is rejected.
            megaBytes = fileSizeInKB / 1024
        }

        // A missing code, description or file stops here; code and description must be non-null,
        // or the !! throws.
        if (!(item.uploadedServer) && item.docDetail?.doc_code?.trim()!!.isEmpty() || item.docDetail?.doc_desc?.trim()!!.isEmpty() || item.docDetail?.doc_imagurl == null) {
            var message: String = ""
            if (item.docDetail?.doc_code?.trim()!!.isEmpty()) {
                message += "document code,"
            }

            if (item.docDetail?.doc_desc?.trim()!!.isEmpty()) {
                message += "document description,"
            }

            if (item.docDetail?.doc_imagurl == null) {
                message += "document image,"
            }
            Toast.makeText(context, "Please fill all manadatory fields of " + item.name, Toast.LENGTH_LONG).show()
            hideProgress()
            return false;
        } else if (!activityInstance?.erpExtension?.contains(extension)!!) {
            context?.toast("Please upload the attachment of extension txt, pdf,excel,doc,jpeg,jpg,xls,docx,xlsx and png only in " + item.name)

            hideProgress()
            return false;
        } else if (megaBytes > 10) {
            context?.toast("Please upload the attachment less than 10 mb " + item.name)
            hideProgress()
            return false;
        } else if (myList.contains(item.docDetail?.doc_code!!)) {
            context?.toast("Please add unique Document code in " + item.name)
            hideProgress()
            return false
        }
        else {
            myList.add(item.docDetail?.doc_code!!)
            return true
        }
    }


    /**
     * The listener looks up the item through the view's tag each time text changes, so the tag
     * must be an Int index within arrayList; the view id decides which docDetail field receives
     * the text.
     */
    fun setTextwatcher(text: TextView) {

        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {

                // store the edited text in the item at the position kept in the view's tag
                val docobj = arrayList?.get(text.tag as Int)

                if (text.id == R.id.doc_code)
                    docobj?.docDetail?.doc_code = s.toString()

                if (text.id == R.id.doc_desc)
                    docobj?.docDetail?.doc_desc = s.toString()

                if (text.id == R.id.doc_remarks)
                    docobj?.docDetail?.doc_remarrks = s.toString()

                // Sets back the same object that was just edited, so the list keeps its contents
                // and no rebind is triggered.
                arrayList?.set(text.tag as Int, docobj!!)

            }

        })

    }

    override fun getItemCount(): Int {

        return arrayList!!.size
    }

    /**
     * imgselectname and imgName are found by the same id and refer to the same view.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var cross: ImageView? = null
        var view = convertView
        var doc_type: TextView? = null
        var checkBox: AppCompatCheckBox?
        var service_data_ll: LinearLayout? = null
        var imgselectname: TextView? = null
        var imgName: TextView? = null
        var choose_img: TextView? = null
        var docType_rl: RelativeLayout? = null
        var doc_remarks: TextView? = null
        var doc_code: TextView? = null
        var doc_desc: TextView? = null
        var ivAttachment: ImageView? = null
        var dropdown_menu: ImageView? = null
        var ivcross: ImageView? = null
        var ivcrossImg: ImageView? = null
        var tickIcon: ImageView? = null
        var uploadText: TextView? = null

        init {
            doc_type = convertView.findViewById(R.id.doc_type)
            checkBox = convertView.findViewById(R.id.checkbox)
            // The checkbox is always hidden and is not read anywhere else in the adapter.
            checkBox?.visibility = View.GONE
            service_data_ll = convertView.findViewById(R.id.service_data_ll)
            imgselectname = convertView.findViewById(R.id.imgselectname)
            imgName = convertView.findViewById(R.id.imgselectname)
            ivAttachment = convertView.findViewById(R.id.iv_attachment)
            docType_rl = convertView.findViewById(R.id.docType_rl)
            choose_img = convertView.findViewById(R.id.choose_img)
            doc_remarks = convertView.findViewById(R.id.doc_remarks)
            doc_code = convertView.findViewById(R.id.doc_code)
            doc_desc = convertView.findViewById(R.id.doc_desc)
            dropdown_menu = convertView.findViewById(R.id.ivDropDown)
            ivcross = convertView.findViewById(R.id.ic_cross)
            ivcrossImg = convertView.findViewById(R.id.ivcross_img)

            tickIcon = convertView.findViewById(R.id.ic_tick)
            uploadText = convertView.findViewById(R.id.uploadText)
        }
    }

    /**
     * The "No" button has no listener, so it only closes the dialog; onClickListener runs on "Yes"
     * and closes it itself.
     */
    fun deleteConfirmation(message: String, onClickListener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Delete Confirmation")
        builder.setMessage(message)
        builder.setPositiveButton("Yes", onClickListener)
        builder.setNegativeButton("No", null)
        builder.create().show()
    }

    /**
     * Each position becomes its own view type, so RecyclerView only reuses a holder for the same
     * position; onCreateViewHolder ignores the type and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
