/*
 * Lets the user attach a file or a web link to the record named by the intent extras, inside an
 * activity drawn as a dimmed dialog. A tap on camera, gallery or explorer stores the choice in
 * isSelected and goes through checkPermission to a picker; onActivityResult or the file dialog's
 * listener then turns the pick into photoFile, plus fileUri where there is one. With the docTypeIs
 * extra the pick becomes a row of the list that DocumentAdapter shows in changeNamePopUpMultiple;
 * otherwise changeNamePopUp collects the name, type and creator before an upload method chosen by
 * getSlug runs. changeNameDialog doubles as a switch: once it exists, later picks fill the adapter
 * row at selectPositionDoc instead of building a new dialog. The caller learns the outcome through
 * setResult codes 1, 100 and 401 and a "yes" refresh flag saved in preferences.
 */
package com.melvivio.crm.dialog_class

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.developer.filepicker.controller.DialogSelectionListener
import com.developer.filepicker.model.DialogConfigs
import com.developer.filepicker.model.DialogProperties
import com.developer.filepicker.view.FilePickerDialog
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Doc
import com.melvivio.crm.Response.AuthResponse.DocumentType
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Response.AuthResponse.SingleUser
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.FileUtil
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.NewFilePath
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.addMandatoryFields
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.checkExternalPermission
import com.melvivio.crm.Utils.cameraPermission
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getScreenHeight
import com.melvivio.crm.Utils.getStringValue
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.GetAllUsers
import com.melvivio.crm.WebApi.serviceTimelineApi
import com.melvivio.crm.adapters.DocumentAdapter
import com.melvivio.crm.classes.service.docDataPojo
import com.melvivio.crm.custom.EditNormal
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.notification.UploadNotification
import com.melvivio.crm.pojo.docDetail
import com.melvivio.crm.retrofit.ServiceApi
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.dialog_upload_attachment.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Intent extras read here are the itemId, itemName (the slug), rep_id, rep_code, docTypeIs and
 * docCount keys from Constant, plus "cancel". The "cancel" extra stops the screen from closing on
 * back, on an outside tap or on a cancelled pick, and it hides the cancel button in the name
 * dialog.
 */
class UploadAttachments : AppCompatActivity() {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the three pickers apart by
     * these values. openCamera is also checked as a permission request code in
     * onRequestPermissionsResult.
     */
    private val openCamera = 2
    private val openGallery = 3
    private val openExplorer = 4
    private var constant: Constant? = null
    /**
     * Permission request code; onRequestPermissionsResult reopens the chosen picker only for this
     * code.
     */
    private val externalPermission = 1
    private var context: Context? = null
    /**
     * Holds "camera", "gallery" or "explorer"; checkPermission and onRequestPermissionsResult
     * treat any other value, null included, as explorer.
     */
    private var isSelected: String? = null
    /**
     * Content URI of the current pick. It stays null for picks from the in-app file dialog, which
     * yields only a path.
     */
    private var fileUri: Uri? = null
    /**
     * File of the current pick. It is cleared after being copied into an adapter row, so the next
     * pick starts empty.
     */
    private var photoFile: File? = null
    private var imageName: String = ""
    private var getTitle: String = ""
    private var getLink: String = ""
    /**
     * Record id from the itemId extra; the upload calls send it as module id or parent.
     */
    private var getDataId: String? = null
    /**
     * Slug from the itemName extra. "service", "docs", "leads" and "deals" each change which
     * fields the name dialog shows and which upload method runs.
     */
    private var getSlug: String? = null
    private var filePickerDialog: FilePickerDialog? = null
    /**
     * Option dialog built once by openDialogOption and reused for later row selections.
     */
    var dialog: Dialog? = null
    private var cameraFilePath: String? = null
    private var cameraImage: File? = null
    private var myPreference: MyPreferences? = null
    private var filename: String = ""
    private var uploadNotification: UploadNotification? = null
    private var serviceApiGet: ServiceApi? = null
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiPostErp: ServiceApi? = null
    /**
     * Stays null until a name dialog is built. The pick handlers test it to choose between filling
     * the selected adapter row and opening the first dialog.
     */
    private var changeNameDialog: Dialog? = null
    /**
     * Document types from the last getAllDocTypes answer; the upload button maps the chosen label
     * back to its id through this list.
     */
    private var allDocList: ArrayList<Doc> = ArrayList()
    private var getAllUsers: GetAllUsers? = null
    /**
     * Labels of the spinner filled last; getAllDocTypes and setUser each replace the whole array.
     */
    private var spinnerArray: Array<String> = arrayOf()
    /**
     * Users for the created-by spinner, filled from the EventBus users event, with the logged-in
     * user placed first.
     */
    var usersList: ArrayList<SingleUser> = ArrayList()
    private var myPreferences: MyPreferences? = null
    /**
     * Rows of the multi-document dialog; each row holds one docDetail with file, code, description
     * and remarks.
     */
    var list = ArrayList<docDataPojo>()
    /**
     * Adapter row whose file the next pick replaces; it is set by the row click listener before
     * the option dialog opens.
     */
    var selectPositionDoc: Int? = null
    var docadapter: DocumentAdapter? = null
    /**
     * Extensions accepted for service and multi-document uploads, dot included. The check is an
     * exact, case-sensitive list lookup, so ".PDF" does not match ".pdf".
     */
    var erpExtension: ArrayList<String> = arrayListOf(
        ".txt",
        ".pdf",
        ".excel",
        ".doc",
        ".jpeg",
        ".jpg",
        ".png",
        ".xls",
        ".docx",
        ".xlsx"
    )
    /**
     * Timeline helper that is called after a successful upload to the ERP server.
     */
    var repid: String = ""
    var addtimelineApi: serviceTimelineApi? = null

    /**
     * With the link form open, back returns to the option list instead of closing. With the
     * "cancel" extra, back does nothing.
     */
    override fun onBackPressed() {
        if (!intent.hasExtra("cancel")) {
            if (layoutLink.visibility == View.VISIBLE) {
                layoutOption.visibility = View.VISIBLE
                layoutLink.visibility = View.GONE
            } else {
                finish()
            }
        }
    }

    /**
     * The window is set up (theme, transparent background, dim) before setContentView, and init
     * runs last because it binds views from that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 26 (Build.VERSION_CODES.O) the screen is locked to portrait; from API 26 on
        // the orientation is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        changeThemes(this)
        addtimelineApi = serviceTimelineApi(this)
        // A transparent background with a 0.3 dim lets the previous screen show through, so the
        // activity looks like a dialog over it.
        this.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window.setDimAmount(0.3f)
        setContentView(R.layout.dialog_upload_attachment)
        init()

    }

    /**
     * Opened from a DocumentAdapter row click so that a file can be picked for that row. Each
     * option records the choice, dismisses the dialog and goes through checkPermission, so the
     * pick lands in onActivityResult or the file dialog listener, which then fill row
     * selectPositionDoc.
     */
    private fun openDialogOption() {
        // Built only on the first call; later calls reuse the same dialog and its listeners.
        if (dialog == null) {
            dialog = Dialog(this)
            dialog!!.setContentView(R.layout.dialog_upload_attachment)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window?.setDimAmount(0.3f)
            val height = getScreenHeight(context!!) - (getScreenHeight(context!!) * 20) / 100
            // Dialog takes the full width and 80% of the screen height
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            dialog!!.setCancelable(false)
            // The choice is stored before checkPermission, because both checkPermission and
            // onRequestPermissionsResult read isSelected to pick the launcher.
            dialog?.findViewById<TextView>(R.id.tvCamera)?.setOnClickListener {
                isSelected = "camera"
                this.dialog?.dismiss()
                checkPermission()
            }
            dialog?.findViewById<TextView>(R.id.tvGallery)?.setOnClickListener {
                isSelected = "gallery"
                this.dialog?.dismiss()
                checkPermission()
            }
            dialog?.findViewById<TextView>(R.id.tvExplorer)?.setOnClickListener {
                isSelected = "explorer"
                this.dialog?.dismiss()
                checkPermission()

            }
            // The cancel option is hidden, and with setCancelable(false) the user can only leave
            // this dialog by choosing a source.
            dialog?.findViewById<TextView>(R.id.tvCancel)?.visibility = View.GONE
        }
        // Guards against showing a dialog that is already visible when a row is tapped twice.
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        }
    }

    /**
     * Reads the intent extras, builds the API clients and the adapter, and wires the option and
     * link views. Tap handlers set isSelected and call checkPermission; tvSave checks the link
     * form before uploading.
     */
    private fun init() {
        context = this
        constant = Constant()
        serviceApiGet = getAppContext().serviceApiGet
        myPreferences = MyPreferences(context!!)
        serviceApiPost = getAppContext().serviceApiPost
        // The ERP client comes from MyApplication's serviceApiGetDotNet, which is separate from
        // the plain get/post clients; checkDocumentCodeExist and both ERP upload methods use it.
        serviceApiPostErp = (application as MyApplication).serviceApiGetDotNet
        getAllUsers = GetAllUsers(context!!)
        // Starts loading users; the answer arrives as an AnyEvent handled by
        // onCheckLeadConversion, which fills usersList for the created-by spinner.
        getAllUsers!!.getUsers()

        myPreference = MyPreferences(context!!)
        uploadNotification = UploadNotification(context!!)
        // Both values come from extras whose keys Constant holds. A missing extra leaves them
        // null, and the later getDataId!! calls then throw.
        getDataId = intent.getStringExtra(constant?.itemId)
        getSlug = intent.getStringExtra(constant?.itemName)

        // Service records get no link option; only file uploads are offered.
        if (getSlug == "service") {
            tvAttachLink?.visibility = View.GONE
        } else {
            tvAttachLink?.visibility = View.VISIBLE
        }
        // With rep_id present the adapter also gets the itemId and rep_code extras, and the !!
        // means all three must be present then. Without rep_id the adapter gets nulls for them.
        if (intent.hasExtra(constant?.rep_id)) {
            docadapter = DocumentAdapter(
                context!!,
                list,
                object : SelectionClickListener {
                    override fun onSelectionClick(position: Int, tag: Int) {
                        selectPositionDoc = position
                        openDialogOption()
                    }
                },
                intent.getStringExtra(constant?.rep_id)!!,
                intent.getStringExtra(constant?.itemId)!!,
                intent.getStringExtra(constant?.rep_code)!!
            )
        } else {
            docadapter = DocumentAdapter(
                context!!,
                list,
                object : SelectionClickListener {
                    override fun onSelectionClick(position: Int, tag: Int) {
                        selectPositionDoc = position
                        openDialogOption()
                    }
                },
                null,
                null,
                null
            )
        }

        // A tap on the faded area outside the panel closes the screen unless the "cancel" extra is
        // set.
        layFaded.setOnClickListener {
            if (!intent.hasExtra("cancel")) {
                finish()
            }
        }

        // The overlay is hidden while the picker is open; onActivityResult and the
        // permission-denied path show it again where the flow continues.
        tvCamera.setOnClickListener {
            isSelected = "camera"
            checkPermission()
            layFaded.visibility = View.GONE
        }
        tvGallery.setOnClickListener {
            isSelected = "gallery"
            checkPermission()
            layFaded.visibility = View.GONE

        }
        tvExplorer.setOnClickListener {
            isSelected = "explorer"
            checkPermission()
            layFaded.visibility = View.GONE
        }


        // Switches the panel from the source options to the title/link form; tvCancelLink and back
        // switch it back.
        tvAttachLink.setOnClickListener {
            layoutLink.visibility = View.VISIBLE
            layoutOption.visibility = View.GONE
        }
        tvCancelLink.setOnClickListener {
            layoutLink.visibility = View.GONE
            layoutOption.visibility = View.VISIBLE
        }

        // The checks run in order and only the first failure is shown. For example, title "ab"
        // fails the length check before the link is looked at; "Report" with "example.org" passes,
        // because Patterns.WEB_URL accepts a host without a scheme.
        tvSave.setOnClickListener {
            getTitle = etTitle.text.toString().trim()
            getLink = etLink.text.toString().trim()
            when {
                getTitle.isEmpty() -> {
                    etTitle.error = getStringValue(this, R.string.add_title)
                }
                getTitle.length < 3 -> {
                    etTitle.error = getStringValue(this, R.string.add_title_too_short)
                }
                getLink.isEmpty() -> {
                    etLink.error = getStringValue(this, R.string.add_link)
                }
                !Patterns.WEB_URL.matcher(getLink).matches() -> {
                    etLink.error = getStringValue(this, R.string.add_valid_url)
                }
                else -> {
                    // For service records a valid link only closes the screen with result 1;
                    // nothing is sent to the server here.
                    if (getSlug.equals("service")) {
                        setResult(1)
                        finish()

                    } else {
                        uploadLinkOnServer()
                    }

                }
            }
        }


    }

    /**
     * Captures a photo into a file prepared by Constant and starts the camera through a chooser
     * with request code openCamera.
     */
    private fun openCamera() {
        // Leaves without starting the camera when cameraPermission returns true.
        if (cameraPermission(this)) {
            return
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // From API 24 (N) a FileProvider content URI with authority packageName +
            // ".fileprovider" is handed to the camera; older versions use Constant's URI directly.
            // onActivityResult later derives photoFile from this fileUri.
            fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context!!,
                    context!!.applicationContext.packageName + ".fileprovider",
                    constant?.getOutputMediaFile()!!
                )
            } else {
                constant?.getOutputMediaFileUri()
            }
            // The camera writes to fileUri, so no data Intent is needed; onActivityResult reads
            // the stored fileUri instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                openCamera
            )
        }
    }

    /**
     * With a type containing "image" a gallery chooser opens and answers with code openGallery.
     * Any other type goes to a document picker (code openExplorer) or to the in-app file dialog,
     * whose listener handles the pick directly without onActivityResult.
     */
    private fun openGallery(type: String) {
        if (type.contains("image")) {
            startActivityForResult(
                Intent.createChooser(Intent().apply {
                    setType("$type/*")
                    addCategory(Intent.CATEGORY_OPENABLE)
                    action = Intent.ACTION_GET_CONTENT
                }, "Select Picture"), openGallery
            )
        } else {
            // On API 33 and above the system document picker is launched; below it the in-app
            // file dialog.
            if (Build.VERSION.SDK_INT >= 33) {
                startActivityForResult(
                    Intent.createChooser(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        setType("*/*")
                    }, "Select Picture"), openExplorer
                )
                return
            }
            layFaded.visibility = View.GONE
            // Configuration of dialog properties for selecting a single file.
            var properties = DialogProperties()
            properties.selection_mode = DialogConfigs.SINGLE_MODE
            properties.selection_type = DialogConfigs.FILE_SELECT
            filePickerDialog = FilePickerDialog(this, properties)
            filePickerDialog?.setTitle("Select a File")
            filePickerDialog?.window?.setLayout(300, 300)
            // Cancelling the file dialog closes the screen, or with the "cancel" extra shows the
            // overlay again so another source can be chosen.
            filePickerDialog?.setOnCancelListener {
                if (!intent.hasExtra("cancel")) {
                    finish()
                } else {
                    layFaded.visibility = View.VISIBLE
                }
            }

            // Only the first selected path is used, matching SINGLE_MODE. fileUri is cleared
            // because this picker yields a plain path, so previews that use the URI stay empty.
            filePickerDialog?.setDialogSelectionListener(object : DialogSelectionListener {
                override fun onSelectedFilePaths(paths: Array<String>?) {
                    println("Array $paths")
                    // An empty or null path array makes this line throw, since File needs a
                    // non-null path.
                    photoFile = File(paths?.get(0))
                    fileUri = null

                    // With docTypeIs the pick feeds the multi-document rows; docCount must then be
                    // a numeric string, or toInt throws.
                    if (intent.hasExtra(constant?.docTypeIs)) {
                        val docDessc = intent.getStringExtra(constant?.docTypeIs)!!
                        Log.e("doc type---->", docDessc)
                        val docCount = intent.getStringExtra(constant?.docCount)

                        docadapter?.setMandoryDoc(docCount!!.toInt())
                        // Once a dialog exists, the pick replaces the file of row
                        // selectPositionDoc, and photoFile and fileUri are cleared so they don't
                        // carry over into the next pick.
                        if (changeNameDialog != null) {
                            docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagUri =
                                fileUri
                            docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagurl =
                                photoFile
                            photoFile = null
                            fileUri = null
                            docadapter?.notifyDataSetChanged()
                        } else {
                            // The first pick builds the row dialog with docCount rows, the first
                            // of them holding this file.
                            changeNamePopUpMultiple(docCount!!.toInt())
                        }
                    } else {
                        changeNamePopUp()
                    }


                }
            })

            filePickerDialog?.show()
        }

    }

    /**
     * The picker opens only when checkExternalPermission returns false; otherwise opening waits
     * for onRequestPermissionsResult with code externalPermission.
     */
    private fun checkPermission() {
        if (!checkExternalPermission(this)) {
            when (isSelected) {
                "camera" -> {
                    openCamera()
                }

                "gallery" -> {
                    openGallery("image")
                }

                else -> {
                    openGallery("*")
                }
            }
        }
    }

    /**
     * Only a first result of PERMISSION_GRANTED counts. On that grant the same isSelected dispatch
     * as in checkPermission runs; on a denial the overlay is shown again with a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == externalPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                when (isSelected) {
                    "camera" -> {
                        openCamera()
                    }

                    "gallery" -> {
                        openGallery("image")
                    }

                    else -> {
                        openGallery("*")
                    }
                }
            } else {
                layFaded.visibility = View.VISIBLE
                toast(this, "You should Allow this permission")
            }
        }
        // A denied camera request only shows a toast; the camera is not started from here.
        if (requestCode == openCamera) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toast(this, "You should Allow this permission 539")
            }
        }
    }

    /**
     * Returns false at the first non-granted entry. An empty array returns true.
     */
    fun areAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    /**
     * Turns each picker's answer into photoFile (and fileUri where there is one), then hands it to
     * the row list or the name dialog. A cancelled result (RESULT_CANCELED is 0) either shows the
     * overlay again or closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The overlay is hidden first so that the dialogs opened below are not covered.
        layFaded.visibility = View.GONE
        if (resultCode != 0) {
            if (requestCode == openCamera) {
                // From API 24 the FileProvider URI path is mapped to a storage path by text
                // replacement, e.g. "/external_files/Pictures/a.jpg" becomes
                // "/storage/emulated/0/Pictures/a.jpg"; older versions already hold a file URI,
                // whose path is used as is.
                photoFile = File(fileUri?.path.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        it?.replace(
                            "external_files",
                            "storage/emulated/0"
                        )
                    } else {
                        it
                    }
                })
                println(
                    "Camera The Uri is " + fileUri +
                            "  and The Path is   " + photoFile + " "
                )
                // The camera and 1002 branches call setMandoryDoc with docCount before choosing
                // between the selected row and a new row dialog.
                if (intent.hasExtra(constant?.docTypeIs)) {
                    val docDessc = intent.getStringExtra(constant?.docTypeIs)!!
                    Log.e("doc type---->", docDessc)
                    val docCount = intent.getStringExtra(constant?.docCount)
                    docadapter?.setMandoryDoc(docCount!!.toInt())
                    if (changeNameDialog != null) {
                        docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagUri =
                            fileUri
                        docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagurl =
                            photoFile
                        fileUri = null
                        photoFile = null
                        docadapter?.notifyDataSetChanged()
                    } else {
                        changeNamePopUpMultiple(docCount!!.toInt())
                    }
                } else {
                    changeNamePopUp()
                }

            } else if (requestCode == 1002) {
                // This branch uses cameraImage as the picked file; it does nothing while
                // cameraImage is null.
                if (cameraImage != null) {
                    photoFile = cameraImage!!
                    if (intent.hasExtra(constant?.docTypeIs)) {
                        val docDessc = intent.getStringExtra(constant?.docTypeIs)!!
                        Log.e("doc type---->", docDessc)
                        val docCount = intent.getStringExtra(constant?.docCount)
                        docadapter?.setMandoryDoc(docCount!!.toInt())
                        if (changeNameDialog != null) {
                            docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagUri =
                                fileUri
                            docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagurl =
                                photoFile
                            fileUri = null
                            photoFile = null
                            docadapter?.notifyDataSetChanged()
                        } else {
                            changeNamePopUpMultiple(docCount!!.toInt())
                        }
                    } else {
                        changeNamePopUp()
                    }

                }
            } else if (requestCode == openGallery) {
                // A null result URI makes fileUri!! throw. A null readable path stops the flow
                // with a toast, and photoFile keeps its old value.
                fileUri = data?.data
                val path = NewFilePath.getReadablePathFromUri(context!!, fileUri!!)
                if (path == null) {
                    toast(this, "Exception while reading file")
                    return
                }
                photoFile = File(path)
                println("Gallery The Uri is " + fileUri + "  and The Path is   " + photoFile + "  ")
                if (intent.hasExtra(constant?.docTypeIs)) {
                    val docDessc = intent.getStringExtra(constant?.docTypeIs)!!
                    Log.e("doc type---->", docDessc)
                    val docCount = intent.getStringExtra(constant?.docCount)
                    // The same split as the other pickers: an existing dialog gets the file in row
                    // selectPositionDoc, otherwise the row dialog is built.
                    if (changeNameDialog != null) {
                        docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagUri =
                            fileUri
                        docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagurl =
                            photoFile
                        fileUri = null
                        photoFile = null
                        docadapter?.notifyDataSetChanged()
                    } else {
                        changeNamePopUpMultiple(docCount!!.toInt())
                    }
                } else {
                    changeNamePopUp()
                }
            } else if (requestCode == openExplorer) {
                // The document picker URI is turned into a File through FileUtil.from; if that
                // throws IOException, a readable path from the URI is used instead, and without
                // one the pick is dropped.
                fileUri = data?.data
                try {
                    photoFile = FileUtil.from(this, fileUri)
                    Log.e("pfd file is--->", (photoFile?.absolutePath).toString())
                } catch (e: IOException) {
                    toast(this, "Exception while reading file")
                    e.printStackTrace()
                    photoFile = File(NewFilePath.getReadablePathFromUri(this, fileUri!!) ?: return)
                }

                println("File Explorer The Uri is " + data?.data?.path + "  and The Path is   " + photoFile + "  ")
                Log.e("File Explorer---->", photoFile!!.absolutePath!!)
                if (intent.hasExtra(constant?.docTypeIs)) {
                    val docDessc = intent.getStringExtra(constant?.docTypeIs)!!
                    Log.e("doc type---->", docDessc)
                    val docCount = intent.getStringExtra(constant?.docCount)
                    if (changeNameDialog != null) {
                        docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagurl =
                            photoFile
                        docadapter?.docList?.get(selectPositionDoc!!)?.docDetail?.doc_imagUri =
                            fileUri
                        photoFile = null
                        fileUri = null
                        docadapter?.notifyDataSetChanged()
                    } else {
                        changeNamePopUpMultiple(docCount!!.toInt())
                    }
                } else {
                    changeNamePopUp()
                }
            }
        } else {
            // A cancelled pick with the "cancel" extra shows the options again; without it the
            // screen closes with a toast.
            if (intent.hasExtra("cancel")) {
                layFaded.visibility = View.VISIBLE
            } else {
                toast(this, "Uploading process cancelled by user")
                finish()
            }
        }
    }

    /**
     * The upload's answer as JSON. Without a body the progress is hidden, the user is told, and
     * null is returned.
     */
    private fun uploadAnswer(response: Response<ResponseBody?>): JSONObject? {
        // Response.body() is null for non-2xx answers, so an error status also ends here. The body
        // is read once as a string; org.json throws JSONException when that text is not a JSON
        // object.
        val bodyText = response.body()?.string()
        if (bodyText == null) {
            hideProgress()
            toast(this, "Error while uploading Doc.")
            return null
        }
        return JSONObject(bodyText)
    }

    /**
     * Single-file dialog: it shows a preview by extension, lets the user rename the file and
     * choose a document type and creator, and uploads through the method that matches getSlug. The
     * spinner listeners record the selections in the local spinnerValue and createdBy, which the
     * upload button reads.
     */
    private fun changeNamePopUp() {
        var spinnerValue = ""
        var createdBy = ""
        // A new dialog replaces any earlier one; because it is non-null from here on, later picks
        // go to the adapter rows instead of a new dialog.
        changeNameDialog = Dialog(context!!)
        // With a screen height of 2340 px the dialog is 2340 - 46800 / 100 = 1872 px high, using
        // integer division.
        val height = getScreenHeight(context!!) - (getScreenHeight(context!!) * 20) / 100
        changeNameDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        changeNameDialog!!.setContentView(R.layout.inflate_attachment_name)
        changeNameDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        changeNameDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // With the "cancel" extra the dialog cannot be dismissed by back or an outside tap.
        if (intent.hasExtra("cancel")) {
            changeNameDialog!!.setCancelable(false)
        } else {
            changeNameDialog!!.setCancelable(true)
        }
        changeNameDialog!!.show()
        // photoFile must be set before this call. The extension is cut at the last dot; a name
        // without one has no extension.
        imageName = photoFile!!.name
        // For "scan.final.pdf" the dot is at index 10, so the type is ".pdf" and the editable name
        // "scan.final"; for "README" the dot index is 6, the length, so the type is "" and the
        // unknown icon is shown.
        val dot = if (imageName.contains(".")) imageName.lastIndexOf(".") else imageName.length
        val spinner: Spinner = changeNameDialog!!.findViewById(R.id.docTypeSpinner)
        // The document-type spinner fills asynchronously when getAllDocTypes answers; until then
        // it has no items.
        getAllDocTypes(spinner)
        val userSpinner: Spinner = changeNameDialog!!.findViewById(R.id.createdBySpinner)

        // The creator spinner uses usersList as it stands now; an empty list gives an empty
        // spinner.
        setUser(userSpinner)
        println("The Image name is $imageName")
        val imageNameType =
            imageName.subSequence(dot, imageName.length).toString()
        // Only image types get a live preview from fileUri; the other types get a fixed icon, and
        // an unlisted type gets the unknown-file icon.
        if (imageNameType == ".jpg" || imageNameType == ".png" || imageNameType == ".jpeg") {
            changeNameDialog!!.findViewById<ImageView>(R.id.ivAttachment)?.setImageURI(fileUri)
        } else if (imageNameType == ".pdf") {
            changeNameDialog!!.findViewById<ImageView>(R.id.ivAttachment)
                ?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.icon_file_pdf))

        } else if (imageNameType == ".doc" || imageNameType == ".docx") {
            changeNameDialog!!.findViewById<ImageView>(R.id.ivAttachment)
                ?.setImageResource(R.drawable.icon_file_doc)
        } else if (imageNameType == ".xls" || imageNameType == ".xlsx") {
            changeNameDialog!!.findViewById<ImageView>(R.id.ivAttachment)
                ?.setImageResource(R.drawable.icon_file_xsl)
        } else {
            changeNameDialog!!.findViewById<ImageView>(R.id.ivAttachment)
                ?.setImageResource(R.drawable.ixon_flie_unnkown)
        }

        changeNameDialog!!.findViewById<EditNormal>(R.id.etAttachName)?.selectAll()
        Log.e("slug value-------->", getSlug.toString())
        // service shows the code/description block and hides the type spinner, docs hides both,
        // and every other slug shows only the type spinner.
        if (getSlug.equals("service")) {
            changeNameDialog?.findViewById<LinearLayout>(R.id.service_data_ll)?.visibility =
                View.VISIBLE
            changeNameDialog?.findViewById<LinearLayout>(R.id.doctype_spinner_ll)?.visibility =
                View.GONE
        } else if (getSlug.equals("docs")) {
            changeNameDialog?.findViewById<LinearLayout>(R.id.service_data_ll)?.visibility =
                View.GONE
            changeNameDialog?.findViewById<LinearLayout>(R.id.doctype_spinner_ll)?.visibility =
                View.GONE
        } else {
            changeNameDialog?.findViewById<LinearLayout>(R.id.service_data_ll)?.visibility =
                View.GONE
            changeNameDialog?.findViewById<LinearLayout>(R.id.doctype_spinner_ll)?.visibility =
                View.VISIBLE
        }
        // Other slugs edit the name without its extension, which is added back on upload; service
        // shows the full file name. In both cases the cursor goes to the end of the text.
        if (!getSlug.equals("service")) {
            val filenameselected = changeNameDialog?.findViewById<EditNormal>(R.id.etAttachName)
            filenameselected?.setText(imageName.substring(0, dot))
            changeNameDialog?.findViewById<EditNormal>(R.id.etAttachName)?.setSelection(changeNameDialog!!.findViewById<EditNormal>(
                R.id.etAttachName
            ).text?.length!!
            )
        } else {
            changeNameDialog?.findViewById<EditNormal>(R.id.etAttachName)?.setText(photoFile?.name)
            val filename = changeNameDialog?.findViewById<EditNormal>(R.id.etAttachName)
            filename?.setSelection(changeNameDialog!!.findViewById<EditNormal>(R.id.etAttachName).text?.length!!)
        }
        // Only leads and deals show the creator spinner, and its header is marked as mandatory.
        if (getSlug.equals("leads") || getSlug.equals("deals")) {
            changeNameDialog?.findViewById<LinearLayout>(R.id.createdType_spinner_ll)?.visibility =
                View.VISIBLE
            changeNameDialog?.findViewById<TextRegular>(R.id.createdByHeader)?.text =
                context?.let { addMandatoryFields(it, changeNameDialog?.findViewById<TextRegular>(R.id.createdByHeader)!!) }
        } else {
            changeNameDialog?.findViewById<LinearLayout>(R.id.createdType_spinner_ll)?.visibility =
                View.GONE
        }
        changeNameDialog?.findViewById<TextRegular>(R.id.doctypeHeader)?.text =
            context?.let { addMandatoryFields(it, changeNameDialog?.findViewById<TextRegular>(R.id.doctypeHeader)!!) }

        changeNameDialog?.findViewById<AppCompatSpinner>(R.id.docTypeSpinner)
            ?.setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    p1: View?,
                    pos: Int, p3: Long
                ) {
                    // Stores the chosen label; on upload it is matched against allDocList to find
                    // the type id.
                    spinnerValue = spinnerArray!![pos]
                    (changeNameDialog?.findViewById<AppCompatSpinner>(R.id.docTypeSpinner)?.adapter!!
                            as com.melvivio.crm.adapters.SpinnerAdapter).changeSelectedPosition(
                        pos
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        changeNameDialog?.findViewById<AppCompatSpinner>(R.id.createdBySpinner)
            ?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapter: AdapterView<*>, v: View?, pos: Int, p3: Long) {

                    // Stores the id of the chosen user; usersList[pos] lines up with the spinner
                    // because setUser builds the labels in the same order.
                    createdBy = usersList[pos].id!!
                    (changeNameDialog?.findViewById<AppCompatSpinner>(R.id.createdBySpinner)?.adapter!!
                            as com.melvivio.crm.adapters.SpinnerAdapter).changeSelectedPosition(
                        pos
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    TODO("not implemented")
                }
            })
        // Without the "cancel" extra the cancel button closes both dialogs and the activity; with
        // it the button stays in the layout but is invisible.
        if (!intent.hasExtra("cancel")) {
            changeNameDialog?.findViewById<TextRegular>(R.id.tvCancel)?.visibility = View.VISIBLE
            changeNameDialog?.findViewById<TextRegular>(R.id.tvCancel)?.setOnClickListener {
                this.dialog?.dismiss()
                changeNameDialog?.dismiss()
                finish()
            }
        } else {
            changeNameDialog?.findViewById<TextRegular>(R.id.tvCancel)?.visibility = View.INVISIBLE
        }
        changeNameDialog?.findViewById<EditNormal>(R.id.doc_code)
            ?.setOnFocusChangeListener { v, hasFocus ->
                // Check the document code with the server once the field loses focus
                if (!hasFocus) {
                    Log.e("--fuocus losse---", "------")
                    // An empty code is not checked; a non-empty one is sent to
                    // checkDocumentCodeExist, which may set an error on this field.
                    if (changeNameDialog?.findViewById<EditNormal>(R.id.doc_code)?.text.toString().length > 0) {
                        checkDocumentCodeExist(
                            changeNameDialog?.findViewById<EditNormal>(R.id.doc_code)?.text.toString(),
                            v as EditText
                        )
                    }
                }

            }
        // The upload button rebuilds imageName from the edited name plus the original extension,
        // then splits by slug. For example, edited "invoice" with type ".pdf" gives "invoice.pdf".
        changeNameDialog?.findViewById<TextRegular>(R.id.tvUpload)?.setOnClickListener {
            // A null id means no label matched a loaded type, for example when the types have not
            // arrived yet.
            var id = allDocList.find { it.doc_type == spinnerValue }?.id
            println("Get Text frpom spinner $id")
            imageName =
                "${changeNameDialog?.findViewById<EditNormal>(R.id.etAttachName)?.text}$imageNameType"
            if (!getSlug.equals("service")) {
                // docs uploads go through uploadFileDocuments with a fixed type argument and the
                // record id, without needing a selected type.
                if (getSlug == "docs") {
                    uploadFileDocuments("79", getDataId!!)
                } else if (id == null) {
                    toast(this, "Please select document type")
                    return@setOnClickListener
                } else {
                    uploadFileOnServer(id, createdBy)

                }
                changeNameDialog!!.dismiss()
            } else {
                Log.e(
                    "file desc--->",
                    photoFile?.absolutePath + "----name---" + photoFile?.name
                )
                // The extension is taken from the last dot of the full path, dot included, for the
                // erpExtension lookup; a path without a dot gives the whole path, which is no
                // allowed extension.
                val fileSizeExtension = photoFile?.absolutePath?.let { it.substring(it.lastIndexOf(".").coerceAtLeast(0)) }
                // A null photoFile counts as 0 bytes; sizes are cut down by integer division, so
                // 10.9 MB passes the check below as 10 and 11 MB (11534336 bytes) is the first
                // size rejected.
                val fileSizeInBytes = photoFile?.length() ?: 0
                val fileSizeInKB: Long = fileSizeInBytes / 1024
                val fileSizeInMB: Long = fileSizeInKB / 1024
                Log.e("Extension and Size ", "$fileSizeExtension SIZE IS $fileSizeInMB")
                Log.e("size in mb--->", "$fileSizeInMB-----exten----$fileSizeExtension")

                // Checks run in order and stop at the first failure; a null code or description
                // field throws NullPointerException rather than counting as empty.
                if(photoFile==null) {
                    toast(this,"Please add attachment")
                } else if (fileSizeInMB > 10) {
                    toast(this, "Please upload the attachment less than 10 mb")
                }else if (!erpExtension.contains(fileSizeExtension)) {
                    toast(
                        this,
                        "Please upload the attachment of extension txt, pdf,excel,doc,jpeg,jpg,xls,docx,xlsx and png only"
                    )
                }  else if ((changeNameDialog?.findViewById<EditNormal>(R.id.doc_code)?.text?: throw NullPointerException()).trim().isEmpty()) {
                    toast(this, "Please add document code")
                } else if ((changeNameDialog?.findViewById<EditNormal>(R.id.doc_desc)?.text?: throw NullPointerException()).trim().isEmpty()) {
                    toast(this, "Please add description")
                } else {
                    // Service uploads first run the notification request, and its status decides
                    // whether uploadFileOnERPServer runs.
                    uploadReportDocumentErpNotify(getDataId!!)
                    changeNameDialog!!.dismiss()
                }
            }

        }
    }

    /**
     * Sends the code as value3 together with fixed values to the ERP client. On HTTP 200, a "Data"
     * field equal to "Fail" (any case) puts an error on the given field; other answers and
     * failures are only logged.
     */
    fun checkDocumentCodeExist(doc_code: String, edittext: EditText) {
        val queryParams = HashMap<String, String>()
        queryParams["value"] = "localhost"
        queryParams["value1"] = "ab"
        queryParams["value2"] = "ab"
        queryParams["value3"] = "$doc_code"

        val call = serviceApiPostErp?.checkCodeExist(queryParams)
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // A 200 answer with an empty body makes JSONObject throw here.
                if (response.code() == 200) {
                    val result = response.body()?.string()
                    Log.e("code exist--->", result.toString())
                    if (JSONObject(result).optString("Data").equals("Fail", true)) {
                        edittext.error = "Document code already exists"
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e("code exist--->", t.localizedMessage.toString())
            }
        })
    }

    /**
     * Builds the multi-document dialog around docadapter: doccount rows are added to list, the
     * first one holding the current pick. Rows get their files later through the row click,
     * openDialogOption and the pick handlers; addOptions adds empty rows, and the upload button
     * checks every row before finishing.
     */
    private fun changeNamePopUpMultiple(doccount: Int) {
        changeNameDialog = Dialog(context!!)
        val height = getScreenHeight(context!!) - (getScreenHeight(context!!) * 20) / 100
        changeNameDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        changeNameDialog!!.setContentView(R.layout.alert_doc_img)
        Log.e("docount---->", "${doccount}")

        // The range 1..doccount is empty for zero or a negative count, so no rows are added.
        for (i in 1..doccount) {
            // The first row takes photoFile!!, so a pick must be present when this dialog is
            // built.
            if (i == 1) {
                val docDataPojo = docDataPojo()
                docDataPojo.name = "Document"
                docDataPojo.uploadedServer = false
                val docdetailpojo = docDetail()
                docdetailpojo.doc_code = ""
                docdetailpojo.doc_imagurl = photoFile!!
                if (fileUri != null) {
                    docdetailpojo.doc_imagUri = fileUri
                }
                // The pick is cleared once stored in row one, so the next pick goes only to the
                // row it is selected for.
                fileUri = null
                photoFile = null
                docdetailpojo.doc_desc = ""
                docdetailpojo.doc_remarrks = ""
                docDataPojo.docDetail = docdetailpojo

                list.add(docDataPojo)
            } else {
                val docDataPojo = docDataPojo()
                docDataPojo.name = "Document"
                docDataPojo.uploadedServer = false
                docDataPojo.docDetail = docDetail()
                list.add(docDataPojo)
            }
        }

        changeNameDialog?.findViewById<RecyclerView>(R.id.document_images_RV)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The same docadapter is reused, so rows keep the state that the pick handlers write
        // through docadapter.docList.
        changeNameDialog?.findViewById<RecyclerView>(R.id.document_images_RV)?.adapter = docadapter
        docadapter?.setMandoryDoc(doccount)

        changeNameDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        changeNameDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Adds an empty row and marks it selected while the list has fewer than 10 rows; at 10
        // rows only a toast is shown.
        changeNameDialog!!.findViewById<TextNormal>(R.id.addOptions)?.setOnClickListener {
            list = docadapter?.docList!!
            // With 9 rows one more is added, making 10; the next tap is refused.
            if(list.size <10) {
                val docDataPojo = docDataPojo()
                docDataPojo.name = "Document"
                docDataPojo.uploadedServer = false
                docDataPojo.docDetail = docDetail()
                list.add(docDataPojo)

                docadapter?.setselectedPost(list.size - 1)
                docadapter?.notifyDataSetChanged()
            }else{
                Toast.makeText(context,"Max limit of upload document is exceed.",Toast.LENGTH_LONG).show()
            }
        }
        // OnSingleClickListener wraps the handler so that quick repeated taps don't run it twice.
        changeNameDialog!!.findViewById<Button>(R.id.tvUpload_txt)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Rows must pass checkAlldataFilled first; the screen closes with result 100 only
                // when every row is also marked uploadedServer.
                if (checkAlldataFilled()) {
                    hideProgress()
                    if (checkAlldataUploadtoServer()) {
                        if (myPreference != null) {
                            myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
                        }

                        // Result 100 is the value these multi-document and ERP paths report to the
                        // caller.
                        setResult(100)
                        finish()
                    }
                }


            }
        })
        changeNameDialog!!.setCancelable(false)
        changeNameDialog!!.show()
    }

    /**
     * Returns true only when every row has uploadedServer set; an empty list returns true. As a
     * side effect filename is rebuilt as a comma-led list of row file names.
     */
    fun checkAlldataUploadtoServer(): Boolean {
        filename = ""
        var checkallupload = true

        for (i in docadapter!!.docList?.indices!!) {
            if (!docadapter!!.docList?.get(i)!!.uploadedServer) {
                checkallupload = false
            }
            // Names join with a leading comma; for files a.pdf and b.png filename is
            // ",a.pdf,b.png", and callers strip the first comma. A row without a file adds
            // ",null".
            filename += ",${docadapter!!.docList?.get(i)!!.docDetail?.doc_imagurl?.name}"
        }
        return checkallupload
    }

    /**
     * Returns the index of the last row not yet uploaded, or -1 when all are uploaded or the list
     * is empty; flags [true, false, false] give 2. It also empties filename.
     */
    fun checkPosNotUploadServer(): Int {
        filename = ""
        var pos = -1

        for (i in docadapter!!.docList?.indices!!) {
            if (!docadapter!!.docList?.get(i)!!.uploadedServer) {
                pos = i
            }

        }
        return pos
    }

    /**
     * Returns true only when each row passes in order: required fields, extension, size and code
     * uniqueness. At the first failing row it shows a toast naming the row by its 1-based number,
     * hides progress and returns false.
     */
    fun checkAlldataFilled(): Boolean {


        val validateDoclist = ArrayList<String?>()
        for (i in docadapter!!.docList?.indices!!) {
            val docDataPojo: docDataPojo = docadapter!!.docList?.get(i)!!

            var datamanditoryy: kotlin.Boolean = true
            // The extension runs from the last dot of the absolute path, so "/x/a.tar.gz" gives
            // ".gz"; a row without a file gives "".
            val getFileExtension: String =
                if (docDataPojo.docDetail?.doc_imagurl != null) docDataPojo.docDetail?.doc_imagurl?.absolutePath?.let {
                    it.substring(
                        it.lastIndexOf(".").coerceAtLeast(0)
                    )
                }.toString() else ""
            // Size in whole MB by integer division: 10485760 bytes give 10, which is allowed, and
            // 11534336 bytes give 11, which is refused.
            val fileSizeInMb: Long =
                if (docDataPojo.docDetail?.doc_imagurl != null) docDataPojo.docDetail?.doc_imagurl?.length()!! / 1024 / 1024 else 0
            // A document code is only required for documents not yet on the server
            if ((docDataPojo.uploadedServer || (docDataPojo.docDetail?.doc_code?:throw NullPointerException()).trim().isNotEmpty())
                && (docDataPojo.docDetail?.doc_desc?:throw NullPointerException()).trim().isNotEmpty()
                && (docDataPojo.docDetail?.doc_imagurl != null)
            ) {
                // A row that passed the field check but has an extension outside erpExtension
                // stops the whole check.
                if (!erpExtension.contains(getFileExtension)) {
                    toast(
                        this,
                        "Please upload the attachment of extension txt, pdf,excel,doc,jpeg,jpg,xls,docx,xlsx and png only in ${docDataPojo.name} ${i.plus(1)}"
                    )

                    hideProgress()
                    return false
                }
                if (fileSizeInMb > 10) {
                    toast(
                        this,
                        "Please upload the attachment less than 10 mb ${docDataPojo.name} ${i.plus(1)}"
                    )
                    hideProgress()
                    return false
                }

                // Codes are compared across the rows seen so far; for codes "A", "B", "A" the
                // third row fails.
                if (!validateDoclist.contains(docDataPojo.docDetail?.doc_code)) {
                    validateDoclist.add(docDataPojo.docDetail?.doc_code)
                } else {
                    toast(this, "Please add unique Document code in ${docDataPojo.name} ${i.plus(1)}")
                    hideProgress()

                    return false
                }


            } else {

                // Lists every missing field of the first incomplete row, e.g. "document
                // code,document description" once the trailing comma is removed.
                var nonmandatorykeys: String = ""
                if ((docDataPojo.docDetail?.doc_code?:throw NullPointerException()).trim().isEmpty()) {
                    nonmandatorykeys += "document code,"
                }
                if ((docDataPojo.docDetail?.doc_desc?:throw NullPointerException()).trim().isEmpty()) {
                    nonmandatorykeys += "document description,"
                }
                if (docDataPojo.docDetail?.doc_imagurl == null) {
                    nonmandatorykeys += "document file"
                }
                Toast.makeText(
                    context,
                    "Please fill all manadatory fields of ${docDataPojo.name} ${i.plus(1)}" + "( " + nonmandatorykeys.removeSuffix(",") + ")",
                    Toast.LENGTH_LONG
                ).show()
                hideProgress()
                datamanditoryy = false

                return datamanditoryy
            }

        }
        return true
    }

    /**
     * Returns true when any two rows share a doc_code; null codes compare equal to each other.
     * Codes "A", "B", "A" keep 2 of 3 rows, so the sizes differ and the result is true.
     */
    fun hasDuplicates(arr: ArrayList<docDataPojo>): Boolean {
        val size = arr.size
        val set = HashSet<String?>()
        val newArr = ArrayList<docDataPojo?>()
        for (num in arr) {
            if (set.add(num.docDetail?.doc_code)) {
                newArr.add(num)
            }
        }
        return size != newArr.size
    }

    /**
     * Uploads photoFile as a multipart form to the main server, with the name from imageName and
     * the type id chosen in the dialog. On "success" it saves the refresh flag, returns result 1
     * and closes; any other answer shows the server's reason.
     */
    private fun uploadFileOnServer(docId: String, createdBy: String) {
        showProgressDialog(context!!)
        Log.e("upload--->", photoFile?.absolutePath.toString())
        Log.e("name--->", photoFile?.name.toString())

        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("image/*"), photoFile)
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("myfile", photoFile?.name, requestFile)
        val getImagename =
            RequestBody.create(MultipartBody.FORM, imageName)

        var call: Call<ResponseBody>? = null
        val ccode: RequestBody = RequestBody.create(
            MultipartBody.FORM,
            getValueFromPreference(myPreference!!.ccode)
        )

        val token: RequestBody = RequestBody.create(
            MultipartBody.FORM,
            getValueFromPreference(myPreference!!.loginToken)
        )
        val moduleId: RequestBody =
            RequestBody.create(MultipartBody.FORM, getDataId)
        val docType: RequestBody =
            RequestBody.create(MultipartBody.FORM, docId)
        val moduleType: RequestBody =
            RequestBody.create(MultipartBody.FORM, getSlug)

        val call_s: RequestBody =
            RequestBody.create(MultipartBody.FORM, "app")

        // The plain call is built first and, for leads and deals, replaced by the variant with the
        // created_by part; only the last assigned call is enqueued.
        call = serviceApiPost?.uploadImageOnServer(
            body,
            ccode,
            token,
            getImagename,
            moduleId,
            moduleType,
            docType,
            call_s
        )

        if (getSlug.equals("leads") || getSlug.equals("deals")) {
            val call_created_by: RequestBody =
                RequestBody.create(MultipartBody.FORM, createdBy)
            call = serviceApiPost?.uploadImageOnServerleadDeal(
                body,
                ccode,
                token,
                getImagename,
                moduleId,
                moduleType,
                docType,
                call_created_by,
                call_s
            )
        }

        // Callbacks run after the activity may have moved on; toast and finish act on this
        // activity instance.
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("Upload Image Success")
                // uploadAnswer has already hidden progress and shown a toast when it returns null,
                // so the callback just stops.
                val result = uploadAnswer(response) ?: return
                hideProgress()

                // getString throws JSONException when "request" is absent, and in the failure
                // branch when "reason" is absent.
                if (result.getString("request") == "success") {
                    myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
                    if (result.has("reason")) {
                        toast(this@UploadAttachments, result.getString("reason"))
                    } else {
                        toast(this@UploadAttachments, "Successfully uploaded.")
                    }
                    setResult(1)
                    finish()
                } else {
                    toast(this@UploadAttachments, result.getString("reason"))

                }
            }

            // A network failure only shows a toast and hides progress; the dialog stays closed,
            // since it was dismissed on tap.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("Upload Image failure")
                toast(this@UploadAttachments, "Error while uploading Doc.")
                hideProgress()
            }
        })

    }

    /**
     * Uploads photoFile to the documents module with module id "0", type "docs", the current user
     * as creator and getDataId as the parent part. The parent argument appears only in the log
     * line.
     */
    private fun uploadFileDocuments(docId: String, parent: String) {

        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("image/*"), photoFile)
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("myfile", photoFile?.name, requestFile)

        var call: Call<ResponseBody>? = null
        val ccode: RequestBody = RequestBody.create(
            MultipartBody.FORM,
            getValueFromPreference(myPreference!!.ccode)
        )

        val token: RequestBody = RequestBody.create(
            MultipartBody.FORM,
            getValueFromPreference(myPreference!!.loginToken)
        )
        // The record id goes into the parent part, while the module id stays "0".
        val moduleId: RequestBody =
            RequestBody.create(MultipartBody.FORM, "0")
        val moduleType: RequestBody =
            RequestBody.create(MultipartBody.FORM, "docs")

        val doc_type: RequestBody =
            RequestBody.create(MultipartBody.FORM, docId)

        val created_by: RequestBody = RequestBody.create(
            MultipartBody.FORM,
            getValueFromPreference(myPreference!!.loginUserId)
        )

        // getDataId must be non-null here because it is sent as a form part.
        val parentFile: RequestBody =
            RequestBody.create(MultipartBody.FORM, getDataId)

        Log.e(
            "uid---->",
            "\n----ccode---" + getValueFromPreference(myPreference!!.ccode) + "\n--module_id-" + getDataId + "\n" + "--module_type--" + "docs" + "\n----doc_type--" + docId + "\n----created_by--" + getValueFromPreference(myPreference!!.loginUserId) + "\n----parent--" + parent
        )

        // On "success" the refresh flag is saved, result 1 is set and the screen closes, as in
        // uploadFileOnServer.
        call = serviceApiPost?.uploadDocOnServerleadDeal(
            body,
            ccode,
            token,
            moduleId, moduleType,
            doc_type, created_by, parentFile
        )

        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // A null body ends the callback after uploadAnswer's toast; otherwise progress is
                // hidden before the answer is read.
                val result = uploadAnswer(response) ?: return
                hideProgress()
                Log.e("result----->", result.toString())


                if (result.getString("request") == "success") {
                    myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
                    if (result.has("reason")) {
                        toast(this@UploadAttachments, result.getString("reason"))
                    } else {
                        toast(this@UploadAttachments, "Successfully uploaded.")
                    }
                    setResult(1)
                    finish()
                } else {
                    toast(this@UploadAttachments, result.getString("reason"))

                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                context?.let { toast(it, "Error while uploading Doc." +t.localizedMessage) }
                hideProgress()
            }
        })

    }

    /**
     * Runs on the main thread for every AnyEvent posted while the activity is registered; only the
     * "add_note_screen_all_users" check is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {
        when (event.check) {
            "add_note_screen_all_users" -> {
                val getAllUsers = event.data as UsersResponse
                val tempList: SingleUser = SingleUser()
                // The logged-in user, built from the stored name and login id, goes first, so
                // spinner position 0 defaults to the current user.
                tempList.label = myPreference?.name?.let { myPreference!!.getStringValues(it) }
                tempList.id =
                    myPreference?.loginUserId?.let { myPreference!!.getStringValues(it) }
                // Each event prepends another such entry and appends the users again; the list is
                // not cleared here.
                usersList.add(0, tempList)
                usersList.addAll(getAllUsers.users!!)
                Log.e("userList size-->", "${usersList.size.toString()}")
            }
        }
    }

    /**
     * Registration lasts from onStart to onStop, so users events posted while stopped are not
     * delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }



    /**
     * Requests the first page of notifications, up to 20, and uses its status code as a gate. 200
     * goes on to uploadFileOnERPServer, 401 returns result 401 and closes, and other codes only
     * toast. A network failure also returns 401 and closes.
     */
    fun uploadReportDocumentErpNotify(docId: String) {
        val queryParams = HashMap<String, String>()
        queryParams["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        queryParams["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        queryParams["page"] = "1"
        queryParams["limit"] = "20"
        queryParams["call"] = "app"
        queryParams["trigger"] = "list_notifications"

        // The progress dialog from the earlier step is hidden in both callbacks before the next
        // step; uploadFileOnERPServer shows it again.
        val all_call = serviceApiGet?.getAllNotifications(queryParams)
        all_call?.enqueue(object : Callback<NotificationData> {
            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                hideProgress()
                Log.e("errror--->", t.localizedMessage+"---"+t.cause)
                toast (this@UploadAttachments,"Something went wrong. Please try again")
                setResult(401)
                finish()
            }

            override fun onResponse(
                call: Call<NotificationData>,
                response: Response<NotificationData>
            ) {

                hideProgress()
                // Only the status code is used; the notification body is not read.
                when (response.code()) {
                    200 -> {
                        uploadFileOnERPServer(docId)
                    }
                    401 -> {
                        setResult(401)
                        finish()
                    }
                    else -> {
                        toast (this@UploadAttachments,"Internal server error. Please try again")

                    }
                }
            }
        })
    }




    /**
     * Uploads one row's file to the ERP server and records the outcome on row post. When that
     * makes every row uploaded, it saves the refresh flag, posts a timeline entry with the joined
     * file names, returns result 100 and closes; a "Fail" answer leaves the row marked not
     * uploaded.
     */
    private fun uploadFileOnERPServerDocMultiple(post: Int, phtofile: File?,docId:String,doccode:String,docDesc:String,docRemarks:String) {
        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("image/*"), phtofile)
        val uploadFileName =
            intent.getStringExtra(constant?.rep_id) + "_" + System.currentTimeMillis().toString() + "_" + phtofile?.name
        Log.e("file name is----->", uploadFileName)
        val body: MultipartBody.Part = MultipartBody.Part.createFormData(
            "img",
            uploadFileName,requestFile)

        var call: Call<ResponseBody>? = null
        // The rep_id extra must be present, or the !! throws; code, description and remarks come
        // from the row's arguments.
        val queryParams = HashMap<String, String>()
        queryParams["value"] = "localhost"
        queryParams["value1"] = "ab"
        queryParams["value2"] = "ab"
        queryParams["value3"] =   intent.getStringExtra(constant?.rep_id)!!
        queryParams["value4"] = doccode
        queryParams["value5"] = docDesc
        queryParams["value6"] = docRemarks
        queryParams["value7"] = getValueFromPreference(myPreferences!!.emp_code)

        call = serviceApiPostErp?.uploadImageOnErpServer(
            body,
            queryParams
        )

        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only a 200 answer changes the row flag; any other code is just logged, and
                // progress stays shown.
                if(response.code()==200){
                    val result = response.body()?.string()
                    val data = JSONObject(result).optString("Data")
                    Log.e("response doc---->","Document ${post.plus(1)}-------"+"$result")
                    // "Data" equal to "Fail" in any case marks the row as not uploaded and hides
                    // progress so the user can retry.
                    if(data.equals("Fail",true)){
                        docadapter?.docList?.get(post)?.uploadedServer =false
                        Toast.makeText(context,"Attachment not added at ${post+1} Please try later.",Toast.LENGTH_LONG).show()
                        hideProgress()
                    }else {
                        docadapter?.docList?.get(post)?.uploadedServer =true

                        // Progress stays up until the last row reports success;
                        // checkAlldataUploadtoServer also rebuilds filename for the timeline
                        // entry.
                        if (checkAlldataUploadtoServer()){
                            hideProgress()
                            toast(
                                this@UploadAttachments,
                                "Attachment Successfully uploaded."
                            )
                            myPreference?.saveStringValues(
                                myPreference?.keyRefreshList!!,
                                "yes"
                            )
                            // filename starts with a comma, which is removed here; two rows a.pdf
                            // and b.png give "a.pdf,b.png".
                            addtimelineApi?.addTimeline(docId,intent.getStringExtra(constant?.rep_code)!!,filename.removePrefix(","))

                            setResult(100)
                            finish()
                        }
                    }
                }
                Log.e("code--------->", "" + response.code().toString())
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                toast(this@UploadAttachments,"Error while uploading Doc." + t.localizedMessage)
                hideProgress()
            }

        })
    }
    /**
     * Uploads the single service file to the ERP server with the code, description and remarks
     * read from the name dialog's fields, then adds a timeline entry on success. Both a "Fail"
     * answer and success close with result 100.
     */
    private fun uploadFileOnERPServer(docId: String) {
        showProgressDialog(context!!)

        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("image/*"), photoFile)
        val body: MultipartBody.Part = MultipartBody.Part.createFormData(
            "img",intent.getStringExtra(constant?.rep_id) + "_" + System.currentTimeMillis().toString() +
                    "_" + photoFile?.name,requestFile)

        var call: Call<ResponseBody>? = null
        val queryParams = HashMap<String, String>()
        queryParams["value"] = "localhost"
        queryParams["value1"] = "ab"
        queryParams["value2"] = "ab"
        queryParams["value3"] =   intent.getStringExtra(constant?.rep_id)!!
        // The dialog fields are read here, after the dialog was dismissed; dismissing does not
        // clear their text.
        queryParams["value4"] = changeNameDialog?.findViewById<EditNormal>(R.id.doc_code)?.text.toString().trim()
        queryParams["value5"] = changeNameDialog?.findViewById<EditNormal>(R.id.doc_desc)?.text.toString().trim()
        queryParams["value6"] = changeNameDialog?.findViewById<EditNormal>(R.id.doc_remarks)?.text.toString().trim()
        queryParams["value7"] = getValueFromPreference(myPreferences!!.emp_code)

        call = serviceApiPostErp?.uploadImageOnErpServer(
            body,
            queryParams
        )

        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("Upload Image Success")
                val statusCodeIs = response.code()
                println("Service List Api : " + statusCodeIs + " and link is " + call.request().url())
                // A 200 answer with a null body makes JSONObject throw; non-200 answers only hide
                // progress.
                if (statusCodeIs == 200) {
                    val result = response.body()?.string()
                    val data= JSONObject(result).optString("Data")
                    // "Fail" in any case also closes with result 100, after a toast saying the
                    // attachment was not added.
                    if(data.equals("Fail",true)) {
                        toast(this@UploadAttachments,"Attachment not added,Please try later.")
                        setResult(100)
                        finish()
                    }
                    else {
                        toast(this@UploadAttachments,"Attachment Successfully uploaded.")
                        addtimelineApi?.addTimeline(docId,intent.getStringExtra(constant?.rep_code)!!,photoFile!!.name)

                        setResult(100)
                        finish()
                    }
                    Log.e("result------>", result!!)
                }
                // Runs for every response code, after any finish called above.
                hideProgress()

            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("Upload Image failure")
                toast(this@UploadAttachments, "Error while uploading Doc." + t.localizedMessage)
                hideProgress()
            }
        })

    }

    /**
     * Sends the title and link to the main server for the current record. On "success" it saves
     * the refresh flag, returns result 1 and closes; otherwise it shows the server's reason.
     */
    private fun uploadLinkOnServer() {
        showProgressDialog(context!!)
        var call: Call<ResponseBody>? = null
        if (!getLink.startsWith("http://") && !getLink.startsWith("https://")) {
            getLink = "http://" + getLink
        }
        val queryParams = HashMap<String, Any>()
        queryParams["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        queryParams["uidKey"] =
            getValueFromPreference(getMyPreference()!!.loginToken)
        queryParams["module_id"] = "$getDataId"
        queryParams["module_type"] = "$getSlug"
        queryParams["title"] = getTitle
        queryParams["link"] = getLink
        queryParams["call"] = "app"

        call = serviceApiPost?.callUploadLinkOnServer(queryParams)

        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("Upload Link Success " + call.request().url())
                val statusCode = response.code()
                // The body is parsed only when checkApiServerCode returns true for the status;
                // otherwise progress is left to that helper.
                if (checkApiServerCode(this@UploadAttachments, statusCode)) {
                    val result = JSONObject(response.body()?.string())
                    hideProgress()
                    if (result.getString("request") == "success") {
                        myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
                        if (result.has("reason")) {
                            toast(this@UploadAttachments, result.getString("reason"))
                        } else {
                            toast(this@UploadAttachments, "Link upload Successfully")
                        }
                        setResult(1)
                        finish()
                    } else {
                        toast(this@UploadAttachments, result.getString("reason"))

                    }
                }
            }

            // A network failure only logs and hides progress; the form stays open for another try.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("Upload Link Failure " + call.request().url() + " and Error " + t.message)
                hideProgress()
            }
        })

    }


    /**
     * Loads the document types asynchronously, stores them in allDocList and fills the given
     * spinner with their labels. On 401 the unauthorized dialog is shown; other codes show a
     * toast, and failures are only logged.
     */
    private fun getAllDocTypes(spinner: Spinner) {
        var selectedDocindex = 0
        val queryParams = HashMap<String, Any>()
        queryParams["ccode"] =
            getValueFromPreference(myPreference!!.ccode)
        queryParams["uidKey"] =
            getValueFromPreference(myPreference!!.loginToken)
        queryParams["trigger"] = "get_document_types"
        queryParams["call"] = "app"
        val all_call = serviceApiGet?.getAllDocmType(queryParams)
        all_call?.enqueue(object : Callback<DocumentType> {
            override fun onResponse(
                call: Call<DocumentType>,
                response: Response<DocumentType>
            ) {
                println("All Doc Type :=> " + call.request().url())
                val statusCode = response.code()
                when (statusCode) {
                    200 -> {
                        // The whole list is replaced on each 200; a 200 answer without doc_types
                        // throws at the !!.
                        allDocList = response.body()?.doc_types!!
                        var spinnerArraylist = ArrayList<String>()
                        // The last item flagged selected wins; with none flagged the first type,
                        // index 0, is preselected.
                        allDocList.forEachIndexed { Index, item ->
                            if (item.selected) {
                                selectedDocindex = Index
                            }
                            spinnerArraylist.add(item.doc_type)
                        }
                        spinnerArray = spinnerArraylist.toTypedArray()
                        spinner.adapter =
                            com.melvivio.crm.adapters.SpinnerAdapter(
                                context,
                                R.layout.inflate_spinner_item,
                                spinnerArray!!
                            )
                        spinner.setSelection(selectedDocindex)
                        println("Dco list size is " + spinnerArraylist.size)
                    }
                    // An unauthorized answer leaves the spinner empty and shows the unauthorized
                    // dialog.
                    401 -> {
                        unAuthorizeDialog(
                            context,
                            context?.resources?.getString(R.string.unauthorize_user)!!
                        )
                    }
                    else -> {
                        context?.let {
                            toast(
                                it,
                                "Internal server error. Please try again"
                            )
                        }
                    }
                }
            }

            override fun onFailure(call: Call<DocumentType>, t: Throwable) {
                println("On Error while fetching all document types")
            }
        })
    }


    /**
     * Fills the creator spinner from usersList in order and selects index 0, the logged-in user
     * when the users event has arrived.
     */
    private fun setUser(spinner: Spinner) {
        var selectedDocindex = 0
        var spinnerArraylist = ArrayList<String>()

        // A null label makes the !! throw; each user needs a label before the dialog opens.
        usersList.forEachIndexed { index, singleUser ->
            spinnerArraylist.add(usersList[index].label!!)
        }

        spinnerArray = spinnerArraylist.toTypedArray()
        spinner.adapter =
            com.melvivio.crm.adapters.SpinnerAdapter(
                context,
                R.layout.inflate_spinner_item,
                spinnerArray!!
            )
        spinner.setSelection(selectedDocindex)
        println("doc list size is " + spinnerArraylist.size)
    }


    companion object {
        private const val PDF_SELECTION_CODE = 99
    }
}
