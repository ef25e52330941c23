/*
 * Screen for writing a comment that can mention users with "@", or, when a "desc" extra is
 * present, for showing an existing comment read-only. The user list and the save confirmation both
 * arrive as EventBus events, so they only reach the screen between onStart and onStop. While
 * typing, the "@" word before the edit position filters the users shown in a card. Picking a user
 * stores its id in selectedUserList, and setTaglist rewrites the text with that user's label. On
 * save, makeValuesBold turns labels into mention anchors and URLs into links, and the HTML body is
 * sent with the ids whose labels still appear.
 */
package com.melvivio.crm.classes

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.SingleUser
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getStringValue
import com.melvivio.crm.Utils.makeTextColored
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.GetAllUsers
import com.melvivio.crm.WebApi.detail.AddComment
import com.melvivio.crm.adapters.UserAdapter
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.TextNormal
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class AddNoteScreen : AppCompatActivity() {
    /**
     * Ids of the users tagged so far. removeDeletedUser prunes it after every edit, and
     * makeValuesBold and the save handler read it to find which labels to convert.
     */
    private var selectedUserList: MutableList<String>? = mutableListOf()
    /**
     * getDataId and getSlug are read from the intent under the keys held by Constant and are
     * passed unchanged to the add-comment call.
     */
    private var getDataId: String? = null
    /**
     * Trimmed editor text, captured when the done button is pressed.
     */
    private var getDescription: String? = null
    private var getSlug: String? = null
    /**
     * Full user list from the all-users event. Every id in selectedUserList is looked up here with
     * a non-null assertion, so each tagged id must exist in this list.
     */
    private var usersList: MutableList<SingleUser>? = mutableListOf()
    /**
     * The list the adapter currently shows. The selection callback indexes it by adapter position,
     * so it must be reassigned whenever the adapter receives a new list.
     */
    private var filteredList: MutableList<SingleUser>? = mutableListOf()
    private var userAdapter: UserAdapter? = null
    private var context: Context? = null
    private var addComment: AddComment? = null
    private var getAllUsers: GetAllUsers? = null
    private var myPreference: MyPreferences? = null
    private var constant: Constant? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below Android O the screen is locked to portrait; from O onward the orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        changeThemes(this)
        // we are adding animation.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_add_comment)
        // we are initializing our view.
        init()

    }

    /**
     * Plays the exit animation on every finish, including after a successful save and on the back
     * icon.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop, so events posted while the activity is stopped are
        // not delivered to this screen.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {
        // "add_note_screen" with data == true means the comment was saved, so result 1 is
        // returned; "add_note_screen_all_users" carries the user list fetched by getUsers().
        if (event.check == "add_note_screen" && event.data == true) {
            this.setResult(1)
            finish()
        } else if (event.check == "add_note_screen_all_users") {
            // The payload is cast without a check. filteredList receives the same list object as
            // usersList until the next filtering builds a new list.
            val usersResponse: UsersResponse = event.data as UsersResponse
            this.usersList = usersResponse.users
            this.filteredList = usersResponse.users!!
            this.userAdapter?.updateList(usersResponse.users!!)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Drops from selectedUserList each id whose label no longer starts a word in the editor text,
     * so deleted mentions are not sent. It works on a local copy of the text, where every label
     * found at a word start is swapped for the user's id; any selected id missing from that copy
     * is then removed. The editor itself is never changed. Any exception, including a selected id
     * absent from usersList, is swallowed, and if it happens before the final loop nothing is
     * removed.
     */
    private fun removeDeletedUser(
        edittext: EditText
    ) {
        try {

            if (selectedUserList!!.isNotEmpty()) {
                if (edittext.text.toString().isNotEmpty()) {
                    var myString = edittext.text.toString()
                    // Create a copy of the original selectedUserList
                    val selectedUsersCopy = mutableListOf<SingleUser>()

                    // Add selected users to selectedUsersCopy
                    for (id in selectedUserList!!.indices) {
                        val index = selectedUserList!![id]
                        val user = usersList?.find { it.id == index }
                        selectedUsersCopy.add(user!!)
                    }
                    // Labels are processed in reverse alphabetical order so that a label extending
                    // another goes first. For example, with "Team" and "Team Lead" selected, "Team
                    // Lead" sorts ahead and becomes an id before "Team" could match inside it.
                    val comparator: Comparator<SingleUser> = compareBy { it.label!! }
                    val reversedComparator = comparator.reversed()
                    // Sort the copy list in reverse alphabetical order
                    Collections.sort(selectedUsersCopy, reversedComparator)
                    // Iterate over the sorted copyItemsList
                    for (i in selectedUsersCopy.indices) {
                        val index = selectedUsersCopy[i].label!!
                        val indexValue = index.trim()

                        // The presence check ignores case, but the pattern and replace below are
                        // case-sensitive. A label typed in a different case is therefore not
                        // swapped, and its id is dropped by the loop at the end.
                        if (myString.contains(indexValue, true)) {
                            val r = Pattern.compile(Pattern.quote(indexValue))
                            val m: Matcher = r.matcher(myString)
                            // Iterate over matches
                            while (m.find()) {
                                val matchStart: Int = m.start()

                                // Replace the label with the user id when it starts a word
                                val val1 = matchStart - 1
                                // The character before the match decides whether the match starts
                                // a word. A match at index 0 or 1 keeps the default space, because
                                // index 0 is never read.
                                var nextValue: String = " "
                                if (val1 > 0 && myString.length > val1) {
                                    nextValue = myString[val1].toString()
                                }
                                if (nextValue == " " || nextValue == "\n") {
                                    val nextElementId = selectedUsersCopy[i].id!!
                                    // This replaces every occurrence of the label in the copy,
                                    // while the matcher keeps walking the text it was created on.
                                    myString = myString.replace(indexValue, nextElementId)
                                }
                            }
                        }
                    }

                    // Remove elements from original selectedUserList if they are not found in myString

                    for (id in selectedUserList!!.toList()) {
                        val indexValue = id.trim()
                        if (!myString.contains(indexValue, true)) {
                            selectedUserList?.remove(id)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Creates the helpers, starts the user request, and sets up either the read-only view or the
     * mention-tracking editor, depending on the "desc" extra.
     */
    private fun init() {
        context = this
        constant = Constant()
        addComment = AddComment(context!!)
        myPreference = MyPreferences(context!!)
        getAllUsers = GetAllUsers(context!!)
        // getUsers only starts the request. usersList stays empty until the all-users event
        // arrives, so no suggestions can appear before that.
        getAllUsers?.getUsers()

        userAdapter = UserAdapter(context!!, object : SelectionClickListener {

            // Stale mentions are pruned first so the duplicate check sees the current text. tag is
            // passed to setTaglist as the index around which the typed "@" word is replaced.
            override fun onSelectionClick(position: Int, tag: Int) {
                removeDeletedUser(findViewById<EditLight>(R.id.etDescription))
                val finalText: SingleUser? = filteredList?.get(position)
                if (!selectedUserList!!.contains(finalText!!.id!!)) {
                    this@AddNoteScreen.selectedUserList?.add(finalText.id!!)
                    setTaglist(findViewById<EditLight>(R.id.etDescription), finalText, tag)
                } else {
                    context?.let { toast(it, "user already tagged") }
                }
            }
        })

        getDataId = intent.getStringExtra(constant?.itemId)
        getSlug = intent.getStringExtra(constant?.itemName)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        findViewById<RecyclerView>(R.id.userRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.userRecyclerView).adapter = userAdapter

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // The link movement method lets taps on linked text act as links, and Linkify marks web
        // URLs already present in the text.
        findViewById<EditLight>(R.id.etDescription).movementMethod = LinkMovementMethod.getInstance()
        Linkify.addLinks(findViewById<EditLight>(R.id.etDescription), Linkify.WEB_URLS)
        // With a "desc" extra the screen only displays a comment: done is hidden and editing is
        // disabled. The text is first set from HTML and then replaced by the colored spannable
        // from makeTextColored.
        if (intent.hasExtra("desc")) {
            var desc = intent.getStringExtra("desc")
            findViewById<ImageView>(R.id.ivDone).visibility = View.GONE
            findViewById<EditLight>(R.id.etDescription).setText(
                Html.fromHtml(
                    intent.getStringExtra("desc")
                )
            )
            findViewById<TextNormal>(R.id.tvTitle).text = getString(R.string.view_comment)
            findViewById<EditLight>(R.id.etDescription).isEnabled = false
            findViewById<ImageView>(R.id.ivDone)?.visibility = View.GONE
            findViewById<EditLight>(R.id.etDescription)?.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.black_like_color
                )
            )
            val spannableString = makeTextColored(desc!!)
            findViewById<EditLight>(R.id.etDescription)?.setText(
                spannableString,
                TextView.BufferType.SPANNABLE
            )

        } else {
            // In edit mode, every change relinks web URLs, looks for an "@" word ending at the
            // edit position to filter the suggestion card, and prunes removed mentions.
            findViewById<EditLight>(R.id.etDescription).addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    Linkify.addLinks(s as Spannable, Linkify.WEB_URLS)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                    // realStart is the index to search back from. Typing one character at index 5
                    // gives start 5 and before 0, so realStart is 5. When start is 1, the search
                    // begins past the end of the text instead.
                    var realStart = if (start == 1) {
                        s.toString().length
                    } else {
                        start + before
                    }

                    val textStr: String = s.toString()
                    // Collect the word being typed before the cursor if it starts with "@"
                    var tagStr = ""
                    if (textStr.contains("@")) {
                        // Walks left from realStart, collecting characters until a space or
                        // newline. For "hi @jo" with realStart 5 it collects "oj@", which reversed
                        // gives "@jo".
                        var i = realStart
                        var ch = ""
                        while (i >= 0) {
                            if (i < textStr.length) {
                                if (textStr[i].toString() != " " && textStr[i].toString() != "\n") {
                                    ch += textStr[i]
                                } else {
                                    break
                                }
                            }
                            i--
                        }
                        ch = ch.reversed()
                        if (ch.startsWith("@")) {
                            tagStr = ch
                        }
                        // Text that is exactly "@" yields the tag "@", so typing the first
                        // character of the text offers every user.
                        if (textStr.equals("@", true)) {
                            tagStr = "@"
                        }


                    }
                    if (tagStr.isNotEmpty()) {
                        // After the "@" is removed, an empty query matches every label, since any
                        // string contains the empty string. Otherwise labels are matched ignoring
                        // case, so "jo" matches any label containing "Jo".
                        tagStr = tagStr.removePrefix("@")
                        filteredList = usersList!!.filter { it.label!!.lowercase(Locale.getDefault()).contains(tagStr.lowercase(Locale.getDefault())) }.toMutableList()
                        if (tagStr == "@") {
                            filteredList = usersList!!.filter { it.label!!.lowercase(Locale.getDefault()).contains(tagStr.lowercase(Locale.getDefault())) }.toMutableList()
                        }
                        userAdapter?.updateList(filteredList!!,realStart)
                        // The card is shown only when at least one user matches; realStart was
                        // handed to the adapter along with the list.
                        if (tagStr.isEmpty()) {
                            if (filteredList != null && filteredList!!.size>0){
                                findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.VISIBLE
                            } else{
                                findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                            }
                        } else {
                            if (filteredList != null && filteredList!!.size>0){
                                findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.VISIBLE
                            } else{
                                findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                            }
                        }
                    } else {
                        findViewById<CardView>(R.id.recyclerCardView)?.visibility = View.GONE
                    }
                    // Runs after every edit, so deleting a mention's text removes its id before
                    // the next selection or save.
                    removeDeletedUser(findViewById<EditLight>(R.id.etDescription)!!)
                }
            })
        }
        clickListeners()
    }

    /**
     * Replaces the "@" word ending at splitis with the chosen user's label, then rebuilds the
     * whole editor text through makeValuesBold. The new user's id is already in selectedUserList,
     * so its label becomes a mention anchor along with the others. The method finds the nearest
     * "@" at or before splitis and takes begtext as the characters from there through splitis. The
     * cursor is then placed just after the inserted label.
     */
    fun setTaglist(edittext: EditText, singleUser: SingleUser, splitis: Int) {
        var splitIndex = splitis
        // Get the full text from the editText widget
        var remainingText = edittext.text.toString()

        // Get the tag (name of the user) to be added to the text
        val tag = singleUser.label

        var valZero: Int
        var begtext: String
        var beforeText = ""
        if (splitIndex == remainingText.length - 1 && !remainingText.contains("\n") && !remainingText.contains(" ") && remainingText.contains(
                "\\s"
            )
        ) {
            begtext = remainingText
            remainingText = remainingText.replace(remainingText, "")
            valZero = 0
            splitIndex = 0
        } else {
            // Find the position of the last "@" before the split index
            valZero = 0
            // The scan stops at index 1, so an "@" at index 0 leaves valZero at 0; the
            // start-of-text case is handled further down.
            for (i in splitIndex downTo 1) {
                if (remainingText.length > i && remainingText[i].toString() == "@") {
                    valZero = i
                    break
                }
            }
            val valZeroTemp = splitIndex + 1

            begtext = ""
            for (i in valZero until valZeroTemp) {
                if (remainingText.length > i) {
                    begtext += remainingText[i]
                    // splitIndex drops by the running length of begtext on each step, not by one.
                    // For "hi @jo" starting from 5 it goes 4, 2, -1, with valZero 3 and begtext
                    // "@jo".
                    splitIndex -= begtext.length
                }
            }
            // Reached when the "@" word opens the text. For "@jo" with splitis 2, splitIndex falls
            // 1, -1, -4, so valZero becomes 3 and splitIndex 0, and the prefix branch below treats
            // the whole word as the prefix.
            if (splitIndex < 0 && valZero == 0 && begtext.length > 0 && remainingText.startsWith(begtext)) {
                valZero = begtext.length
                splitIndex = 0
            }
            if (valZero > splitIndex) {
                try {
                    remainingText.removeRange(splitIndex, valZero).toString()
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        }

        // Split the text around the typed tag, put the user's name in its place
        // and set the converted text to the editText widget
        if (valZero > 0) {
            var endText = ""
            try {
                // For "hi @jo" at valZero 3, startText is "hi " and endText is whatever follows
                // "@jo", here empty.
                var startText = remainingText.substring(0, valZero)
                endText = remainingText.substring(valZero, remainingText.length).removePrefix(begtext)
                if (startText.equals(begtext.removePrefix("@"), true)) {
                    startText = ""
                }
                beforeText = startText.removeSuffix(begtext).removeSuffix("\\s" + begtext)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                Log.e("----", "$valZero---${remainingText.length}")
            }
            // If the remainder begins with a newline followed by the typed word, the word is
            // dropped and the newline is kept, followed by a space.
            if (endText.startsWith("\n$begtext")) {
                endText = "\n " + endText.removePrefix("\n$begtext")
            }
            endText = endText.removePrefix(begtext).removeSuffix(begtext)
            // beforeText and the label are joined by a space. Newlines become "<br/>" after the
            // anchors are built, and a trailing "@" is cut before the HTML is parsed back into the
            // editor.
            val htmData = makeValuesBold("$beforeText $tag$endText").replace("\n", "<br/>")
            edittext.setText(constant?.fromHtml(htmData.removeSuffix("@")))
        } else {
            // No "@" was found: the text is cut at splitIndex, or taken whole as the end part when
            // splitIndex is not positive.
            val startText = if (splitIndex > 0) {
                remainingText.substring(0, splitIndex)
            } else {
                splitIndex = 0
                ""
            }
            var endText = remainingText.substring(splitIndex, remainingText.length)
            beforeText = startText.removeSuffix(begtext).removeSuffix("\\s" + begtext)
            if (endText.startsWith("\n$begtext")) {
                endText = "\n " + endText.removePrefix("\n$begtext")
            }
            if (endText.startsWith(begtext)) {
                endText = endText.removePrefix(begtext)
            }
            val htmData = makeValuesBold("$beforeText $tag$endText").replace("\n", "<br/>")
            edittext.setText(constant?.fromHtml(htmData.removeSuffix("@")))
        }

        System.out.println("SELECTED MAP IS $selectedUserList")
        try {

            // Place the cursor right after the inserted tag
            val orignaltexSize = "$beforeText $tag".length
            // The target index counts beforeText, one space and the label. If the parsed text is
            // shorter than that, the cursor goes to the end instead.
            if (edittext.text.length > orignaltexSize) {
                edittext.setSelection(orignaltexSize)
            } else {
                edittext.setSelection(edittext.text.length)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Converts plain editor text into the HTML body that is saved. Markup characters are escaped,
     * each selected label at a word start becomes the user's id and then a mention anchor, and
     * each URL becomes a link anchor. Going through ids first keeps a label contained in another
     * from being linked twice. Every selected id must exist in usersList, or the non-null
     * assertion in the lookup throws.
     */
    fun makeValuesBold(value: String): String {

        var sendingText: String = escapeMarkup(value)
        Log.e("selectedUserList---->", "$selectedUserList")
        // Create a copy of the original selectedUserList
        val selectedUsersCopy = mutableListOf<SingleUser>()
        // Add selected users to selectedUsersCopy
        for (id in selectedUserList!!.indices) {
            val index = selectedUserList!![id]
            val user = usersList?.find { it.id == index }
            selectedUsersCopy.add(user!!)
        }
        // This is the same ordering as in removeDeletedUser, so a label that extends another is
        // swapped before the shorter one can match inside it.
        val comparator: Comparator<SingleUser> = compareBy { it.label!! }
        val reversedComparator = comparator.reversed()
        // Sort the copy list in reverse alphabetical order
        Collections.sort(selectedUsersCopy, reversedComparator)
        // Iterate over the sorted copyItemsList
        for (i in selectedUsersCopy.indices) {
            val index = selectedUsersCopy[i].label!!
            // The label is escaped the same way as the text, so labels containing "&" or "<" still
            // match.
            val indexValue = escapeMarkup(index.trim())
            if (sendingText.contains(indexValue, true)) {
                val r = Pattern.compile(Pattern.quote(indexValue))
                val m: Matcher = r.matcher(sendingText)

                // Iterate over matches
                while (m.find()) {
                    val matchStart: Int = m.start()

                    // Replace the label with the user id when it starts a word
                    val val1 = matchStart - 1
                    var nextValue: String = " "
                    // As in removeDeletedUser, a match at index 0 or 1 counts as a word start; the
                    // regex below then applies its own boundaries.
                    if (val1 > 0 && sendingText.length > val1) {
                        nextValue = sendingText[val1].toString()
                    }
                    if (nextValue == " " || nextValue == "\n") {
                        val nextElementId = selectedUsersCopy[i].id!!
                        // replace swaps every whole-word occurrence of the label, not only this
                        // match, while the matcher keeps scanning the text as it was before the swap.
                        sendingText = sendingText.replace(Regex("(?<![^ \n])" + Pattern.quote(indexValue) + "(?![\\p{L}\\p{N}_])"), Matcher.quoteReplacement(nextElementId))
                    }
                }
            }
        }


        // Second pass: each id left in the text becomes a mention anchor whose visible text is the
        // escaped, trimmed label.
        for (i in selectedUsersCopy.indices) {
            if (sendingText.contains(selectedUsersCopy[i].id!!)) {
                sendingText = sendingText.replace(selectedUsersCopy[i].id!!, addHrefTag(selectedUsersCopy[i].id!!, escapeMarkup(selectedUsersCopy[i].label!!.trim())))
            }
        }

        // URLs are found in the already escaped text, so an ampersand in a link appears as its
        // entity in both the href and the visible text.
        val listLinks = pullLinks(sendingText)
        var linkFrom = 0
        listLinks.forEach {
            // The search resumes after the previously inserted anchor, so an anchor's own href and
            // text are not matched again, and repeated URLs are wrapped in order.
            val at = sendingText.indexOf(it, linkFrom)
            if (at >= 0) {
                val anchor = addHrefTagLink(it)
                sendingText = sendingText.substring(0, at) + anchor + sendingText.substring(at + it.length)
                linkFrom = at + anchor.length
            }
        }


        println("The Sending String value is $sendingText")
        return sendingText
    }

    fun pullLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()
        val regex =
            "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
        val p = Pattern.compile(regex)
        val m = p.matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            // A URL wrapped in parentheses is returned without them; one with only an opening
            // parenthesis keeps it.
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            links.add(urlStr)
        }
        return links
    }

    /**
     * The link serves as both the href, in single quotes, and the visible text.
     */
    private fun addHrefTagLink(link: String): String {
        return "<a href='${link}'>$link</a>"
    }

    /**
     * "&" is replaced first so the entities produced for "<" and ">" are not escaped again. Quotes
     * are left as they are.
     */
    private fun escapeMarkup(text: String): String {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }

    /**
     * Builds an underlined, colored mention anchor whose relative, unquoted href ends in the
     * user's id.
     */
    fun addHrefTag(value: String, name: String): String {
        return "<u><font color='#368DF7'><a href=settings/users/single/$value class=mention >${name.trim()}</a></font></u>"
    }

    /**
     * Handler for the done button: it checks the text, collects the ids to send and posts the HTML
     * body. The reply comes back as the "add_note_screen" event handled in onCheckLeadConversion.
     */
    private fun clickListeners() {
        findViewById<ImageView>(R.id.ivDone).setOnClickListener {
            var subArray: JSONArray = JSONArray()
            getDescription = findViewById<EditLight>(R.id.etDescription).text.toString().trim()
            // Only tagged users whose trimmed label still occurs in the text, matched
            // case-sensitively, go into the id array.
            for (item in selectedUserList!!) {
                println("The Item is $item")
                val user = usersList?.find { it.id == item }
                if (getDescription!!.contains(user!!.label!!.trim())) {
                    subArray.put(user.id)
                }
            }
            println("The JSON Array of users is $subArray")
            println("The get html is ${makeValuesBold(getDescription!!)}")

            // The emptiness check runs on the trimmed text, so whitespace alone shows the snackbar
            // and nothing is sent.
            if (getDescription?.isEmpty() == true) {
                snackView(findViewById(R.id.parentlayout), getStringValue(this,
                    R.string.enter_note_title_description))
            } else {
                // The "type" extra only chooses which add-comment call is made; both get the same
                // arguments. These are the record id, the HTML body with "<br/>" line breaks, the
                // slug, true, the event check string handled in onCheckLeadConversion, and an
                // empty string.
                if (intent.hasExtra("type")) {
                    addComment?.callAddCommentForActivity(
                        arrayOf(
                            getDataId,
                            makeValuesBold(getDescription!!).replace("\n", "<br/>"),
                            getSlug,
                            true,
                            "add_note_screen",
                            ""
                        ),
                        subArray
                    )
                } else {
                    addComment?.callAddComment(
                        arrayOf(
                            getDataId,
                            makeValuesBold(getDescription!!).replace("\n", "<br/>"),
                            getSlug,
                            true,
                            "add_note_screen",
                            ""
                        ),
                        subArray
                    )
                }
            }
        }
    }

    /**
     * Strips "<p>", "</p>" and "<p dir="ltr">" tags and keeps all other markup. Null or empty
     * input returns an empty string.
     */
    fun handleHtmlTags(value: String?): String {
        if (value.isNullOrEmpty()) {
            return ""
        } else {
            var removePtag = value.replace("<p>".toRegex(), "")
            var removeClosePtag = removePtag.replace("</p>".toRegex(), "")
            var removeLTRptag = removeClosePtag.replace("<p dir=\"ltr\">".toRegex(), "")
            return removeLTRptag
        }
    }
}
