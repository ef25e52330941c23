/*
 * Holds the app's shared top-level helpers: toasts and snackbars, dialogs, the progress overlay,
 * fragment transactions, keyboard control, form widgets built in code, date parsing and
 * formatting, permission checks, theme lookups and week and year pickers. Several helpers share
 * file-level state. showProgressDialog and hideProgress share one dialog. justInitialize,
 * makeImageLink and logoutService replace myPreference, and getValueFromPreference reads it, so a
 * preference read needs one of those to have run first. The permission checks cache the database
 * and permission DAO on first use. checkApiServerCode opens unAuthorizeDialog on a 401; confirming
 * that dialog runs logoutService, which wipes local tables and preferences and opens LoginActivity
 * whatever the server answers.
 */
package com.melvivio.crm.Utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.github.clans.fab.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.WebApi.ModulesApi
import com.melvivio.crm.classes.LoginActivity
import com.melvivio.crm.custom.AutoTextNormal
import com.melvivio.crm.custom.CheckNormal
import com.melvivio.crm.custom.EditNormal
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.PermissionDao
import com.melvivio.crm.database.entity.PermissionEntity
import com.melvivio.crm.pojo.weekYear
import com.melvivio.crm.retrofit.ServiceApi
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Cached database handle and permission DAO. The first checkForView, checkForAdd, checkForEdit or
 * checkForDelete call fills them, and all four reuse them for the rest of the process.
 */
var database: CRMDatabase? = null
var permissiondao: PermissionDao? = null
/**
 * The one progress dialog shared by showProgressDialog and hideProgress. Keeping a single
 * reference means a second show while one is visible is ignored rather than stacking overlays.
 */
var dialog: Dialog? = null
/**
 * Preferences handle replaced by justInitialize, makeImageLink and logoutService.
 * getValueFromPreference reads through it with !!, so one of those must run before any preference
 * read, or the read throws a NullPointerException.
 */
var myPreference: MyPreferences? = null
private var myPreferences: MyPreferences? = null
/**
 * Source of the base URL that makeImageLink puts in front of file links.
 */
var constant: Constant? = Constant()

/**
 * Process-wide flags with no synchronisation. Any screen can set or read them, and a value lasts
 * until the process ends.
 */
var refreshDetail = false
var activityResult = false

/*toast*/
fun Context.toast(message: CharSequence) {
    // Builds a Toast around the inflate_custom_toast layout instead of using Toast.makeText, and
    // writes the message into its tvText view. The duration stays at the Toast default, which is
    // short.
    val toast = Toast(this)
    val inflater = LayoutInflater.from(this);
    val layout = inflater.inflate(R.layout.inflate_custom_toast, null);
    toast.setView(layout)
    val tvText: TextView = layout.findViewById(R.id.tvText)
    tvText.setText(message)
    toast.show()
}

/**
 * Shows a Snackbar on this view, stretched to the full parent width, with its text at 18sp. The
 * length defaults to LENGTH_LONG.
 */
fun View.snackView(message: String, length: Int = Snackbar.LENGTH_LONG) {
    val snackbar = Snackbar.make(this, message, length)
    snackbar.getView().getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT
    val snakeView = snackbar.view
    val snack = snakeView.findViewById<TextView>(R.id.snackbar_text)
    // The ?. skips the size change if the Snackbar layout has no snackbar_text view; the bar still
    // shows.
    snack?.textSize = 18f
    snackbar.show()
}

/*check date is equal or not*/
fun bothDateEqual(date1: Date, date2: Date): Boolean {
    // Compares calendar days only. Both dates are copied into calendars and cut to midnight in the
    // device zone, so two times on the same day compare equal, while 23:59 and 00:00 of the next
    // day do not.
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()

    calendar1.time = date1
    calendar2.time = date2

    settimeCal0(calendar1)
    settimeCal0(calendar2)

    return calendar1.equals(calendar2)
}

/**
 * Truncates the calendar in place to 00:00:00.000 of its own day. Callers rely on this mutation
 * rather than on a returned copy.
 */
fun settimeCal0(cal: Calendar) {
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
}

/**
 * Returns true when calendar1 is before calendar2 or when calendar2 is not before calendar1. Only
 * the ordering where calendar1 comes after calendar2 gives false.
 */
fun compareTWODates(date1: Date, date2: Date): Boolean {
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()
    calendar1.setTime(date1)
    calendar2.setTime(date2)

    settimeCal0(calendar1)
    settimeCal0(calendar1)

    if (calendar1.before(calendar2)) {
        return true
    } else if (!calendar2.before(calendar1)) {
        return true
    }
    return false
}

/**
 * Returns true only when date1's day is strictly earlier than date2's day. Both dates are cut to
 * midnight; the first branch catches "before", and the second branch (not equal, and date2 not
 * before date1) describes the same ordering. Same-day inputs give false.
 */
fun compareDates(date1: Date, date2: Date): Boolean {
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()
    calendar1.time = date1
    calendar2.time = date2

    settimeCal0(calendar1)
    settimeCal0(calendar2)

    if (calendar1.before(calendar2)) {
        return true
    } else if (!calendar1.equals(calendar2) && !calendar2.before(calendar1)) {
        return true
    }
    return false
}

/*email pattern*/
fun String.isEmailValid(): Boolean {
    // Empty strings are rejected up front. Any other text must match Android's EMAIL_ADDRESS
    // pattern as a whole, not just contain an address.
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches();
}

/*show progress dialog*/
fun showProgressDialog(context: Context, isCancelAble: Boolean = true) {
    // An overlay already on screen is left as it is, so nested calls before hideProgress do not
    // stack dialogs. A dialog that still exists but is no longer showing gets replaced.
    if (dialog != null) {
        if (dialog?.isShowing!!) {
            return
        }
    }
    dialog = Dialog(context, R.style.AppDialogTheme)
    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog!!.setContentView(R.layout.inflate_progress_bar)
    // The transparent background and full-window layout let inflate_progress_bar cover the whole
    // screen.
    dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog!!.getWindow()!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    dialog!!.setCancelable(isCancelAble);
    // Errors from show, such as a window token that is no longer valid because the host activity
    // has gone, are printed and swallowed, so the caller carries on.
    try {
        if(!dialog!!.isShowing){
            dialog!!.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/*hide progress bar*/
fun hideProgress() {
    // The shared reference is cleared only after a visible dialog is dismissed, so the next
    // showProgressDialog builds a fresh one. Any exception, such as dismissing after the window is
    // gone, is ignored.
    try {
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
                dialog = null
            }
        }
    } catch (e: Exception) {}
}

/*get device screen width*/
fun getScreenWidth(context: Context): Int {
    // Width comes from the resource display metrics, in pixels. The dialog helpers below size
    // themselves as a share of this width.
    return context.getResources().getDisplayMetrics().widthPixels
}

fun getScreenHeight(context: Context): Int {
    return context.getResources().getDisplayMetrics().heightPixels
}

fun makeImageLink(context: Context, id: String, module: String, VorD: String): String {
    // Replaces the shared myPreference, then builds one files/get query from these parts: the base
    // URL, the session uidKey and ccode from preferences, and the file id, module and mode.
    myPreference = MyPreferences(context)
    val imageLink: String = constant?.getBaseUrlGet() + "files/get?uidKey=" + getValueFromPreference(
        myPreference!!.getLoginToken()
    ) + "&ccode=" + getValueFromPreference(
        myPreference!!.getCcode()
    ) + "&file=" + id + "&module=" + module + "&mode=" + VorD
    println("make Image Link for file : $id")
    return imageLink
}

fun Context.getStringValue(value: Int): String {
    return getResources().getString(value)
}

/**
 * Null and empty both become "0". Any other text, including whitespace, comes back unchanged.
 */
fun makeEmptyToZero(value: String?): String {
    return if (value == null || value == "") "0" else value
}

/**
 * Only the exact lowercase text "true" gives true. Null, "True" and anything else give false, so
 * the nullable return type never carries null.
 */
fun makeNullToBoolean(value: String?): Boolean? {
    return value == "true"
}

/**
 * Null becomes false; true and false pass through.
 */
fun makeNullToBooleanForBoolean(value: Boolean?): Boolean? {
    return value ?: false
}

/**
 * Two-step lookup: the caller passes a key taken from a MyPreferences accessor, and the stored
 * string for that key is read through the shared myPreference, which must already be set.
 */
fun getValueFromPreference(key: String): String {
    return myPreference!!.getStringValues(key)
}

/*logout dialog or unauthorizeDialog*/
fun unAuthorizeDialog(context: Context?, msg: String = "") {

    // The dialog is 80% of the screen width in integer pixels. On a 1080 px screen that is 1080 -
    // 1080*20/100 = 1080 - 216 = 864.
    val progressDialogWidth = getScreenWidth(context!!) - (getScreenWidth(context) * 20 / 100)
    val logoutDialog = Dialog(context)
    logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    logoutDialog.setContentView(R.layout.dialog_logout)
    logoutDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    logoutDialog.getWindow()!!.setLayout(progressDialogWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    // Not cancelable, so a back press or an outside tap cannot close it; only the buttons below
    // can.
    logoutDialog.setCancelable(false)

    // show may fail if the context's window is gone. The failure is ignored, and the view lookups
    // below still run on the unshown dialog.
    try {
        logoutDialog.show()
    } catch (ex: Exception) { }


    // An empty msg keeps the layout's own text.
    if (msg != "") {
        val text: TextRegular = logoutDialog.findViewById(R.id.text)
        text.setText(msg)
    }

    // Confirming dismisses the dialog and starts logoutService. The context is cast to Activity
    // here, so a non-Activity context throws ClassCastException on tap.
    logoutDialog.findViewById<TextRegular>(R.id.okBtn).setOnClickListener() {
        logoutDialog.dismiss()
        logoutService(context as Activity)

    }
    // The second button is hidden by default. It is shown, as a plain dismiss, only when no
    // message was given, so a call with a message leaves logout as the only way out.
    logoutDialog.findViewById<TextRegular>(R.id.noBtn).visibility = View.GONE
    if (msg.length == 0) {
        logoutDialog.findViewById<TextRegular>(R.id.noBtn).visibility = View.VISIBLE
        logoutDialog.findViewById<TextRegular>(R.id.noBtn).setOnClickListener() {
            logoutDialog.dismiss()
        }
    }
}


/*logout dialog or unauthorizeDialog*/
fun unAuthorizeDialog(context: Context?, msg: String = "", cancelClick: cancelClick) {


    // Same dialog as the overload above, except the second button always stays hidden, so the
    // logout confirmation is the only way out.
    val progressDialogWidth = getScreenWidth(context!!) - (getScreenWidth(context) * 20 / 100)
    val logoutDialog = Dialog(context)
    logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    logoutDialog.setContentView(R.layout.dialog_logout)
    logoutDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    logoutDialog.getWindow()!!.setLayout(progressDialogWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    logoutDialog.setCancelable(false)
    try {
        logoutDialog.show()
    } catch (ex: Exception) { }


    if (msg != "") {
        val text: TextRegular = logoutDialog.findViewById(R.id.text)
        text.setText(msg)
    }

    logoutDialog.findViewById<TextRegular>(R.id.okBtn).setOnClickListener() {
        logoutDialog.dismiss()
        logoutService(context as Activity)

    }
    logoutDialog.findViewById<TextRegular>(R.id.noBtn).visibility = View.GONE
}

/* rate us on google play*/
fun rateOnGoogleDialog(context: Context?) {
    // Same 80%-wide, non-cancelable setup as the logout dialog, using dialog_rating. remindLater
    // just closes it; rateNow closes it and then opens the store listing through openPlayStore.
    val progressDialogWidth = getScreenWidth(context!!) - (getScreenWidth(context) * 20 / 100)
    val rateDialog = Dialog(context)
    rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    rateDialog.setContentView(R.layout.dialog_rating)
    rateDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    rateDialog.getWindow()!!.setLayout(progressDialogWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    rateDialog.setCancelable(false)
    rateDialog.show()

    rateDialog.findViewById<TextRegular>(R.id.remindLater).setOnClickListener {
        rateDialog.dismiss()
    }

    rateDialog.findViewById<TextRegular>(R.id.rateNow).setOnClickListener {
        rateDialog.dismiss()
        context.openPlayStore()
    }
}

/*create alert dialog*/
fun basicDialogOnlyView(context: Context?, msg: String) {
    // Two msg values act as codes rather than text. fetch_module_error shows a retry prompt;
    // no_internet shows a fixed notice with only an OK button in theme_color_1. Any other msg is
    // shown as given.
    val progressDialogWidth = getScreenWidth(context!!) - (getScreenWidth(context) * 20 / 100)
    val basicDialog = Dialog(context)
    basicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    basicDialog.setContentView(R.layout.dialog_logout)
    basicDialog.getWindow()!!.setLayout(progressDialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    basicDialog.setCancelable(false)
    if (msg == "fetch_module_error") {
        val text: TextRegular = basicDialog.findViewById(R.id.text)
        text.setText("Error while downloading modules. Please try again")

        val okBtn: TextRegular = basicDialog.findViewById(R.id.okBtn)
        okBtn.setText("Retry")

    } else if (msg == "no_internet") {
        val text: TextRegular = basicDialog.findViewById(R.id.text)
        text.setText("No internet available. please try again after some time.")
        val okBtn: TextRegular = basicDialog.findViewById(R.id.okBtn)
        okBtn.setText("OK")
        basicDialog.findViewById<TextRegular>(R.id.noBtn).visibility = View.GONE
        basicDialog.findViewById<TextRegular>(R.id.okBtn)
            .setTextColor(ContextCompat.getColor(context, R.color.theme_color_1))
    } else {
        val text: TextRegular = basicDialog.findViewById(R.id.text)
        text.setText(msg)
    }
    val titleButton = basicDialog.findViewById<TextNormal>(R.id.titleButton)
    titleButton.setText("Alert")
    basicDialog.show()
    // On OK: a retry shows the progress overlay and constructs ModulesApi with the context;
    // no_internet finishes the Activity, so the context must be an Activity; other messages only
    // dismiss.
    basicDialog.findViewById<TextRegular>(R.id.okBtn).setOnClickListener {
        basicDialog.dismiss()
        if (msg == "fetch_module_error") {
            showProgressDialog(context)
            ModulesApi(context)
        } else if (msg == "no_internet") {
            (context as Activity).finish()
        }
    }
    basicDialog.findViewById<TextRegular>(R.id.noBtn).setOnClickListener {
        basicDialog.dismiss()
    }
}

/*log out service*/
fun logoutService(context: Activity) {

    // The DAOs are captured before the request, so both callbacks clear the same tables. The
    // shared myPreference is replaced with one bound to this activity.
    myPreference = MyPreferences(context)
    val mDatabase = (context.application as MyApplication).getDatabase()
    val menusDao = mDatabase?.menusDao()
    val stickyNotesDao = mDatabase?.stickyNotesDao()
    val permissionDao = mDatabase?.permissionDao()
    val formFieldDao = mDatabase?.formFieldDao()

    // The progress overlay stays up until one of the callbacks runs.
    showProgressDialog(context)
    val logoutApi: ServiceApi =
        (context.application as MyApplication).getServiceApiPost()!!

    if (myPreference != null){
        val fcmsaveId = myPreference?.getFcmRegistrationToken()!!
        myPreference?.getStringValues(fcmsaveId, "")
    }

    val callApi = HashMap<String, String>()
    // requestfrom=app, with the session's uidKey and ccode, as every other call sends them.
    callApi.put("requestfrom", "app")
    callApi.put("uidKey", getValueFromPreference(myPreference!!.loginToken))
    callApi.put("ccode", getValueFromPreference(myPreference!!.ccode))
    println("The Sending Map in logout $callApi")
    // Both outcomes end the session the same way. Each hides progress, shows the toast, empties
    // the menus, sticky notes, permissions and form fields tables, finishes every activity in the
    // task, clears preferences and opens LoginActivity. A failed request does not keep the user
    // signed in.
    logoutApi.callLogoutService(callApi).enqueue(object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            println("Logout Failure :-> ${call.request().url()} and Error is ${t.message}")
            hideProgress()

            context.toast(
                "You Successfully logged out from app."
            )
            menusDao?.deleteTable()
            stickyNotesDao?.deleteTable()
            permissionDao?.deleteTable()
            formFieldDao?.deleteTable()
            context.finishAffinity()
            myPreference!!.clearPreferences()
            context.startActivity(
                Intent(
                    context,
                    LoginActivity::class.java
                )
            )
        }
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            println("Logout Success :-> ${call.request().url()}")
            hideProgress()
            context.toast(
                "You Successfully logged out from app."
            )

            menusDao?.deleteTable()
            stickyNotesDao?.deleteTable()
            permissionDao?.deleteTable()
            formFieldDao?.deleteTable()
            context.finishAffinity()
            myPreference!!.clearPreferences()
            context.startActivity(
                Intent(
                    context,
                    LoginActivity::class.java
                )
            )
        }
    })
}

/*fragment transaction and replace out side class*/
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
    // Runs the caller's block on a new transaction and commits it. commit schedules the work
    // rather than running it at once, so the fragments are not yet in place when this returns.
    val fragmentTransaction = beginTransaction()
    fragmentTransaction.func()
    fragmentTransaction.commit()
}

/*replace fragment out side*/
fun AppCompatActivity.replaceFragment(fragment: Fragment, tag: String) {
    // Replaces whatever is in R.id.fragment and records the change on the back stack, so Back
    // restores the previous fragment.
    supportFragmentManager.beginTransaction()
        .replace(R.id.fragment, fragment, tag)
        .addToBackStack(fragment.tag)
        .commit()
}

fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int, tag: String) {
    // Adds the fragment on top of the container's current fragments with no back-stack entry, so
    // Back does not undo it.
    supportFragmentManager.beginTransaction().add(frameId, fragment, tag).commit()

}


/*hide keyboard*/
fun View.hideKeyboard(data: Context) {
    // Hides the keyboard for the window this view belongs to. The view must be attached; otherwise
    // its window token is null and nothing is hidden.
    val imm = data.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/*show key board*/
fun showKeyboard(data: Context, editText: EditText) {
    val imm = data.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT asks for the keyboard without forcing it; the field should already have focus
    // for the request to take effect.
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/*show key board and set focus*/
fun EditText.showKeyboard() {
    // Posted to the view's queue, so focus and the keyboard request happen after the current
    // layout pass, once the field is attached and can take focus.
    post(object : Runnable {
        override fun run() {
            this@showKeyboard.requestFocus()
            val imm =
                this@showKeyboard.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this@showKeyboard, InputMethodManager.SHOW_IMPLICIT)
        }
    })
}

/*set Date picker dialog View*/
fun setDateOnView(context: Context, tView: TextView) {
    var picker: DatePickerDialog
    val today = Calendar.getInstance()
    // The picker opens on today's date, and the listener writes the chosen day into tView as
    // dd/MM/yyyy.
    picker = DatePickerDialog(
        context,
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                datePicker: DatePicker, year: Int, month: Int,
                day: Int
            ) {
                val newDate = Calendar.getInstance()
                // Kotlin's indexed set maps to Calendar.set(year, month, day, hour, minute,
                // second), pinning the chosen day at 23:59:59. Only the day reaches the text,
                // because the output pattern has no time.
                newDate[year, month, day, 23, 59] = 59

                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val chooseDate = sdf.format(newDate.time)

                tView.text = chooseDate
            }
        }, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]
    )
    picker.setTitle("")
    val mView: DatePicker = picker.datePicker
    // The minimum date is now minus one hour (3600 * 1000 ms). Today stays selectable; earlier
    // days are blocked.
    mView.minDate = System.currentTimeMillis() - 3600 * 1000

    picker.show()
}

/*make dynamic text view*/
fun makeTextView(context: Context): TextView {
    // Text colour follows the stored theme through changeTopBarColor, which also resets the shared
    // myPreference. The size is applied in raw pixels from login_fields_size, so the dimension is
    // not scaled a second time.
    val textview = TextRegular(context, null)
    textview.setTextColor(context.changeTopBarColor())
    textview.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
    textview.setPadding(10, 10, 10, 10)
    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.login_fields_size))
    return textview
}

/*make dynamic editText*/
fun makeEditText(context: Context): EditText {
    // Form field built in code: form_header_color text on a transparent background at 12sp.
    var edtxt = EditNormal(context, null)
    edtxt.setTextColor(ContextCompat.getColor(context, R.color.form_header_color))
    edtxt.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
    edtxt.setPadding(10, 5, 10, 5)
    edtxt.setTextSize(12F)

    return edtxt
}

/*make edittext may be multi line*/
fun makeEditMaxLines(editText: EditText, lines: Int) {
    // A count of one switches to single-line mode, with no wrapping and no new lines from Enter.
    // Any other count allows wrapping up to that many lines.
    if (lines == 1) {
        editText.setSingleLine(true)
    } else {
        editText.setSingleLine(false)
    }
    editText.setMaxLines(lines)
}

fun makeEditTextScrollableInsideRecyclerView(editText: View) {
    // keeps the scrolling parent from taking the touch while the field scrolls its own text
    editText.setOnTouchListener { view, event ->
        view.parent.requestDisallowInterceptTouchEvent(true)
        // Once the finger lifts, the parent may intercept again. Returning false leaves the event
        // to the view's own handling, so cursor placement and text scrolling still work.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            view.parent.requestDisallowInterceptTouchEvent(false)
        }
        false
    }
}

/*make dynamic AutoComplete textView for form*/
fun makeAutoComplete(context: Context): AppCompatAutoCompleteTextView {
    val autoCompleteTextViews = AutoTextNormal(context, null)
    autoCompleteTextViews.setTextColor(ContextCompat.getColor(context, R.color.form_header_color))
    autoCompleteTextViews.setBackgroundColor(
        ContextCompat.getColor(
            context,
            R.color.transparent
        )
    )
    autoCompleteTextViews.setPadding(10, 5, 10, 5)

    // AutoCompleteTextView treats a threshold of 0 as 1, so suggestions appear after the first
    // character.
    autoCompleteTextViews.setThreshold(0)
    autoCompleteTextViews.setTextSize(12F)

    return autoCompleteTextViews
}

/*make dynamic radio group for form*/
fun makeRadioGroup(context: Context): RadioGroup {
    // Radio group stacked vertically, with the form padding.
    val radioGroup = RadioGroup(context, null)
    radioGroup.setOrientation(RadioGroup.VERTICAL)
    radioGroup.setPadding(10, 5, 10, 5)

    return radioGroup
}

/*make dynamic radio button for form*/
fun makeRadioButton(context: Context): RadioButton {
    // Shares the form text colour and padding with the check box below, so generated option rows
    // line up.
    val radioButton = RadioButton(context, null)

    radioButton.setTextColor(ContextCompat.getColor(context, R.color.form_header_color))
    radioButton.setPadding(10, 5, 10, 5)

    return radioButton
}

/*make dynamic checkBox for form*/
fun makeCheckBox(context: Context): CheckBox {
    // Same colour and padding as the radio button above.
    val checkBox = CheckNormal(context, null)

    checkBox.setTextColor(ContextCompat.getColor(context, R.color.form_header_color))
    checkBox.setPadding(10, 5, 10, 5)

    return checkBox
}

/*make dynamic linear layout*/
fun makeLinearLayout(context: Context): StretchLayout{
    // Returns the project's StretchLayout with form padding, as a container for generated fields.
    var linearLayout: StretchLayout = StretchLayout(context, null)
    linearLayout.setPadding(10, 5, 10, 5)
    return linearLayout
}

/*make dynamic spinner*/
fun makeSpinner(context: Context): Spinner {
    var spinner: Spinner = Spinner(context, null)
    spinner.setPadding(10, 5, 10, 5)
    return spinner
}

/*image*/
fun Activity.downloadImage(
    imageView: ImageView,
    link: String,
    isBig: Boolean = false
) {
    // A new Picasso instance is built on each call around the app's shared OkHttp client, so image
    // requests go through that client. dummy_user_img fills the view both while loading and when
    // loading fails.
    val downloader = OkHttp3Downloader((application as MyApplication).okHttpClient)
    val piccaso = Picasso.Builder(this)
        .downloader(downloader)
        .build()

    piccaso.load(link).error(R.drawable.dummy_user_img)
        .placeholder(R.drawable.dummy_user_img).into(imageView)
}

/*DOWNLOAD FILE*/
fun Activity.DownloadData(link: String, filename: String) {
    // Queues a download into the public Downloads folder under filename. The later
    // setNotificationVisibility call overrides the first, so a notification shows during the
    // download and after it completes.
    val downloadmanager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val uri = Uri.parse(link)
    val request = DownloadManager.Request(uri)
    request.setNotificationVisibility(0)
    // The download may run over Wi-Fi or mobile data.
    request.setAllowedNetworkTypes(
        DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
    )
    request.setTitle(filename)
    request.setDescription("Android Data download using DownloadManager.")
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

    request.setDestinationInExternalPublicDir(
        Environment.DIRECTORY_DOWNLOADS,
        filename
    )
    request.setMimeType("*/*")
    downloadmanager.enqueue(request)
}

/*open File using url*/
@Throws(IOException::class)
fun Activity.openFileURL(context: Context, url: String, ext: String) {
    val fileUri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    Log.e("extension----->", ext)
    var file_extension = ext
    // "Folder", in any letter case, is renamed to zip before the tests.
    if (file_extension.equals("Folder", true)) {
        file_extension = "zip"
    }
    if (file_extension.contains(".doc") || file_extension.contains(".docx")) {
        // Word document
        intent.setDataAndType(fileUri, "application/msword")
    } else if (file_extension.contains(".pdf")) {
        // PDF file
        intent.setDataAndType(fileUri, "application/pdf")
    } else if (file_extension.contains(".ppt") || file_extension.contains(".pptx")) {
        // Powerpoint file
        intent.setDataAndType(fileUri, "application/vnd.ms-powerpoint")
    } else if (file_extension.contains(".xls") || file_extension.contains(".xlsx")) {
        // Excel file
        intent.setDataAndType(fileUri, "application/vnd.ms-excel")
    } else if (file_extension.contains(".zip") || file_extension.contains(".rar")) {
        // Archive file
        intent.setDataAndType(fileUri, "application/zip")
    } else if (file_extension.contains(".rtf")) {
        // RTF file
        intent.setDataAndType(fileUri, "application/rtf")
    } else if (file_extension.contains(".wav") || file_extension.contains(".mp3")) {
        // WAV audio file
        intent.setDataAndType(fileUri, "audio/x-wav")
    } else if (file_extension.contains(".gif")) {
        // GIF file
        intent.setDataAndType(fileUri, "image/gif")
    } else if (file_extension.contains(".jpg") || file_extension.contains(".jpeg") || file_extension.contains(
            ".png"
        )
    ) {
        // JPG file
        intent.setDataAndType(fileUri, "image/jpeg")
    } else if (file_extension.contains(".txt")) {
        // Text file
        intent.setDataAndType(fileUri, "text/plain")
    } else if (file_extension.contains(".3gp") || file_extension.contains(".mpg") || file_extension.contains(
            ".mpeg"
        ) || file_extension.contains(
            ".mpe"
        ) || file_extension.contains(".mp4") || file_extension.contains(".avi")
    ) {
        // Video files
        intent.setDataAndType(fileUri, "video/*")
    } else {
        intent.setDataAndType(fileUri, "*/*")
    }
    // If no app can handle the type, startActivity throws ActivityNotFoundException, which is not
    // caught here.
    context.startActivity(intent)
}

/*add mandatory fields*/
fun Context.addMandatoryFields(textView: TextView): SpannableStringBuilder {
    // Trims the label, then appends a red asterisk unless one is already there. "Name" becomes
    // "Name*", with the span covering only the * at index 4..5.
    val txt = textView.text.toString().trim()
    val asterisk: String = if (txt.contains("*")) "" else "*"
    val ssb = SpannableStringBuilder()
    ssb.append(txt)
    val start = ssb.length
    ssb.append(asterisk)
    val end = ssb.length
    ssb.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_mandatory_color)),
        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return ssb
}

/*make Utc time from device*/
fun getUtcTime(date: Calendar, withOutUtc: String = ""): String {

    // The 'Z' is a literal, not a zone offset. With withOutUtc empty the time prints in UTC;
    // otherwise it prints in the device zone but still ends in Z.
    val dateFormatInUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    if (withOutUtc.length == 0) {
        dateFormatInUTC.timeZone = TimeZone.getTimeZone("UTC")
    }
    return dateFormatInUTC.format(date.time)
}

/*convert Utc Date to system date*/
fun changeUtcDateIntoLocalDate(date: String?): String {
    // Null or empty input returns "No Date".
    if (date == null || date.length == 0) {
        return "No Date"
    }
    // Parsed in the device zone, so no zone shift happens, and written as MMM, dd yyyy. A parse
    // failure leaves ourDate null; formatting null then throws, and the catch leaves the result
    // empty.
    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    val timeZone = TimeZone.getDefault()
    utcFormat.timeZone = timeZone
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    val outPutDate = SimpleDateFormat("MMM, dd yyyy", Locale.getDefault())
    var strDate = ""
    try {
        strDate = outPutDate.format(ourDate)
    } catch (e: Exception) {
        println("Error in date Parsing ${e.message}")
    }
    return strDate
}

fun changeTimeLineDate(date: String?): String? {
    if (date == null || date.isEmpty()) {
        return "No Date"
    }
    // Reads the server time as UTC and formats it in the device zone as dd MMM, yyyy hh:mm a. If
    // parsing fails, the original text is returned.
    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    val timeZone = TimeZone.getTimeZone("UTC")
    utcFormat.timeZone = timeZone
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    val outPutDate = SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.getDefault())
    var strDate: String? = date
    try {
        strDate = outPutDate.format(ourDate)
    } catch (e: Exception) {
        println("Error in date Parsing ${e.message}")
    }
    return strDate
}

/*change UTC Date to Local time*/
fun changeUtcDateIntoLocalTime(date: String?, format: String): String {

    // Parses as UTC, then shows the time in the device zone with the caller's pattern.
    // DateFormat.parse accepts a prefix, so trailing text such as milliseconds and Z is ignored.
    // When both parses fail, null input included, the result is "No date found".
    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    val timeZone = TimeZone.getTimeZone("UTC")
    utcFormat.timeZone = timeZone
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        try {
            ourDate = utcFormat_wali.parse(date)
        } catch (e: Exception) {

        }
    }
    if (ourDate == null) {
        return "No date found"
    }

    val localFormat = SimpleDateFormat(format, Locale.getDefault())

    return localFormat.format(ourDate)
}

fun convertedUtcIntoDate(date: String?, format: String): String {
    // Null, the text "null" and empty input give "". Text without a T is returned unchanged as
    // already formatted; only T-style timestamps go through changeUtcWaliDate.
    if (date != null && date != "null" && !date.equals("", true)) {
        if (!date.contains("T")) {
            return date
        }
    } else {
        return ""
    }
    return changeUtcWaliDate(date, true, format)
}

/**
 * Applies the same filters as convertedUtcIntoDate and passes the time flag on.
 */
fun convertedUtcIntoDateNOTime(date: String?, time: Boolean, format: String): String {
    if (date != null && date != "null" && !date.equals("", true)) {
        if (!date.contains("T")) {
            return date
        }
    } else {
        return ""
    }
    return changeUtcWaliDate(date, time, format)
}


/**
 * Applies the same filters, then the MMM, dd yyyy conversion.
 */
fun convertedUtcIntoDateMMddYYYY(date: String?): String {
    if (date != null && date != "null" && !date.equals("", true)) {
        if (!date.contains("T")) {
            return date
        }
    } else {
        return ""
    }
    return changeUtcWaliDateMMddYYYY(date)
}

/**
 * Reads the timestamp in the device zone, with no UTC shift, and writes dd/MM/yyyy HH:mm. Null,
 * "null" and empty input give ""; unparseable text gives "no_date".
 */
fun changeNOUtcWaliDateTime(date: String?): String {
    if (makeNullToEmpty(date).length == 0) {
        return ""
    }
    var strDate = ""
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    try {
        val ourDate = utcFormat_wali.parse(date)
        val outPutDate = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

        strDate = outPutDate.format(ourDate)
    } catch (e: Exception) {
        strDate = "no_date"
    }
    return strDate
}

/**
 * For document timestamps. Tries yyyy-MM-dd HH:mm:ss first, then the T form, both in the device
 * zone. It formats with the caller's pattern, or returns "No date found".
 */
fun changeDocDateIntoLocalTime(date: String?, format: String): String {

    val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        try {
            ourDate = utcFormat_wali.parse(date)
        } catch (e: Exception) {

        }
    }
    if (ourDate == null) {
        return "No date found"
    }

    val localFormat = SimpleDateFormat(format, Locale.getDefault())

    return localFormat.format(ourDate)
}

/**
 * Device-zone parse to dd/MM/yyyy, with the same "" and "no_date" outcomes as
 * changeNOUtcWaliDateTime.
 */
fun changeNOUtcWaliDate(date: String?): String {
    if (makeNullToEmpty(date).length == 0) {
        return ""
    }
    var strDate = ""
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    try {
        val ourDate = utcFormat_wali.parse(date)
        val outPutDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        strDate = outPutDate.format(ourDate)
    } catch (e: Exception) {
        strDate = "no_date"
    }
    return strDate
}

/**
 * Parses as UTC, then writes in the device zone using format. Empty or "null" input gives "";
 * unparseable text gives "no_date".
 */
fun changeUtcWaliDate(date: String?, time: Boolean,format:String): String {
    if (makeNullToEmpty(date).length == 0) {
        return ""
    }
    var strDate = ""
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    utcFormat_wali.timeZone = TimeZone.getTimeZone("UTC")
    try {
        val ourDate = utcFormat_wali.parse(date)
        var dateDef: SimpleDateFormat?=null
        dateDef=SimpleDateFormat(format, Locale.getDefault())
        var outPutDate: SimpleDateFormat = dateDef
        if (time) {
            outPutDate = SimpleDateFormat(format, Locale.getDefault())
        }
        strDate = outPutDate.format(ourDate)
    } catch (e: Exception) {
        strDate = "no_date"
    }
    return strDate
}

/**
 * Parses as UTC and writes in the device zone as MMM, dd yyyy. Unparseable input gives "no_date".
 */
fun changeUtcWaliDateMMddYYYY(date: String?): String {
    if (makeNullToEmpty(date).length == 0) {
        return ""
    }
    var strDate = ""
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    utcFormat_wali.timeZone = TimeZone.getTimeZone("UTC")

    var ourDate: Date? = null
    try {
        ourDate = utcFormat_wali.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val outPutDate = SimpleDateFormat("MMM, dd yyyy", Locale.getDefault())
    strDate = if (ourDate != null) outPutDate.format(ourDate) else "no_date"
    return strDate
}

/**
 * Returns the full weekday name in the device locale and zone. The input must parse, since a null
 * date reaching format throws out of this method.
 */
fun changeUtcWaliDay(date: String?): String {
    if (makeNullToEmpty(date).length == 0) {
        return ""
    }
    var strDate = ""
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    utcFormat_wali.timeZone = TimeZone.getTimeZone("UTC")

    var ourDate: Date? = null
    try {
        ourDate = utcFormat_wali.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val outPutDate = SimpleDateFormat("EEEE", Locale.getDefault())
    strDate = outPutDate.format(ourDate)
    return strDate
}

/**
 * Parses in the device zone and falls back to the current time when the text cannot be parsed, so
 * callers always get a Date.
 */
fun getDate(date: String): Date {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    var ourDate: Date? = Date()
    try {
        ourDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ourDate!!
}

/**
 * Reads labels in the dd/MMM/yy pattern, makeWeekLoop's default, back into a Calendar. Unparseable
 * text yields the current moment.
 */
fun getDatetoCalender(date: String): Calendar {
    val simpleDateFormat = SimpleDateFormat("dd/MMM/yy", Locale.getDefault())
    var ourDate: Date? = Date()
    try {
        ourDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val cal = Calendar.getInstance()
    cal.setTime(ourDate)
    return cal
}

/**
 * Like getDate, but the text is read as UTC.
 */
fun getDateUTC(date: String): Date {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    var ourDate: Date? = Date()
    try {
        ourDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ourDate!!
}

/**
 * Same as getDate: device zone, with the current time on failure.
 */
fun getDateNOUTC(date: String): Date {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    var ourDate: Date? = Date()
    try {
        ourDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ourDate!!
}

/**
 * Shifts a UTC timestamp into the device zone, keeping the same pattern. With the device at
 * UTC+05:30, T10:00:00 becomes T15:30:00. Unparseable text gives "no_date".
 */
fun convertUtcdateToTargetDeviceDate(date: String?): String {

    if (makeNullToEmpty(date).length == 0) {
        return ""
    }
    var strDate = ""
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    utcFormat_wali.timeZone = TimeZone.getTimeZone("UTC")
    try {
        val ourDate = utcFormat_wali.parse(date)
        val outPutDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        strDate = outPutDate.format(ourDate)
    } catch (e: Exception) {
        strDate = "no_date"
    }
    return strDate
}

/**
 * Date form of the same shift. Empty or unparseable input gives the current time.
 */
fun convertUtcdateToTargetDeviceDateDATE(date: String?): Date {

    if (makeNullToEmpty(date).length == 0) {
        return Date()
    }
    var ourDate: Date? = null
    val utcFormat_wali = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    utcFormat_wali.timeZone = TimeZone.getTimeZone("UTC")
    try {
        ourDate = utcFormat_wali.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ourDate ?: Date()
}

/**
 * Null or empty input gives "-". The T pattern is tried first, then the space-separated one, both
 * in the device zone; if both fail the result is "no_date". The date_to/date_from branch and the
 * general branch both format as dd/MM/yyyy.
 */
fun checkStringIsDateOrNot(date: String?, field: String): String {
    if (date == null || date.length == 0) {
        return "-"
    }
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    simpleDateFormat.setTimeZone(TimeZone.getDefault())
    var testDate: Date? = null
    try {
        testDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.timeZone = TimeZone.getDefault()
        try {
            testDate = utcFormat.parse(date)
        } catch (e: Exception) {
            return "no_date"
        }
    }

    if (field == "date_to" || field == "date_from") {
        val outPutDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        var strDate = "no_date"
        try {
            strDate = outPutDate.format(testDate)
        } catch (e: ParseException) {

            println("Error in date Parsing ${e.message}")
        }
        return strDate
    }

    val outPutDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    var strDate = "no_date"
    try {
        strDate = outPutDate.format(testDate)
    } catch (e: ParseException) {
        println("Error in date Parsing ${e.message}")
    }
    return strDate

}

/**
 * Null or empty input becomes "-", which fails both parses and is returned. Any unparseable text
 * comes back unchanged; parsed values show as dd/MM/yyyy with the time dropped.
 */
fun checkStringIsDateOrNotDisplayOnlyDate(dateis: String?): String {

    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    simpleDateFormat.setTimeZone(TimeZone.getDefault())
    var date = dateis
    if (date.isNullOrEmpty()) {
        date = "-"
    }
    var testDate: Date? = null
    try {
        testDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.timeZone = TimeZone.getDefault()
        try {
            testDate = utcFormat.parse(date)
        } catch (e: Exception) {
            return date!!
        }
    }

    val calendar = Calendar.getInstance()
    calendar.setTime(testDate)

    val outPutDate = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())
    var strDate = ""

    val outPutDate_ = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    try {
        strDate = outPutDate_.format(testDate)
    } catch (e: ParseException) {
        println("Error in date Parsing ${e.message}")
        strDate = "no_date"
    }
    return strDate

}

/**
 * Same parse order as the function above. Both branches of the midnight test format as dd/MM/yyyy,
 * so the time of day never shows.
 */
fun checkStringIsDateOrNotDisplay(dateis: String?): String {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    simpleDateFormat.setTimeZone(TimeZone.getDefault())

    var date = dateis
    if (date.isNullOrEmpty()) {
        date = "-"
    }
    var testDate: Date? = null
    try {
        testDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.timeZone = TimeZone.getDefault()
        try {
            testDate = utcFormat.parse(date)
        } catch (e: Exception) {
            return date!!
        }
    }

    val calendar = Calendar.getInstance()
    calendar.setTime(testDate)

    val outPutDate = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())
    if (calendar.get(Calendar.HOUR).toString() == "0" && calendar.get(Calendar.MINUTE).toString() == "0") {
        val outPutDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        var strDate = ""
        try {
            strDate = outPutDate.format(testDate)
        } catch (e: ParseException) {
            println("Error in date Parsing ${e.message}")
            strDate = "no_date"
        }
        return strDate
    } else {
        val outPutDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        var strDate = ""
        try {
            strDate = outPutDate.format(testDate)
        } catch (e: ParseException) {
            println("Error in date Parsing ${e.message}")
            strDate = "no_date"
        }
        return strDate


    }


}

/**
 * Pins the calendar in place to 11:00:00.000 on its day.
 */
fun addStatic11am(cal: Calendar) {
    cal.set(Calendar.HOUR_OF_DAY, 11)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
}

/**
 * This helper and the next one both set 00:00:00.000, the same as settimeCal0.
 */
fun addStatic0time(cal: Calendar) {
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
}

fun addStatic0Leadtime(cal: Calendar) {
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
}

/**
 * End-of-day bound, 23:59:59 with milliseconds at 0: the counterpart of the midnight helpers when
 * building a day range.
 */
fun addStatic59time(cal: Calendar) {
    cal.set(Calendar.HOUR_OF_DAY, 23)
    cal.set(Calendar.MINUTE, 59)
    cal.set(Calendar.SECOND, 59)
    cal.set(Calendar.MILLISECOND, 0)
}

/**
 * Null, "null" and empty input give "". The T form is tried first, then dd/MM/yyyy, and the output
 * is dd MMM, yyyy. If neither parse succeeds, formatting null throws, the catch takes it, and the
 * input is returned as it came.
 */
fun checkStringIsDateOrNotDisplayInfo(dateis: String?): String {
    if (dateis == null || dateis == "null" || dateis.equals("", true)) {
        return ""
    }
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    simpleDateFormat.setTimeZone(TimeZone.getDefault())
    var date = dateis
    if (date.length == 0) {
        date = "-"
    }
    var testDate: Date? = null
    try {
        testDate = simpleDateFormat.parse(date)
    } catch (e: Exception) {
        if (date != "-") {
            val utcFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            try {
                testDate = utcFormat.parse(date)
            } catch (e: ParseException) {
                println("Error in date Parsing ${e.message}")
            }
        }
    }

    val outPutDate = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
    try {
        date = outPutDate.format(testDate)
    } catch (e: Exception) {
        println("Error in date Parsing ${e.message}")
    }
    return date!!
}

/**
 * Formats an existing Date with the caller's pattern in the device locale.
 */
fun checkStringIsDateDueDateFormat(testDate: Date, format: String): String {
    val outPutDate = SimpleDateFormat(format, Locale.getDefault())
    var strDate = ""
    try {
        strDate = outPutDate.format(testDate)
    } catch (e: ParseException) {
        println("Error in date Parsing ${e.message}")
        strDate = "-"
    }
    return strDate
}

/*get Address from Latitude and Longitude*/
fun Context.getAddress(lat: Double, lng: Double): String {
    // Asks Geocoder for one result and returns its first address line; a null or empty list gives
    // "No Address Found". The lookup blocks the calling thread, and an IOException also shows its
    // message as a toast.
    val geocoder = Geocoder(this, Locale.getDefault())
    var fullAddress = ""

    try {
        val listAddress = geocoder.getFromLocation(lat, lng, 1)
        var returnAddress: Address? = listAddress?.getOrNull(0)

        fullAddress = returnAddress?.getAddressLine(0) ?: "No Address Found"
    } catch (ex: IOException) {
        ex.printStackTrace()
        Toast.makeText(this, ex.message, Toast.LENGTH_SHORT).show()

        fullAddress = "No Address Found"
    }
    return fullAddress
}

/**
 * Converts yyyy-MM-dd to MMM dd, yyyy. Unparseable or null input gives "".
 */
fun changeWpUsersScreens(date: String?): String {
    val utcFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val outPutDate = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    val strDate = if (ourDate != null) outPutDate.format(ourDate) else ""
    return strDate
}

/**
 * Converts yyyy-MM-dd to dd/MM/yy. Null or empty input gives ""; any other input must parse, or
 * the null date reaching format throws.
 */
fun changeWpUserDetailScreen(date: String?): String {
    if (date == null || date.length == 0) {
        return ""
    }
    val utcFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val outPutDate = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
    val strDate = outPutDate.format(ourDate)
    return strDate
}

/*get date from string*/
fun changeYYYYMMDDtoMMMDDYYYY(date: String?): String {
    // Reads yyyy-MM-dd HH:mm:ss and writes MMM, dd yyyy; anything unparseable gives "".
    if (date == null || date.equals("", true)) {
        return ""
    }
    val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    var ourDate: Date? = null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val outPutDate = SimpleDateFormat("MMM, dd yyyy", Locale.getDefault())
    val strDate = if (ourDate != null) outPutDate.format(ourDate) else ""
    return strDate
}

/**
 * Same conversion as changeYYYYMMDDtoMMMDDYYYY, but returns "" straight from the catch.
 */
fun changeTabListingToMMMDDYYYY(date: String?): String {
    if (date == null || date.equals("", true)) {
        return ""
    }
    val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    var ourDate:Date ?=null
    try {
        ourDate = utcFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }
    val outPutDate = SimpleDateFormat("MMM, dd yyyy", Locale.getDefault())
    val strDate = outPutDate.format(ourDate)
    return strDate
}

/**
 * The value is multiplied by 1000, so it is read as seconds since the epoch: 86400 lands one day
 * after the epoch, in the device zone.
 */
fun changeMilliSecondToDate(time: Long): String {
    val outPutDate = SimpleDateFormat("MMM, dd yyyy", Locale.getDefault())
    val calendar = Calendar.getInstance()
    calendar.setTimeInMillis(time * 1000)
    val strDate = outPutDate.format(calendar.time)
    return strDate
}

/**
 * Uppercases only the first character and keeps the rest. Two whole-word overrides then apply,
 * ignoring case: vc becomes VC and others becomes Event. So calls gives Calls, and VC stays VC.
 */
fun makeFirstLetterCapital(text: String): String {
    Log.e("title---->", text)
    val finalText =
        if (text.isNotEmpty()) text.first().uppercaseChar() + text.substring(1, text.length) else text
    var timelinetitle = finalText
    if (text.equals("Vc", true)) {
        timelinetitle = "VC"
    } else if (text.equals("others", true)) {
        timelinetitle = "Event"
    }

    println("The Converted Value is $timelinetitle")
    return timelinetitle
}

/**
 * Returns true when it had to ask for access, and false when access is already granted or the
 * device runs KitKat or below. On API 33 and above it checks READ_MEDIA_IMAGES but requests
 * images, video and audio together; below 33 it checks read storage and requests read and write.
 * Request code 1 comes back through onRequestPermissionsResult.
 */
fun Activity.checkExternalPermission(): Boolean {
    var build: Array<String>
    var permission: String = Manifest.permission.READ_EXTERNAL_STORAGE

    build = if (android.os.Build.VERSION.SDK_INT >= 33) {
        permission = Manifest.permission.READ_MEDIA_IMAGES
        arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    val readStorageAllow = ContextCompat.checkSelfPermission(this, permission)
    return if (!isKitkatOrBelow()) {
        if (readStorageAllow != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                build, 1
            )
            true
        } else {
            false
        }
    } else {
        false
    }
}

/**
 * Same contract for the camera: true means a request was just made, so the caller should wait for
 * the result callback.
 */
fun Activity.cameraPermission(): Boolean {

    val readStorageAllow =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
    return if (!isKitkatOrBelow()) {
        if (readStorageAllow != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA), 1
            )
            true
        } else {
            false
        }
    } else {
        false
    }
}

/**
 * Only reports; it makes no request. Returns true when CALL_PHONE is not granted, which the
 * ACTION_CALL in callPhone needs.
 */
fun Activity.checkCallingPermission(): Boolean {
    val readStorageAllow =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
    return if (!isKitkatOrBelow()) {
        if (readStorageAllow != PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    } else {
        false
    }
}

/**
 * An empty number shows a toast instead of dialling. Otherwise ACTION_CALL dials at once through a
 * tel: URI.
 */
fun Activity.callPhone(phoneNumber: String?) {
    if (phoneNumber == "") {
        toast("There is no phone number.")
        return
    }
    val uri: Uri = Uri.parse("tel:$phoneNumber")
    startActivity(Intent(Intent.ACTION_CALL, uri))
}


/**
 * Splits data on commas, trims each piece and tests for an exact match. "a, b ,c" with b gives
 * true; with " b" it gives false, since value itself is not trimmed.
 */
fun matchStringValue(data: String, value: String): Boolean {
    if (data.length != 0) {
        val array = data.split(",")
        val tempArray = java.util.ArrayList<String>()
        for (i in array.indices) {
            tempArray.add(array[i].trim())
        }
        if (tempArray.contains(value)) {
            return true
        }
    }
    return false
}

/**
 * Joins the elements with commas and drops the trailing one: {a, b} gives "a,b". A null element is
 * written as "null", and an empty set gives "".
 */
fun makeMutableSetTioString(list: MutableSet<out String?>): String {
    if (list.size == 0) {
        return ""
    } else {
        var responace = ""
        for (i in list) {
            responace += i + ","
        }
        if (responace.length > 0) {
            responace = responace.substring(0, (responace.length - 1))
        }
        return responace
    }
}

/**
 * Values under 1000 are labelled KB as they are. Larger ones are divided by 1000 with integer
 * division, so 2500 gives "2 MB" and 999 gives "999 KB".
 */
fun makeFileSize(size: Long): String {
    if (size < 1000) {
        return size.toString() + " KB"
    } else {
        val mbSize: Long = size / 1000
        return mbSize.toString() + " MB"
    }
}

/*Theme*/
fun Activity.changeThemes() {
    // Reads the stored theme code through a fresh preferences handle. Codes 2 to 6 pick AppTheme_2
    // to AppTheme_6; anything else, or no value, picks AppTheme. setTheme only affects views
    // inflated afterwards, so this must run before the layout is set.
    justInitialize()
    val check = if (myPreference != null) {
        myPreference?.getStringValues(myPreference?.getThemeCheck()!!)
    } else {
        null
    }

    if (check != null) {
        when (check) {
            "2" -> setTheme(R.style.AppTheme_2)
            "3" -> setTheme(R.style.AppTheme_3)
            "4" -> setTheme(R.style.AppTheme_4)
            "5" -> setTheme(R.style.AppTheme_5)
            "6" -> setTheme(R.style.AppTheme_6)
            else -> setTheme(R.style.AppTheme)
        }
    } else {
        setTheme(R.style.AppTheme)
    }
}

/**
 * Same code lookup as changeThemes, returning the matching theme_color_N as a colour int, with
 * theme_color_1 as the default.
 */
fun Context.changeTopBarColor(): Int {
    justInitialize()
    val check = if (myPreference != null) {
        myPreference?.getStringValues(myPreference?.getThemeCheck()!!)
    } else {
        null
    }

    if (check != null) {
        when (check) {
            "2" -> return ContextCompat.getColor(this, R.color.theme_color_2)
            "3" -> return ContextCompat.getColor(this, R.color.theme_color_3)
            "4" -> return ContextCompat.getColor(this, R.color.theme_color_4)
            "5" -> return ContextCompat.getColor(this, R.color.theme_color_5)
            "6" -> return ContextCompat.getColor(this, R.color.theme_color_6)
            else -> return ContextCompat.getColor(this, R.color.theme_color_1)
        }
    } else {
        return ContextCompat.getColor(this, R.color.theme_color_1)
    }
}

/**
 * Same lookup, passing the chosen colour resource id to getStringValue.
 */
fun Context.getColorAsString():String{
    justInitialize()
    val check = if (myPreference != null) {
        myPreference?.getStringValues(myPreference?.getThemeCheck()!!)
    } else {
        null
    }

    if (check != null) {
        when (check) {
            "2" -> return getStringValue(R.color.theme_color_2)
            "3" -> return getStringValue(R.color.theme_color_3)
            "4" -> return getStringValue(R.color.theme_color_4)
            "5" -> return getStringValue(R.color.theme_color_5)
            "6" -> return getStringValue(R.color.theme_color_6)
            else -> return getStringValue(R.color.theme_color_1)
        }
    } else {
        return getStringValue(R.color.theme_color_1)
    }

}

/**
 * Same lookup, returning spinner_bg_N, with spinner_bg_1 as the default.
 */
fun Context.changeSpinnerColor(): Drawable? {

    justInitialize()
    val check = if (myPreference != null) {
        myPreference?.getStringValues(myPreference?.getThemeCheck()!!)
    } else {
        null
    }

    if (check != null) {
        when (check) {
            "2" -> return ContextCompat.getDrawable(this, R.drawable.spinner_bg_2)
            "3" -> return ContextCompat.getDrawable(this, R.drawable.spinner_bg_3)
            "4" -> return ContextCompat.getDrawable(this, R.drawable.spinner_bg_4)
            "5" -> return ContextCompat.getDrawable(this, R.drawable.spinner_bg_5)
            "6" -> return ContextCompat.getDrawable(this, R.drawable.spinner_bg_6)
            else -> return ContextCompat.getDrawable(this, R.drawable.spinner_bg_1)
        }
    } else {
        return ContextCompat.getDrawable(this, R.drawable.spinner_bg_1)
    }
}


/**
 * Maps a module slug to its notification icon. others, wp, wtp-week and wtp/list share event_noti;
 * unknown slugs give null.
 */
fun Context.getDrawableAsperSlug(slug: String): Drawable? {
    when (slug) {
        "others" -> return ContextCompat.getDrawable(this, R.drawable.event_noti)
        "visits" -> return ContextCompat.getDrawable(this, R.drawable.visit)
        "vc" -> return ContextCompat.getDrawable(this, R.drawable.vc)
        "wp" -> return ContextCompat.getDrawable(this, R.drawable.event_noti)
        "wtp-week" -> return ContextCompat.getDrawable(this, R.drawable.event_noti)
        "wtp/list" -> return ContextCompat.getDrawable(this, R.drawable.event_noti)
        "calls" -> return ContextCompat.getDrawable(this, R.drawable.call)
        "email" -> return ContextCompat.getDrawable(this, R.drawable.email)
        "leads" -> return ContextCompat.getDrawable(this, R.drawable.lead_noti)
        "deals" -> return ContextCompat.getDrawable(this, R.drawable.deal_noti)
        "service" -> return ContextCompat.getDrawable(this, R.drawable.service_noti)
        else -> return null
    }
}

/**
 * Binds the shared myPreference to this context on every call. Every theme helper calls it first,
 * so they never see a null handle.
 */
fun Context.justInitialize() {
    myPreference = MyPreferences(this)
}

/**
 * Sets the image twice. The first call uses DefaultScene; the second uses a fresh theme built from
 * svg_theme_N for the stored code, so attributes inside the drawable resolve to the chosen
 * palette. The second image is the one left on screen.
 */
fun Context.changeSvgColor(view: ImageView, drawable: Int) {
    justInitialize()
    val check = if (myPreference != null) {
        myPreference?.getStringValues(myPreference?.getThemeCheck()!!)
    } else {
        null
    }
    val base_style = R.style.DefaultScene
    val wrapper: Context = ContextThemeWrapper(this, base_style)
    val wrapperTheme = wrapper.theme
    changeTheme(this, wrapperTheme, view, drawable)
    val theme_code = if (check != null) {
        when (check) {
            "2" -> R.style.svg_theme_2
            "3" -> R.style.svg_theme_3
            "4" -> R.style.svg_theme_4
            "5" -> R.style.svg_theme_5
            "6" -> R.style.svg_theme_6
            else -> R.style.DefaultScene
        }
    } else {
        R.style.DefaultScene
    }
    val currentTheme = resources.newTheme()
    // With force=false, attributes already set on the theme are kept. A new theme has none, so the
    // style applies in full.
    currentTheme.applyStyle(theme_code, false)

    changeTheme(this, currentTheme, view, drawable)
}


/**
 * Loads the drawable with the given theme, so theme attribute references inside it resolve against
 * that theme.
 */
fun changeTheme(context: Context, theme: Resources.Theme, view: ImageView, icImage: Int) {
    val res = context.resources
    view.setImageDrawable(ResourcesCompat.getDrawable(res, icImage, theme))
}

fun isKitkatOrBelow(): Boolean {
    // KitKat is API 19, so this is true for API 19 and below.
    return android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
}

/*dialog which shows a text message*/
fun Context.commonDialogPopUp(value: String) {
    // Non-cancelable message popup, 85% of the screen wide, dimming what is behind it by 0.8; tvOK
    // dismisses it. On a 1000 px screen the width is 1000 - 150 = 850.
    val commonDialog = Dialog(this)
    commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    commonDialog.setContentView(R.layout.dialog_common_popup)
    val localContext = applicationContext
    val dialogWidth =
        getScreenWidth(localContext) - (getScreenWidth(applicationContext) * 15 / 100)
    commonDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    commonDialog.getWindow()!!.setDimAmount(0.8F)
    commonDialog.getWindow()!!.setLayout(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT)
    commonDialog.setCancelable(false)
    commonDialog.show()

    val okButton = commonDialog.findViewById<TextNormal>(R.id.tvOK)
    okButton.setOnClickListener {
        commonDialog.dismiss()
    }
    val disc = commonDialog.findViewById<TextRegular>(R.id.tvMessage)
    disc.setText(value)

}

/*Permission implementation*/

    fun Activity.checkForView(slugValue:String):Boolean{
        // The first time any of the permission checks runs, this fills the shared database and
        // permissiondao from the Application's database.
        if (database==null ||permissiondao==null){
            val mDatabase = getAppContext(this).getDatabase()
            database =mDatabase
            permissiondao = mDatabase?.permissionDao()
        }
        // Among the rows getParticularPermission returns for the slug, the first one whose
        // slugValue is view decides: a match gives true; no match or a null list gives false.
        // checkForAdd, checkForEdit and checkForDelete follow the same steps with create, edit and
        // delete.
        val permissionSlugList: List<PermissionEntity>? = permissiondao?.getParticularPermission(slugValue)
        var permissionSlugWithView = permissionSlugList?.firstOrNull {
            it.slugValue == "view"
        }
        permissionSlugWithView?.let {
            if (it.slugValue.isNullOrEmpty()) {
                return false
            } else {
                return true
            }
        } ?: return false


    }
    /**
     * Same steps as checkForView, looking for create.
     */
    fun Activity.checkForAdd(slugValue:String):Boolean{
        if (database==null ||permissiondao==null){
            val mDatabase = getAppContext(this).getDatabase()
            database =mDatabase
            permissiondao = mDatabase?.permissionDao()
        }
        val permissionSlugList: List<PermissionEntity>? = permissiondao?.getParticularPermission(slugValue)
        var permissionSlugWithAdd = permissionSlugList?.firstOrNull {
            it.slugValue == "create"
        }
        permissionSlugWithAdd?.let {
            if (it.slugValue.isNullOrEmpty()) {
                return false
            } else {
                return true
            }
        } ?: return false
    }
/**
 * Same steps as checkForView, looking for delete.
 */
fun Activity.checkForDelete(slugValue:String,activity: Activity):Boolean{
        if (database==null ||permissiondao==null){
            val mDatabase = getAppContext(this).getDatabase()
            database =mDatabase
            permissiondao = mDatabase?.permissionDao()
        }
        val permissionSlugList: List<PermissionEntity>? = permissiondao?.getParticularPermission(slugValue)
        var permissionSlugWithDelete = permissionSlugList?.firstOrNull {
            it.slugValue == "delete"
        }
        permissionSlugWithDelete?.let {
            if (it.slugValue.isNullOrEmpty()) {
                return false
            } else {
                return true
            }
        } ?: return false
}

/**
 * Confirmation dialog built on the passed context. Yes runs the caller's listener; No has no
 * listener and only closes the dialog.
 */
fun Activity.deleteConfirmation(context: Context, message: String, onClickListener:DialogInterface.OnClickListener){
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Delete Confirmation")
        builder.setMessage(message)
        builder.setPositiveButton("Yes", onClickListener)
        builder.setNegativeButton("No", null)

        val mAlertDialog: AlertDialog =builder.create()
        mAlertDialog.show()
}

/**
 * Same steps as checkForView, looking for edit.
 */
fun Activity.checkForEdit(slugValue:String):Boolean{
    if (database==null ||permissiondao==null){
        val mDatabase = getAppContext(this).getDatabase()
        database =mDatabase
        permissiondao = mDatabase?.permissionDao()
    }
    val permissionSlugList: List<PermissionEntity>? = permissiondao?.getParticularPermission(slugValue)
    var permissionSlugWithEdit = permissionSlugList?.firstOrNull {
        it.slugValue == "edit"
    }

    permissionSlugWithEdit?.let {
        if (it.slugValue.isNullOrEmpty()) {
            return false
        } else {
            return true
        }
    } ?: return false
}

fun getTriggerOnSlugBase(slugValue: String):String{
    /*for some activity we need to check table_lising_by_ccode and
    * for other activity slug base table listing
    * */
       when(slugValue){
           "contacts" -> return "table_list_by_ccode"
           "accounts" -> return "table_list_by_group"
           "deals" -> return "table_list_by_ccode"
           "leads" -> return "table_list_by_ccode"
           "activities" -> return "activity_grid_list"
           else -> return ""
       }

}

fun makePreDefinedSlug(slugValue: String):String{
    // Singular form for the four known modules, so deals gives deal. Other slugs pass through
    // unchanged.
    when(slugValue){
        "contacts" -> return "contact"
        "accounts" -> return "account"
        "deals" -> return "deal"
        "leads" -> return "lead"

        else -> return slugValue
    }
}

/**
 * Casts the activity's Application to MyApplication; any other Application class throws
 * ClassCastException.
 */
fun getAppContext(application: Activity): MyApplication {
    return application.application as MyApplication
}

/*submodules which contain incharge editText we have to lock it*/
    fun lockAllInchargeFields():ArrayList<String>{
    // Builds a new list on each call, holding the three incharge field keys, so a caller can
    // change it without affecting others.
    val inchargeSubModules= ArrayList<String>()

    inchargeSubModules.add("acc_incharge")
    inchargeSubModules.add("lead_incharge")
    inchargeSubModules.add("con_incharge")
   return inchargeSubModules
}

/**
 * Drops the last count characters: "a,b," gives "a,b". An empty string gives "", and count must
 * not exceed the length or substring throws.
 */
fun removeCommaFromLastPos(string: String, count:Int=1):String{
    return if (string.length>0){
        string.substring(0, string.length - count)
    } else {
        ""
    }
}

fun changeStrokeColor(view: View, color: Int) {
    // The view's background must be a GradientDrawable, otherwise the cast throws. The stroke is
    // set 2 px wide in the given colour.
    val shape: GradientDrawable = view.background as GradientDrawable

    shape.setStroke(2, color)
}

/**
 * Null or empty input gives an empty array. Otherwise each non-empty comma piece is added
 * untrimmed, so "a,,b" gives [a, b] and "a, b" keeps the space in " b".
 */
fun makeStringToJSONArray(string:String?):JSONArray{
    val jsonArray = JSONArray()
    if (string.isNullOrEmpty()){
        return jsonArray
    }else{
        val array = string.split( ",")
        for (i in array){
            if (i.length > 0) {
                jsonArray.put(i)
            }
        }
        return jsonArray
    }
}

/**Calender**/
fun makeWeekLoop(year: Int,date_format:String=""): Array<weekYear> {
    // Builds one entry per week of the year. Locale.GERMANY starts weeks on Monday and puts at
    // least four days in week 1, matching ISO numbering. Each entry gets number i+1, a
    // Monday-to-Sunday label and a year. The label uses the given format, or dd/MMM/yy by default;
    // only the default label is wrapped in brackets.
    val format =  if(date_format.length==0) "dd/MMM/yy" else  date_format
    val simple = SimpleDateFormat(format, Locale.getDefault())

    val cal = Calendar.getInstance(Locale.GERMANY)


    // Near the year boundary (January, or late December in week 52 or later), a different target
    // year is applied directly. For the current year, a Friday, Saturday or Sunday moves on to the
    // next Monday: +3, +2 or +1 days, for DAY_OF_WEEK 6, 7 and 1.
    if(cal.get(Calendar.MONTH)==0 || (cal.get(Calendar.MONTH)==11 && cal.get(Calendar.WEEK_OF_YEAR)>=52)) {

        if (year.toInt() != cal.get(Calendar.YEAR)){
            cal.set(Calendar.YEAR,year)
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 3)
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 2)
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1)
        }

    }

    // The entry count is the number of weeks in the calendar's year at this point, usually 52 or
    // 53.
    val maxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
    val pickeWeek: Array<weekYear> = Array(maxWeek) { weekYear() }
    for (i in 0 until maxWeek) {
        var week: Int = cal.get(Calendar.WEEK_OF_YEAR)
        var month: Int = cal.get(Calendar.MONTH)
        // Early January days may still belong to the last week of the previous year. They are
        // treated as week 1 here, so the offset below counts from the start of the year.
        if(month==0 && week>50){
            week=1
        }
        // Moves to the Monday of week i+1 by adding i+1-week weeks to the current week; with the
        // current week at 10 and i=0, it moves back 9 weeks to week 1. When the current week is
        // already the last one, only the day moves to Monday.
        if (week < maxWeek){
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            cal.add(Calendar.WEEK_OF_YEAR, i + 1 - week)
        } else {
            cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        }

        var date = simple.format(cal.time)
        var fromYear = cal.get(Calendar.YEAR)
        // Six days on is the Sunday ending the week. That Sunday still belongs to the same ISO
        // week, so the next iteration adds exactly one week.
        cal.add(Calendar.DATE, 6)
        var date2 = simple.format(cal.time)
        var toYear = cal.get(Calendar.YEAR)



        var weeks = if(date_format.length>0) date + " to " + date2  else "(" + date + " to " + date2 + ")"
        var year_week = weekYear()
        year_week.setWeekNo((i + 1))
        year_week.setWeeData(weeks)

        // A week that spans two years takes the earlier year when it is week 53 and the later year
        // when it is week 1. So a week 1 running from late December into January is labelled with
        // the January year.
        if(fromYear!=toYear && year_week.getWeekNo()>52){
            year_week.setWeekYear(fromYear.toString())
        }else if (fromYear!=toYear && year_week.getWeekNo()<2){
            year_week.setWeekYear(toYear.toString())
        }else {
            year_week.setWeekYear(fromYear.toString())

        }
        pickeWeek[i] = year_week;
    }
    return pickeWeek
}

/**
 * Variant that places each week directly with set(WEEK_OF_YEAR, i+1) and Monday, after the same
 * weekend roll-forward. Near the boundary, a different target year is applied only when no weekend
 * shift happened; away from the boundary it is always applied.
 */
fun makeWeekLoopAddWp(year: Int,date_format:String=""): Array<weekYear> {
    val format =  if(date_format.length==0) "dd/MMM/yy" else  date_format
    val simple = SimpleDateFormat(format, Locale.getDefault())

    val cal = Calendar.getInstance(Locale.GERMANY)
    if(cal.get(Calendar.MONTH)==0 || (cal.get(Calendar.MONTH)==11 && cal.get(Calendar.WEEK_OF_YEAR)>=52)){
        if(cal.get(Calendar.DAY_OF_WEEK)==6){
            cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)+3)
        }else if(cal.get(Calendar.DAY_OF_WEEK)==7){
            cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)+2)
        }else if(cal.get(Calendar.DAY_OF_WEEK)==1){
            cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)+1)
        }  else if (year.toInt() != cal.get(Calendar.YEAR)){
            cal.set(Calendar.YEAR,year)
        }


    }else{
        if (year.toInt() != cal.get(Calendar.YEAR)){
            cal.set(Calendar.YEAR,year)
        }

    }
    Log.e("after in yearr--->",cal.time.toString())

    val maxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
    val pickeWeek: Array<weekYear> = Array(maxWeek) { weekYear() }
    for (i in 0 until maxWeek) {
        var week = cal.get(Calendar.WEEK_OF_YEAR)
        var month: Int = cal.get(Calendar.MONTH)
        if(month==0){
        }

        // Setting the week field outright, instead of adding an offset, ties each entry to week
        // i+1 of the calendar's year, whatever the previous iteration left.
        cal.set(Calendar.WEEK_OF_YEAR, i+1)
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        var date = simple.format(cal.time)
        var fromYear = cal.get(Calendar.YEAR)
        cal.add(Calendar.DATE, 6)
        var date2 = simple.format(cal.time)
        var toYear = cal.get(Calendar.YEAR)

        var weeks = if(date_format.length>0) date + " to " + date2  else "(" + date + " to " + date2 + ")"
        var year_week = weekYear()
        year_week.setWeekNo((i + 1))
        year_week.setWeeData(weeks)

        if(fromYear!=toYear && year_week.getWeekNo()>52){
            year_week.setWeekYear(fromYear.toString())
        }else if (fromYear!=toYear && year_week.getWeekNo()<2){
            year_week.setWeekYear(toYear.toString())
        }else {
            year_week.setWeekYear(fromYear.toString())

       }

        pickeWeek[i] = year_week;
    }
    return pickeWeek
}

/**
 * Second variant. Only a January date in week 52 or later goes through the weekend roll-forward
 * (Saturday +2, Sunday +1). Otherwise the year is set on today's month and day, and the calendar
 * moves to that week's Monday before the loop.
 */
fun makeWeekLoopAddWp2(year: Int,date_format:String=""): Array<weekYear> {
    val format =  if(date_format.length==0) "dd/MMM/yy" else  date_format
    val simple = SimpleDateFormat(format, Locale.getDefault())

    val cal = Calendar.getInstance(Locale.GERMANY)
    if(cal.get(Calendar.MONTH)==0  && cal.get(Calendar.WEEK_OF_YEAR)>=52){


     if (year.toInt() != cal.get(Calendar.YEAR)){
        cal.set(Calendar.YEAR,year)
         if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
             cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 2)
         }
        } else
        if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 2)
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1)
        }  else{
         cal.set(Calendar.YEAR,year)
         }
        } else{
        cal.set(year, cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        Log.e("after in yearr--->",cal.time.toString())
    }

    val maxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
    val pickeWeek: Array<weekYear> = Array(maxWeek) { weekYear() }
    for (i in 0 until maxWeek) {
        var week = cal.get(Calendar.WEEK_OF_YEAR)
        var month: Int = cal.get(Calendar.MONTH)
        // Offset stepping as in makeWeekLoop: in January the week is forced to 1, so the first add
        // lands on week 1.
        if(month==0&&maxWeek>50){
            week=1
        }

        cal.add(Calendar.WEEK_OF_YEAR, (i+1) - week)
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        var date = simple.format(cal.time)
        var fromYear = cal.get(Calendar.YEAR)
        cal.add(Calendar.DATE, 6)
        var date2 = simple.format(cal.time)
        var toYear = cal.get(Calendar.YEAR)

        var weeks = if(date_format.length>0) date + " to " + date2  else "(" + date + " to " + date2 + ")"
        var year_week = weekYear()
        year_week.setWeekNo((i + 1))
        year_week.setWeeData(weeks)

        if(fromYear!=toYear && year_week.getWeekNo()>52){
            year_week.setWeekYear(fromYear.toString())
        }else if (fromYear!=toYear && year_week.getWeekNo()<2){
            year_week.setWeekYear(toYear.toString())
        }else {
            year_week.setWeekYear(fromYear.toString())

        }

        pickeWeek[i] = year_week;
    }
    return pickeWeek
}

fun makeYearLoop():Array<String>{
    val years = java.util.ArrayList<String>()
    // Six years, from the previous year to four years ahead: if the current year is Y, the entries
    // are Y-1 to Y+4 as strings.
    val thisYear = Calendar.getInstance(Locale.GERMANY).get(Calendar.YEAR)
    for (i in (thisYear - 1)..(thisYear + 4)) {
        years.add(i.toString())
    }
    return years.toTypedArray()
}
fun getvalue(value:String):Int{
    // Position of value in makeYearLoop, or -1 if absent. The current year is always at index 1.
    val array = makeYearLoop()

    for (index in 0..(array.size-1)) {
        if(array[index]==value){
            return index
        }
    }
    return -1
}
fun makeJobDayType(): Array<String> {
    // Fixed labels for the day type choices, in display order.
    return arrayOf(
        "Working",
        "Holiday",
        "Leave",
        "Office"
    )
}

fun makeStatusArray():Array<String>{
    // Status choices for a new entry; index 0 is the Select placeholder. makeStatusSavedArray
    // keeps the same positions, with the past-tense draft label.
    return arrayOf("Select","Save as Draft","Send For Approval")
}

fun makeModuleArray():Array<String>{
    // Module filter labels, with All first.
    return arrayOf("All","Leads","Visits","Calls","Events","Tasks","Tickets")
}

fun makeStatusSavedArray():Array<String>{
    return arrayOf("Select","Saved as Draft","Send For Approval")
}

fun Context.makeFabMenuLabelBackground(label:FloatingActionButton){
    // Gives the label the same colour for its normal, pressed and ripple states, so it does not
    // change colour when tapped, and sets its text colour.
    label.setLabelColors(ContextCompat.getColor(this,R.color.floating_button_text_background), ContextCompat.getColor(this,R.color.floating_button_text_background), ContextCompat.getColor(this,R.color.floating_button_text_background))

    label.setLabelTextColor(ContextCompat.getColor(this,R.color.floating_button_text_color));

}

fun confirmationSendForApproval(context: Context?, msg: String = "",action:String) {

    // Reuses the logout layout as a confirmation: the title is Confirmation, a default question is
    // used when msg is empty, and OK is relabelled Request Approval for obtain_time. OK posts
    // AnyEvent("yes", action) to the default EventBus, so registered subscribers decide what
    // happens; No just closes.
    val progressDialogWidth = getScreenWidth(context!!) - (getScreenWidth(context) * 20 / 100)
    val confirmationDialog = Dialog(context)
    confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    confirmationDialog.setContentView(R.layout.dialog_logout)
    confirmationDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    confirmationDialog.getWindow()!!.setLayout(
        progressDialogWidth,
        LinearLayout.LayoutParams.MATCH_PARENT
    )
    confirmationDialog.setCancelable(false)
    confirmationDialog.show()
    if(action=="obtain_time"){
        confirmationDialog.findViewById<TextRegular>(R.id.okBtn).setText("Request Approval")
    }
    confirmationDialog.findViewById<TextNormal>(R.id.titleButton).setText("Confirmation")

    if (msg.length == 0) {
        val text: TextRegular = confirmationDialog.findViewById(R.id.text)
        text.setText("Are you sure? You want send for Approval this WP ")
    } else {
        val text: TextRegular = confirmationDialog.findViewById(R.id.text)
        text.setText(msg)
    }

    confirmationDialog.findViewById<TextRegular>(R.id.okBtn).setOnClickListener() {
        confirmationDialog.dismiss()



        EventBus.getDefault().post(AnyEvent("yes", action))

    }
    confirmationDialog.findViewById<TextRegular>(R.id.noBtn).setOnClickListener() {
        confirmationDialog.dismiss()
    }
}


/*internet checking*/
fun Context.isInternetAvailability(): Boolean {
    // True when an active network exists and is connected or connecting. Connecting counts, so a
    // request can still fail right after a true.
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnectedOrConnecting
}

/*get device version*/
    fun getDeviceVersion():Int{
        // SDK level of the device; createKeyForDates uses it to choose how to step back a week.
        return Build.VERSION.SDK_INT
    }
/*check call back from api*/
    fun Context.checkApiServerCode(getCode:Int):Boolean{
        // 200 gives true. 401 opens the unauthorized dialog with the unauthorize_user text, which
        // leads on to logout, and gives false. All other codes give false with no UI.
        var responce = false
        if (getCode == 200) {
            responce = true
        } else if (getCode == 401) {
            val msg = resources?.getString(R.string.unauthorize_user)!!
            unAuthorizeDialog(this, msg)
        }
        return responce
    }

    fun makeNullToEmpty(value: String?) : String{
        // Turns null and the literal text "null" into "". The date helpers use this to treat both
        // as missing.
        return if (value==null|| value=="null") "" else value
    }
fun makeRandomIdForActivity():Int{
    // nextInt(486354) gives 0..486353, so ids range from 123 to 486476. A new Random is made per
    // call, and there is no check against ids already in use.
    val generator = Random()
    val n: Int = generator.nextInt(486354)+123
    println("The Random Key is $n")
    return n
}

fun makeRandomIdForGrid():Long{
    // nextLong covers the whole Long range, and +123 wraps on overflow, so the result can be any
    // Long, negative included.
    val generator = Random()
    val n: Long = generator.nextLong()+123
    println("The Long Random Key is $n")
    return n
}

fun roundOffDecimal(number: Double): Double? {
    val df = DecimalFormat("#.###", DecimalFormatSymbols(Locale.US))
    df.roundingMode = RoundingMode.FLOOR
    return (df.format(number)).toDouble()
}

fun roundOffDecimalString(number:String):String{
    return if(number.length>0){
        var st = number
        while (st.length>1 && st.indexOf("0")==0){
            st=st.substring(1)
        }
        DecimalUtils.round(st.toDouble(),2).toString()
    }else{
        "0"
    }
}

/*filter for dates*/
fun createKeyForDates(key:Int):String{
    // Builds a "start,end" range as EEE MMM dd yyyy HH:mm:ss text for a filter position. Key 0
    // gives ""; 2 gives the previous month, 3 the previous week, 5 tomorrow, 6 the current
    // Monday-to-Sunday week and 7 the current month. Any other key, such as 1 or 4, gives today.
    val calendar = Calendar.getInstance()
    calendar.setTimeZone(TimeZone.getDefault())
    val sdf = SimpleDateFormat("EEE MMM dd yyyy",Locale.getDefault())
    var startDate = sdf.format(calendar.getTime())+" 00:00:00"
    var endTime = ""
    when(key){
        0-> return ""
        2->{
            // Calendar is lenient: in January, month - 1 gives -1, which rolls back to December of
            // the previous year. Day 1 is set before the end is moved to the last day of that
            // month.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1)
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            startDate = sdf.format(calendar.getTime())+" 00:00:00"
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        3->{
            // The week number is read before the first day of the week is switched to Monday. On
            // SDK levels above 23 the previous week is set directly; on older ones the equivalent
            // offset is added.
            var weekNo = calendar.get(Calendar.WEEK_OF_YEAR)
            calendar.firstDayOfWeek = Calendar.MONDAY
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            if (getDeviceVersion()>23){
                calendar.set(Calendar.WEEK_OF_YEAR, weekNo-1)
            }else{
                calendar.add(Calendar.WEEK_OF_YEAR, weekNo -(calendar.get(Calendar.WEEK_OF_YEAR)+1))
            }

            startDate = sdf.format(calendar.getTime())+" 00:00:00"
            calendar.add(Calendar.DAY_OF_MONTH,6)

        }
        5->{
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            startDate = sdf.format(calendar.getTime())+" 00:00:00"
        }
        6 ->{
            val thisDaySpecificWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // Moves to this week's Monday. DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so
            // Wednesday (4) gives -2 and Sunday goes back 6 days; adding 6 then reaches Sunday for
            // the end.
            var minus  = 2-thisDaySpecificWeek
            if (thisDaySpecificWeek==1){
                minus = -6
            }
            calendar.add(Calendar.DAY_OF_MONTH, minus)
            startDate = sdf.format(calendar.getTime())+" 00:00:00"
            calendar.add(Calendar.DAY_OF_MONTH,6)
        }
        7->{
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            startDate = sdf.format(calendar.getTime())+" 00:00:00"
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }
    }
    // The end is whatever day the chosen case left the calendar on, at 23:59:59. For keys that do
    // not move the calendar, start and end fall on the same day.
    endTime = sdf.format(calendar.getTime())+" 23:59:59"
    val obtainDate = "$startDate,$endTime"
    println("The Make Date is $obtainDate")
    return if(key!=0) obtainDate else ""
}


fun getCurrentWeek(mCalendar: Calendar): String? {
    // Resets the caller's calendar to now and moves it to this week's Monday, using the same
    // Sunday rule as createKeyForDates, then six days on to Sunday. The calendar is left on that
    // Sunday.
    mCalendar.setTime(Date())
    val day_of_week: Int = mCalendar.get(Calendar.DAY_OF_WEEK)
    val minus  = 2-day_of_week
    if (day_of_week==1){
        mCalendar.add(Calendar.DAY_OF_YEAR, -6)
    }else{
        mCalendar.add(Calendar.DAY_OF_YEAR, minus)
    }

    val from = mCalendar.getTime()

    mCalendar.add(Calendar.DAY_OF_YEAR, 6)
    val to = mCalendar.getTime()
    val dateFormat = SimpleDateFormat("dd MMM")
    var sDate = dateFormat.format(from)
    val eDate = dateFormat.format(to)
    // Characters 3 to 5 of dd MMM hold the month abbreviation. When both ends share a month the
    // start shrinks to its day, giving "dd - dd MMM"; otherwise the result is "dd MMM - dd MMM".
    val fromDateMonth: String = sDate.substring(3, 6)
    val toDateMonth: String = eDate.substring(3, 6)
    if (fromDateMonth.equals(toDateMonth)) {
        sDate = sDate.substring(0, 2)
    }
    return "$sDate - $eDate"
}

fun spinnerArrayForActivityStatus() : Array<String>{
    // getActivityStaus turns positions 1 to 4 of this list into status codes; All at 0 gives "".
    return arrayOf("All","Pending","Closed","Re-Schedule","Cancelled")
}

fun spinnerArrayForDueDateFilters() : Array<String>{
    // Positions here match the createKeyForDates keys: Last Month 2, Last Week 3, Tomorrow 5,
    // Within 7 Days 6, Within 1 month 7.
    return arrayOf("All","Custom","Last Month","Last Week","Today","Tomorrow","Within 7 Days","Within 1 month")
}

fun spinnerArrayForServiceStatus() : Array<String>{
    return arrayOf("All","Pending","Done","Closed")
}

fun spinnerArrayForServiceFilter() : Array<String>{
    return arrayOf("All","Breakdown","Preventive maintenance","Installation")
}

fun filterForServiceSearchID() : Array<String>{
    // Search field keys, in the same order as the labels in filterForServiceSearch; index 5,
    // MachineSerialNo, pairs with "Machine Serial No.".
    return arrayOf("CustShipToNameAddress","CityName","DistrictName","StateName","CountryName","MachineSerialNo","JobCardCode")
}

fun filterForServiceSearch() : Array<String>{
    return arrayOf("Account","City ","District ","State ","Country ","Machine Serial No.","Job Card No.")
}

fun spinnerArrayForTicketStatus() : Array<String>{
    return arrayOf("Pending")
}

fun spinnerArrayForLeads() : Array<String>{
    // getleadDealSpinnerValues maps positions in this list, and in spinnerArrayForDeal, to request
    // values, with position 0 giving all.
    return arrayOf("All Leads","My Leads","Subordinate Leads","Participating","Following")
}

fun spinnerArrayForDeal() : Array<String>{
    return arrayOf("All Deals","My Deals","Subordinate Deals","Participating","Following")
}

fun commentSpinnerArray(slug: String) : Array<String>{
    // slug must not be empty: its last character is dropped before capitalising, so leads gives
    // "Lead Comments " as the middle entry.
    var comment_array = Array(3){""}
    comment_array[0] = "All Comments "
    comment_array[1] = makeFirstLetterCapital(slug.substring(0,slug.length-1)) + " Comments "
    comment_array[2] = "Activity Comments "
    return comment_array
}

fun makeRedComment(value: String): String {
    // Wraps value in brackets inside a red span, with a trailing space. makeTextColored recognises
    // the ff0000 colour and colours that bracketed part.
    return  "<span style=\"color: #ff0000;\">(" + value + ")</span> "
}

fun makeTextColored(text:String):Spannable {
    var mainTitle:Spannable
    // For red markup, the opening tag is cut at the first >, and the inner text runs up to </span.
    // The tags are removed, the result is trimmed, and the first inner-text-length characters are
    // coloured red with flag 33, SPAN_EXCLUSIVE_EXCLUSIVE. With makeRedComment("Late") followed by
    // a title, "(Late)" at 0..6 turns red.
    if (text.contains("ff0000") || text.contains("color: red")){
        val splitVal = text.split(">")
        val splitVal1 = splitVal.get(1).split("</span")
        val startsWith = splitVal.get(0)+">"
        val removeSpan = splitVal1.get(0)
        val linkTextValue = removeSpan
        val link = if( removeSpan.contains( "<a href=" ) ) removeSpan.split("<a href=") else null
        val removeTagTitle1 = text.replace(startsWith,"")
        val removeCloseTag = removeTagTitle1.replace("</span>","")
        val timelineTitle = removeCloseTag.trim()

        mainTitle = SpannableString(timelineTitle)
        mainTitle.setSpan(ForegroundColorSpan(Color.parseColor("#ff0000")), 0, linkTextValue.length, 33)
    }else{
        // Any other text is rendered as HTML in legacy mode.
        mainTitle = SpannableString(HtmlCompat.fromHtml(text,HtmlCompat.FROM_HTML_MODE_LEGACY))
    }
    return mainTitle
}

fun Context.openPlayStore(){
    // Tries the market: URI for this package first, so the store app opens. If no app handles it,
    // it falls back to the web store page for the same package. The flags keep the store out of
    // this task's history and let it open as its own document.
    val uri: Uri = Uri.parse("market://details?id=" + getPackageName())
    val goToMarket: Intent = Intent(Intent.ACTION_VIEW, uri)
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    )
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()))
        )
    }
}

fun creteRandomIntForQuoteList():Int{
    val generator = Random()
    // Returns 0..18, one index into the 19 quote images.
    val n = generator.nextInt(19)

    println("get Random Int for image array $n")
    return n
}

fun quoteImageArray():Int{

    val imagesArray: IntArray = intArrayOf(
        R.drawable.quote_1,
        R.drawable.quote_2,
        R.drawable.quote_3,
        R.drawable.quote_4,
        R.drawable.quote_5,
        R.drawable.quote_6,
        R.drawable.quote_7,
        R.drawable.quote_8,
        R.drawable.quote_9,
        R.drawable.quote_10,
        R.drawable.quote_12,
        R.drawable.quote_13,
        R.drawable.quote_14,
        R.drawable.quote_15,
        R.drawable.quote_16,
        R.drawable.quote_17,
        R.drawable.quote_18,
        R.drawable.quote_19,
        R.drawable.quote_20)

    // Picks one quote drawable at random; with 19 entries and nextInt(19), the index always stays
    // in range.
    val image = imagesArray.get(creteRandomIntForQuoteList())

    return image
}

fun Context.clearAllNotifications(){
    val ns: String = Context.NOTIFICATION_SERVICE
    val mNotificationManager = getSystemService(ns) as NotificationManager
    // Cancels every notification this app has posted.
    mNotificationManager.cancelAll()
}

fun getActivityStaus(position: Int):String{
    var status = ""
    // Positions 1 to 3 keep their number, 4 maps to "5" and 5 maps to "7"; any other position
    // gives "".
    when(position){
        1 -> status = "1"
        2 -> status = "2"
        3 -> status = "3"
        4 -> status = "5"
        5 -> status = "7"
    }
    return status
}

fun getleadDealSpinnerValues(pos:Int):String{
    var responce = "all"
    // Position 0, or any position not listed, gives "all".
    when(pos){
        1 -> {
            responce = "myleads"
        }
        2 -> {
            responce = "subordinateleads"

        }
        3 -> {
            responce = "participating"
        }
        4 -> {
            responce = "following"
        }
    }
    return responce
}
