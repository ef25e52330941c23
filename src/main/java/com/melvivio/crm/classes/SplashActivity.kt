/*
 * Starting screen: it checks connectivity, copies the saved landing page slug unless it is
 * "last_opened", and requests the Firebase instance token. It then opens HomeScreen if a login
 * value is stored, or LoginActivity otherwise, and finishes itself. The token callback arrives
 * asynchronously and only writes to preferences, so navigation does not wait for it. A Play Store
 * version check is started after init in every case.
 */
package com.melvivio.crm.classes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.isInternetAvailability
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.AppVersion.CheckAppVersionOnPlayStore

@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity() {
    private var myPreferences: MyPreferences? = null
    private var context: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        init()
        // This runs even when init returned early because there was no connection.
        CheckAppVersionOnPlayStore(this, false)
    }

    private fun init() {

        // Without a connection, only the dialog is shown: no token fetch or navigation, and the
        // splash stays open.
        if (!isInternetAvailability(this)) {
            basicDialogOnlyView(this, "no_internet")
            return
        }
        context = SplashActivity()
        // myPreferences must be set before getDeviceToken and intentMethod, which both dereference
        // it.
        myPreferences = MyPreferences(this)
        // Copy the landing page slug to the changed-landing-page key unless it is "last_opened"
        val currentSlug = myPreferences!!.getStringValues(myPreferences!!.landingPage!!, "")!!
        if (currentSlug != "last_opened") {
            myPreferences?.saveStringValues(myPreferences?.landingPageChange!!, currentSlug)
        }
        println("The Slug value in splash for loading Page ->  $currentSlug")


        // The request is fired here but finishes later, usually after intentMethod has finished
        // this activity.
        getDeviceToken()
        intentMethod()
    }


    private fun intentMethod() {
        // Any non-empty stored value under isLoggedKey counts as logged in.
        if (myPreferences!!.getStringValues(myPreferences!!.isLoggedKey) != "") {

            val intentHome = Intent(this, HomeScreen::class.java)
            // The first-time-login extra is sent with an empty string value.
            intentHome.putExtra(Constant().isFirstTimeLogin, "")
            startActivity(intentHome)
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Both paths finish the splash so Back does not return to it.
        finish()

    }

    private fun getDeviceToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        toast(this, "Error While fetching Token for notification-->${task.exception}")
                        return@OnCompleteListener
                    }

                    // The token is null if the result is null, and is saved as such.
                    val token = task.result?.token// Get new Instance ID token

                    println("The Token value is $token")
                    myPreferences?.saveStringValues(myPreferences?.fcmRegistrationToken!!, token)

                })
    }

}
