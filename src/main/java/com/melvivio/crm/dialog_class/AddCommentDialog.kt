/*
 * Builds and shows three kinds of comment dialog: a general comment box with @-mentions, a
 * deal-rating box, and a comment box for changing an activity's status. Construction starts an
 * asynchronous fetch of taggable users into usersList. In the comment boxes, typing a word that
 * begins with "@" filters that list into a suggestion card, and picking a suggestion stores the
 * user's id in selectedUserList and rewrites the text through setTaglist. On save, the trimmed
 * text is checked and the tagged ids still present are collected. makeValuesBold then turns
 * mentions and URLs into HTML anchors, and the result goes to AddComment or to one of the private
 * Retrofit calls here, which post an EventBus event on success. All three open methods share the
 * dialog, selectedUserList and userAdapter fields, and each one replaces dialog and clears
 * selectedUserList.
 */
package com.melvivio.crm.dialog_class

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.SingleUser
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.cancelClickListner
import com.melvivio.crm.WebApi.detail.AddComment
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.adapters.UserAdapter
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.custom.TextSemiBold
import com.melvivio.crm.retrofit.ServiceApi

import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes a Context that must be an Activity, because init casts it to Activity. One instance can
 * open dialogs repeatedly, and dialog always refers to the most recently built one, which the
 * click handlers dismiss.
 */
class AddCommentDialog(activity: Context) {
    private var context: Context? = null
    var dialog: Dialog? = null
    private var serviceApi: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    private var addComment: AddComment? = null
    private var constant: Constant? = null
    private var userAdapter: UserAdapter? = null
    /**
     * All users offered for tagging. It stays empty until the getUsersForTagged callback replaces
     * it, so before then no suggestion appears and filtering returns nothing.
     */
    private var usersList: List<SingleUser>? = ArrayList()
    /**
     * Suggestions last computed by the text watcher. Positions reported back by UserAdapter index
     * into this list, so it must be the same list last passed to updateList.
     */
    private var filteredList: List<SingleUser>? = ArrayList()
    /**
     * Ids, not labels, of the users picked in the current dialog. Each open method clears it,
     * removeDeletedUser prunes it as text is edited, and makeValuesBold and the save handlers read
     * it.
     */
    private var selectedUserList: MutableList<String>? = ArrayList()


    init {
        this.context = activity
        constant = Constant()
        serviceApi = getAppContext(context as Activity).serviceApiPost
        myPreferences = MyPreferences(context!!)
        addComment = AddComment(context!!)
        serviceApiGet = getAppContext(context as Activity).serviceApiGet
        // The user fetch starts as soon as the object is built and shows a progress dialog, so
        // constructing this class has a visible effect even before any dialog is opened.
        getUsersForTagged()
    }

    /**
     * Drops from selectedUserList every id whose label no longer appears in the field. A copy of
     * the text has each selected label replaced by its id, and an id that cannot then be found in
     * the copy is removed. For example, with id "7" labelled "ab", "hi ab" becomes "hi 7" and the
     * id is kept, but after editing to "hi a" no "7" is found and the id is dropped. Any
     * exception, including a selected id missing from usersList, is swallowed, and the list is
     * left as it was.
     */
    private fun removeDeletedUser(edittext : EditText){
        try {
            if (selectedUserList.isNullOrEmpty() || edittext.text.isEmpty()) {
                return
            }

            var tempString = edittext.text.toString()

            val users = selectedUserList!!.map { id -> usersList!!.firstOrNull { it.id == id } }
            val tempDesLIst = ArrayList<SingleUser>()
            for (user in users) {
                tempDesLIst.add(user!!)
            }
            // sort the userlist to put longer user name at first to replace it correctly in post content
            if (tempDesLIst.isNotEmpty()) {
                // The reversed ascending-length comparator orders labels longest first. For "Ann"
                // and "Anna", "Anna" is replaced before "Ann" can match inside it.
                tempDesLIst.sortWith(Collections.reverseOrder(Comparator<SingleUser> { first, second ->
                    (first.label?.length ?: 0) - (second.label?.length ?: 0)
                }))
            }
            for (user in tempDesLIst) {
                val trimLabel = user?.label!!.trim()

                // The presence test ignores case, but the quoted pattern and the replace below are
                // case-sensitive. So "AB" typed for label "ab" passes this test yet is never
                // replaced.
                if (tempString.contains(trimLabel,true)) {
                    val pattern: Pattern = Pattern.compile(Pattern.quote(trimLabel))
                    val matcher = pattern.matcher(tempString)
                    while (matcher.find()) {
                        val nextLoc: Int = matcher.start()
                        val prevLoc = nextLoc -1
                        val previousLetter = if(prevLoc > 0 && tempString.length > prevLoc) tempString[prevLoc].toString() else " "
                        // A match counts only after a space or a newline. A label glued to a
                        // preceding word is left as text, so it does not keep its id alive.
                        if(!(previousLetter == " " || previousLetter == "\n")) {
                            continue
                        }
                        // The first accepted match replaces every occurrence of the label in the
                        // copy. The matcher keeps scanning the original string it was built on, so
                        // later finds only repeat the same replacement.
                        tempString = tempString.replace(trimLabel, user?.id!!,false)
                    }
                }

            }

            // This iterates over a snapshot (toList) because removing from selectedUserList while
            // iterating it directly would throw ConcurrentModificationException. The test is a
            // plain substring search for the id, ignoring case.
            for (user in selectedUserList!!.toList()) {
                val trimLabel = user.trim()
                if (!tempString.contains(trimLabel,true)) {
                    selectedUserList?.remove(user)
                    continue
                }
            }
        }
        catch (e:Exception){

        }
    }

    /**
     * Creates a new UserAdapter bound to the given field. Each open method that offers tagging
     * calls this before attaching the adapter to userRecyclerView.
     */
    private fun addUserAdapter(edittext:EditText){
        userAdapter =
            UserAdapter(context!!, object : SelectionClickListener {
                override fun onSelectionClick(position: Int, splitit: Int) {
                    // Stale ids are pruned first, so a user whose mention was deleted can be
                    // picked again instead of being reported as already tagged.
                    removeDeletedUser(edittext)
                    val user = filteredList?.get(position)
                    if (selectedUserList!!.contains(user?.id!!).not()) {
                        // The id is added before setTaglist runs, because setTaglist calls
                        // makeValuesBold, which anchors only labels of ids already in
                        // selectedUserList.
                        selectedUserList?.add(user?.id!!)
                        setTaglist(edittext,user!!,splitit)
                    }
                    else {
                        if(context != null) {
                            context?.let {
                                toast(
                                    it ,
                                    "user already tagged")
                            }
                        }
                    }

                }

            })
    }
    fun setTaglist(edittext: EditText, singleUser: SingleUser, splitis: Int){
        var spliti = splitis
        var data = edittext.getText().toString()
        var taglabel = singleUser.label
        var startseprateindex = 0
        var taglabelpart = ""
        if(spliti == data.length-1 && !data.contains("\n") && !data.contains(" ") && data.contains("\\s") ){
            taglabelpart = data
            data = data.replace(data,"")
            spliti = 0
        }
        else {
            for( i in spliti downTo 1){
                if(data.length > i && data[i].toString() == "@" ){
                    startseprateindex = i
                    break
                }
            }

            // Collects the fragment from the "@" through the split index. In the "hi @an" case
            // that gives "@an", while spliti is reduced on each pass and ends up negative.
            for( i in startseprateindex until (spliti+1)){
                if(data.length > i){
                    taglabelpart += (data[i].toString())
                    spliti -= taglabelpart.length
                }
            }
            // Handles a fragment typed at the very start. For "@an" with split 2, no "@" was
            // found, but the text starts with "@an", so the fragment end (3) becomes the split
            // point and spliti resets to 0.
            if(spliti < 0 && startseprateindex ==0 && !taglabelpart.isNullOrEmpty() && data.startsWith(taglabelpart)) {
                startseprateindex = taglabelpart.length
                spliti = 0
            }
            if(startseprateindex> spliti){
                try {
                    data.removeRange(spliti, startseprateindex).toString()
                }
                catch (e: IndexOutOfBoundsException){

                }
            }
        }


        var part1 = ""
        var part2 = ""
        var tagpart = ""
        if(startseprateindex >0) {
            try {
                part1 =
                    data.substring(0, startseprateindex)
                part2 = data.substring(startseprateindex, data.length).removePrefix(taglabelpart)
                if (part1.equals(taglabelpart.removePrefix("@"), true))
                    part1 = ""
                part1 = part1.removeSuffix(taglabelpart)
                part1 = part1.removeSuffix("\\s$taglabelpart")

            }
            catch (e: IndexOutOfBoundsException){
                e.printStackTrace()
                // Logs the split position against the text length when the substring bounds fail.
                // part1 and part2 then keep whatever was assigned before the failure.
                Log.e("----",startseprateindex.toString()+ "---" + data.length.toString())
            }
            if (part2.startsWith("\n$taglabelpart")) {
                // Keeps a line break that came before the fragment, followed by a space, so a
                // mention typed at the start of a new line stays on that line.
                part2 = "\n " + part2.removePrefix("\n$taglabelpart")
            }
            part2 = part2.removePrefix(taglabelpart).removeSuffix(taglabelpart)
            tagpart = "$part1 $taglabel"

        }
        else {
            // When no "@" position was found, the text is split at spliti itself. Zero or a
            // negative value means the whole text becomes part2.
            if (spliti > 0) {
                part1 = data.substring(0, spliti)

            } else {
                part1 = ""
                spliti = 0
            }
            part2 = data.substring(spliti, data.length)
            part1 = part1.removeSuffix(taglabelpart).removeSuffix("\\s$taglabelpart")
            if (part2.startsWith("\n$taglabelpart")) {
                part2 = "\n " + part2.removePrefix("\n$taglabelpart")
            }
            if (part2.startsWith(taglabelpart)) {
                part2 = part2.removePrefix(taglabelpart)
            }
            tagpart = "$part1 $taglabel"

        }
        // User text is escaped before makeValuesBold adds anchors. Typed "<", ">" and "&"
        // therefore show as characters when parsed as HTML, while the added anchor tags stay as
        // markup.
        var finaltext = escapeTyped(tagpart + part2)
        finaltext = makeValuesBold(finaltext)
        // HTML parsing treats newlines as ordinary whitespace, so each one is turned into an
        // explicit break to keep the user's line layout.
        finaltext = finaltext.replace("\n", "<br/>")

        // A trailing "@" is dropped before the HTML is rendered back into the field.
        edittext.setText(constant?.fromHtml(finaltext.removeSuffix("@")))
        println("SELECTED MAP IS $selectedUserList")
        try{
            // The cursor goes just after the inserted label. For part1 "hi " and label "Anna" that
            // is position 8. If the rendered text is not longer than that, the cursor goes to the
            // end instead.
            var selStart =(part1 + " " +taglabel).length
            if(edittext.text.length > selStart)
                edittext.setSelection(selStart)
            else
                edittext.setSelection(edittext.text.length)
        }
        catch (e: Exception){
        }
    }

    /**
     * Shows the general comment dialog. leadArray[1] is overwritten with the HTML comment on save,
     * and leadArray[4] is the key that picks which save call runs. length is a minimum comment
     * length as a decimal string, where "" or "0" means no minimum. mandatory "-1" means the value
     * is read from the "mandatory_act" form item in listOlder. dialogCancel and lastPos let the
     * caller restore its previous selection when the dialog is cancelled.
     */
    fun openDialog(
        leadArray: Array<Any?>,
        length: String = "0",
        dialogCancel: FormAdapter.cancelDialogCalled? = null,
        lastPos: Int? = null,
        okDialog: FormAdapter.OkDialogCalled? = null,
        listOlder: ArrayList<Form>? = null,
        mandatory: String? = "-1",
        jsonSingle: String? = ""
    ) {
        // A non-numeric length throws NumberFormatException here, before any dialog is shown.
        val commentLength = if (length.isEmpty()) 0 else length.toInt()
        var screenWidth: Int = getScreenWidth(context!!)
        // The dialog takes 80% of the screen width. For a 1080-pixel-wide screen, 1080 - 216 gives
        // 864.
        screenWidth -= (screenWidth * 20) / 100
        dialog = Dialog(context!!, R.style.AppDialogTheme)
        selectedUserList?.clear()
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_add_comment)
        dialog?.getWindow()!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog?.getWindow()!!.setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Back and outside taps do not close this dialog; only the cancel and save controls
        // dismiss it.
        dialog?.setCancelable(false)
        dialog?.show()

        dialog?.findViewById<EditLight>(R.id.etDescription)?.let { showKeyboard(it) }


        dialog?.findViewById<RelativeLayout>(R.id.topBar)
            ?.setBackgroundColor(changeTopBarColor(context!!)!!)
        // Binds the adapter to the description field so a picked suggestion edits that field.
        addUserAdapter(dialog?.findViewById<EditLight>(R.id.etDescription)!!)

        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)?.setAdapter(userAdapter)

        // The icon restores the caller's previous value only when both dialogCancel and lastPos
        // are given.
        dialog?.findViewById<ImageView>(R.id.IVCancel)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (lastPos != null && dialogCancel != null) {
                    dialogCancel.setLastValue(lastPos)
                }
                dialog?.dismiss()
            }
        })
        dialog?.findViewById<TextRegular>(R.id.tvCancel)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The text button casts lastPos directly. Whenever dialogCancel is given, lastPos
                // must be too, or the cast throws.
                dialogCancel?.setLastValue(lastPos as Int)
                dialog?.dismiss()
            }
        })
        // Read once so the save-and-new setup below can tell closed activities apart. The save
        // handler reads leadArray[4] again when clicked.
        var callFor =leadArray[4]
        dialog?.findViewById<TextRegular>(R.id.tvOk)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val jsonArray = JSONArray()
                val str: String =
                    dialog?.findViewById<EditLight>(R.id.etDescription)?.getText().toString()
                val comment = str.trim()
                selectedUserList!!.forEach {
                    println("The Item is $it")
                    val user = usersList?.firstOrNull { user -> user.id == it }
                    val trimLabel = user?.label?.trim()!!
                    if (comment.contains(trimLabel)) {
                        jsonArray.put(user.id)
                    }
                }
                if (comment.isEmpty()) {
                    if (context != null) {
                        context?.let {
                            toast(
                                it,
                                "Please add comment before save."
                            )
                        }
                    }

                    return
                }
                // The minimum applies only when it is non-zero. With length "10", a 5-character
                // comment is rejected with a toast and the dialog stays open.
                if (comment.length < commentLength && commentLength != 0) {
                    if (context != null) {
                        context?.let {
                            toast(
                                it,
                                "Please add minimum $commentLength characters"
                            )
                        }
                    }
                    return
                }
                // The value in leadArray[1] before the overwrite is kept because the lead-status
                // save path needs both it and the new comment.
                var lead_status = leadArray[1].toString()
                leadArray[1] = makeValuesBold(comment)
                val callFor = leadArray[4]
                // Routes by leadArray[4]. Only "ok_date" and the five lead-status keys notify
                // okDialog first. "wp_on_hold" uses the local on-hold call.
                // "wp_single_hold_reject" and "activity" send no tagged users. "closed" and any
                // other key go to the activity comment calls.
                if (callFor.toString() == "ok_date") {
                    okDialog?.updateData()
                    addComment?.callAddComment(leadArray,jsonArray)
                } else if (callFor.toString() == "wp_on_hold") {
                    callAddCommentWhenOnHold(leadArray,jsonArray)
                } else if (callFor.toString() == "lead_status_change" ||
                    callFor.toString() == "lead_status_change_add" ||
                    callFor.toString() == "lead_status_change_activity" ||
                    callFor.toString() == "lead_status_refresh" ||
                    callFor.toString() == "lead_status_refresh_act"
                ) {
                    okDialog?.updateData()
                    addComment?.callAddCommentForLeadStatus(leadArray, lead_status,jsonArray)
                } else if (callFor.toString() == "wp_single_hold_reject") {
                    addComment?.callCommentApiSingleWPStatusUpdate(leadArray)
                } else if (callFor.toString() == "activity") {
                    addComment?.callCommentApiSingleWPStatusUpdate(leadArray)
                } else if (callFor.toString() == "closed") {
                    addComment?.callAddCommentForActivityClosed(leadArray,jsonArray,false)
                } else {
                    addComment?.callAddCommentForActivity(leadArray,jsonArray)
                }
                // Dismissal comes after the request is started, whichever path was taken.
                dialog?.dismiss()
            }
        })

        // Captured before any save handler overwrites leadArray[1], so save-and-new receives the
        // original value.
        val slugNow = leadArray[1].toString()
        if (callFor.toString() == "closed" || callFor.toString() == "closed_related") {
            // This form-driven branch runs only for closed activities when listOlder is given and
            // mandatory is "-1". It shows the save-and-new button.
            if (listOlder != null && mandatory == "-1") {
                dialog?.findViewById<TextRegular>(R.id.tvOkSaveNew)?.visibility = View.VISIBLE
                val mandatoryItem1 = listOlder.firstOrNull { it.id == "mandatory_act" }
                val answer = mandatoryItem1?.answer
                // An answer of "true" or "1" is normalised to "true" and hides the plain save
                // button, so save-and-new is the only way to save. Any other answer, including a
                // missing item, becomes "false" and both buttons show.
                if ((answer.equals("true") || answer.equals("1"))) {
                    val mandatoryItem = listOlder.firstOrNull { it.id == "mandatory_act" }
                    mandatoryItem?.answer = "true"
                    dialog?.findViewById<TextRegular>(R.id.tvOk)?.visibility = View.GONE
                } else {
                    val mandatoryItem = listOlder.firstOrNull { it.id == "mandatory_act" }
                    mandatoryItem?.answer = "false"
                    dialog?.findViewById<TextRegular>(R.id.tvOk)?.visibility = View.VISIBLE
                }

                // Same checks as the plain save button, but it always calls
                // callAddCommentForActivityClosed with true, the form list and the original
                // leadArray[1].
                dialog?.findViewById<TextRegular>(R.id.tvOkSaveNew)
                    ?.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View?) {
                            val jsonArray = JSONArray()
                            val str: String =
                                dialog?.findViewById<EditLight>(R.id.etDescription)?.getText()
                                    .toString()
                            val comment = str.trim()
                            selectedUserList!!.forEach {
                                println("The Item is $it")
                                val user = usersList?.firstOrNull { user -> user.id == it }
                                val trimLabel = user?.label?.trim()!!
                                if (comment.contains(trimLabel)) {
                                    jsonArray.put(user.id)
                                }
                            }
                            if (comment.isEmpty()) {

                                if (context != null) {
                                    context?.let {
                                        toast(
                                            it,
                                            "Please add comment before save."
                                        )
                                    }
                                }
                                return
                            }
                            if (comment.length < commentLength && commentLength != 0) {
                                if (context != null) {
                                    context?.let {
                                        toast(
                                            it,
                                            "Please add minimum $commentLength characters"
                                        )
                                    }
                                }
                                return
                            }
                            // Unlike the plain save button, this path dismisses the dialog before
                            // starting the request.
                            leadArray[1] = makeValuesBold(comment)
                            dialog?.dismiss()
                            addComment?.callAddCommentForActivityClosed(
                                leadArray,
                                jsonArray,
                                true,
                                listOlder,
                                slugNow
                            )
                        }
                    })

            }
        }
        // With an explicit mandatory value, only callFor "closed" gets save-and-new. "true" or "1"
        // hides the plain save button, and the "mandatory_act" item in listOlder, if present, is
        // updated to match.
        if (mandatory != "-1" && callFor.toString() == "closed") {
            dialog?.findViewById<TextRegular>(R.id.tvOkSaveNew)?.visibility = View.VISIBLE
            if (mandatory.equals("true") || mandatory.equals("1")) {
                listOlder?.find { it.id == "mandatory_act" }?.apply {
                    this.answer = "true"
                }
                dialog?.findViewById<TextRegular>(R.id.tvOk)?.visibility = View.GONE
            } else {
                listOlder?.find { it.id == "mandatory_act" }?.apply {
                    this.answer = "false"
                }
                dialog?.findViewById<TextRegular>(R.id.tvOk)?.visibility = View.VISIBLE
            }

            dialog?.findViewById<TextRegular>(R.id.tvOkSaveNew)?.setOnClickListener {
                val jsonArray = JSONArray()
                val str: String =
                    dialog?.findViewById<EditLight>(R.id.etDescription)?.getText().toString()
                val comment = str.trim()
                selectedUserList!!.forEach {
                    println("The Item is $it")
                    val user = usersList?.firstOrNull { user -> user.id == it }
                    val trimLabel = user?.label?.trim()!!
                    if (comment.contains(trimLabel)) {
                        jsonArray.put(user.id)
                    }
                }
                if (comment.isEmpty()) {
                    if (context != null) {
                        context?.let {
                            toast(
                                it,
                                "Please add comment before save."
                            )
                        }
                    }
                    return@setOnClickListener
                }
                if (comment.length < commentLength && commentLength != 0) {
                    if (context != null) {
                        context?.let {
                            toast(
                                it,
                                "Please add minimum $commentLength characters"
                            )
                        }
                    }
                    return@setOnClickListener
                }
                leadArray[1] = makeValuesBold(comment)
                dialog?.dismiss()
                val list = ArrayList<Form>()
                addComment?.callAddCommentForActivityClosed(
                    leadArray,
                    jsonArray,
                    true,
                    list,
                    slugNow,
                    jsonSingle!!
                )
            }

        }
        // LinkMovementMethod lets taps on link spans in the field be handled as clicks. The
        // initial Linkify pass marks any links already in the text.
        dialog?.findViewById<EditLight>(R.id.etDescription)?.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(dialog?.findViewById<EditLight>(R.id.etDescription)!!, 1)

        dialog?.findViewById<EditLight>(R.id.etDescription)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // On every edit the card is hidden, then shown again only if the word being typed is
            // an "@" query with matches. For "hello @jo", the backward walk collects "oj@", which
            // reverses to "@jo", giving the query "jo".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                //checking for the special letter
                var taglabel = "";
                if (s.toString().contains("@")) {
                    var collected = ""
                    // The walk starts past the last character, and that first index is skipped, so
                    // it reads the last word of the whole text, not the word at the cursor.
                    for (i in s.toString().length downTo 0) {
                        if (i >= s.toString().length) {
                            continue
                        }
                        if (s.toString()[i].toString() == " " || s.toString()[i].toString() == "\n") {
                            break
                        }
                        collected += s.toString()[i]
                    }
                    val reversedLabel = collected.reversed().toString()
                    if (reversedLabel.startsWith("@")) {
                        taglabel = reversedLabel
                    }
                    // Text that is exactly "@" is treated as an empty query.
                    if (s.toString().equals("@", true)) {
                        taglabel = "@"
                    }
                }
                if (taglabel.length > 0) {
                    val trimmedQuery = taglabel.removePrefix("@")
                    // Matching is a case-insensitive substring test in the default locale. An
                    // empty query matches every user, so a bare "@" lists everyone.
                    filteredList = usersList!!.filter {
                        it.label!!.lowercase(Locale.getDefault()).contains(trimmedQuery.lowercase(Locale.getDefault()))
                    }
                    if (trimmedQuery == "@") {
                        filteredList = usersList!!.filter {
                            it.label!!.lowercase(Locale.getDefault()).contains(trimmedQuery.lowercase(Locale.getDefault()))
                        }
                    }
                    // The edit start is passed along with the list, and the adapter gives it back
                    // as the split index when a suggestion is picked.
                    userAdapter?.updateList(filteredList!!, start)
                    // Both branches apply the same rule: the card is shown only when the filtered
                    // list is non-empty.
                    if (trimmedQuery.isEmpty()) {
                        if (filteredList != null && filteredList?.size!! > 0) {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE
                        } else {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.GONE
                        }
                    } else {
                        if (filteredList != null && filteredList?.size!! > 0) {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE
                        } else {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.GONE
                        }
                    }
                } else {
                    dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                }
                // Runs after every edit, so deleting a mention's text also drops its id before
                // save.
                removeDeletedUser(dialog?.findViewById<EditLight>(R.id.etDescription)!!)
            }

            override fun afterTextChanged(s: Editable?) {
                // Links are marked again after each change, so URLs typed into the field become
                // tappable spans.
                Linkify.addLinks(s as Spannable, 1);
            }
        });


    }
    /**
     * Shows the comment dialog with the rating row instead of tagging. array[1] must hold a number
     * as text, which becomes the starting rating. On save, array[1], array[2] and array[4] are
     * overwritten and then sent by callDealRating. dialogCancel is notified only through the two
     * cancel controls, and since the dialog is cancelable, a back press closes it without that
     * call.
     */
    fun openDealRatingDialog(
        array: Array<Any?>,
        dialogCancel: cancelClickListner,
    ) {
        var screenWidth: Int = getScreenWidth(context!!)
        screenWidth -= (screenWidth * 20) / 100
        selectedUserList?.clear()
        dialog = Dialog(context!!, R.style.AppDialogTheme)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_add_comment)
        dialog?.getWindow()!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog?.getWindow()!!.setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.show()
        dialog?.findViewById<TextNormal>(R.id.tvTitle)?.text = "Deal Rating"
        dialog?.findViewById<LinearLayout>(R.id.ratingDialog_LL)?.visibility = View.VISIBLE
        // A non-numeric array[1] throws NumberFormatException after the dialog is already shown.
        dialog?.findViewById<AppCompatRatingBar>(R.id.ratingbar)
            ?.setRating(array[1].toString().toFloat())
        // The label drops a trailing ".0": a rating of 4.0 shows as "4/5", while 3.5 shows as
        // "3.5/5". The listener below applies the same format whenever the bar changes.
        dialog?.findViewById<TextSemiBold>(R.id.ratingTV)?.text = array[1].toString().removeSuffix(".0")+"/5"
        dialog?.findViewById<AppCompatRatingBar>(R.id.ratingbar)?.setOnRatingBarChangeListener(object :RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                dialog?.findViewById<TextSemiBold>(R.id.ratingTV)?.text = rating.toString().removeSuffix(".0")+"/5"
            }
        })
        dialog?.findViewById<RelativeLayout>(R.id.topBar)
            ?.setBackgroundColor(changeTopBarColor(context!!)!!)
        dialog?.findViewById<ImageView>(R.id.IVCancel)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dialogCancel.onCancel()
                dialog?.dismiss()
            }
        })
        dialog?.findViewById<TextRegular>(R.id.tvCancel)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dialogCancel.onCancel()
                dialog?.dismiss()
            }
        })
        dialog?.findViewById<TextRegular>(R.id.tvOk)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                JSONArray()
                val str: String =
                    dialog?.findViewById<EditLight>(R.id.etDescription)?.getText().toString()
                val comment = str.trim()
                if (comment.isEmpty()) {
                    if (context != null) {
                        context?.let {
                            toast(
                                it,
                                "Please add comment before save."
                            )
                        }
                    }
                    return
                }
                // The rating is stored the same way, without ".0". array[2] becomes a styled note
                // built by makeRedComment, and the comment text goes into array[4]. There is no
                // minimum length and no tagging here.
                array[1] = dialog?.findViewById<AppCompatRatingBar>(R.id.ratingbar)?.rating.toString().removeSuffix(".0")
                array[2] = makeRedComment(dialog?.findViewById<AppCompatRatingBar>(R.id.ratingbar)?.rating.toString().removeSuffix(".0")+" Star Rating Given")
                array[4] = comment
                dialog?.dismiss()
                callDealRating(array)
            }
        })
        dialog?.findViewById<EditLight>(R.id.etDescription)?.setMovementMethod(
            LinkMovementMethod.getInstance()
        );
        Linkify.addLinks(dialog?.findViewById<EditLight>(R.id.etDescription)!!, 1)
        dialog?.findViewById<EditLight>(R.id.etDescription)?.let { showKeyboard(it) }
    }
    /**
     * Shows the comment box used when an activity's status changes. array[0] is the activity id,
     * array[2] and array[3] are the from and to statuses, array[5] is a prefix for the comment,
     * and array[1] is replaced by the comment. Cancelling through either control restores lastPos
     * through dialogCancel.
     */
    fun openCommentBoxForActivityStatus(
        array: Array<Any?>,
        dialogCancel: FormAdapter.cancelDialogCalled,
        lastPos: Int
    ) {
        var screenWidth: Int = getScreenWidth(context!!)
        screenWidth -= (screenWidth * 20) / 100
        selectedUserList?.clear()
        dialog = Dialog(context!!, R.style.AppDialogTheme)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_add_comment)
        dialog?.getWindow()!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog?.getWindow()!!.setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.show()
        addUserAdapter(dialog?.findViewById<EditLight>(R.id.etDescription)!!)

        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)?.setAdapter(userAdapter)

        dialog?.findViewById<RelativeLayout>(R.id.topBar)
            ?.setBackgroundColor(changeTopBarColor(context!!)!!)
        dialog?.findViewById<ImageView>(R.id.IVCancel)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dialogCancel.setLastValue(lastPos)
                dialog?.dismiss()
            }
        })
        dialog?.findViewById<TextRegular>(R.id.tvCancel)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dialogCancel.setLastValue(lastPos)
                dialog?.dismiss()
            }
        })
        dialog?.findViewById<TextRegular>(R.id.tvOk)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val jsonArray = JSONArray()
                val str: String =
                    dialog?.findViewById<EditLight>(R.id.etDescription)?.getText().toString()
                val comment = str.trim()
                selectedUserList!!.forEach {
                    println("The Item is $it")
                    val user = usersList?.firstOrNull { user -> user.id == it }
                    val trimLabel = user?.label?.trim()!!
                    if (comment.contains(trimLabel)) {
                        jsonArray.put(user.id)
                    }
                }
                if (comment.isEmpty()) {
                    if (context != null) {
                        context?.let {
                            toast(
                                it,
                                "Please add comment before save."
                            )
                        }
                    }
                    return
                }
                // This box checks only for an empty comment; it has no minimum length. It
                // dismisses the dialog before writing the comment and starting the request.
                dialog?.dismiss()
                array[1] = makeValuesBold(comment)
                callAddCommentWhenChangeStatus(array,jsonArray)
            }
        })
        dialog?.findViewById<EditLight>(R.id.etDescription)?.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(dialog?.findViewById<EditLight>(R.id.etDescription)!!, 1)
        dialog?.findViewById<EditLight>(R.id.etDescription)?.let { showKeyboard(it) }

        dialog?.findViewById<EditLight>(R.id.etDescription)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Same mention detection and filtering as the text watcher in openDialog: the last
            // word, if it starts with "@", filters usersList into the suggestion card.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                //checking for the special letter
                var taglabel = "";
                if (s.toString().contains("@")) {
                    var collected = ""
                    for (i in s.toString().length downTo 0) {
                        if (i >= s.toString().length) {
                            continue
                        }
                        if (s.toString()[i].toString() == " " || s.toString()[i].toString() == "\n") {
                            break
                        }
                        collected += s.toString()[i]
                    }
                    val reversedLabel = collected.reversed().toString()
                    if (reversedLabel.startsWith("@")) {
                        taglabel = reversedLabel
                    }
                    if (s.toString().equals("@", true)) {
                        taglabel = "@"
                    }
                }
                if (taglabel.length > 0) {
                    val trimmedQuery = taglabel.removePrefix("@")
                    filteredList = usersList!!.filter {
                        it.label!!.lowercase(Locale.getDefault()).contains(trimmedQuery.lowercase(Locale.getDefault()))
                    }
                    if (trimmedQuery == "@") {
                        filteredList = usersList!!.filter {
                            it.label!!.lowercase(Locale.getDefault()).contains(trimmedQuery.lowercase(Locale.getDefault()))
                        }
                    }
                    userAdapter?.updateList(filteredList!!, start)
                    if (trimmedQuery.isEmpty()) {
                        if (filteredList != null && filteredList?.size!! > 0) {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE
                        } else {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.GONE
                        }
                    } else {
                        if (filteredList != null && filteredList?.size!! > 0) {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE
                        } else {
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.GONE
                        }
                    }
                } else {
                    dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                }
                removeDeletedUser(dialog?.findViewById<EditLight>(R.id.etDescription)!!)
            }

            override fun afterTextChanged(s: Editable?) {
                Linkify.addLinks(s as Spannable, 1);
            }
        });

    }

    /**
     * Sends the status change with its comment. The comment field is array[5] followed by the HTML
     * in array[1]. On HTTP 200 it shows a toast and posts an event carrying the new status from
     * array[3]. A 401 opens the unauthorised dialog, and any other code shows a generic error
     * toast.
     */
    private fun callAddCommentWhenChangeStatus(lead_arr: Array<Any?>, jsonArray: JSONArray = JSONArray()){
        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["comment"] = lead_arr[5].toString() + lead_arr[1].toString()
        map["activity_id"] = lead_arr[0].toString()
        map["convert_from"] = lead_arr[2].toString()
        map["convert_to"] = lead_arr[3].toString()
        map["userstagged"] = jsonArray.toString()
        var call: Call<BasicResponse>? = null
        // The progress dialog is shown before enqueueing, and both callbacks hide it first, so it
        // closes on success, error codes and network failure alike.
        showProgressDialog(context!!)
        call = serviceApi?.callActivityConvertStatus(map)
        call?.enqueue(object : Callback<BasicResponse?> {
            override fun onResponse(
                call: Call<BasicResponse?>,
                response: Response<BasicResponse?>
            ) {
                hideProgress()
                println("Activity Change Status on SUCCESS->  " + call.request().url())
                val code = response.code()
                if (code == 200) {
                    if(context != null) {
                        context?.let {
                            toast(
                                it,
                                "Activity Converted Successfully"
                            )
                        }
                    }
                    EventBus.getDefault()
                        .post(AnyEvent(lead_arr[3].toString(), "activity_convert_status"))

                } else if (code == 401) {
                    // The !! on the resource string means this branch needs a live context; with a
                    // null context it throws instead of showing the dialog.
                    unAuthorizeDialog(
                        context,
                        context?.resources?.getString(R.string.unauthorize_user)!!
                    )
                } else {
                    if(context != null) {
                        context?.let {
                            toast(
                                it,
                                "Internal server error. Please try again"
                            )
                        }
                    }

                }
            }

            override fun onFailure(call: Call<BasicResponse?>, t: Throwable) {
                // A network failure only hides progress and logs the URL; the user sees no
                // message.
                hideProgress()
                println("Activity Change Status on FAIL " + call.request().url())
            }
        })
    }

    /**
     * Posts a deal rating. The note is the styled rating text from array[2] followed by the
     * comment in array[4], rate is the rating string, modid is array[0], and type is fixed to
     * "deals". On 200, array[3] is sent as both fields of the posted event.
     */
    private fun callDealRating(lead_arr: Array<Any?>) {
        val map = HashMap<String, String>()

        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["note"] = lead_arr[2].toString() + lead_arr[4].toString()
        map["rate"] = lead_arr[1].toString()
        map["modid"] = lead_arr[0].toString()
        map["type"] = "deals"
        var call: Call<ResponseBody>? = null
        showProgressDialog(context!!)
        // The login token is filtered out before the parameters are printed.
        println("Rating Param-----> " + map.filterKeys { it != "uidKey" })

        call = serviceApi?.addRatingComment(map)
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                hideProgress()
                println("Activity Change Status on SUCCESS->  " + call.request().url())
                val code = response.code()
                if (code == 200) {
                    if(context != null) {
                        context?.let {
                            toast(
                                it,
                                "Record updated Successfully"
                            )
                        }
                    }
                    val myResp = response.body()
                    // string() reads the whole body, after which OkHttp closes it. The text itself
                    // is not used.
                    myResp?.string()
                    EventBus.getDefault()
                        .post(AnyEvent(lead_arr[3].toString(), lead_arr[3].toString()))

                } else if (code == 401) {
                    unAuthorizeDialog(
                        context,
                        context?.resources?.getString(R.string.unauthorize_user)!!
                    )
                } else {
                    if(context != null) {
                        context?.let {
                            toast(
                                it,
                                "Internal server error. Please try again"
                            )
                        }
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideProgress()
                println("Activity Change Status on FAIL " + call.request().url())
            }
        })
    }

    /**
     * Sends an on-hold comment: array[5] followed by array[1] as the comment, array[0] as uid, and
     * array[2] as week. On 200 no toast is shown. The posted event carries "yes" and array[4],
     * which is "wp_on_hold" when called from openDialog.
     */
    private fun callAddCommentWhenOnHold(lead_arr: Array<Any?>, jsonArray: JSONArray = JSONArray()){
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))
        map.put("comment", "" + lead_arr[5] + lead_arr[1])
        map.put("uid", lead_arr[0].toString())
        map.put("week", lead_arr[2].toString())
        map.put("userstagged", jsonArray.toString())
        var call: Call<BasicResponse>? = null
        showProgressDialog(context!!)
        call = serviceApi?.callWpOnHoldComment(map)
        call?.enqueue(object : Callback<BasicResponse?> {
            override fun onResponse(
                call: Call<BasicResponse?>,
                response: Response<BasicResponse?>
            ) {
                hideProgress()
                println("Activity Change Status on SUCCESS->  " + call.request().url())
                val code = response.code()
                if (code == 200) {
                    EventBus.getDefault()
                        .post(AnyEvent("yes", lead_arr[4].toString()))
                }else if (code == 401) {
                    unAuthorizeDialog(
                        context,
                        context?.resources?.getString(R.string.unauthorize_user)!!
                    )
                } else {
                    if(context != null) {
                        context?.let {
                            toast(
                                it,
                                "Internal server error. Please try again"
                            )
                        }
                    }

                }
            }

            override fun onFailure(call: Call<BasicResponse?>, t: Throwable) {
                hideProgress()
                println("Activity Change Status on FAIL " + call.request().url())
            }
        })
    }

    /**
     * Turns each tagged label that follows a space, a newline or the start of the text into a
     * mention anchor, and each URL into a link. Worked case: with user id "7" labelled "ab", "hi
     * ab" becomes "hi " plus a placeholder, then "hi " plus an anchor to settings/users/single/7 showing "ab".
     * Unlike in removeDeletedUser, an id not found in usersList throws out to the caller here.
     */
    fun makeValuesBold(value:String):String{
        var fed = value
        // Runs over the same sorted list twice, so index i in mentionToken(i) always refers to
        // tempDesLIst[i] in the second loop.
        val users = selectedUserList!!.map { id -> usersList!!.firstOrNull { it.id == id } }
        val tempDesLIst = ArrayList<SingleUser>()
        for (user in users) {
            tempDesLIst.add(user!!)
        }
        // longer names first so a shorter name inside a longer one is not replaced first
        if (tempDesLIst.isNotEmpty()) {
            tempDesLIst.sortWith(Collections.reverseOrder(Comparator<SingleUser> { first, second ->
                (first.label?.length ?: 0) - (second.label?.length ?: 0)
            }))
        }
        for (i in 0 until tempDesLIst.size) {
            val trimLabel = tempDesLIst[i].label!!.trim()
            if (fed.contains(trimLabel,true)) {
                val pattern: Pattern = Pattern.compile(Pattern.quote(trimLabel))
                val matcher = pattern.matcher(fed)
                while (matcher.find()) {
                    val nextLoc: Int = matcher.start()
                    val prevLoc = nextLoc -1
                    val previousLetter = if(prevLoc > 0 && fed.length > prevLoc) fed[prevLoc].toString() else " "
                    if(!(previousLetter == " " || previousLetter == "\n")) {
                        continue
                    }
                    // The replace swaps every occurrence of the label, as in removeDeletedUser.
                    // Replacing with a placeholder means a shorter label handled later cannot
                    // match inside text already claimed by a longer one.
                    fed = fed.replace(trimLabel,mentionToken(i),false)
                }
            }
        }
        // Labels are swapped for placeholders first and placeholders for anchors second. A label
        // that also occurs inside another user's anchor text is therefore not wrapped twice.
        for (i in 0 until tempDesLIst.size) {
            if (fed.contains(mentionToken(i))) {
                fed = fed.replace(
                    mentionToken(i),
                    addHrefTag(tempDesLIst[i].id!!, tempDesLIst[i].label!!.trim()),
                )
            }
        }
        val  pullLinks = pullLinks(fed).distinct()
        for(i in 0 until pullLinks.size){
            fed = fed.replace(pullLinks.get(i),addHrefTagLink(pullLinks.get(i)))
        }

        println("The Sending String value is $fed")
        return fed
    }

    fun pullLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()

        val regex =
            "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
        val p = Pattern.compile(regex)
        val m = p.matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            links.add(urlStr)
        }
        return links
    }
    private fun addHrefTagLink(link:String):String{
        // The link is inserted as given, both as the href and as the visible text.
        return "<a href='" + link + "'>"+ link +"</a>"
    }
    private fun addHrefTag(id: String, label: String): String {
        // The mention anchor uses a relative path built from the user id, with the trimmed label
        // as its visible text.
        return "<u><font color='#368DF7'><a href=settings/users/single/" + id + " class=mention >" + label.trim() + "</a></font></u>"
    }
    /**
     * The token is two delimiters around index + 1 copies of a second character: index 0 has one
     * between them, index 1 has two. Since only the count differs, no token is a substring of
     * another.
     */
    private fun mentionToken(index: Int): String {
        return "\uE001" + "\uE000".repeat(index + 1) + "\uE001"
    }
    private fun escapeTyped(text: String): String {
        // "&" is replaced first so the "&" in the produced "&lt;" and "&gt;" is not escaped again.
        // For example, "a<b & c" becomes "a&lt;b &amp; c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }
    /**
     * Fetches the users that can be tagged, using the company group trigger, and stores them for
     * filtering and lookup. It runs once per instance, from init.
     */
    private fun getUsersForTagged() {
        var call: Call<UsersResponse>? = null
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map["uidKey"] =
            getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["trigger"] = "users_by_company_group"

        call = serviceApiGet?.callGetUsers(map)

        call?.enqueue(object : Callback<UsersResponse?> {
            override fun onResponse(
                call: Call<UsersResponse?>,
                response: Response<UsersResponse?>
            ) {
                println("fetch all users:-> " + call.request().url())
                // When context is null, isSuccess is null and the lists keep their current
                // contents. Progress is hidden either way.
                val isSuccess = context?.let { checkApiServerCode(it, response.code()) }
                hideProgress()
                if (isSuccess == true) {
                    val successResponce = response.body()
                    usersList = successResponce?.users
                    // A successful response with no users list makes this !! throw inside the
                    // callback. On success both lists point to the same list, so every user shows
                    // until the first "@" query narrows filteredList.
                    filteredList = usersList!!
                }
            }

            override fun onFailure(call: Call<UsersResponse?>, t: Throwable) {
                // On failure the lists keep their earlier contents: empty on the first fetch, so
                // no suggestions appear.
                hideProgress()
                println("fetch all users :-> " + call.request().url() + " And Error " + t.message)
            }
        })
    }
}
