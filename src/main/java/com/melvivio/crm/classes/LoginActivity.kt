/*
 * Signs a user in: it checks the typed email and password and posts them with the stored Firebase
 * device token. On a successful answer it stores permissions in the Room database and user details
 * in MyPreferences, reseeds the predefined grid fields, then starts ModulesApi and the
 * sticky-notes fetch. The login finishes when an UpdateEvent arrives on the default EventBus,
 * which this activity receives only between onStart and onStop. onListdata then either returns
 * RESULT_OK to a caller that passed the fromExternal extra, or marks the session logged in and
 * opens HomeScreen. A failed answer with code 305 opens an alert whose OK button repeats the
 * request with clearallsessions set to yes. The device token is fetched asynchronously from init
 * and saved under the preference key that callLoginMethod reads, so a login sent before that fetch
 * finishes goes out without the new token.
 */
package com.melvivio.crm.classes

import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.isInternetAvailability
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.ModulesApi
import com.melvivio.crm.WebApi.StickyNotesApi
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.PermissionDao
import com.melvivio.crm.database.entity.PermissionEntity
import com.melvivio.crm.retrofit.ServiceApi

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.dialog_logout.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Created in init; it supplies the extra keys read in onListdata and the grid-seeding methods
     * used by addPreDefinedGrid.
     */
    private var constant: Constant? = null
    private var getEmail: String? = null
    private var getPassword: String? = null
    private var myPreference: MyPreferences? = null
    /**
     * Holds the uidKey from the last successful login, which is also saved as the login token
     * preference.
     */
    private var getLoginToken = ""
    private var serviceApiPost: ServiceApi? = null
    private var crmDatabase: CRMDatabase? = null
    private var permissionDao: PermissionDao? = null
    /**
     * False while the password is masked; each tap on ivEye swaps the transformation and then
     * flips this flag.
     */
    private var isShowPassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        setContentView(R.layout.activity_login)
        init()
    }

    /**
     * signButtonClick, callLoginMethod and addPreDefinedGrid reach the API, database and
     * preferences through these fields, so they are filled before any click listener is attached.
     */
    private fun init() {
        constant = Constant()
        myPreference = MyPreferences(this)
        crmDatabase = getAppContext(this).database
        serviceApiPost = getAppContext(this).serviceApiPost
        permissionDao = crmDatabase?.permissionDao()

        signInTv.setOnClickListener({
            signButtonClick()
        })
        clickListeners()
        // Starts the token fetch when the screen is created; the result lands in preferences,
        // where callLoginMethod reads it later.
        getDeviceToken()
    }

    fun clickListeners() {
        // The first tap shows the password with HideReturnsTransformationMethod and the eye_hide
        // icon; the next tap masks it again with eye_show.
        ivEye.setOnClickListener( {
            if (isShowPassword) {
                passwordEt.transformationMethod = PasswordTransformationMethod.getInstance()
                ivEye?.setImageResource(R.drawable.eye_show)
            } else {
                passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivEye?.setImageResource(R.drawable.eye_hide)
            }
            isShowPassword = !isShowPassword
            // Puts the cursor at the end after the swap; the trimmed length never exceeds the text
            // length, so the index is always in range, though trailing spaces sit after the
            // cursor.
            passwordEt.setSelection(passwordEt.text.toString().trim().length)
        })
    }

    private fun signButtonClick() {
        getEmail = idEt.text.toString().trim()
        getPassword = passwordEt.text.toString().trim()
        // The checks run in order and only the first failure is shown; for example, "a@b" passes
        // the empty check but fails Patterns.EMAIL_ADDRESS, which needs a dotted domain.
        if (getEmail == "") {
            snackView(parentLayout, "Please add Email.", Snackbar.LENGTH_LONG)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getEmail).matches()) {
            snackView(parentLayout, "Please add valid Email.", Snackbar.LENGTH_LONG)
        } else if (getPassword == "") {
            snackView(parentLayout, "Please add Password.", Snackbar.LENGTH_LONG)
        } else {
            if (isInternetAvailability(this)) {
                // "no" is sent as clearallsessions; only the OK button in loginUserAlert sends
                // "yes".
                callLoginMethod("no")
            } else {
                toast(this@LoginActivity, "No Internet Available. Please connect to internet")
            }
        }
    }

    private fun callLoginMethod(forceLogin: String) {
        showProgressDialog(this)
        // Reads the token saved by getDeviceToken; if that fetch has not finished or failed,
        // whatever value the key already held is sent.
        val deviceToken = myPreference?.getStringValues(myPreference!!.fcmRegistrationToken!!, "")
        val sendingMap: HashMap<String, String> = HashMap()
        sendingMap.put("email", getEmail!!)
        sendingMap.put("passwd", getPassword!!)
        sendingMap.put("device_type", "android")
        sendingMap.put("device_token", deviceToken.toString())
        sendingMap.put("requestfrom", "app")
        sendingMap.put("clearallsessions", forceLogin)
        // The printed map leaves out passwd, but every other field, email included, is written to
        // standard output.
        println("The Sending Map in Login ${sendingMap.filterKeys { it != "passwd" }}")
        val user: Call<ResponseBody>? = serviceApiPost?.callLoginFunction(sendingMap)
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch views and dialogs directly.
        user?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("Login:->> Failure--" + t.localizedMessage)
                Toast.makeText(applicationContext, t.localizedMessage, Toast.LENGTH_LONG).show()
                hideProgress()
                // Re-enables sign-in, which the forced-login path disables before calling.
                signInTv.isEnabled = true
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("Login:->> Success")
                if (response.body() != null) {
                    val responseObject = JSONObject(response.body()?.string())
                    // Only a JSON boolean false takes the error path; any other status value,
                    // including the string "false", is handled as success.
                    if (responseObject.get("status") == false) {
                        val statusMessage = responseObject.optString("code")
                        hideProgress()
                        signInTv.isEnabled = true
                        // Code 305 gets a dialog offering a forced login; any other failure code
                        // only shows the server message in a snackbar.
                        if (statusMessage == "305") {
                            loginUserAlert(this@LoginActivity, responseObject.getString("message"))
                        } else {
                            snackView(parentLayout, responseObject.getString("message"), Snackbar.LENGTH_LONG)
                        }
                    } else {
                        val dataObject = responseObject.getJSONObject("data")
                        val permissionsObj = dataObject.getJSONObject("permissions")
                        // i numbers rows across all keys, not per key: for
                        // {"lead":["view","edit"],"deal":["add"]} the rows get ids 1, 2 and 3 in
                        // the order keys() yields them. Keys whose value is not an array are
                        // skipped and use no id.
                        var i = 0
                        for (eachKey in permissionsObj.keys()) {
                            if (permissionsObj.get(eachKey) is JSONArray) {
                                val jArray = permissionsObj.optJSONArray(eachKey)
                                val jsonArrayLength = jArray.length()
                                for (j in 0 until jsonArrayLength) {
                                    i++
                                    val permissionEntity = PermissionEntity()
                                    permissionEntity.id = i
                                    permissionEntity.slugKey = eachKey
                                    permissionEntity.slugValue = jArray[j].toString()
                                    permissionDao?.savePermissionsInDb(permissionEntity)
                                }
                            }
                        }
                        println("Get All permissions ${permissionDao?.getAllPermissions()?.size}")
                        val informationObject = dataObject.getJSONObject("information")
                        getLoginToken = dataObject.getString("uidKey")
                        Log.i("user iNFO-->", informationObject.toString())
                        // The getString reads (ccode, docid, uidKey, name, email, profileimage,
                        // dataid) throw JSONException if the field is absent, while the optString
                        // reads do not; dataid is saved under both loginUserId and dataId.
                        myPreference?.saveStringValues(myPreference?.ccode!!, dataObject.getString("ccode"))
                        myPreference?.saveStringValues(myPreference?.emp_code!!, informationObject.optString("emp_code"))
                        myPreference?.saveStringValues(myPreference?.loginUserId!!, informationObject.optString("dataid"))
                        myPreference?.saveStringValues(myPreference?.docid!!, dataObject.getString("docid"))
                        myPreference?.saveStringValues(myPreference?.loginToken!!, getLoginToken)
                        myPreference?.saveStringValues(myPreference?.name!!, informationObject.getString("name"))
                        myPreference?.saveStringValues(myPreference?.email!!, informationObject.getString("email"))
                        myPreference?.saveStringValues(
                            myPreference?.profileImage!!,
                            informationObject.getString("profileimage")
                        )
                        myPreference?.saveStringValues(myPreference?.dataId!!, informationObject.getString("dataid"))
                        // The success path leaves the progress dialog showing; it is hidden only
                        // in onListdata.
                        ModulesApi(this@LoginActivity)
                        addPreDefinedGrid()
                        StickyNotesApi(this@LoginActivity).getNotesModule()
                    }
                } else {
                    // A non-2xx answer has no body: the progress dialog goes and the error shows.
                    hideProgress()
                    signInTv.isEnabled = true
                    snackView(parentLayout, getString(R.string.server_error), Snackbar.LENGTH_LONG)
                }
            }
        })
    }

    fun loginUserAlert(context: Context, msg: String = "") {
        val screenWidth = getScreenWidth(context)
        // The dialog width is 80% of the screen width: for 1080 px, 1080 - 216 = 864, passed as
        // the width argument of setLayout.
        val deleteHeight = (screenWidth - ((screenWidth * 20) / 100))
        val logoutFunction = Dialog(context)
        logoutFunction.requestWindowFeature(Window.FEATURE_NO_TITLE)
        logoutFunction.setContentView(R.layout.dialog_logout)
        logoutFunction.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        logoutFunction.window!!.setLayout(deleteHeight, FrameLayout.LayoutParams.MATCH_PARENT)
        // The dialog cannot be cancelled, so only okBtn or noBtn closes it.
        logoutFunction.setCancelable(false)
        logoutFunction.show()
        if (msg.isNotEmpty())
            // An empty msg keeps the text from the layout.
            logoutFunction.text.setText(msg)
        logoutFunction.titleButton.setText("Alert")


        logoutFunction.okBtn.setOnClickListener({
            logoutFunction.dismiss()
            // Sign-in stays disabled during the forced login and is re-enabled in onListdata or
            // when the login fails.
            signInTv.isEnabled = false
            // Repeats the login with the email and password kept from the first attempt, this time
            // sending clearallsessions as yes.
            callLoginMethod("yes")
        })

        logoutFunction.noBtn.setOnClickListener {
            // Dismissing leaves the user on the form with sign-in enabled, as set before the
            // dialog opened.
            logoutFunction.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListdata(updateEvent: UpdateEvent) {
        println("Login successfully")
        signInTv.isEnabled = true
        // An external caller gets only RESULT_OK; the logged-in flag, landing pages and the
        // HomeScreen start are skipped in that case.
        if (intent.hasExtra(constant?.fromExternal)) {
            setResult(RESULT_OK)
        } else {
            myPreference!!.saveStringValues(myPreference!!.isLoggedKey(), "yes")
            myPreference?.saveStringValues(myPreference!!.landingPage!!, "leads")
            myPreference?.saveStringValues(myPreference!!.landingPageChange!!, "leads")
            // Stores the current time in milliseconds as the value for the rating pop-up key.
            myPreference?.saveStringValues(
                myPreference!!.isLaunchRatingPopUp()!!,
                System.currentTimeMillis().toString()
            )
            startActivity(
                Intent(this, HomeScreen::class.java).putExtra(
                    constant?.isFirstTimeLogin,
                    "yes"
                )
            )
        }
        // Both branches hide the progress dialog shown by callLoginMethod and close the login
        // screen.
        hideProgress()
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the calls paired, since
        // EventBus throws if the same subscriber registers twice. An UpdateEvent posted while the
        // activity is stopped is not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Empties the form field table, then reseeds it for each module grid in the order listed; once
     * constant is set, formFieldDao must be non-null or the !! throws.
     */
    fun addPreDefinedGrid() {
        val formFieldDao = crmDatabase?.formFieldDao()
        formFieldDao?.deleteTable()
        constant?.addPreDefinedFieldsInDatabaseForAccountGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForLeadGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForDealGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForContactsGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForVisitGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForCallGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForEmailGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForVCGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForEventsGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForService(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForCompetitors(formFieldDao!!)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The channel name is read from the same string resource as the channel id.
            val name = getString(R.string.notification_channel_id_default)
            val descriptionText = getString(R.string.notification_channel_id_work)
            val channel = NotificationChannel(resources.getString(R.string.notification_channel_id_default), name,
                importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun makeNotification() {
        // Makes sure the channel exists before posting, since on API 26 and later a notification
        // on an unregistered channel is not shown.
        createNotificationChannel()

        val intent = Intent(this, HomeScreen::class.java).apply {
            // Tapping the notification starts HomeScreen in a fresh task, clearing any activities
            // already in it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        var builder = NotificationCompat.Builder(this, resources.getString(R.string.notification_channel_id_default))
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle("My notification")
            .setStyle(NotificationCompat.BigTextStyle().bigText(Html.fromHtml("Hello World khgilyvly uyfyufkufkutduktdyuktdytdytdytdjtdytdjytdjtdytdjytdjytd and <br> jordan </br>!")))
            .setContentText("Hello World khgilyvly uyfyufkufkutduktdyuktdytdytdytdjtdytdjytdjtdytdjytdjytd and <br> jordan </br>!")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        with(NotificationManagerCompat.from(this)) {
            // notificationId is a unique int for each notification that you must define
            notify(123, builder.build())
        }
    }

    private fun getDeviceToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    // On failure a toast and a warning are logged and nothing is saved, so the
                    // preference keeps any earlier token.
                    if (!task.isSuccessful) {
                        toast(this@LoginActivity, "Error While fetching Google Token:-->" + task.exception)
                        Log.w("CRM: ", "getInstanceId failed", task.exception)
                        return
                    }

                    // Get new Instance ID token
                    val token = task.result?.token
                    println("The Token value in login screen is-> $token")
                    // Saved under fcmRegistrationToken, the key that callLoginMethod reads and
                    // sends as device_token.
                    myPreference?.saveStringValues(myPreference?.fcmRegistrationToken!!, token)
                }
            })
    }
}
