/*
 * Receives a share, resolves its stream to a local file, and lets the user rename it, attach it to
 * a chosen module record and upload it as multipart form data. The chosen record travels through
 * MyPreferences. The module list writes the slug, record id and record name. onResume copies them
 * into fields and then blanks the stored values, and onStop blanks them as well. The login token
 * is checked at start. An empty token raises a blocking sign-in dialog, which is re-checked after
 * a successful LoginActivity result or a granted permission with request code 1.
 */
package com.melvivio.crm.ExternalShare

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.FilePath
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkExternalPermission
import com.melvivio.crm.Utils.getStringValue
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.makeFileSize
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.classes.LoginActivity
import com.melvivio.crm.custom.EditNormal
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular

import java.io.File
import java.io.IOException

import org.json.JSONObject

class ExternalShare : AppCompatActivity() {

    private var context: Context? = null
    private var myPreference: MyPreferences? = null
    private var constant: Constant? = null
    /**
     * modName, modId and slugName hold the chosen record. A non-empty modName is what lets the
     * done button upload, and these fields are replaced only in onResume.
     */
    private var modName: String? = null
    private var photoName: String? = null
    private var modId: String? = null
    private var slugName: String? = null
    /**
     * Holds the extension with its leading dot and is appended to the edited name on upload. It
     * stays empty when the shared name has no dot.
     */
    private var extensionType = ""
    private var authPopUp: Dialog? = null

    /**
     * Set only by handleSendImage, for a file outside this app's data directory. The upload sends
     * it as the "myfile" part.
     */
    private var photoFile: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        // Slides this screen in from the bottom, with no exit animation for the screen beneath it.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_external_share)
        init()
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        val name = myPreference?.getStringValues(myPreference!!.moduleName)
        // The stored values are blanked once read and in onStop, so an empty stored name means
        // nothing new was picked, and the earlier choice is kept rather than overwritten with
        // blanks. Example: a record "Acme" is picked, and on return the stored "Acme" is taken. A
        // later resume finds "" stored while modName is "Acme", so "Acme" stays.
        if (modName.isNullOrEmpty() || !name.isNullOrEmpty()) {
            modName = name
            modId = myPreference?.getStringValues(myPreference!!.moduleId)
            slugName = myPreference?.getStringValues(myPreference!!.slugValue)
        }

        println("The Values in on Resume is $modId , $modName , $slugName")

        // Shows the attachment row with the chosen name and relabels the select button. It then
        // clears the stored choice so it is read only once.
        if (modName!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layAttach).visibility = View.VISIBLE
            findViewById<TextRegular>(R.id.tvAttach).text = modName
            findViewById<TextRegular>(R.id.tvSelect).text = getStringValue(this, R.string.change_module)
            makeEmptyValues()
        }
    }

    override fun onStop() {
        // Runs whenever this screen leaves view, normally also when the module list opens, so the
        // preferences are blank before the list writes a new choice.
        super.onStop()
        makeEmptyValues()
    }

    private fun makeEmptyValues() {
        myPreference?.saveStringValues(myPreference!!.moduleId, "")
        myPreference?.saveStringValues(myPreference!!.moduleName, "")
        myPreference?.saveStringValues(myPreference!!.slugValue, "")
    }

    private fun init() {
        context = this
        constant = Constant()
        myPreference = MyPreferences(this)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        // checkToken runs here only when checkExternalPermission returns false. Otherwise a
        // granted permission result with request code 1 triggers it.
        getData()
        clickListeners()
        if (!checkExternalPermission(this)) {
            checkToken()
        }
    }

    private fun checkToken() {
        val value = myPreference?.getStringValues(myPreference!!.loginToken)
        // An empty login token opens the sign-in dialog. A stored token dismisses the dialog if it
        // is showing, which is how a successful sign-in clears it through onActivityResult.
        if (value!!.isEmpty()) {
            this.checkAuthentication()
        } else {
            if (authPopUp != null && authPopUp!!.isShowing) {
                authPopUp?.dismiss()
            }
        }
    }

    private fun clickListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextRegular>(R.id.tvSelect).setOnClickListener { startActivity(Intent(context, ModuleListScreen::class.java)) }
        findViewById<ImageView>(R.id.ivDone).setOnClickListener {
            if (modName!!.isEmpty()) {
                snackView(findViewById<LinearLayout>(R.id.parentLayout), getStringValue(this, R.string.select_module_first))
            } else {
                uploadFileOnServer()
            }
        }
    }

    private fun getData() {
        val intent = intent
        val action = intent.action
        val type = intent.type

        // Both accepted types go through handleSendImage, which reads EXTRA_STREAM; a share
        // without a stream (plain text) ends the screen there. Any other action or type leaves
        // photoFile unset.
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                handleSendImage(intent) // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent) // Handle single image being sent
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun handleSendImage(intent: Intent) {
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val filePath = FilePath.getPath(context, uri) // get actual path

        // A path that cannot be resolved, or that lies inside this app's own data directory, ends
        // the screen without offering an upload.
        if (filePath != null && !isInsideAppData(File(filePath))) {
            photoFile = File(filePath)
            // Passes whole kilobytes, rounded down by integer division. Example: 2,560 bytes gives
            // 2, and anything under 1,024 bytes gives 0.
            findViewById<TextNormal>(R.id.ivSize).text = makeFileSize(photoFile!!.length() / 1024) // get file size
            photoName = File(filePath).name // get Name as well as Extension
            // The extension keeps its dot, so "report.pdf" gives ".pdf". The edit field shows
            // "report" with the cursor at the end, and the upload name is the edited text plus
            // ".pdf". A name without a dot has no extension.
            val index = if (photoName!!.contains(".")) photoName!!.lastIndexOf(".") else photoName!!.length
            extensionType = photoName!!.substring(index) // get only the extension, including the dot
            findViewById<EditNormal>(R.id.etAttachName).setText(photoName!!.substring(0, index))
            findViewById<EditNormal>(R.id.etAttachName).setSelection(photoName!!.substring(0, index).length)
            findViewById<ImageView>(R.id.ivAttachment).setImageURI(uri)
        } else {
            finish()
        }
    }

    private fun isInsideAppData(file: File): Boolean {
        return try {
            // The trailing separator stops a sibling directory that shares the prefix from
            // matching. With base "/data/user/0/app/", a file under "/data/user/0/app2/" does not
            // match. Canonical paths resolve ".." and symbolic links before the comparison. An
            // IOException counts as inside, so the share is refused.
            val base = File(applicationInfo.dataDir).canonicalPath + File.separator
            file.canonicalPath.startsWith(base)
        } catch (e: IOException) {
            true
        }
    }

    private fun uploadFileOnServer() {

        // Sends the file under the edited name plus the saved extension, along with the company
        // code and login token from preferences and the chosen record id and module slug.
        AndroidNetworking.upload(constant?.baseUrlPost + "attachments/add")
                .addMultipartFile("myfile", photoFile)
                .addMultipartParameter("filename", findViewById<EditNormal>(R.id.etAttachName).text.toString() + extensionType)
                .addMultipartParameter("ccode", getValueFromPreference(myPreference!!.ccode))
                .addMultipartParameter("uidKey", getValueFromPreference(myPreference!!.loginToken))
                .addMultipartParameter("module_id", modId)
                .addMultipartParameter("module_type", slugName)
                .addMultipartParameter("call", "app")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        makeEmptyValues()
                        toast(this@ExternalShare, response.getString("reason"))
                    }

                    override fun onError(error: ANError) {
                        toast(this@ExternalShare, getString(R.string.api_error_msg))
                    }
                })
        // getAsJSONObject only queues the request, so the screen closes at once. The outcome
        // appears later as a toast, which shows the server's "reason" text on success.
        finish()
    }

    @SuppressLint("InflateParams")
    private fun checkAuthentication() {
        // The dialog fills the screen over a transparent background and cannot be cancelled. The
        // user must either press tvExit, where finishAffinity closes this activity and those below
        // it in the task, or sign in through LoginActivity with request code 1.
        authPopUp = Dialog(context!!)
        authPopUp?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        authPopUp?.setContentView(R.layout.dialog_authintication_popup)
        authPopUp?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        authPopUp?.window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
        authPopUp?.setCancelable(false)
        authPopUp?.show()

        authPopUp?.findViewById<TextRegular>(R.id.tvExit)?.setOnClickListener { finishAffinity() }
        authPopUp?.findViewById<TextRegular>(R.id.tvSignIn)?.setOnClickListener {
            startActivityForResult(Intent(context, LoginActivity::class.java).putExtra(constant?.fromExternal, "yes"), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 is also used for the LoginActivity request, but that result arrives
        // through onActivityResult. A denial or an empty result closes the screen.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkToken()
            } else {
                toast(this, "You should Allow this permission")
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed login leaves the dialog in place, because checkToken runs only on
        // RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            checkToken()
        }
    }
}
