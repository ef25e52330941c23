/*
 * Shows the comments for one record, named by a slug and an id taken from the fragment arguments,
 * and lets the user write a new comment with @mentions of other users. onCreateView calls init,
 * which reads the arguments, picks the comment adapter and loads the first list through
 * addSpinner; calComments repeats that same endpoint choice whenever a reload is needed. Typing
 * "@" in the inline box or in the dialog box filters usersList into filteredList and userAdapter;
 * picking a user adds the id to selectedUserList, and setTaglist writes the name into the text. On
 * send, makeValuesBold turns the text into HTML with mention anchors and links, and AddComment
 * posts it. EventBus events, received only between onStart and onStop, clear the input and reload
 * the list.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Fragments.ActivityDetail.activity_detail_adapters.ActivityCommentAdapter
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.CommentResponse
import com.melvivio.crm.Response.AuthResponse.SingleUser
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.appContext
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.commentSpinnerArray
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.GetAllUsers
import com.melvivio.crm.WebApi.detail.AddComment
import com.melvivio.crm.adapters.CommentAdapter
import com.melvivio.crm.adapters.StatusSpinnerAdapter
import com.melvivio.crm.adapters.UserAdapter
import com.melvivio.crm.custom.CheckNormal
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import java.util.ArrayList
import java.util.Collections
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Response

/**
 * The fragment holds all of its state in fields, and the inline input and the dialog input share
 * them, so a mention picked in one can affect the other.
 */
class CommentsFragment : Fragment() {

    lateinit var mainView: View
    var statusSpinnerAdapter: StatusSpinnerAdapter? = null
    var totalCount: Int? = 0
    var leadCount: Int? = 0
    var activityCount: Int? = 0
    /**
     * Used when the slug is not in actList; init creates a new instance each time it runs.
     */
    lateinit var commentAdapter: CommentAdapter
    /**
     * Used instead of commentAdapter when the slug is one of the activity slugs in actList.
     */
    lateinit var acivityCommentAdapter: ActivityCommentAdapter

    /**
     * The add-comment popup; it is null until openCommentBoxForActivityStatus runs. Every use goes
     * through "?." so that lookups of the suggestion card stay harmless while no dialog exists.
     */
    var dialog: Dialog? = null
    private var serviceApiGet: ServiceApi? = null
    private var serviceApiPost: ServiceApi? = null

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    /**
     * The module slug from the arguments; it selects the endpoint, the adapter, the spinner and
     * the send call.
     */
    var slugValue: String? = null
    /**
     * The record id from the arguments, sent as mod_id or activity_id; the "!!" uses throw if the
     * argument is missing.
     */
    private var dataId: String? = null
    private var userAdapter: UserAdapter? = null
    private var actContext: Context? = null

    private var getAllUsers: GetAllUsers? = null
    private var addComment: AddComment? = null
    /**
     * Ids of the users tagged so far. removeDeletedUser prunes it against the current text, and
     * the event handlers reset it after a comment is saved.
     */
    private var selectedUserList: MutableList<String>? = ArrayList()
    /**
     * The full user list. Every id in selectedUserList must be found here, or makeValuesBold and
     * removeDeletedUser throw on find()!!.
     */
    private var usersList: List<SingleUser>? = ArrayList()
    /**
     * The list last given to userAdapter. The position in onSelectionClick indexes into this list,
     * so it must not change between the filter and the click.
     */
    private var filteredList: List<SingleUser>? = ArrayList()
    private var getDescription = ""
    /**
     * Activity slugs. init appends them again each time it reruns, so entries repeat, but the list
     * is only read with contains().
     */
    var actList = ArrayList<String>()
    /**
     * Kept so that a rerun of init can detach the old watcher before it attaches a new one.
     */
    private var descriptionWatcher: TextWatcher? = null

    /**
     * Reloads the list with the same endpoint choice as the first load. Activity slugs go to
     * getActivityComments. For leads and deals the spinner position decides: 1 loads the slug's
     * own comments, 2 loads "activity_comments_by_mod_id", and anything else loads
     * "all_comments_by_mod_id". Every other slug is queried by its own name.
     */
    private fun calComments() {
        if (actList.contains(slugValue)) {
            getActivityComments()
        } else {
            if (slugValue == "leads" || slugValue == "deals") {
                val typeSpinner = mainView.findViewById<Spinner>(R.id.typeSpinner)
                val mType = typeSpinner?.selectedItemPosition

                // A missing spinner gives a null position, which falls through to the all-comments
                // call.
                if (mType != null && mType == 1) {
                    callGetComments(slugValue!!)
                } else if (mType != null && mType == 2) {
                    callGetComments("activity_comments_by_mod_id")
                } else {
                    callGetComments("all_comments_by_mod_id")
                }

            } else {
                callGetComments(slugValue!!)
            }
        }


    }

    /**
     * Runs on the main thread because it touches views. It only receives events while the fragment
     * is registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {

        // A saved comment (data == true) clears the inline box and the tags and reloads the list.
        // It also stores "yes" under the refresh key, so the next onResume reloads once more.
        if (event.check == "add_note_screen" || event.check == "form_adapter_re_schedule") {
            if (event.data == true) {
                val etDescription = mainView.findViewById<EditLight>(R.id.etDescription)
                etDescription?.setText("")
                selectedUserList = mutableListOf()
                calComments()
                myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")

            }
        } else if (event.check == "add_note_screen_all_users") {
            // The payload replaces both the full list and the filtered list, so the adapter
            // positions match filteredList until the next search.
            val allUsers = (event.data as UsersResponse)
            usersList = allUsers.users
            filteredList = allUsers.users!!
            userAdapter?.updateList(allUsers.users!!)
        } else if (event.check == "change_all_data") {
            // Replacing the arguments and running init again binds the fragment to a new record.
            // The divider guard and the watcher removal in init keep that rerun from stacking
            // decorations or text watchers.
            arguments = (event.data as Bundle)
            init()
        } else if (event.check == "change_all_data_activity") {
            arguments = (event.data as Bundle)
            init()
        } else if (event.check == "lead_status_change" || event.check == "ok_date" || event.check.equals("dealRatingAdded") || event.check == "lead_status_refresh") {
            val etDescription = mainView.findViewById<EditLight>(R.id.etDescription)
            etDescription?.setText("")
            selectedUserList = mutableListOf()
            calComments()
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")

        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to the visible lifetime, so any event posted while the fragment is
        // stopped is not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Any non-empty value under the refresh key schedules a reload one second later. The key
        // is not cleared here, so the reload happens on every resume after it is set.
        if (myPreferences?.getStringValues(myPreferences!!.keyRefreshList!!)?.length!! > 0) {
            Handler().postDelayed({
                calComments()
            }, 1000)
        }
        println("Comment Fragment is in on Resume")
    }

    override fun onDestroyView() {
        // Dismisses the popup so that it does not stay on screen after the fragment's views are
        // gone.
        dialog?.dismiss()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // mainView must be assigned before init, because init and everything it calls look up
        // views in it.
        mainView = inflater.inflate(R.layout.fragment_comments, container, false)
        init()
        return mainView
    }

    /**
     * Order matters here: slugValue and dataId are read before addSpinner, because addSpinner
     * branches on the slug and may start a request that needs dataId. init can run more than once
     * for the same view, from the change_all_data events.
     */
    private fun init() {
        constants = Constant()
        actContext = activity as Context
        myPreferences = MyPreferences(context!!)
        serviceApiGet = (activity as Activity).appContext.serviceApiGet
        serviceApiPost = (activity as Activity).appContext.serviceApiPost
        addComment = AddComment(context!!)

        actList.add("visits")
        actList.add("calls")
        actList.add("others")
        actList.add("vc")
        actList.add("email")

        val mDividerItemDecoration = DividerItemDecoration(
            context, DividerItemDecoration.VERTICAL
        )
        // Throws if the divider drawable cannot be loaded, because of the "!!".
        val mDrawable: Drawable = ContextCompat.getDrawable(context!!, R.drawable.divider_shape)!!
        mDividerItemDecoration.setDrawable(mDrawable)
        slugValue = arguments?.getString(constants?.itemName)
        dataId = arguments?.getString(constants?.itemId)
        getAllUsers = GetAllUsers(context!!)
        // Starts the user request. Nothing in init waits for it; usersList is filled later by the
        // add_note_screen_all_users event.
        getAllUsers?.getUsers()
        commentAdapter =
            CommentAdapter(context!!)
        acivityCommentAdapter = ActivityCommentAdapter(context!!)
        addSpinner()
        mainView.findViewById<EditLight>(R.id.etDescription).movementMethod =
            LinkMovementMethod.getInstance()

        Linkify.addLinks(mainView.findViewById<EditLight>(R.id.etDescription), Linkify.WEB_URLS)

        mainView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        // An activity slug gets the activity adapter; every other slug gets the ordinary comment
        // adapter.
        if (actList.contains(slugValue)) {
            mainView.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = acivityCommentAdapter
        } else {
            mainView.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = commentAdapter
        }

        // Without this guard, each rerun of init would add another divider to the same
        // RecyclerView.
        if (mainView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
            mainView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(mDividerItemDecoration)
        // The inline picker. It first prunes stale tags, then adds the picked user only if not
        // already tagged, writes the name into the inline box and hides the dialog's suggestion
        // card.
        userAdapter =
            UserAdapter(context!!, object : SelectionClickListener {
                override fun onSelectionClick(position: Int, tag: Int) {

                    removeDeletedUser(mainView.findViewById<EditLight>(R.id.etDescription))
                    // position indexes filteredList, the list that was last passed to the adapter.
                    val user = filteredList?.get(position)
                    if (selectedUserList?.contains(user?.id!!) == false) {
                        selectedUserList?.add(user?.id!!)
                        setTaglist(
                            mainView.findViewById<EditLight>(R.id.etDescription),
                            user!!,
                            tag
                        )
                        dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                    } else {
                        context?.let { toast(it, "user already tagged") }
                    }

                }
            })

        mainView.findViewById<RecyclerView>(R.id.userRecyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mainView.findViewById<RecyclerView>(R.id.userRecyclerView)?.adapter = userAdapter
        clickListeners()
    }

    /**
     * Drops tagged ids whose names are no longer in the text. Each tagged label that stands at the
     * start or after a space or newline is replaced by the user's id, and any id that no longer
     * occurs in the result is removed. Example: id "5", label "Bob". "hi Bob" becomes "hi 5", so 5
     * stays; once the text is "hi Bo", no label matches and 5 is removed. Any exception, such as
     * an id missing from usersList, leaves the list unchanged.
     */
    private fun removeDeletedUser(edittext: EditText) {
        try {
            // Nothing is pruned while the text is empty or no tag exists.
            if (selectedUserList?.isEmpty() == false && edittext.text.toString().length > 0) {
                var origin = edittext.text.toString()
                val listo = ArrayList<SingleUser>()
                for (i in selectedUserList?.indices!!) {
                    listo.add(usersList?.find { it.id == selectedUserList?.get(i)!! }!!)
                }

                // longest names first, so a name contained in another one is not replaced too early
                if (!listo.isEmpty())
                    Collections.sort(listo, Collections.reverseOrder(Comparator<SingleUser> { first, second ->
                        (first.label?.length ?: 0) - (second.label?.length ?: 0)
                    }))

                for (j in listo.indices) {
                    val value = listo[j].label?.trim()?.toString()
                    if (origin.contains(value!!, true)) {
                        val matcher = Pattern.compile(Pattern.quote(value)).matcher(origin)
                        while (matcher.find()) {
                            val index = matcher.start() - 1
                            val notString =
                                if (index < 0 || origin.length <= index) " " else origin[index].toString()
                            // Only a match that begins a word counts, so "Ann" inside "Joann" does
                            // not keep Ann's tag.
                            if (notString == " " || notString == "\n") {
                                // replace() changes every occurrence of the label at once, not
                                // only the match found here.
                                origin = origin.replace(value, listo[j].id!!, false)
                            }
                        }
                    }
                }

                // The loop runs over a copy so that removing from selectedUserList during the loop
                // does not break it.
                for (m in selectedUserList!!.toList()) {
                    if (!origin.contains(
                            m.trim(),
                            true
                        )
                    ) selectedUserList?.remove(m)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a new userAdapter bound to the dialog's edit text. Because it replaces the field,
     * later updateList calls from either watcher go to this adapter. Unlike the inline picker, it
     * leaves the suggestion card as it is.
     */
    private fun addUserAdapter(edittext: EditText) {
        userAdapter =
            UserAdapter(context!!, object : SelectionClickListener {
                override fun onSelectionClick(position: Int, tag: Int) {

                    Log.e("tag---->", tag.toString())

                    removeDeletedUser(edittext)

                    val user = filteredList?.get(position)
                    if (selectedUserList?.contains(user?.id!!) == false) {
                        selectedUserList?.add(user?.id!!)
                        setTaglist(edittext, user!!, tag)
                    } else {
                        context?.let { toast(it, "user already tagged") }
                    }
                }
            })
    }

    fun setTaglist(edittext: EditText, singleUser: SingleUser, splitis: Int) {
        var fullType = edittext.text.toString()
        val name = singleUser.label
        var split = splitis
        var atIndex = 0
        var beforePart = ""
        var chNewLine = ""
        var sentence: String

        if (split == fullType.length - 1 && !(fullType.contains("\n")) && !(fullType.contains(" ")) && (fullType.contains(
                "\\s"
            ))
        ) {
            chNewLine = fullType
            fullType = fullType.replace(chNewLine, "")
            split = 0
        } else {
            // Scans back from split for the nearest "@". Index 0 is never checked, so an "@" at
            // the very start leaves atIndex at 0.
            for (i in split downTo 1) {
                if (fullType.length > i && "" + fullType[i] == "@") {
                    atIndex = i
                    break
                }
            }


            // Collects the typed query, from the "@" up to the original position, into chNewLine,
            // and lowers split by the running length. For "@an" that gives split 2, then 1, then
            // -1, then -4.
            for (i in atIndex..splitis) {

                if (fullType.length > i) {
                    chNewLine += "" + fullType[i]
                    split -= chNewLine.length
                }
            }


            // Handles a query at the very start of the text. Example: "@an" with splitis 2 gives
            // chNewLine "@an", so atIndex becomes 3 and split becomes 0. The first branch then
            // builds " Ann".
            if (split < 0 && atIndex == 0 && chNewLine.isNotEmpty() && fullType.startsWith(chNewLine)) {
                atIndex = chNewLine.length
                split = 0
            }
            try {
                if (atIndex > split) fullType.removeRange(split, atIndex).toString()
            } catch (e: IndexOutOfBoundsException) {
                /* In case the range is not valid, the failure is handled with the "try catch" block */
            }
        }

        if (atIndex > 0) { //for char not space
            val firstPart: String = fullType.substring(0, atIndex)
            val lastPart: String = fullType.substring(atIndex, fullType.length)
            // If the text before the "@" equals the bare query, it is replaced by beforePart,
            // which is still empty at this point.
            sentence = if (!firstPart.equals(chNewLine.removePrefix("@"), true)) firstPart else beforePart
            sentence = sentence.removeSuffix(chNewLine)
            sentence = sentence.removeSuffix("\\s" + chNewLine)
            var sPart: String = lastPart.removePrefix(chNewLine)
            // A query that follows a newline keeps the line break, with a space after it.
            if (sPart.startsWith("\n" + chNewLine)) sPart =
                "\n " + sPart.removePrefix("\n" + chNewLine)
            val fPart: String = sPart.removePrefix(chNewLine).removeSuffix(chNewLine)
            val aa: String = sentence + " " + name + fPart
            val bb: String = makeValuesBold(aa)
            // fromHtml does not keep raw newlines, so they become <br/> before the conversion.
            val cc: String = bb.replace("\n", "<br/>")
            // A trailing "@" is dropped, so a user picked for a bare "@" at the end does not leave
            // it behind.
            val loginSpanned = constants?.fromHtml(cc.removeSuffix("@"))
            edittext.setText(loginSpanned)
        } else {//for char space
            // No "@" was found before the position: the text before split is kept and everything
            // from split onward is the tail.
            if (split > 0) beforePart = fullType.substring(0, split) else split = 0
            var lastPart: String = fullType.substring(split, fullType.length)

            sentence = beforePart.removeSuffix(chNewLine)
            sentence = sentence.removeSuffix("\\s" + chNewLine)
            if (lastPart.startsWith("\n" + chNewLine)) lastPart =
                "\n " + lastPart.removePrefix("\n" + chNewLine)
            val fPart: String =
                if (lastPart.startsWith(chNewLine)) lastPart.removePrefix(chNewLine) else lastPart
            val aa: String = sentence + " " + name + fPart
            val bb: String = makeValuesBold(aa)
            val cc: String = bb.replace("\n", "<br/>")
            val loginSpanned = constants?.fromHtml(cc.removeSuffix("@"))
            edittext.setText(loginSpanned)
        }
        println("SELECTED MAP IS $selectedUserList")
        // The cursor goes just after the inserted name, at the length of sentence plus a space
        // plus the name, or to the end if the text is shorter. The try block catches any exception
        // that setSelection throws.
        val mCursorPosition = (sentence + " " + name).length
        try {
            val mCursorPosition = (sentence + " " + name).length
            if (edittext.text.length > mCursorPosition) {
                edittext.setSelection(mCursorPosition)
            } else {
                edittext.setSelection(edittext.text.length)
            }
        } catch (e: Exception) {

        }


    }

    /**
     * Wires the inline bar, the send button and the inline text watcher. It runs at the end of
     * init, so it can run again.
     */
    private fun clickListeners() {
        // A tap on the bottom bar opens the dialog editor instead of using the inline box.
        mainView.findViewById<RelativeLayout>(R.id.bottomBar).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openCommentBoxForActivityStatus()
            }
        })
        // Send: every tagged user whose trimmed label still appears in the text, case-sensitively,
        // goes into the users array. An empty text only shows a toast.
        mainView.findViewById<ImageView>(R.id.sendBtn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val users = JSONArray()
                getDescription =
                    mainView.findViewById<EditLight>(R.id.etDescription)?.text.toString()
                        .trim()
                for (i in selectedUserList!!) {
                    println("The Item is $i")
                    val modify = usersList?.find {
                        it.id == i
                    }
                    if (getDescription.contains(
                            modify?.label?.trim()?.toString()!!,
                            false
                        )
                    ) users.put(modify!!.id)
                }
                println("The JSON Array of users is $users")
                println("The get html is ${makeValuesBold(getDescription)}")
                if (getDescription.isEmpty()) {
                    actContext?.let {
                        toast(
                            it,
                            activity?.resources?.getString(R.string.enter_note_title_description)!!
                        )
                    }
                } else {

                    // The order of this positional array matters to AddComment: id, HTML body,
                    // slug, true, "add_note_screen", "", then the job id only for the "service"
                    // slug. The dialog version adds an eighth value, the approval checkbox.
                    val dataToPass = arrayOf(
                        dataId,
                        makeValuesBold(getDescription),
                        slugValue,
                        true,
                        "add_note_screen",
                        "",
                        if (slugValue == "service") arguments?.getString(constants?.jobDetId) else ""
                    )
                    // Activity slugs post to the activity endpoint, and all other slugs to the
                    // general one.
                    if (actList.contains(slugValue)) {
                        addComment?.callAddCommentForActivity(dataToPass, users)
                    } else {
                        addComment?.callAddComment(dataToPass, users)
                    }
                }
            }
        })
        val etDescriptionView = mainView.findViewById<EditLight>(R.id.etDescription)
        // Detaches the watcher left by an earlier init, so that each change is handled only once.
        descriptionWatcher?.let { etDescriptionView.removeTextChangedListener(it) }
        descriptionWatcher = object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The Editable is cast to Spannable so that URLs are linked again after each edit.
                Linkify.addLinks(p0!! as Spannable, Linkify.WEB_URLS)
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            // Finds the word that contains the change by walking back from start to a space or
            // newline. Example: "hi @an" with start 5 reads the characters at 5, 4 and 3, stops at
            // the space at 2 and gets "@an", so the query is "an".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                var sentence = ""
                if (s.toString().contains("@")) {
                    // walk back from the cursor to the start of the current word
                    var word = ""
                    var i = start
                    while (i >= 0) {
                        // After a deletion, start can be at or past the end of the text, so
                        // indexes out of range are skipped instead of read.
                        if (i >= s.toString().length) {
                            i--
                            continue
                        }
                        if (s.toString()[i].toString() == " " || s.toString()[i].toString() == "\n") break
                        word += s.toString()[i]
                        i--
                    }
                    val reversedWord = word.reversed()
                    if (reversedWord.startsWith("@")) sentence = reversedWord
                    // A text that is exactly "@" opens the list with an empty query.
                    if (s.toString().equals("@", true)) sentence = "@"
                }

                if (sentence.isNotEmpty()) {
                    val dataToBeSearched =
                        sentence.removePrefix("@")


                    // The inline box matches the query anywhere in the label, ignoring case, and
                    // an empty query matches every user. The dialog box matches only at the start
                    // of the label.
                    filteredList = usersList?.filter {
                        it.label?.toLowerCase()?.contains(dataToBeSearched.toLowerCase())!!
                    }!!

                    if (dataToBeSearched == "@") {
                        filteredList = usersList?.filter {
                            it.label?.toLowerCase()?.contains(dataToBeSearched.toLowerCase())!!
                        }!!
                    }

                    // start goes to the adapter and comes back as the tag value that setTaglist
                    // uses to find the query.
                    userAdapter?.updateList(filteredList!!, start)

                    // Both branches do the same thing: the card is shown only when at least one
                    // user matches.
                    if (dataToBeSearched.isEmpty()) {
                        if (filteredList != null && filteredList?.size!! > 0)
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE else dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                            View.GONE
                    } else {
                        if (filteredList != null && filteredList?.size!! > 0)
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE else dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                            View.GONE
                    }
                } else {
                    dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                }

                // Each edit prunes the tags, so deleting a name in the text also drops that user's
                // id.
                removeDeletedUser(mainView.findViewById<EditLight>(R.id.etDescription))
            }
        }
        etDescriptionView.addTextChangedListener(descriptionWatcher)
    }


    /**
     * Opens a dialog editor that is 80% of the screen width; for example, a width of 1080 gives
     * 1080 - 216 = 864. It cannot be cancelled by tapping outside or pressing back, so only the X
     * icon, Cancel, or a successful OK closes it.
     */
    fun openCommentBoxForActivityStatus() {
        val deviceSize = context?.getScreenWidth()!!
        val width = deviceSize - ((deviceSize * 20) / 100)
        dialog = Dialog(context!!, R.style.DimBackgound)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.dialog_add_comment)
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.show()
        // The user adapter must be built for the dialog's edit text before it is attached to the
        // dialog's list.
        addUserAdapter(dialog?.findViewById(R.id.etDescription)!!)
        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        dialog?.findViewById<RecyclerView>(R.id.userRecyclerView)?.adapter = userAdapter

        dialog?.findViewById<RelativeLayout>(R.id.topBar)
            ?.setBackgroundColor(context?.changeTopBarColor()!!)

        dialog?.findViewById<ImageView>(R.id.IVCancel)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog?.dismiss()
            }
        })
        dialog?.findViewById<TextRegular>(R.id.tvCancel)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog?.dismiss()
            }
        })
        // The approval checkbox is shown only for deals and leads; for other slugs it stays
        // hidden.
        if (slugValue.equals("deals") || slugValue.equals("leads")) dialog?.findViewById<CheckNormal>(
            R.id.approvedComment
        )?.visibility = View.VISIBLE else dialog?.findViewById<CheckNormal>(R.id.approvedComment)
            ?.visibility = View.GONE
        dialog?.findViewById<TextRegular>(R.id.tvOk)?.setOnClickListener(object :
            View.OnClickListener {
            // Works like the inline send, but closes the dialog first and adds the checkbox state
            // as an eighth value. That value is null if the checkbox view is not found.
            override fun onClick(p0: View?) {
                val users = JSONArray()
                val result =
                    dialog?.findViewById<EditLight>(R.id.etDescription)?.text.toString().trim()
                for (i in selectedUserList!!) {
                    println("The Item is $i")
                    val modify = usersList?.find {
                        it.id == i
                    }
                    if (result.contains(
                            modify?.label?.trim()?.toString()!!,
                            false
                        )
                    ) users.put(modify!!.id)
                }
                if (result.isEmpty()) {
                    context?.let { toast(it, "Please add comment before save.") }
                } else {
                    Log.e("result is------->", slugValue + "")
                    dialog?.dismiss()
                    val dataToPass = arrayOf(
                        dataId,
                        makeValuesBold(result),
                        slugValue,
                        true,
                        "add_note_screen",
                        "",
                        if (slugValue == "service") arguments?.getString(constants?.jobDetId) else "",
                        dialog?.findViewById<CheckNormal>(R.id.approvedComment)?.isChecked
                    )

                    if (actList.contains(slugValue)) {
                        addComment?.callAddCommentForActivity(dataToPass, users)
                    } else {
                        addComment?.callAddComment(dataToPass, users)
                    }
                }
            }
        })
        dialog?.findViewById<EditLight>(R.id.etDescription)?.movementMethod =
            LinkMovementMethod.getInstance()
        dialog?.findViewById<EditLight>(R.id.etDescription)?.let { showKeyboard(it) }

        Linkify.addLinks(dialog?.findViewById<EditLight>(R.id.etDescription)!!, Linkify.WEB_URLS)
        dialog?.findViewById<EditLight>(R.id.etDescription)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                Linkify.addLinks(p0!! as Spannable, Linkify.WEB_URLS)
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                // Uses start + before as the point to scan back from. When start is 1 it uses the
                // whole length instead. Example: typing "a" after "@" gives start 1, so the scan
                // starts at 2, skips that index, then reads "a" and "@".
                var spos: Int = start + before
                if (start == 1) spos = s.toString().length
                var sentence = ""
                if (s.toString().contains("@")) {
                    Log.e("---->", "${start}-----${before}---${count}")
                    // walk back from the cursor to the start of the current word
                    var word = ""
                    var i = spos
                    while (i >= 0) {
                        if (i >= s.toString().length) {
                            i--
                            continue
                        }
                        if (s.toString()[i].toString() == " " || s.toString()[i].toString() == "\n") break
                        word += s.toString()[i]
                        i--
                    }
                    val reversedWord = word.reversed()
                    Log.e(
                        "check search--->",
                        reversedWord.reversed()
                    )
                    if (reversedWord.startsWith("@")) sentence = reversedWord
                    if (s.toString().equals("@", true)) sentence = "@"
                }

                if (sentence.isNotEmpty()) {
                    val dataToBeSearched =
                        sentence.removePrefix("@")

                    // A prefix match, ignoring case: the query "an" matches "Ann" but not "Joann".
                    filteredList = usersList?.filter {
                        it.label?.toLowerCase()?.startsWith(dataToBeSearched.toLowerCase())!!
                    }!!

                    if (dataToBeSearched == "@") {
                        filteredList = usersList?.filter {
                            it.label?.toLowerCase()
                                ?.startsWith(dataToBeSearched.toLowerCase())!!
                        }!!
                    }
                    Log.e(
                        "serached data--->",
                        start.toString() + "<----NAME------>" + dataToBeSearched + "----" + before
                    )
                    // spos is passed instead of start, so setTaglist receives the same position
                    // this scan used.
                    userAdapter?.updateList(filteredList!!, spos)
                    if (dataToBeSearched.isEmpty()) {
                        if (filteredList != null && filteredList?.size!! > 0)
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE else dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                            View.GONE
                    } else {
                        if (filteredList != null && filteredList?.size!! > 0)
                            dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                                View.VISIBLE else dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility =
                            View.GONE
                    }
                } else {
                    dialog?.findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                }

                // The dialog's own text is pruned, not the inline box's.
                removeDeletedUser(dialog?.findViewById(R.id.etDescription)!!)
            }

        })
    }

    /**
     * Turns plain text into the HTML body that is sent: tagged names become mention anchors and
     * URLs become links. Names are first swapped for placeholders and only then for anchors, so the label
     * text inside an anchor is never scanned for another name. Example: id "12", label "Ann", "hi
     * Ann" gives "hi " plus a placeholder and then "hi <u><font color='#368DF7'><a href=settings/users/single/12
     * class=mention>Ann</a></font></u>". Every selected id must exist in usersList, otherwise the
     * find()!! throws.
     */
    fun makeValuesBold(value: String): String {
        Log.e("selectedUserList---->", selectedUserList.toString())
        var origin = value
        val listo = ArrayList<SingleUser>()
        // Resolves every selected id to its user; this throws if any id is missing from usersList.
        for (i in selectedUserList?.indices!!) {
            listo.add(usersList?.find { it.id == selectedUserList?.get(i)!! }!!)
        }

        // longest names first, so a name contained in another one is not replaced too early
        if (!listo.isEmpty())
            // The sort is descending by label length, so "Ann Lee" is replaced before "Ann".
            Collections.sort(listo, Collections.reverseOrder(Comparator<SingleUser> { first, second ->
                (first.label?.length ?: 0) - (second.label?.length ?: 0)
            }))

        for (j in listo.indices) {
            val value = listo[j].label?.trim()?.toString()
            if (origin.contains(value!!, true)) {
                val matcher = Pattern.compile(Pattern.quote(value)).matcher(origin)
                while (matcher.find()) {
                    val index = matcher.start() - 1
                    val notString =
                        if (index < 0 || origin.length <= index) " " else origin[index].toString()
                    if (notString == " " || notString == "\n") {
                        // A placeholder takes the place of the name, so the anchor markup added
                        // later is never matched against another label.
                        origin = origin.replace(value, mentionKey(j), false)
                    }
                }
            }
        }

        // The second pass swaps each placeholder for its user's anchor; index i matches the
        // placeholder index j used above.
        for (i in 0 until listo.size) {
            if (origin.contains(mentionKey(i))) origin =
                origin.replace(mentionKey(i), addHrefTag(listo[i].id!!, listo[i].label?.trim()?.toString()!!))
        }

        val links = pullLinks(origin)
        var searchFrom = 0
        for (i in 0 until links.size) {
            val at = origin.indexOf(links[i], searchFrom)
            if (at < 0) continue
            val tag = addHrefTagLink(links[i])
            origin = origin.replaceRange(at, at + links[i].length, tag)
            searchFrom = at + tag.length
        }
        println("The Sending String value is $origin")
        Log.e("converted sentecnce--->", origin)
        return origin
    }

    fun pullLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()

        // Case 1: More than or equal to 1 URLs
        // followed by comma or a dot or a space or end of line
        val regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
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

    /**
     * U+E000 is in Unicode's private-use range, so a placeholder will not match ordinary typed
     * text; the index keeps each user's placeholder distinct.
     */
    private fun mentionKey(index: Int): String = "\uE000" + index + "\uE000"

    /**
     * The link text is placed unchanged in both the href and the anchor text.
     */
    private fun addHrefTagLink(link: String): String {
        return "<a href='$link'>$link</a>"
    }

    /**
     * Builds an underlined, coloured anchor with a relative href of "settings/users/single/" plus
     * the id and a class of mention. The name is trimmed.
     */
    private fun addHrefTag(value: String, name: String): String {
        return "<u><font color='#368DF7'><a href=" + "settings/users/single/" + value + " class=mention" + ">" + name.trim() + "</a></font></u>"
    }


    /**
     * For leads and deals it shows the type spinner and leaves loading to the selection listener;
     * Android normally reports the initial selection to that listener as well. For any other slug
     * it hides the spinner and loads at once.
     */
    private fun addSpinner() {
        if (slugValue == "leads" || slugValue == "deals") {
            mainView.findViewById<Spinner>(R.id.typeSpinner)?.visibility = View.VISIBLE
            statusSpinnerAdapter =
                StatusSpinnerAdapter(requireContext(), slugValue?.let { commentSpinnerArray(it) }!!)
            mainView.findViewById<Spinner>(R.id.typeSpinner)?.adapter = statusSpinnerAdapter
            mainView.findViewById<Spinner>(R.id.typeSpinner)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        p0: AdapterView<*>?,
                        p1: View?,
                        p2: Int,
                        p3: Long
                    ) {
                        // Position 1 hides the input and loads the slug's own comments, 2 loads activity
                        // comments, and 0 loads all comments by module id.
                        setTypeSpinnerBg(p2)
                        // Position 1 also hides the inline input; any other position shows it
                        // again.
                        if (slugValue == "leads" || slugValue == "deals") {
                            if (p2 == 1) mainView.findViewById<EditLight>(R.id.etDescription)
                                ?.visibility =
                                View.GONE else mainView.findViewById<EditLight>(R.id.etDescription)?.visibility =
                                View.VISIBLE
                            if (p2 == 2) {
                                callGetComments("activity_comments_by_mod_id")

                            } else {
                                if (p2 == 1) {
                                    slugValue?.let { callGetComments(it) }
                                } else {
                                    callGetComments("all_comments_by_mod_id")
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {
                    }
                }
        } else {
            mainView.findViewById<Spinner>(R.id.typeSpinner)?.visibility = View.GONE
            if (actList.contains(slugValue)) {
                getActivityComments()
            } else {
                callGetComments(slugValue!!)

            }
        }
    }

    /**
     * Position 0 uses the neutral background; every other position uses the highlighted one.
     */
    fun setTypeSpinnerBg(position: Int) {
        if (position == 0) {
            mainView.findViewById<Spinner>(R.id.typeSpinner)
                ?.setBackground(ContextCompat.getDrawable(context!!, R.drawable.spinner_bg_unselected))
        } else {
            mainView.findViewById<Spinner>(R.id.typeSpinner)
                ?.setBackground(context?.changeSpinnerColor())
        }
    }

    /**
     * Builds the query map for the general comments endpoint and enqueues the request with a
     * three-slot count array of nulls. "deals" is sent with trigger "leads", and
     * "all_comments_by_mod_id" adds slug "leads". The token comes from the top-level myPreference,
     * not the myPreferences field. dataId must be set, or the "!!" throws.
     */
    @SuppressLint("SetTextI18n")
    fun callGetComments(screenWhereFrom: String) {
        val mCall: Call<CommentResponse>?
        val countArray = arrayOfNulls<Int>(3)
        var map = HashMap<String, Any?>()
        map["uidKey"] = myPreference!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreference!!.ccode.getValueFromPreference()
        map["call"] = "app"
        if (screenWhereFrom == "deals") {
            map["trigger"] = "leads"
        } else map["trigger"] = screenWhereFrom
        map["mod_id"] = dataId!!
        if (screenWhereFrom == "all_comments_by_mod_id") {
            map["slug"] = "leads"
        }
        mCall = serviceApiGet?.getCommentsOnDetail(map)
        mCall?.enqueue(GetCommentsCallback(this, countArray))
    }

    /**
     * Activity slugs are queried by activity_id with trigger "activity_comments". The callback
     * posts the number of comments returned as the tab count.
     */
    private fun getActivityComments() {
        var map = HashMap<String, Any?>()
        map = HashMap()
        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["activity_id"] = dataId!!
        map["call"] = "app"
        map["trigger"] = "activity_comments"
        val mCall = serviceApiGet?.getActivitiesComments(map)
        mCall?.enqueue(ActivityCommentsCallback(this))
    }
}
