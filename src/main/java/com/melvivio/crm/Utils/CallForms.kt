/*
 * Keeps no state and adds no logic: each function is a single forwarding call whose result is that
 * of the GlobaslClass.kt declaration it names. Default arguments written here, such as the long
 * Snackbar length or isBig = false, apply only to calls made through these forms. The get and set
 * functions at the end read and write the same top-level variables as GlobaslClass.kt, so a value
 * set through one form is seen through the other. A few forms add a !!, and so throw
 * NullPointerException on a null where the delegate is never reached or returns null.
 */
package com.melvivio.crm.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.github.clans.fab.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvivio.crm.database.CRMDatabase

import java.util.Calendar
import java.util.Date

/**
 * The second call form of the helpers in GlobaslClass.kt, as the callers use them: the extensions
 * called as plain functions with the receiver first (toast(context, msg)), the plain functions
 * called as extensions of their first argument ("key".getValueFromPreference()), and the Java
 * getter and setter names of the shared top-level properties (getMyPreference(), setDatabase()).
 * Each one hands on to the declaration in GlobaslClass.kt. They stand in this file because each
 * pair has the same JVM signature and can't share one file class.
 */

/* extensions of GlobaslClass.kt, called with the receiver as first argument */

fun toast(context: Context, message: CharSequence) = context.toast(message)

/**
 * The length defaults to Snackbar.LENGTH_LONG in this form; callers wanting another pass it.
 */
fun snackView(view: View, message: String, length: Int = Snackbar.LENGTH_LONG) =
    view.snackView(message, length)

fun isEmailValid(value: String): Boolean = value.isEmailValid()

fun getStringValue(context: Context, value: Int): String = context.getStringValue(value)

fun replaceFragment(activity: AppCompatActivity, fragment: Fragment, tag: String) =
    activity.replaceFragment(fragment, tag)

fun addFragment(activity: AppCompatActivity, fragment: Fragment, frameId: Int, tag: String) =
    activity.addFragment(fragment, frameId, tag)

fun hideKeyboard(view: View, data: Context) = view.hideKeyboard(data)

fun showKeyboard(editText: EditText) = editText.showKeyboard()

/**
 * isBig defaults to false in this form.
 */
fun downloadImage(activity: Activity, imageView: ImageView, link: String, isBig: Boolean = false) =
    activity.downloadImage(imageView, link, isBig)

fun addMandatoryFields(context: Context, textView: TextView): SpannableStringBuilder =
    context.addMandatoryFields(textView)

fun getAddress(context: Context, lat: Double, lng: Double): String = context.getAddress(lat, lng)

fun checkExternalPermission(activity: Activity): Boolean = activity.checkExternalPermission()

fun cameraPermission(activity: Activity): Boolean = activity.cameraPermission()

/**
 * A null activity throws NullPointerException at the !! before the permission check runs.
 */
fun checkCallingPermission(activity: Activity?): Boolean = activity!!.checkCallingPermission()

/**
 * A null activity throws NullPointerException at the !!, so no call is placed.
 */
fun callPhone(activity: Activity?, phoneNumber: String?) = activity!!.callPhone(phoneNumber)

fun changeThemes(activity: Activity) = activity.changeThemes()

fun changeTopBarColor(context: Context): Int = context.changeTopBarColor()

fun changeSpinnerColor(context: Context): Drawable? = context.changeSpinnerColor()

fun getDrawableAsperSlug(context: Context, slug: String): Drawable? = context.getDrawableAsperSlug(slug)

fun changeSvgColor(context: Context, view: ImageView, drawable: Int) =
    context.changeSvgColor(view, drawable)

fun commonDialogPopUp(context: Context, value: String) = context.commonDialogPopUp(value)

fun checkForView(activity: Activity, slugValue: String): Boolean = activity.checkForView(slugValue)

fun checkForAdd(activity: Activity, slugValue: String): Boolean = activity.checkForAdd(slugValue)

fun checkForEdit(activity: Activity, slugValue: String): Boolean = activity.checkForEdit(slugValue)

fun deleteConfirmation(
    activity: Activity,
    context: Context,
    message: String,
    onClickListener: DialogInterface.OnClickListener
) = activity.deleteConfirmation(context, message, onClickListener)

fun makeFabMenuLabelBackground(context: Context, label: FloatingActionButton) =
    context.makeFabMenuLabelBackground(label)

fun isInternetAvailability(context: Context): Boolean = context.isInternetAvailability()

fun checkApiServerCode(context: Context, getCode: Int): Boolean = context.checkApiServerCode(getCode)

fun openPlayStore(context: Context) = context.openPlayStore()

fun clearAllNotifications(context: Context) = context.clearAllNotifications()

/* plain functions of GlobaslClass.kt, called as extensions of their first argument */

fun String.getValueFromPreference(): String = getValueFromPreference(this)

/**
 * The receiver is String?, so this can be called directly on a nullable value.
 */
fun String?.makeNullToEmpty(): String = makeNullToEmpty(this)

/**
 * The !! turns a null result of the delegate into a NullPointerException, so this form returns a
 * plain Boolean.
 */
fun String?.makeNullToBoolean(): Boolean = makeNullToBoolean(this)!!

/**
 * The nullable Context is passed on as it is; msg defaults to an empty string.
 */
fun Context?.unAuthorizeDialog(msg: String = "") = unAuthorizeDialog(this, msg)

fun Context?.basicDialogOnlyView(msg: String) = basicDialogOnlyView(this, msg)

fun Context.showProgressDialog(isCancelAble: Boolean = true) = showProgressDialog(this, isCancelAble)

/**
 * Context.hideProgress goes through this private step to the receiverless hideProgress(); the
 * Context itself is not passed on.
 */
private fun hideProgressDialog() = hideProgress()

fun Context.hideProgress() = hideProgressDialog()

fun Activity.getAppContext(): MyApplication = getAppContext(this)

fun Context.getScreenWidth(): Int = getScreenWidth(this)

fun Context.getScreenHeight(): Int = getScreenHeight(this)

fun Context.makeImageLink(id: String, module: String, VorD: String): String =
    makeImageLink(this, id, module, VorD)

/**
 * count defaults to 1 in this form.
 */
fun String.removeCommaFromLastPos(count: Int = 1): String = removeCommaFromLastPos(this, count)

fun String.makeFirstLetterCapital(): String = makeFirstLetterCapital(this)

fun String.makeRedComment(): String = makeRedComment(this)

fun String.matchStringValue(value: String): Boolean = matchStringValue(this, value)

fun String.roundOffDecimalString(): String = roundOffDecimalString(this)

fun Double.roundOffDecimal(): Double? = roundOffDecimal(this)

fun String.getvalue(): Int = getvalue(this)

fun String.getDate(): Date = getDate(this)

fun String.getDatetoCalender(): Calendar = getDatetoCalender(this)

/**
 * These String? receivers pass null on to the delegate, which decides what comes back.
 */
fun String?.changeDocDateIntoLocalTime(format: String): String = changeDocDateIntoLocalTime(this, format)

fun String?.changeNOUtcWaliDate(): String = changeNOUtcWaliDate(this)

fun String?.changeNOUtcWaliDateTime(): String = changeNOUtcWaliDateTime(this)

fun String?.changeUtcDateIntoLocalTime(format: String): String = changeUtcDateIntoLocalTime(this, format)

fun String?.changeUtcWaliDate(time: Boolean, format: String): String = changeUtcWaliDate(this, time, format)

fun String?.checkStringIsDateOrNotDisplayInfo(): String = checkStringIsDateOrNotDisplayInfo(this)

fun String?.convertUtcdateToTargetDeviceDate(): String = convertUtcdateToTargetDeviceDate(this)

fun String?.convertedUtcIntoDate(format: String): String = convertedUtcIntoDate(this, format)

/**
 * The cast is unchecked at run time because generic types are erased, so a set holding null
 * elements reaches the delegate unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun MutableSet<out String?>.makeMutableSetTioString(): String =
    makeMutableSetTioString(this as MutableSet<String>)

fun View.changeStrokeColor(color: Int) = changeStrokeColor(this, color)

fun Date.compareDates(date2: Date): Boolean = compareDates(this, date2)

/**
 * withOutUtc defaults to an empty string in this form.
 */
fun Calendar.getUtcTime(withOutUtc: String = ""): String = getUtcTime(this, withOutUtc)

/**
 * The receiver is passed on without a copy, so whatever the delegate changes on it is changed on
 * the caller's Calendar.
 */
fun Calendar.settimeCal0() = settimeCal0(this)

fun Calendar.addStatic11am() = addStatic11am(this)

fun Calendar.addStatic0Leadtime() = addStatic0Leadtime(this)

fun Calendar.addStatic59time() = addStatic59time(this)

/* Java getter and setter names of the top-level properties in GlobaslClass.kt */

fun getMyPreference(): MyPreferences? = myPreference

fun getConstant(): Constant? = constant

/**
 * Writes the top-level database that Kotlin code reads directly, so every later reader gets the
 * new value.
 */
fun setDatabase(value: CRMDatabase?) {
    database = value
}

/**
 * Writes the shared refreshDetail flag read elsewhere through the top-level property.
 */
fun setRefreshDetail(value: Boolean) {
    refreshDetail = value
}

/**
 * activityResult is one shared flag: setActivityResult from any caller changes what this returns
 * for all.
 */
fun getActivityResult(): Boolean = activityResult

fun setActivityResult(value: Boolean) {
    activityResult = value
}

/**
 * May return null; nothing here creates a dialog.
 */
fun getDialog(): Dialog? = dialog
