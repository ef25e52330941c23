/*
 * Reschedules an activity through a dialog: the user picks a new date, writes a comment that can
 * @-mention users, and the date and comment are sent to the server, with the outcome then posted
 * on EventBus. Building the object starts loading the list of users who can be tagged, and
 * openDialog builds the view and wires up the date picker, the mention suggestions and the save
 * button. A user picked from UserAdapter is stored by id in selectedUserList and written into the
 * text by setTaglist. removeDeletedUser prunes those ids as the text changes, and makeValuesBold
 * turns the remaining labels into HTML anchors before sending. makeUtcDate and newDateIs are set
 * by the date picker, read by the save handler and reset on each open.
 */
package com.melvivio.crm.dialog_class

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.SingleUser
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.settimeCal0
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.adapters.UserAdapter
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.TextLight
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context passed in must be an Activity, because init casts it to Activity to reach the app's
 * service objects.
 */
class ReScheduleDialog(activity: Context) {

    private var context: Context?=null
    /**
     * Copied from openDialog's byRo, and when true the request also carries reschdule_by = ro.
     */
    private var isRo = false
    var dialog: Dialog?=null
    private var constant: Constant? = null
    private var activityInstance: Activity? = null
    /**
     * Positional data from the caller: index 0 is the activity id, 1 the activity type, 4 a tag
     * that selects which EventBus event is posted, and 5 text placed before the comment.
     */
    private var array: Array<Any?>? = null
    private var serviceApi: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null
    private var userAdapter: UserAdapter? = null
    /**
     * Starts empty and is replaced by the server's list in getUsersForTagged, so mention
     * suggestions find nothing until that call returns.
     */
    private var usersList: List<SingleUser>? = ArrayList()
    /**
     * The subset last handed to the adapter, so a position reported by a suggestion click indexes
     * into this list.
     */
    private var filteredList: List<SingleUser>? = ArrayList()
    /**
     * Ids of users tagged in the current comment: cleared on each open, appended on selection and
     * pruned by removeDeletedUser.
     */
    private var selectedUserList = arrayListOf<String>()
    /**
     * UTC text of the picked date, and an empty value means no date was chosen, which blocks
     * saving.
     */
    var makeUtcDate = ""
    /**
     * Set in the same date callback as makeUtcDate, so it is non-null whenever makeUtcDate is not
     * empty.
     */
    var newDateIs: Calendar? = null
    private var myPreferences: MyPreferences? = null

    init {
        this.context=activity
        constant = Constant()
        serviceApi = (context as Activity).getAppContext().serviceApiPost
        myPreferences = MyPreferences(context!!)
        serviceApiGet = (context as Activity).getAppContext().serviceApiGet
        // The user fetch starts here, at construction, not when the dialog opens.
        getUsersForTagged()
    }

    /**
     * Returns false only when date2 falls before date1 after both calendars pass through
     * settimeCal0, and returns true in every other case, including equal values.
     */
    fun diff(date1: Date, date2: Date): Boolean {
        val diff = Calendar.getInstance()
        val probab_date = Calendar.getInstance()
        Log.e("diff date greater--->", date1.toString() + "--Probab date--" + date2.toString())
        diff.time = date1
        probab_date.time = date2

        diff.settimeCal0()
        probab_date.settimeCal0()

        // the same day counts as valid
        val b = when {
            diff.before(probab_date) -> {
                true
            }
            probab_date.before(diff) -> {
                false
            }
            diff.equals(probab_date) -> {
                true
            }
            else -> {
                true
            }
        }
        Log.e("rett---->", b.toString())
        return b
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    fun openDialog(
        array: Array<Any?>,
        byRo: Boolean = false,
        dialogCancel: FormAdapter.cancelDialogCalled? = null,
        lastPos: Int? = null,
        probablePurchaseDate: String? = ""
    ) {
        // Per-open state is reset so a reused instance does not carry tags or a date from an
        // earlier open.
        isRo = byRo
        selectedUserList.clear()
        this.array = array
        makeUtcDate = ""
        val width: Int = getScreenWidth(context!!)
        // The dialog takes 80% of the screen width; for a width of 1080 this gives 1080 - 216 =
        // 864.
        val dialogWidthOnly = width - (width * 20 / 100)
        dialog = Dialog(context!!, R.style.AppDialogTheme)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_re_schedule_popup)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(dialogWidthOnly, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog!!.setCancelable(true)
        dialog!!.show()

        val etDescription = dialog?.findViewById<EditLight>(R.id.etDescription)
        // addUserAdapter creates userAdapter, so it must run before the adapter is attached to the
        // list two lines below.
        addUserAdapter(etDescription!!)
        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false)
        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)?.adapter = userAdapter
        dialog?.findViewById<RelativeLayout>(R.id.topBar)?.setBackgroundColor(context?.changeTopBarColor()!!)
        dialog?.findViewById<ImageView>(R.id.IV_cancel)?.setOnClickListener {
            // lastPos is only evaluated when dialogCancel is non-null, so any caller that passes
            // dialogCancel must also pass lastPos.
            dialogCancel?.setLastValue(lastPos!!)
            dialog?.dismiss()
        }
        dialog?.findViewById<TextRegular>(R.id.tvCancel)?.setOnClickListener {
            dialogCancel?.setLastValue(lastPos!!)
            dialog?.dismiss()
        }

        dialog?.findViewById<TextLight>(R.id.tvDate)?.setOnClickListener {
            // probablePurchaseDate defaults to an empty string, but an explicit null would throw
            // here.
            setDateOnView(probablePurchaseDate!!)
        }

        dialog?.findViewById<TextRegular>(R.id.tvOk)?.setOnClickListener {
            var makeDateMatch = false
            // True only when a date was picked and either the lead has no usable probable purchase
            // date or diff accepts the picked day; a picked day equal to the probable day passes.
            makeDateMatch = if (makeUtcDate.isNotEmpty()) {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                if (!probablePurchaseDate.isNullOrEmpty() && !probablePurchaseDate.equals("NA", ignoreCase = true) &&
                    !probablePurchaseDate.equals("N/A", ignoreCase = true)
                ) {
                    val endDateIs = sdf.parse(probablePurchaseDate)
                    // The probable date is pushed to the last second of its day before the
                    // comparison.
                    endDateIs.hours = 23
                    endDateIs.minutes = 59
                    endDateIs.seconds = 59

                    // newDateIs is non-null here because makeUtcDate is not empty and the two are
                    // assigned together.
                    if (!diff(newDateIs?.time!!, endDateIs)) {
                        Toast.makeText(context, "Activity Date should less than Probable purchase Date of lead", Toast.LENGTH_LONG).show()
                        false
                    } else {
                        true
                    }
                } else {
                    true
                }
            } else {
                false
            }

            val jsonArray = JSONArray()
            val etDescription =
                dialog?.findViewById<EditLight>(R.id.etDescription)?.text.toString().trim()
            // Only tagged users whose trimmed label still appears in the comment go into the
            // array; a user tagged and then erased from the text is left out.
            for (id in selectedUserList) {
                // Each selected id must exist in usersList or this lookup throws.
                val user = usersList!!.firstOrNull { it.id == id }!!
                val label = user.label!!.trim()
                if (etDescription.contains(label)){
                    jsonArray.put(user.id)
                }
            }
            println("The Json Array Tagged Users is->  $jsonArray")
            // Checks run in order: comment, then date, then the date limit, and only the first
            // failure is reported.
            if (etDescription.isEmpty()) {
                context?.toast("Please add comment before save.")
            } else if (makeUtcDate.isEmpty()) {
                context?.toast("Please add Re schedule date first.")
            } else if(!makeDateMatch) {
                context?.toast("Activity Date should less than Probable purchase Date of lead")
            }else {
                Log.e("date_to--->", makeUtcDate)
                val data = JSONObject()
                data.put("activity_id", array[0])
                data.put("activity_type", array[1])
                data.put("date_from", makeUtcDate)
                // Both ends of the range get the same picked moment.
                data.put("date_to", makeUtcDate)
                // The text from array[5] is placed in front of the comment after makeValuesBold
                // has turned mentions and URLs into anchors.
                callAddCommentWhenChangeStatus( array[5].toString() +makeValuesBold(etDescription),data,jsonArray)
                // The dialog closes right after the request is queued, and the response is handled
                // later in callAddCommentWhenChangeStatus.
                dialog?.dismiss()
            }
        }


        val editText1 = dialog!!.findViewById<EditLight>(R.id.etDescription)!!
        editText1.movementMethod = LinkMovementMethod.getInstance()
        Linkify.addLinks(editText1,Linkify.WEB_URLS)

        dialog!!.findViewById<EditLight>(R.id.etDescription)?.showKeyboard()

        dialog!!.findViewById<EditLight>(R.id.etDescription)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Links are added again after every edit so that newly typed URLs become
                // clickable.
                Linkify.addLinks(s!!,Linkify.WEB_URLS)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
               //no need
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The suggestion card is hidden first and shown again below only when a mention
                // word is found with matches.
                dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                // When start is 1 the end of the text is used; otherwise start + before is used,
                // so typing one character at index 5 with nothing replaced gives 5.
                val cursorPosition = if(start==1)s.toString().length else start+before
                val text = s.toString()
                var word = ""
                if (text.contains("@")){
                    // collect the word under the cursor, walking back to a space or line break
                    for (i in cursorPosition downTo 0) {
                        if (i < text.length) {
                            if (text[i].toString() == " " || text[i].toString() == "\n") {
                                break
                            } else {
                                word += text[i]
                            }
                        }
                    }
                    word = word.reversed()
                    // Only a word that begins with @ counts as a mention in progress.
                    if (word.startsWith("@")){
                        word = word
                    }else {
                        word=""
                    }
                    // Text made of a single @ always opens the full list.
                    if (text.equals("@",true)){
                        word = "@"
                    }
                }

                if (word.isNotEmpty()) {
                    val trimmedWord = word.removePrefix("@")
                    // Case-insensitive substring match on labels; an empty search after the @
                    // matches every user.
                    val filteredText = usersList!!.filter { it.label!!.toLowerCase().contains(trimmedWord.toLowerCase()) }
                    filteredList = filteredText
                    if (trimmedWord == "@") {
                        val filteredText2 = usersList!!.filter { it.label!!.toLowerCase().contains(trimmedWord.toLowerCase()) }
                        filteredList = filteredText2
                    }
                    // The cursor position goes to the adapter and returns as splitIndex in
                    // onSelectionClick, where setTaglist uses it.
                    userAdapter?.updateList(filteredList!!,cursorPosition)
                    // With or without text after the @, the card is shown only when the filter
                    // left at least one user.
                    if (trimmedWord.isEmpty()) {
                        if (filteredList?.size!! > 0) {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.VISIBLE
                        } else {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                        }
                    } else {
                        if (filteredList?.size!! > 0) {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.VISIBLE
                        } else {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                        }
                    }
                }else{
                    dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                }

                val editText = dialog?.findViewById<EditLight>(R.id.etDescription)
                // After every edit, tags whose label is gone from the text are dropped.
                removeDeletedUser(editText!!)
            }
        })
    }


    /**
     * Sends the reschedule as form fields: on code 200 it shows the server message and posts an
     * EventBus event, on 401 it opens the unauthorized dialog, and on other codes it shows a
     * generic error; a network failure only hides the progress.
     */
    @SuppressLint("SetTextI18n")
    private fun callAddCommentWhenChangeStatus(
        cmnt: String,
        data: JSONObject,
        taggedUsersArray: JSONArray = JSONArray()
    ) {
        val commentMap = HashMap<String, String>()
        val token = getValueFromPreference(myPreferences!!.loginToken)
        val ccCode = getValueFromPreference(myPreferences!!.ccode)
        commentMap["uidKey"] = token
        commentMap["ccode"] = ccCode
        commentMap["comment"] = cmnt
        commentMap["data"] = data.toString()
        // Ids of the tagged users, serialized as a JSON array string.
        commentMap["userstagged"] = taggedUsersArray.toString()
        if (isRo){
            commentMap["reschdule_by"] = "ro"
        }

        // The progress is shown before the call is queued and hidden in both callbacks.
        context!!.showProgressDialog()
        println("The Sending Map in Read Comments ->  $commentMap")
        val callAddCommentApi = serviceApi?.callActivityReScheduleService(commentMap)
        callAddCommentApi?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("ReSchedule on FAIL ${call.request().url()}")
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                hideProgress()
                val resCode = response.code()
                println("ReSchedule on SUCCESS->  ${call.request().url()}" + " and Code is $resCode" + " response ${response.body()}")
                if (resCode == 200) {
                    val result = response.body()?.message!!
                    Log.e("result---->", result)
                    if (context != null){
                        context!!.toast(response.body()?.message!!)
                    }

                    // For the two form adapter tags the event carries the new UTC date; for any
                    // other tag it carries true.
                    if (array!![4].toString().equals("form_adapter_re_schedule") ||  array!![4].toString().equals("form_adapter_re_schedule_related")) {
                        EventBus.getDefault().post(AnyEvent(makeUtcDate, array!![4].toString()))
                    } else {
                        EventBus.getDefault().post(AnyEvent(true, array!![4].toString()))
                    }

                } else if (resCode == 401) {
                    context.unAuthorizeDialog(context?.resources?.getString(R.string.unauthorize_user)!!)
                } else {
                    context?.toast("Internal server error. Please try again")
                }
            }
        })
    }

    private fun setDateOnView(dtStart: String) {
        val cal = Calendar.getInstance()
        val dateListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // addStatic11am runs before set(year, month, day), and that call changes only the
                // date fields, so the time from addStatic11am is kept.
                calendar.addStatic11am()
                // These logs run before the picked date is applied, so they show today's date.
                Log.e("selected date--->", calendar.getUtcTime())
                Log.e(
                    "getlocal date--->",
                    calendar.getUtcTime().convertUtcdateToTargetDeviceDate()
                )
                calendar.set(year, monthOfYear, dayOfMonth)
                newDateIs = calendar
                makeUtcDate = calendar.getUtcTime()
                val dateFormat = "dd/MM/yyyy"
                val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
                // dd/MM/yyyy is only for display; the server gets makeUtcDate.
                val date = sdf.format(calendar.time)
                dialog?.findViewById<TextLight>(R.id.tvDate)?.text = date
            }

        val dialog = DatePickerDialog(
            context!!,
            dateListener,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        )
        dialog.setTitle("")
        // With a usable probable date, the picker's maximum is that date, and today becomes the
        // minimum only when that date is still in the future; without one, today is the minimum
        // and there is no maximum.
        if (dtStart.isNotEmpty() && !dtStart.equals("NA", ignoreCase = true) &&
            !dtStart.equals("N/A", ignoreCase = true)
        ) {
            try {
                val dateAsString2 = dtStart
                val format2 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val dateAsObject2 = format2.parse(dateAsString2)
                dialog.datePicker.maxDate = dateAsObject2.time
                val currentDate = Calendar.getInstance().time
                // When the probable date is today or earlier, no minimum is set, so past days up
                // to that date can be picked.
                if (dateAsObject2.after(currentDate)) {
                    Log.e("after date--->", "-----")
                    dialog.datePicker.minDate = currentDate.time
                }
            } catch (ex: Exception) {

            }
        } else {
            val currentDate = Calendar.getInstance().time
            dialog.datePicker.minDate = currentDate.time
        }

        dialog.show()
    }

    /**
     * Replaces each tagged user's label with a mention anchor, then wraps every URL in a link
     * anchor, and returns the HTML text.
     */
    fun  makeValuesBold(value: String) : String {
        var sText  = value
        // replace tagged user names with mention links
        val selectedTaggedList = arrayListOf<SingleUser>()
        selectedUserList.forEach {
            // Each selected id must match a user in usersList or this lookup throws.
            val user = usersList!!.firstOrNull { id -> id.id == it }!!
            selectedTaggedList.add(user)
        }
        if (selectedTaggedList.isNotEmpty()){
            // Labels are sorted longest first so a label contained in another is handled
            // after the longer one. For example, "ab cd" is replaced before "ab", so "ab" cannot
            // split it.
            Collections.sort(
                selectedTaggedList,
                Collections.reverseOrder { o1, o2 -> o1.label!!.trim().length.compareTo(o2.label!!.trim().length) })
        }
        // The first pass swaps each label for a placeholder and the second swaps placeholders for
        // anchors, so labels are only ever matched against plain text.
        for (i in 0 until selectedTaggedList.size){
            // The first pass swaps each label for a placeholder made of its list index between NUL
            // characters, so later, shorter labels are matched against text that no longer holds
            // the earlier ones.
            val it = selectedTaggedList.get(i).label!!.trim()
            if (sText.contains(it, ignoreCase = true)) {
                val idx = it
                // The label is matched as plain text, as in AddCommentDialog.
                val pattern: Pattern = Pattern.compile(Pattern.quote(idx))
                val matcher: Matcher = pattern.matcher(sText)
                while (matcher.find()) {
                    // A match counts only when a space or line break comes before it; a match at
                    // the start of the text is treated as preceded by a space.
                    val strdrftentrted: String = if (matcher.start() - 1 > 0 && sText.length > matcher.start() - 1) (sText[matcher.start() - 1].toString()) else " "
                    if (strdrftentrted == " " || strdrftentrted == "\n") {
                        val s2: String? = idx
                        val s3: String = "\u0000$i\u0000"
                        // replace swaps every occurrence of the label at once, not only the match
                        // just found.
                        sText = sText.replace(s2!!, s3)
                    }
                }
            }
        }
        for (i in 0 until selectedTaggedList.size){
            val it = "\u0000$i\u0000"
            if (sText.contains(it)) {
                val lbl = selectedTaggedList.get(i).label?.trim()
                // Each placeholder becomes an anchor carrying that user's id and trimmed label.
                sText = sText.replace(it, addHrefTag(selectedTaggedList.get(i).id!!, lbl!!), false)
            }
        }
        val links = pullLinks(sText)
        // distinct is needed because replace already changes every copy of a URL, so a repeated
        // URL would otherwise be wrapped twice.
        links.distinct().forEach {
            sText = sText.replace(it, addHrefTagLink(it))
        }
        println("The Sending String value is $sText")
        return sText
    }

    fun pullLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()

        val regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
        val p = Pattern.compile(regex)
        val m = p.matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            // A link wrapped in parentheses loses both of them.
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            links.add(urlStr)
        }
        return links
    }

    private fun addHrefTagLink(it: String): String {
        // The href and the visible text are the same URL.
        return "<a href='$it'>$it</a>"
    }


    private fun addHrefTag(it: String, value: String): String {
        // The mention anchor uses a relative users path with the user's id, the class mention, an
        // underline and a fixed color.
        val desiredString="<u><font color='#368DF7'><a href=settings/users/single/${it} class=mention >"+value.trim()+"</a></font></u>"
        return desiredString
    }


    /**
     * Builds the adapter with a click listener; the position it reports indexes filteredList, and
     * splitIndex is the cursor position given to updateList.
     */
    private fun addUserAdapter(
        et: EditText
    ) {
        val userClick = object : SelectionClickListener {
            override fun onSelectionClick(position: Int, splitIndex: Int) {
                // Tags are pruned first, so a user whose mention was deleted can be tagged again.
                removeDeletedUser(et)
                val singleUser = filteredList?.get(position)
                // A user who is already tagged is refused with a toast, so ids in selectedUserList
                // stay unique.
                if (!selectedUserList.contains(singleUser?.id!!)){
                    selectedUserList.add(singleUser.id!!)
                    setTaglist(et,singleUser,splitIndex)
                }else{
                    context?.toast("user already tagged")
                }
            }
        }
        userAdapter = UserAdapter(context!!, userClick)
    }

    fun setTaglist(
        edittext: EditText,
        singleUser: SingleUser,
        splitis: Int
    ) {
        var myEtString: String = edittext.text.toString()
        var myNewetString: String = ""
        val spaceString: String? = singleUser.label
        var splitIs = splitis
        var mtnIndex = 0
        var ats = ""
        // whole text is a single word without spaces or line breaks
        if (splitIs == myEtString.length - 1 && !myEtString.contains("\n") && !myEtString.contains(" ") && myEtString.contains("\\s")) {
            // In this branch the whole text is treated as the typed mention and emptied, so the
            // label starts the new text.
            ats = myEtString
            myEtString = myEtString.replace(myEtString, "")
            mtnIndex = 0
            splitIs = 0
        } else {
            // Looks for the last @ at or before splitIs, scanning down to index 1, so an @ at
            // index 0 is not found here and mtnIndex stays 0.
            for (i in splitIs downTo 1) {
                if (myEtString.length > i && myEtString[i].toString() == "@") {
                    mtnIndex = i
                    break
                }
            }
            // Collects the characters from the @ to the cursor into ats; for "hi @jo" with splitIs
            // 5 and the @ at 3, ats ends as "@jo".
            for (i in mtnIndex until splitIs + 1) {
                if (myEtString.length > i) {
                    ats += myEtString[i]
                    splitIs = (splitIs - ats.length)
                }
            }
            // For a mention typed at the very start, such as "@jo", ats becomes "@jo" and mtnIndex
            // moves to 3, so the branch below later strips it from frst and leaves only the label.
            if (splitIs < 0 && mtnIndex == 0 && ats.isNotEmpty() && myEtString.startsWith(ats)) {
                mtnIndex = ats.length
                splitIs = 0
            }
            if (mtnIndex > splitIs) {
                try {
                    myEtString.removeRange(splitIs, mtnIndex)
                } catch (e: java.lang.IndexOutOfBoundsException) {

                }
            }
        }
        var frst = ""
        var sec = ""
        val tr = " "
        // Text before mtnIndex becomes frst and the rest becomes sec, the typed @word is removed
        // from both, and the label goes between them after a space.
        if (mtnIndex > 0) {
            try {
                frst = myEtString.substring(0, mtnIndex)
                sec = myEtString.substring(mtnIndex, myEtString.length)
                sec = sec.removePrefix(ats)
                frst = if (!frst.equals(ats.removePrefix("@"), ignoreCase = true)) {
                    frst
                } else {
                    ""
                }
                frst = frst.removeSuffix(ats)
                frst = frst.removeSuffix("\\s$ats")
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                Log.e(
                    "----",
                    mtnIndex.toString() + "---" + myEtString.length.toString()
                )
            }
            // A mention that began a new line keeps its line break, followed by a space.
            sec = if (sec.startsWith("\n$ats")) {
                val newSec = "\n ${sec.removePrefix("\n$ats")}"
                newSec
            } else {
                sec
            }
            sec = sec.removePrefix(ats)
            sec = sec.removeSuffix(ats)
            myNewetString = "$frst $spaceString"
            myNewetString = makeValuesBold(myNewetString + sec)
            // The text is set as HTML, where raw newlines count as plain whitespace, so they are
            // written as <br/> to keep the lines.
            myNewetString = myNewetString.replace("\n", "<br/>")
            // A trailing @ left after the rebuild is dropped.
            edittext.setText(constant?.fromHtml(myNewetString.removeSuffix("@")))
        } else {
            // if @ find any where
            if (splitIs > 0) {
                frst = myEtString.substring(0, splitIs)
            } else {
                splitIs = 0
            }
            sec = myEtString.substring(splitIs, myEtString.length)
            frst = frst.removeSuffix(ats)
            frst = frst.removeSuffix("\\s$ats")
            sec = if (sec.startsWith("\n$ats")) {
                val newSec = "\n ${sec.removePrefix("\n$ats")}"
                newSec
            } else {
                sec
            }
            if (sec.startsWith(ats))
                sec = sec.removePrefix(ats)
            myNewetString = "$frst $spaceString"
            myNewetString = makeValuesBold(myNewetString + sec)
            myNewetString = myNewetString.replace("\n", "<br/>")
            edittext.setText(constant?.fromHtml(myNewetString.removeSuffix("@")))
        }
        println("SELECTED MAP IS $selectedUserList")

        try {
            // The cursor goes just past the space and label added after frst, or to the end when
            // the text is shorter than that.
            val cLen = (frst + tr + spaceString).length
            if (edittext.text.length>cLen){
                edittext.setSelection(cLen)
            }else{
                edittext.setSelection(edittext.text.length)
            }
        }catch (e:Exception){}

    }


    /**
     * Drops from selectedUserList every id whose label no longer appears in the text at the start
     * or after a space or line break.
     */
    private fun removeDeletedUser(edittext:EditText){
        try {
            // With nothing tagged or an empty text it returns at once, so an empty text leaves the
            // tags unchanged.
            if (selectedUserList.isNullOrEmpty()) return
            val text = edittext.text.toString()
            if (text.isEmpty()){
                return
            }
            var myNewetString = text
            val selectedTaggedList = arrayListOf<SingleUser>()
            selectedUserList.forEach {
                val user = usersList!!.firstOrNull { id -> id.id == it }!!
                selectedTaggedList.add(user)
            }
            if (selectedTaggedList.isNotEmpty()){
                Collections.sort(
                    selectedTaggedList,
                    Collections.reverseOrder { o1, o2 -> o1.label?.compareTo(o2.label!!)!! })
            }

            for (i in 0 until selectedTaggedList.size){
                val it = selectedTaggedList.get(i).label!!.trim()
                if (myNewetString.contains(it, ignoreCase = true)) {
                    val idx = it
                    val pattern: Pattern = Pattern.compile(Pattern.quote(idx))
                    val matcher: Matcher = pattern.matcher(myNewetString)
                    while (matcher.find()) {
                        val strdrftentrted: String = if (matcher.start() - 1 > 0 && myNewetString.length > matcher.start() - 1) (myNewetString[matcher.start() - 1].toString()) else " "
                        if (strdrftentrted == " " || strdrftentrted == "\n") {
                            val s2: String? = idx
                            val s3: String = selectedTaggedList.get(i).id!!
                            // Each accepted label occurrence in the working copy is replaced by
                            // the user's id, so the check below looks for ids, not labels.
                            myNewetString = myNewetString.replace(s2!!, s3)
                        }
                    }
                }
            }
            // drop tagged users whose mention is no longer in the text
            selectedUserList.toList().forEach {
                val t = it.trim()
                if(!myNewetString.contains(t,true)){
                    selectedUserList.remove(it)
                }
            }
        }catch (e:Exception){}
    }

    /**
     * Fetches the company's users for tagging with the login token and company code, and on a
     * response that checkApiServerCode accepts, stores them as both the full and the filtered
     * list.
     */
    private fun getUsersForTagged() {

        // The progress opened here comes from the constructor, and both callbacks hide it.
        context!!.showProgressDialog()
        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["trigger"] = "users_by_company_group"
        val callAllusers = serviceApiGet?.callGetUsers(map)
        callAllusers?.enqueue(object : Callback<UsersResponse> {
            override fun onFailure(call: Call<UsersResponse>, t: Throwable) {
                hideProgress()
                println("fetch all users :-> ${call.request().url()}" + " And Error " + t.message)
            }

            override fun onResponse(
                call: Call<UsersResponse>,
                response: Response<UsersResponse>
            ) {
                println("fetch all users:-> ${call.request().url()}")
                // With no context the response is treated as rejected and the lists stay as they
                // were.
                val responseCode: Boolean =
                    if (context!=null)
                    checkApiServerCode(context!!, response.code()) else false
                hideProgress()
                if (responseCode) {
                    val dataRes = response.body()
                    usersList = dataRes?.users
                    filteredList = usersList!!
                }
            }
        })
    }

}
