/*
 * Shows the comment list for a week and lets the user post a new comment, either from an inline
 * field or from a pop-up dialog. The "from" argument picks one of two modes: without it, a
 * SingleUser parsed from "detail" supplies the user id and week; with it, the "week" and "dayIs"
 * arguments are used, and each posted text gets a makeRedComment("Office-"+dayIs) prefix. Both
 * post paths pass a five-element array to AddComment.callAddWtpComment, and callGetComments
 * reloads the list through ServiceApi. Outcomes reach the fragment as AnyEvent posts on EventBus,
 * which it receives only between onStart and onStop.
 */
package com.melvivio.crm.classes.wp

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleComment
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Response.AuthResponse.wp.WpComments
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.getStringValue
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.WebApi.detail.AddComment
import com.melvivio.crm.adapters.WpCommentAdapter
import com.melvivio.crm.classes.wp.WpDetail.WPDetailMain
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddWpCommentScreen : Fragment() {

    private var serviceGet: ServiceApi?= null
    private var constant: Constant? =null
    /**
     * Replaced by each successful load; its size decides which of the list or the empty label is
     * shown, and where the list scrolls.
     */
    var commentList = ArrayList<SingleComment>()
    private var myPreference: MyPreferences? = null
    private var addComment: AddComment? = null

    var wpCommentsAdapter: WpCommentAdapter? = null

    var mainView: View?= null

    /**
     * Set only in user mode, from the parsed user's wtp_user_id.
     */
    private var getDataId: String? = ""
    private var getDescription: String? = ""

    var dialog: Dialog?= null

    /**
     * weekSelected and dayIs are set only when the "from" argument is present.
     */
    private var weekSelected: String? = ""
    private var dayIs: String? = ""
    private var singleUser: SingleUser? = null


    /**
     * Runs on the main thread, and only while the fragment is registered. The tag
     * "add_wp_comment_screen" with true reloads the list and clears the inline field. The same tag
     * with false, or "wtp_comments" with true, returns result code 2 with comment_Added and
     * finishes the activity. Any other pairing, such as "wtp_comments" with false, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {
        if (event.check == "add_wp_comment_screen" && event.data == true) {
            callGetComments()
            mainView?.findViewById<EditLight>(R.id.etDescription)?.setText("")
            // Blanks the stored value under keyRefreshList; the !! throws if that key is null.
            myPreference?.let { it.saveStringValues(it.keyRefreshList!!, "") }
        } else if (event.check == "add_wp_comment_screen" && event.data == false) {
            val resultIntent = Intent()
            resultIntent.putExtra("comment_Added", true)
            activity!!.setResult(2, resultIntent)
            activity!!.finish()
        } else if (event.check == "wtp_comments" && event.data == true) {
            val resultIntent = Intent()
            resultIntent.putExtra("comment_Added", true)
            activity!!.setResult(2, resultIntent)
            activity!!.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // init must run after inflation because it finds every view through mainView.
        mainView = inflater.inflate(R.layout.activity_add_wp_comment, container, false)
        init()
        return mainView
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop keeps the pair balanced; events posted
        // while the fragment is stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun init(){
        constant= Constant()
        serviceGet = activity!!.getAppContext().serviceApiGet
        addComment = AddComment(context!!)
        myPreference = MyPreferences(context!!)

        // Every later branch repeats this same test on "from", so the mode is fixed by the
        // arguments for the fragment's lifetime.
        if(arguments?.getString("from")==null) {
            var datum: String? = arguments?.getString("detail")
            // callGetComments later reads singleUser?.week with !!, so in this mode "detail" must
            // hold a user JSON that has a week.
            singleUser = Gson().fromJson(datum, SingleUser::class.java)

            getDataId = singleUser?.wtp_user_id
        }else{
            weekSelected = arguments?.getString("week")
            dayIs = arguments?.getString("dayIs")
            // The !! makes a "week" argument required in this mode.
            Log.e("weekSelected----->",weekSelected!!)
        }

        // The adapter is attached before the first load so that updateAdapter in the callback has
        // a list to fill.
        wpCommentsAdapter = WpCommentAdapter(context!!)

        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = wpCommentsAdapter

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val horizontalDivider = ContextCompat.getDrawable(context!!, R.drawable.divider_header_color)
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(horizontalDivider!!)
        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(dividerItemDecoration)


        clickListeners()
        callGetComments()
    }

    private fun backButtonFunctionality() {
        val resultIntent = Intent()
        resultIntent.putExtra("comment_count", commentList.size.toString())
    }

    /**
     * Builds a fresh dialog on each call and stores it in the dialog field, which the button
     * listeners read when they are clicked.
     */
    fun openCommentBoxForActivityStatus() {
        val width: Int = getScreenWidth(context!!)
        // Integer math gives 80% of the screen width; for example, 1080 - 1080*20/100 = 864.
        val newWidth = width - width * 20 / 100

        dialog = Dialog(context!!, R.style.AppDialogTheme)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the close icon, Cancel, or an OK with text can dismiss it.
        dialog?.setCancelable(false)
        dialog!!.setContentView(R.layout.dialog_add_comment)

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog!!.show()

        dialog?.findViewById<RelativeLayout>(R.id.topBar)?.setBackgroundColor(context?.changeTopBarColor()!!)

        val imClose: ImageView? = dialog?.findViewById(R.id.IVCancel)
        imClose?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dialog?.dismiss()
            }
        })

        val tvCancel: TextRegular? = dialog?.findViewById(R.id.tvCancel)
        tvCancel?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dialog?.dismiss()
            }
        })

        val etDescription: EditLight?= dialog?.findViewById(R.id.etDescription)
        if (etDescription != null) {
            showKeyboard(etDescription)
        }

        val tvOk: TextRegular? = dialog?.findViewById(R.id.tvOk)
        tvOk?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val userArray = JSONArray()
                // Check Validation
                var etDescription = dialog?.findViewById<EditLight>(R.id.etDescription)?.text.toString().trim()
                if(etDescription.isEmpty()){
                    context?.toast("Please add comment before save.")
                }else{
                    // The dialog closes before the request is sent, so nothing shown in it depends
                    // on the request's outcome.
                    dialog?.dismiss()
                    var jSendData: Array<Any?>? = null
                    // Array layout: user id (or ""), text, week, "", tag. The tag matches the
                    // check strings tested in onCheckLeadConversion.
                    if(arguments!!.getString("from")==null) {
                        jSendData = arrayOf(
                                getDataId,
                                etDescription,
                                singleUser?.week,
                                "",
                                "add_wp_comment_screen")
                    }else{
                        // For example, a dayIs of "Mon" prepends makeRedComment("Office-Mon") to
                        // the typed text.
                        etDescription = makeRedComment("Office-"+dayIs)+etDescription
                        jSendData = arrayOf(
                                "",
                                etDescription,
                                weekSelected,
                                "",
                                "wtp_comments")
                    }

                    addComment?.callAddWtpComment(jSendData)

                }
            }
        })

        // Web URLs typed into the field are linkified and can be clicked.
        dialog?.findViewById<EditLight>(R.id.etDescription)?.movementMethod = LinkMovementMethod.getInstance()
        Linkify.addLinks(dialog?.findViewById<EditLight>(R.id.etDescription)!!, Linkify.WEB_URLS)
        // The card holding a list is hidden, so this dialog shows only the input.
        dialog?.findViewById<CardView>(R.id.recyclerCardView)?.setVisibility(View.GONE)

        dialog?.findViewById<EditLight>(R.id.etDescription)?.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that starts with a space is replaced by its trimmed form, which drops
                // whitespace at both ends; for example, " hi " becomes "hi". The setText call runs
                // this listener again, but the trimmed text no longer starts with a space, so the
                // loop stops.
                if (s.toString().startsWith(" ")) {
                    dialog?.findViewById<EditLight>(R.id.etDescription)?.setText(Editable.Factory.getInstance().newEditable(s?.trim()))
                }
            }
            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    private fun clickListeners(){
        // The bottom bar opens the dialog path; the send button below posts from the inline field.
        mainView?.findViewById<RelativeLayout>(R.id.bottomBar)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                openCommentBoxForActivityStatus()
            }
        })

        // Builds the same payload as the dialog's OK button, but the inline text is left in place;
        // it is cleared only when the reload event arrives.
        mainView?.findViewById<ImageView>(R.id.sendBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Check Validation
                getDescription = mainView?.findViewById<EditLight>(R.id.etDescription)?.text.toString().trim()
                if(getDescription!!.isEmpty()){
                    mainView?.findViewById<RelativeLayout>(R.id.parentLayout)?.snackView(activity?.getStringValue(R.string.enter_note_title_description)!!)
                }
                else{
                    var jSendData: Array<Any?>? = null
                    if(arguments!!.getString("from")==null) {
                        jSendData = arrayOf(
                                getDataId,
                                getDescription,
                                singleUser?.week,
                                "",
                                "add_wp_comment_screen")
                    }else{
                        // The prefix is added only to the sent value, so getDescription keeps the
                        // raw text.
                        jSendData = arrayOf(
                                "",
                                makeRedComment("Office-"+dayIs)+getDescription,
                                weekSelected,
                                "",
                                "wtp_comments")
                    }

                    addComment?.callAddWtpComment(jSendData)
                }
            }
        })
    }


    /**
     * Sends the auth values from preferences along with the week; the list updates asynchronously
     * in the callback.
     */
    private fun callGetComments() {
        val hmAuth = HashMap<String, Any?>()
        hmAuth["uidKey"] = myPreference!!.loginToken.getValueFromPreference()
        hmAuth["ccode"] = myPreference!!.ccode.getValueFromPreference()
        hmAuth["call"] = "app"

        // User mode also sends uid; the other mode filters by week only.
        if(arguments!!.getString("from")==null){
            hmAuth["week"] = singleUser?.week!!
            hmAuth["uid"] = getDataId!!
        }else{
            hmAuth["week"] = weekSelected!!
        }

        hmAuth["trigger"] = "wtp_comments"

        // If serviceGet is null, call is null and no request is made.
        val call = serviceGet?.callGetWpComments(hmAuth)

        call?.enqueue(object : Callback<WpComments> {
            override fun onFailure(call: Call<WpComments>, t: Throwable) {
                hideProgress()

                // On a network failure the list is hidden and the empty-state label is shown.
                mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                mainView?.findViewById<TextNormal>(R.id.tvNoComments)?.visibility = View.VISIBLE
                println("Wp Comments-> ${call.request().url()} adn Error ${t.message}")
            }

            override fun onResponse(call: Call<WpComments>, response: Response<WpComments>) {
                // Counts as invalid when the fragment has no context, which covers a detached
                // fragment.
                val isValidate = context?.checkApiServerCode(response.code()) ?: false
                println("Wp Comments-> ${call.request().url()} ")
                if (isValidate) {
                    val responseModel: WpComments? = response.body()
                    // Throws if the body or its comments list is null.
                    commentList = responseModel?.comments!!

                    if(commentList.size > 0) {
                        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                        mainView?.findViewById<TextNormal>(R.id.tvNoComments)?.visibility = View.GONE
                        // WPDetailMain's shared button gets a count label, but only for a
                        // non-empty list; an empty result leaves its old label as it was.
                        if(WPDetailMain.btnComment!=null)
                            WPDetailMain.btnComment?.text = "Comments (${commentList.size})"
                    }
                    else {
                        mainView?.findViewById<TextNormal>(R.id.tvNoComments)?.visibility = View.VISIBLE
                        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                    }
                    wpCommentsAdapter?.updateAdapter(commentList)

                    if(commentList.size > 0) {
                        // Posting the scroll lets the RecyclerView lay out the new items first;
                        // with 5 comments it scrolls to index 4, the last item.
                        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.post {
                            // Call smooth scroll
                            mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(commentList.size-1)
                        }
                    }
                }else{
                    // A rejected server code hides the list but leaves the empty-state label's
                    // visibility unchanged.
                    mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                }
            }
        })
    }

}
