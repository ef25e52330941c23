/*
 * Shows server notifications as RecyclerView rows and opens a detail dialog for the row that is
 * tapped. updateAdapter replaces the whole list. Each bind colours the row by its read flag, adds
 * a child count to the title and picks an icon from the meta slug. Tapping a row marks it read,
 * sends the read call to the server in the background and then calls openClubbedDialog. In that
 * dialog, taps on the title or the account name route by slug to an activity or a fragment, and
 * they use the drawer, drawer adapter and preferences that the adapter holds.
 */
package com.melvivio.crm.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.ListResponse.MetaClass
import com.melvivio.crm.Response.AuthResponse.ListResponse.notifications
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.clearAllNotifications
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.getDrawableAsperSlug
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.classes.wp.WpDetail.WPDetailMain
import com.melvivio.crm.classes.wp.WpUsersFragment
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.custom.TextSemiBold
import com.melvivio.crm.retrofit.ServiceApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Built from the host activity, which supplies the context, the inflater, the preferences and the
 * network service that the later methods all rely on.
 */
class NotificationAdapter(act: AppCompatActivity) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    /**
     * Created once in init from the activity's base context and reused for every row.
     */
    private val layoutInflater: LayoutInflater
    /**
     * Starts as an empty list so getItemCount returns 0 before the first updateAdapter call; after
     * that it holds the list reference the caller passed in.
     */
    private var notificationList: ArrayList<notifications>? = ArrayList()
    private var myPreferences: MyPreferences? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * The activity's base context, not the activity itself; it is used for colours, drawables,
     * toasts and Intent targets, while dialogs and startActivity go through activity.
     */
    internal var context: Context?
    internal var activity: AppCompatActivity? = null
    /**
     * Taken from the Application subclass in init and used only by callReadService.
     */
    private var serviceGet: ServiceApi? = null
    private var drawerAdapter: DrawerAdapter? = null

    /**
     * Slugs that open ActivityDetailScreen and also update the saved landing page; for example, a
     * "calls" slug matches here, while "leads" falls through to the list-screen branch.
     */
    private val activitySlugList: ArrayList<String> =
        arrayListOf("visits", "others", "calls", "vc", "email")
    /**
     * Holds the dialog built by openClubbedDialogthumb only; openClubbedDialog declares a local of
     * the same name, so it leaves this field unchanged.
     */
    var clubbedPopup: Dialog? = null

    /**
     * HomeScreen's drawer; openClubbedDialog hands it on to the child adapter. Without it (the
     * notifications screen) the drawer steps are skipped.
     */
    fun getDrawerLayout(layout: DrawerLayout, drawerAdapter: DrawerAdapter) {
        this.drawerLayout = layout
        this.drawerAdapter = drawerAdapter
    }

    /**
     * Order matters: context must be assigned before the inflater and MyPreferences are built,
     * because both read it, and context!! would throw if it were still null.
     */
    init {
        this.activity = act
        context = act.baseContext
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context!!)
        // The cast throws ClassCastException if the app's Application class is not MyApplication.
        serviceGet = (act.application as MyApplication).serviceApiGet
    }

    /**
     * Swaps in the new list without copying or diffing, and notifyDataSetChanged rebinds every
     * visible row.
     */
    fun updateAdapter(notdata: ArrayList<notifications>) {
        notificationList = notdata
        notifyDataSetChanged()
    }

    // Inflating the layout and returning as view holder.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        var view: View? = null
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without attaching it; the RecyclerView attaches it later.
        view = layoutInflater.inflate(R.layout.inflate_notification_layout, viewGroup, false)
        return ViewHolder(view)
    }

    // Set the values to the views here.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the item through holder.adapterPosition rather than the position parameter.
        val mPosition = holder.adapterPosition
        val notification = notificationList?.get(mPosition)
        // read is a nullable Boolean, so a null flag throws here. Read rows get a white background
        // and unread rows get the unread tint.
        if (notification?.read!!) {
            holder.parentLayout?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.white_color
                )
            )
        } else {
            holder.parentLayout?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.notification_unread_color
                )
            )
        }


        // Title text: when there are children, their count is appended; for example, msg "Call
        // logged" with 3 child notifications becomes "Call logged (+3)". A null or empty child
        // list leaves msg as it is.
        var titleSplitMsg: String?

        if (notification?.child_notification != null && notification?.child_notification!!.size > 0) {
            titleSplitMsg = "${notification.msg} (+${notification.child_notification!!.size})"
        } else
            titleSplitMsg = notification.msg!!


        // The icon is made visible again on every bind because a holder may still be hidden from
        // an earlier bind.
        holder.slugTypeImg?.visibility = View.VISIBLE
        // The message is parsed as HTML, so markup in msg is shown as styled text instead of raw
        // tags.
        holder.tvMessage?.text = Html.fromHtml(titleSplitMsg)

        holder.tvType?.visibility = View.GONE
        // meta.slug is force-unwrapped here, so a row whose meta or slug is null throws during
        // bind, before the icon logic runs.
        Log.e(
            "${holder.adapterPosition.toString()}<----slugis---->",
            notification?.meta?.slug!!
        )

        // The icon key is normally the slug. For "activity-list/single" it is the activity_type
        // when that is non-null; for example, activity_type "calls" picks the calls icon instead
        // of the generic one.
        var slugis: String? = notification?.meta?.slug
        if (notification?.meta?.slug == "activity-list/single") {
            if (notification?.meta?.activity_type != null) {
                slugis = notification?.meta?.activity_type
            }
        }

        // getDrawableAsperSlug is called twice, once to test for null and once to set the
        // drawable; slugs with no drawable hide the icon.
        if (context?.let { getDrawableAsperSlug(it, slugis!!) } != null)
            holder.slugTypeImg?.setImageDrawable(context?.let { getDrawableAsperSlug(it, slugis!!) })
        else
            holder.slugTypeImg?.visibility = View.GONE


        // The account name can be null, in which case the TextView shows no text.
        holder.accountName?.text = notification?.meta?.account_name

        // Converts the UTC creation time to local time in a day, short month, year and 12-hour
        // clock pattern with an AM/PM marker.
        holder.tvUser?.text = changeUtcDateIntoLocalTime(
            notification?.createon,
            "dd MMM yyyy hh:mm aa"
        )
        holder.tvMessage?.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.notification_title_color
            )
        )


        // The item is looked up again at click time through holder.adapterPosition, because
        // notifyDataSetChanged may have run since the bind and the captured item could be stale.
        holder.view?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                context?.clearAllNotifications()
                val notification = notificationList?.get(holder.adapterPosition)!!
                // Only unread rows trigger the server call. The local flag is set to true right
                // away, without waiting for the response, and the refresh repaints the row white.
                // The dialog opens whether or not the row was already read.
                if (!notification.read!!) {
                    callReadService(notification.unid!!)
                    notification.read = true
                    notifyDataSetChanged()
                }
                openClubbedDialog(notification)
            }
        })

    }

    /**
     * Builds the form fields for the read call: the login token and ccode from preferences, the
     * notification id, a fixed limit of "20" and trigger "read". The result is only printed, so a
     * failure does not undo the read flag already set in onBindViewHolder.
     */
    fun callReadService(id: String) {
        var maps = HashMap<String, String?>()
        maps!!.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        maps!!.put("ccode", getValueFromPreference(myPreferences!!.ccode))
        maps!!.put("unid", "" + id)
        maps!!.put("limit", "20")
        maps!!.put("trigger", "read")
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread. When serviceGet is null, no request is made.
        serviceGet?.readSingleNotification(maps)?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                System.out.println("Single notification Api Error")

            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                // response.body() is null for non-2xx responses, so the printed message is then
                // "null".
                System.out.println("Single notification Api Success And Url" + call.request().url() + " NAd Response " + response.body()?.message)
            }

        })

    }



    /**
     * A variant of openClubbedDialog. It keeps the dialog in the clubbedPopup field, hides the top
     * bar, sets no title text, passes neither the drawer nor the dialog to the child adapter, and
     * leaves the dialog open when it routes to a fragment.
     */
    fun openClubbedDialogthumb(clubbedNotification: notifications) {
        val screeenWidth = context!!.getScreenWidth()
        // The popup is 80% of the screen width using integer maths; for example, 1080 px gives
        // 1080 - (1080 * 20 / 100) = 1080 - 216 = 864.
        val popupWidth = screeenWidth - ((screeenWidth * 20) / 100)


        clubbedPopup = Dialog(activity!!)
        clubbedPopup?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        clubbedPopup?.setContentView(R.layout.dialog_clubbed_notification)
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        clubbedPopup?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        clubbedPopup?.window!!.setLayout(
            popupWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // The child adapter's selection listener only logs, so taps on child rows are handled, if
        // at all, inside ClubbedNotificationAdapter.
        val clubbedNotificationAdapter = ClubbedNotificationAdapter(
            context!!,
            activity!!,
            object : SelectionClickListener {
                override fun onSelectionClick(position: Int, tag: Int) {
                    Log.e("open particular link", "---")
                }
            })

        // Back presses and outside taps do not close the dialog; only the IV_cancel button
        // dismisses it.
        clubbedPopup?.setCancelable(false)


        clubbedPopup?.findViewById<RelativeLayout>(R.id.topBar)?.visibility = View.GONE
        clubbedPopup?.findViewById<TextSemiBold>(R.id.account_name)?.text =
            clubbedNotification.meta?.account_name
        clubbedPopup?.findViewById<TextRegular>(R.id.time_stamp)?.text = changeUtcDateIntoLocalTime(
            clubbedNotification?.createon,
            "dd MMM yyyy hh:mm aa"
        )
        clubbedPopup?.findViewById<TextSemiBold>(R.id.clubbedTitle)?.text =
            constant?.fromHtml(clubbedNotification.msg!!)

        // Whether the icon is shown is decided from the raw slug, but the image itself uses
        // activity_type for "activity-list/single". A single activity notification therefore shows
        // its type icon only when the raw slug also has a drawable.
        if (context?.let { getDrawableAsperSlug(it, clubbedNotification.meta?.slug!!) } != null) {

            var mslug = clubbedNotification.meta?.slug
            if (clubbedNotification.meta?.slug.equals("activity-list/single", false))
                mslug = clubbedNotification.meta?.activity_type
            clubbedPopup?.findViewById<ImageView>(R.id.slugImg)
                ?.setImageDrawable(context?.let { getDrawableAsperSlug(it, mslug!!) })
        } else
            clubbedPopup?.findViewById<ImageView>(R.id.slugImg)?.visibility = View.GONE

        // comment is force-unwrapped, so a null comment throws. An empty comment hides the comment
        // section, and a non-empty one is shown as HTML.
        if (clubbedNotification.meta?.comment!!.length > 0) {
            clubbedPopup?.findViewById<LinearLayout>(R.id.comment_ll)?.visibility = View.VISIBLE
            clubbedPopup?.findViewById<TextRegular>(R.id.clubbed_msg)?.text =
                constant?.fromHtml(clubbedNotification.meta?.comment!!)
        } else
            clubbedPopup?.findViewById<LinearLayout>(R.id.comment_ll)?.visibility = View.GONE


        // getDrawable!! throws if the divider drawable cannot be loaded.
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.divider_shape
            )!!
        )
        clubbedPopup?.findViewById<RecyclerView>(R.id.clubbed_notification_RV)
            ?.addItemDecoration(itemDecoration)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        clubbedPopup?.findViewById<RecyclerView>(R.id.clubbed_notification_RV)?.layoutManager =
            layoutManager


        // The child adapter is attached only when the child list is non-null; an empty list
        // attaches it with no rows.
        if (clubbedNotification.child_notification != null) {
            clubbedPopup?.findViewById<RecyclerView>(R.id.clubbed_notification_RV)?.adapter =
                clubbedNotificationAdapter
            clubbedNotificationAdapter.updateList(clubbedNotification.child_notification!!)
        }

        clubbedPopup?.findViewById<ImageView>(R.id.IV_cancel)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                clubbedPopup?.dismiss()
            }
        })

        clubbedPopup?.findViewById<TextSemiBold>(R.id.clubbedTitle)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                // The trimmed subject later decides which extra goes on the Intent. Here it is
                // force-unwrapped at the log call, so a null subject throws once a target Intent
                // exists.
                var subject =
                    clubbedNotification.subject
                        ?.trim()
                val meta: MetaClass? = clubbedNotification.meta
                var slugname = meta?.slug
                var slugID = meta?.slugid

                // When slugid is empty, moduleid is used as the item id instead; a null slugid
                // throws.
                if (slugID!!.length == 0)
                    slugID = meta?.moduleid


                // The keys come from constant and are cast to String?. The email and phone values
                // are fixed strings, and itemName starts as the slug; some branches below
                // overwrite it.
                var bundle = Bundle()
                bundle.putString(constant?.itemId as String?, slugID);
                bundle.putString(constant?.itemEmail as String?, "service@company.example");
                bundle.putString(constant?.itemPhone as String?, "0100 000000");
                bundle.putString(constant?.itemName as String?, slugname);
                bundle.putString(constant?.itemFillID as String?, meta?.fillid);
                System.out.println("Slug Value in Notification->  " + slugname)

                // An empty slug shows a toast and stops before any routing.
                if (slugname!!.length == 0) {
                    context?.toast("No Page Found")
                    return
                }


                var goNext: Intent? = null
                // Activity slugs save the slug as the landing page, move the drawer selection and
                // open ActivityDetailScreen. itemName becomes activity_type, or the slug when
                // activity_type is empty; a null activity_type throws.
                if (activitySlugList.contains(slugname)) {
                    myPreferences?.saveStringValues(
                        myPreferences?.landingPageChange as String,
                        slugname
                    )
                    drawerAdapter?.updateSelectedPosition(slugname)

                    goNext = Intent(context, ActivityDetailScreen::class.java)
                    if (meta?.activity_type!!.length == 0)
                        bundle.putString(constant?.itemName as String?, meta?.slug);
                    else
                        bundle.putString(constant?.itemName as String?, meta?.activity_type);
                } else if (slugname == "leads" || slugname == "deals" || slugname == "accounts" || slugname == "contacts") {
                    goNext = Intent(context, ListDetailScreen::class.java)

                } else if (slugname == "service") {
                    // Service notifications replace the current fragment instead of starting an
                    // activity. goNext stays null, so the method returns at the null check below
                    // with the dialog still open.
                    val fragment: Fragment = com.melvivio.crm.classes.service.serviceDetail()
                    Log.e("Detail service id-->", slugID!!)
                    val args = Bundle()
                    args.putString("from", "notification")
                    args.putString("service_detail", slugID)
                    args.putString("service_detail_jobId", "")
                    fragment.arguments = args
                    replaceFragment(activity!!, fragment, "service_detail")

                } else if (slugname == "wtp-week" || slugname == "wp") {
                    // Saves "wtp-week" as the landing page and shows WpUsersFragment without week
                    // or year arguments, then closes the drawer if there is one.
                    myPreferences?.saveStringValues(
                        myPreferences?.landingPageChange as String,
                        "wtp-week"
                    )
                    drawerAdapter?.updateSelectedPosition("wtp-week")
                    activity?.let { it1 -> replaceFragment(it1, WpUsersFragment(), "list") }
                    drawerLayout?.closeDrawer(Gravity.END, true/* animate */)
                    return
                } else if (slugname == "wtp/list") {
                    // A non-empty uid opens WPDetailMain for that user, with the user serialized
                    // to JSON by Gson. wtp_status and week are force-unwrapped, so either being
                    // null throws. An empty or null uid falls back to the week list for the
                    // notification's week and year.
                    if ((meta!!.uid?.length ?: 0) > 0) {
                        val user = SingleUser()
                        user.wtp_user_id = meta.uid!!
                        user.wtp_user = meta.uname
                        user.wtp_status = meta.wtp_status!!
                        user.wtp_status_text_show = meta.wtp_status_text_show
                        user.week = meta.week!!
                        user.wtp_user = meta.uname
                        user.wtp_status_text_show = meta.wtp_status_text_show

                        val userJson: String = Gson().toJson(user)
                        goNext = Intent(context, WPDetailMain::class.java)
                            .putExtra("detail", userJson)
                            .putExtra("uid", meta.uid)
                            .putExtra("week", meta.week)
                            .putExtra("year", meta.year)
                            .putExtra("is_junior", "true")
                        activity?.startActivity(goNext)
                        return
                    } else {
                        myPreferences?.saveStringValues(
                            myPreferences?.landingPageChange as String,
                            "wtp-week"
                        )
                        drawerAdapter?.updateSelectedPosition("wtp-week")
                        val wtpFrag = WpUsersFragment()
                        val args = Bundle()
                        args.putString("week", meta.week)
                        args.putString("year", meta.year)
                        wtpFrag.arguments = args
                        activity?.let { it1 -> replaceFragment(it1, wtpFrag, "list") }
                        drawerLayout?.closeDrawer(Gravity.END, true/* animate */)
                        return
                    }
                } else if (slugname == "activity-list/single") {
                    // A single activity opens ActivityDetailScreen with itemName set to
                    // activity_type and no fallback to the slug.
                    goNext = Intent(context, ActivityDetailScreen::class.java)
                    bundle.putString(constant?.itemName as String?, meta?.activity_type);
                }


                // Any slug not matched above, such as "service" or an unknown value, leaves goNext
                // null, so the tap does nothing more and shows no toast.
                if (goNext == null)
                    return;

                goNext.putExtra(constant?.itemBundle as String?, bundle);

                Log.e("getSubject----->", subject!!)
                // The comparison ignores case, so "lead comment" matches "Lead Comment". The three
                // comment subjects add "open_comment"; any other subject adds "from_notification".
                if (subject.equals("tagged in comment", true)) {
                    goNext.putExtra("open_comment", "");
                } else if (subject.equals("Activity Comment", true)) {
                    goNext.putExtra("open_comment", "");
                } else if (subject.equals("Lead Comment", true)) {
                    goNext.putExtra("open_comment", "");
                } else
                    goNext.putExtra("from_notification", "");

                activity?.startActivity(goNext)

            }

        })

        // Opens the account in ListDetailScreen when account_id is non-empty. A null account_id
        // throws, and an empty one makes the tap do nothing.
        clubbedPopup?.findViewById<TextSemiBold>(R.id.account_name)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                var bundle = Bundle()
                if (clubbedNotification.meta?.account_id!!.length > 0) {

                    var slugID = clubbedNotification.meta?.account_id
                    var slugname = "accounts"
                    var phone = "0100 000000"
                    bundle.putString(constant?.itemId as String?, slugID);
                    bundle.putString(constant?.itemEmail as String?, "service@company.example");
                    bundle.putString(constant?.itemPhone as String?, phone);
                    bundle.putString(constant?.itemName as String?, slugname);
                    bundle.putString(
                        constant?.itemFillID as String?,
                        clubbedNotification.meta?.fillid
                    );

                    System.out.println("Slug Value in Notification->  " + slugname)
                    if (slugname!!.length == 0) {
                        context?.toast("No Page Found")
                        return
                    }


                    var goNext = Intent(context, ListDetailScreen::class.java)
                    goNext.putExtra(constant?.itemBundle as String?, bundle);
                    activity?.startActivity(goNext)
                }
            }

        })

        clubbedPopup?.show()
    }


    /**
     * The dialog the row click opens. It uses a local Dialog, titles it "Clubbed Notification"
     * when there are children and "Notification" otherwise, and passes the dialog and any drawer
     * on to the child adapter. Its fragment routes dismiss the dialog and close the drawer before
     * the fragment is replaced.
     */
    fun openClubbedDialog(clubbedNotification: notifications) {
        val screeenWidth = context!!.getScreenWidth()
        val popupWidth = screeenWidth - ((screeenWidth * 20) / 100)

        var clubbedPopup = Dialog(activity!!)
        clubbedPopup?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        clubbedPopup?.setContentView(R.layout.dialog_clubbed_notification)
        clubbedPopup?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        clubbedPopup?.window!!.setLayout(
            popupWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val title: String =
            if (clubbedNotification.child_notification != null && clubbedNotification.child_notification!!.size > 0)
                "Clubbed Notification"
            else
                "Notification"
        // A plain findViewById, so a layout without tvTitle would throw a NullPointerException
        // here.
        clubbedPopup.findViewById<TextNormal>(R.id.tvTitle).text = title

        val clubbedNotificationAdapter = ClubbedNotificationAdapter(
            context!!,
            activity!!,
            object : SelectionClickListener {
                override fun onSelectionClick(position: Int, tag: Int) {
                    Log.e("open particular link", "---")
                }
            })

        // drawerAdapter!! holds whenever drawerLayout is set, because getDrawerLayout assigns both
        // from non-null parameters together.
        drawerLayout?.let { clubbedNotificationAdapter.getDrawerLayout(it, drawerAdapter!!) }
        // Gives the child adapter the dialog instance so that it holds the same popup this method
        // shows.
        clubbedNotificationAdapter.getDialog(clubbedPopup)

        clubbedPopup?.setCancelable(false)


        clubbedPopup?.findViewById<TextSemiBold>(R.id.account_name)?.text =
            clubbedNotification.meta?.account_name
        clubbedPopup?.findViewById<TextRegular>(R.id.time_stamp)?.text = changeUtcDateIntoLocalTime(
            clubbedNotification?.createon,
            "dd MMM yyyy hh:mm aa"
        )

        clubbedPopup?.findViewById<TextSemiBold>(R.id.clubbedTitle)?.text =
            constant?.fromHtml(clubbedNotification.msg!!)

        // As in the thumb variant, the raw slug decides whether the icon is shown, and
        // activity_type chooses the image for "activity-list/single".
        if (context?.let { getDrawableAsperSlug(it, clubbedNotification.meta?.slug!!) } != null) {

            var mslug = clubbedNotification.meta?.slug
            if (clubbedNotification.meta?.slug.equals("activity-list/single", false))
                mslug = clubbedNotification.meta?.activity_type
            clubbedPopup?.findViewById<ImageView>(R.id.slugImg)
                ?.setImageDrawable(context?.let { getDrawableAsperSlug(it, mslug!!) })
        } else
            clubbedPopup?.findViewById<ImageView>(R.id.slugImg)?.visibility = View.GONE

        // A null comment throws; an empty one hides the comment section.
        if (clubbedNotification.meta?.comment!!.length > 0) {
            clubbedPopup?.findViewById<LinearLayout>(R.id.comment_ll)?.visibility = View.VISIBLE
            clubbedPopup?.findViewById<TextRegular>(R.id.clubbed_msg)?.text =
                constant?.fromHtml(clubbedNotification.meta?.comment!!)
        } else
            clubbedPopup?.findViewById<LinearLayout>(R.id.comment_ll)?.visibility = View.GONE


        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.divider_shape
            )!!
        )
        clubbedPopup?.findViewById<RecyclerView>(R.id.clubbed_notification_RV)
            ?.addItemDecoration(itemDecoration)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        clubbedPopup?.findViewById<RecyclerView>(R.id.clubbed_notification_RV)?.layoutManager =
            layoutManager


        // Children are listed only when the list is non-null; the adapter gets the same list
        // reference.
        if (clubbedNotification.child_notification != null) {
            clubbedPopup?.findViewById<RecyclerView>(R.id.clubbed_notification_RV)?.adapter =
                clubbedNotificationAdapter
            clubbedNotificationAdapter.updateList(clubbedNotification.child_notification!!)
        }

        clubbedPopup?.findViewById<ImageView>(R.id.IV_cancel)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                clubbedPopup?.dismiss()
            }
        })

        clubbedPopup?.findViewById<TextSemiBold>(R.id.clubbedTitle)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                // Unlike the thumb variant, subject is never force-unwrapped. The null-safe equals
                // below returns false for a null subject, so such a notification gets
                // "from_notification".
                var subject =
                    clubbedNotification.subject
                        ?.trim()
                val meta: MetaClass? = clubbedNotification.meta
                var slugname = meta?.slug
                var slugID = meta?.slugid

                // An empty slugid falls back to moduleid; a null slugid throws.
                if (slugID!!.length == 0)
                    slugID = meta?.moduleid

                var bundle = Bundle()
                bundle.putString(constant?.itemId as String?, slugID);
                bundle.putString(constant?.itemEmail as String?, "service@company.example");
                bundle.putString(constant?.itemPhone as String?, "0100 000000");
                bundle.putString(constant?.itemName as String?, slugname);
                bundle.putString(constant?.itemFillID as String?, meta?.fillid);
                println("Slug Value in Notification->  " + slugname)

                // An empty slug shows a toast and stops before any routing.
                if (slugname!!.length == 0) {
                    context?.toast("No Page Found")
                    return
                }


                var goNext: Intent? = null
                // Unlike the thumb variant, this branch saves the landing page but does not move
                // the drawer selection.
                if (activitySlugList.contains(slugname)) {
                    myPreferences?.saveStringValues(
                        myPreferences?.landingPageChange as String,
                        slugname
                    )
                    goNext = Intent(context, ActivityDetailScreen::class.java)
                    if (meta?.activity_type!!.length == 0)
                        bundle.putString(constant?.itemName as String?, meta?.slug);
                    else
                        bundle.putString(constant?.itemName as String?, meta?.activity_type);
                } else if (slugname == "leads" || slugname == "deals" || slugname == "accounts" || slugname == "contacts") {
                    goNext = Intent(context, ListDetailScreen::class.java)
                } else if (slugname == "service") {
                    // The dialog is dismissed and the drawer closed before the fragment is
                    // replaced, so the new screen is not left behind the popup. The method then
                    // returns, since no Intent is built.
                    clubbedPopup.dismiss()
                    drawerLayout?.closeDrawer(Gravity.END, true/* animate */)
                    val fragment: Fragment = com.melvivio.crm.classes.service.serviceDetail()
                    val args = Bundle()
                    args.putString("from", "notification")
                    args.putString("service_detail", slugID)
                    args.putString("service_detail_jobId", "")
                    fragment.arguments = args
                    replaceFragment(activity!!, fragment, "service_detail")
                    return
                } else if (slugname == "wtp-week" || slugname == "wp") {
                    // This path passes the notification's week and year to WpUsersFragment, unlike
                    // the thumb variant.
                    clubbedPopup.dismiss()
                    myPreferences?.saveStringValues(
                        myPreferences?.landingPageChange as String,
                        "wtp-week"
                    )

                    drawerAdapter?.updateSelectedPosition("wtp-week")
                    val wtpFrag = WpUsersFragment()
                    val args = Bundle()
                    args.putString("week", meta?.week)
                    args.putString("year", meta?.year)
                    wtpFrag.arguments = args
                    activity?.let { it1 -> replaceFragment(it1, wtpFrag, "list") }
                    drawerLayout?.closeDrawer(Gravity.END, true/* animate */)
                    return
                } else if (slugname == "wtp/list") {
                    Log.e("weeek open--->", "${meta?.week}--UIDD---${meta?.uid.toString()}")
                    // For a non-empty uid the detail activity starts while the dialog stays open.
                    // year is also copied into the user here, and it is force-unwrapped like
                    // wtp_status and week.
                    if ((meta!!.uid?.length ?: 0) > 0) {
                        val user = SingleUser()
                        user.wtp_user_id = meta.uid!!
                        user.wtp_user = meta.uname
                        user.wtp_status = meta.wtp_status!!
                        user.wtp_status_text_show = meta.wtp_status_text_show
                        user.week = meta.week!!
                        user.year = meta.year!!
                        user.wtp_user = meta.uname
                        user.wtp_status_text_show = meta.wtp_status_text_show

                        val userJson: String = Gson().toJson(user)

                        goNext = Intent(context, WPDetailMain::class.java)
                            .putExtra("detail", userJson)
                            .putExtra("uid", meta.uid)
                            .putExtra("week", meta.week)
                            .putExtra("year", meta.year)
                            .putExtra("is_junior", "true")
                        activity?.startActivity(goNext)
                        return
                    } else {
                        // An empty or null uid dismisses the dialog and shows the week list for
                        // the notification's week and year.
                        clubbedPopup.dismiss()
                        myPreferences?.saveStringValues(
                            myPreferences?.landingPageChange as String,
                            "wtp-week"
                        )

                        drawerAdapter?.updateSelectedPosition("wtp-week")
                        val wtpFrag = WpUsersFragment()
                        val args = Bundle()
                        args.putString("week", meta.week)
                        args.putString("year", meta.year)
                        wtpFrag.arguments = args
                        activity?.let { it1 -> replaceFragment(it1, wtpFrag, "list") }
                        drawerLayout?.closeDrawer(Gravity.END, true/* animate */)
                        return
                    }
                } else if (slugname == "activity-list/single") {
                    goNext = Intent(context, ActivityDetailScreen::class.java)
                    bundle.putString(constant?.itemName as String?, meta?.activity_type);
                }

                // Slugs that match no branch, and the two branches that return early, start
                // nothing here.
                if (goNext == null)
                    return;

                goNext.putExtra(constant?.itemBundle as String?, bundle);

                // The match ignores case, and a null subject matches none of these strings. For
                // example, "Activity Comment" adds "open_comment", while "New lead" adds
                // "from_notification".
                if (subject.equals("tagged in comment", true)) {
                    goNext.putExtra("open_comment", "");
                } else if (subject.equals("Activity Comment", true)) {
                    goNext.putExtra("open_comment", "");
                } else if (subject.equals("Lead Comment", true)) {
                    goNext.putExtra("open_comment", "");
                } else
                    goNext.putExtra("from_notification", "");

                activity?.startActivity(goNext)

            }

        })

        clubbedPopup?.findViewById<TextSemiBold>(R.id.account_name)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                // Opens the account in ListDetailScreen when account_id is non-empty. A null
                // account_id or a null fillid throws.
                var bundle = Bundle()
                if (clubbedNotification.meta?.account_id!!.length > 0) {

                    var slugID = clubbedNotification.meta?.account_id
                    var slugname = "accounts"
                    var phone = "0100 000000"

                    //Check If fillID is not empty otherwise get the active fillId
                    var fillid = clubbedNotification.meta?.fillid
                    // An empty fillid is replaced with the value stored in preferences under the
                    // ccode key.
                    if (fillid!!.length == 0)
                        fillid =
                            myPreferences!!.getStringValues(myPreferences!!.ccode)

                    bundle.putString(constant?.itemId as String?, slugID);
                    bundle.putString(constant?.itemEmail as String?, "service@company.example");
                    bundle.putString(constant?.itemPhone as String?, phone);
                    bundle.putString(constant?.itemName as String?, slugname);
                    bundle.putString(
                        constant?.itemFillID as String?,
                        fillid
                    );

                    println("Slug Value in Notification->  " + slugname)

                    if (slugname!!.length == 0) {
                        context?.toast("No Page Found")
                        return
                    }

                    var goNext = Intent(context, ListDetailScreen::class.java)
                    goNext.putExtra(constant?.itemBundle as String?, bundle);
                    activity?.startActivity(goNext)
                }
            }

        })

        // Lets the comment text scroll inside its TextView when it is longer than the visible
        // area.
        clubbedPopup?.findViewById<TextRegular>(R.id.clubbed_msg)
            ?.setMovementMethod(ScrollingMovementMethod())
        clubbedPopup?.show()
    }


    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // The list is only ever assigned non-null values, so the force-unwrap holds.
        return notificationList!!.size
    }

    // Return the view type of the item at position for the purposes of view recycling.
    override fun getItemViewType(position: Int): Int {
        // Returning the position gives every row its own view type, so the RecyclerView never
        // reuses a holder from one position for another; each position inflates its own row.
        return position
    }

    // View holder class, where all view components are defined.
    inner class ViewHolder : RecyclerView.ViewHolder {
        /**
         * Looks up each row's views once when the holder is created. The fields are nullable, and
         * onBindViewHolder reaches them through safe calls.
         */
        var view: View? = null
        var rightLayoutNoti: LinearLayout? = null
        var tvType: TextView? = null
        var tvMessage: TextView? = null
        var tvUser: TextView? = null
        var accountName: TextView? = null
        var parentLayout: RelativeLayout? = null
        var slugTypeImg: ImageView? = null

        constructor(itemView: View) : super(itemView) {
            view = itemView
            tvType = itemView.findViewById(2131363092)
            tvMessage = itemView.findViewById(R.id.tv_message)
            tvUser = itemView.findViewById(R.id.tvUser)
            // The account name is shown in the textNotiType view.
            accountName = itemView.findViewById(R.id.textNotiType)
            parentLayout = itemView.findViewById(R.id.rootLayout)
            slugTypeImg = itemView.findViewById(R.id.slug_type)

        }
    }
}
