package com.melvivio.crm.Fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.UserList
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.appContext
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.openPlayStore
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.ModulesApi
import com.melvivio.crm.WebApi.StickyNotesApi
import com.melvivio.crm.adapters.ModuleSelectionAdapter
import com.melvivio.crm.classes.HomeScreen
import com.melvivio.crm.custom.TextLight
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.retrofit.ServiceApi

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingFragment : Fragment() {

    /**
     * The host activity seen through its top-bar interface; stays null until init() casts the
     * activity, so onResume() before init() changes nothing.
     */
    private var topBar: TopBarControls? = null
    private var serviceApiGetPHP: ServiceApi? = null
    private lateinit var mainView: View
    private var moduleSelectionAdapter: ModuleSelectionAdapter? = null
    private var actContext: Context? = null
    private var myPreferences: MyPreferences? = null
    private var crmDatabase: CRMDatabase? = null
    private var menusDao: MenusDao? = null
    private var constants: Constant? = null
    /**
     * Filled in init() and written from the rating callback to show the number of rated deals.
     */
    var deal_val : TextView ? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // mainView must be inflated before init() runs, because init() and every helper it calls
        // look up their views through it.
        mainView = inflater.inflate(R.layout.fragment_setting, container, false)
        init()
        return mainView
    }

    /**
     * Runs on every return to this screen, so the host's top bar is reset to the Settings title
     * with search, field-column and notification icons hidden, even after another fragment has
     * changed it.
     */
    override fun onResume() {
        super.onResume()
        topBar?.changeTitleName("Settings",false)
        topBar?.hideSearchFromBar(View.GONE)
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.GONE)
        // Swaps the menu button for a back arrow and passes the tag "setting_back" so the host
        // activity can tell which action the icon belongs to.
        topBar?.changeMenuIcon(R.drawable.ic_back, "setting_back")
    }
    private fun init() {
        constants=Constant()
        // These casts assume the fragment is attached to an activity that is both a TopBarControls
        // and hosted by MyApplication; any other host throws ClassCastException here or a few
        // lines below.
        actContext = activity as Context
        myPreferences = MyPreferences(context!!)
        crmDatabase = (activity?.application as MyApplication).database
        menusDao = crmDatabase?.menusDao()
        serviceApiGetPHP = activity!!.appContext.serviceApiPhpGet
        topBar = activity as TopBarControls
        // Also sets the shared top-level myPreference, which addTickOnThemeColor() reads when it
        // picks the ticked swatch.
        myPreference = MyPreferences(context!!)
        moduleSelectionAdapter = ModuleSelectionAdapter(context!!)
        // The theme colour picker is hidden on KitKat and below, so the swatch listeners still
        // exist there but cannot be reached.
        if (isKitkatOrBelow()) {
            mainView.findViewById<LinearLayout>(R.id.layoutTheme).visibility = View.GONE
        } else {
            mainView.findViewById<LinearLayout>(R.id.layoutTheme).visibility = View.VISIBLE
        }
        deal_val=mainView.findViewById(R.id.deal_value)

        mainView.findViewById<TextNormal>(R.id.userName).setText(
            myPreferences?.getStringValues(
                myPreferences?.name
            )
        )
        mainView.findViewById<TextLight>(R.id.useEmail).setText(
            myPreferences?.getStringValues(
                myPreferences?.email
            )
        )
        // The stored image name is turned into a full link by makeImageLink and loaded into the
        // round avatar; the load only starts while an activity is attached.
        val profileImage = myPreferences!!.getStringValues(myPreferences!!.profileImage)
        activity?.let {
            downloadImage(
                it,
                mainView.findViewById<CircleImageView>(R.id.userImage) as ImageView,
                makeImageLink(
                    context!!,
                    profileImage,
                    "imagemetadata", "view"
                ))
        }

        // Listeners are wired before the tick is drawn, and the tick is drawn from the saved theme
        // so the current choice shows as soon as the view appears.
        clickListeners()
        addTickOnThemeColor()
        val landingPage: String? =
            myPreferences?.getStringValues(myPreferences?.landingPage!!, "")

        // Starts the rating request each time the view is created; its callback fills the rating
        // bar, star text and deal count later, on the main thread.
        checkUserCanRateDeal()
        mainView.findViewById<TextNormal>(R.id.tvLandingPageValue).text =
            if (landingPage == "last_opened") "Last Opened" else menusDao?.getLabelName(landingPage!!)

        try {
            val pInfo =
                activity?.packageManager?.getPackageInfo(activity?.packageName!!, 0)

            // Reads the versionName of this app's own package; the NameNotFoundException branch
            // only logs.
            mainView.findViewById<TextRegular>(R.id.tvAppVersion).text =
                "App version : " + pInfo?.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Nothing stored locally yet: load the modules and the predefined grid fields
        val allModules = menusDao?.getAllMenus()
        // Only an empty list counts; if menusDao is null the size is null, not 0, so the loading
        // block is skipped.
        if (allModules?.size == 0) {
            showProgressDialog(context!!)
            ModulesApi(context!!)
            addPreDefinedGrid()
            StickyNotesApi(context!!).getNotesModule()
        }

    }

    /**
     * Clears the whole form-field table first, then refills it with the built-in grid columns for
     * each module in turn, so calling it twice leaves one copy, not duplicates.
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
        constant?.addPreDefinedFieldsInDatabaseForEventsGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForService(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForCompetitors(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForVCGrid(formFieldDao!!)
        constant?.addPreDefinedFieldsInDatabaseForEmailGrid(formFieldDao!!)
    }

    private fun clickListeners() {
        // Each of the six swatches follows the same three steps: save its digit "1" to "6" under
        // themeCheck, relaunch HomeScreen so the new colours apply, then redraw the tick.
        mainView.findViewById<ImageView>(R.id.ivTheme1).setOnClickListener {
            myPreferences?.saveStringValues(
                myPreferences?.themeCheck!!,
                "1"
            )
            changeColors()
            addTickOnThemeColor()
        }
        mainView.findViewById<ImageView>(R.id.ivTheme2).setOnClickListener {
            myPreferences?.saveStringValues(
                myPreferences?.themeCheck!!,
                "2"
            )
            changeColors()
            addTickOnThemeColor()
        }
        mainView.findViewById<ImageView>(R.id.ivTheme3).setOnClickListener {
            myPreferences?.saveStringValues(
                myPreferences?.themeCheck!!,
                "3"
            )
            changeColors()
            addTickOnThemeColor()
        }
        mainView.findViewById<ImageView>(R.id.ivTheme4).setOnClickListener {
            myPreferences?.saveStringValues(
                myPreferences?.themeCheck!!,
                "4"
            )
            changeColors()
            addTickOnThemeColor()
        }
        mainView.findViewById<ImageView>(R.id.ivTheme5).setOnClickListener {
            myPreferences?.saveStringValues(
                myPreferences?.themeCheck!!,
                "5"
            )
            changeColors()
            addTickOnThemeColor()
        }
        mainView.findViewById<ImageView>(R.id.ivTheme6).setOnClickListener {
            myPreferences?.saveStringValues(
                myPreferences?.themeCheck!!,
                "6"
            )
            changeColors()
            addTickOnThemeColor()
        }

        val tvLandingPage = mainView.findViewById<TextNormal>(R.id.tvLandingPage)
        // Opens the dialog that lets the user choose which screen the app starts on.
        tvLandingPage?.setOnClickListener { chooseLandingPageOptions() }
        val tvCreatePin = mainView.findViewById<TextNormal>(R.id.tvCreatePin)
        tvCreatePin?.setOnClickListener {
            // Intentionally does nothing
        }
        val tvLogout = mainView.findViewById<TextNormal>(R.id.tvLogout)
        tvLogout?.setOnClickListener {

            // Logging out reuses the unauthorised-user dialog, passing the nullable fragment
            // context as it stands.
            unAuthorizeDialog(context)
        }
        val tvRate = mainView.findViewById<TextNormal>(R.id.rateApp)

        tvRate?.setOnClickListener {
            // Opens the store page only while the fragment still has a context.
            context?.let { it1 -> openPlayStore(it1) }
        }
    }

    /**
     * Clears all six swatches to a transparent image first so that, after a change, only one tick
     * remains visible.
     */
    private fun addTickOnThemeColor() {

        mainView.findViewById<ImageView>(R.id.ivTheme1)
            .setImageResource(R.drawable.transparent_image)
        mainView.findViewById<ImageView>(R.id.ivTheme2)
            .setImageResource(R.drawable.transparent_image)
        mainView.findViewById<ImageView>(R.id.ivTheme3)
            .setImageResource(R.drawable.transparent_image)
        mainView.findViewById<ImageView>(R.id.ivTheme4)
            .setImageResource(R.drawable.transparent_image)
        mainView.findViewById<ImageView>(R.id.ivTheme5)
            .setImageResource(R.drawable.transparent_image)
        mainView.findViewById<ImageView>(R.id.ivTheme6)
            .setImageResource(R.drawable.transparent_image)
        // Reads themeCheck with a default of "1", so with nothing saved the first swatch is
        // ticked; a value outside "1" to "6" leaves every swatch blank.
        when (myPreference?.getStringValues(myPreferences?.themeCheck!!, "1")) {
            "1" -> {
                mainView.findViewById<ImageView>(R.id.ivTheme1)
                    .setImageResource(R.drawable.white_tick)
            }

            "2" -> {
                mainView.findViewById<ImageView>(R.id.ivTheme2)
                    .setImageResource(R.drawable.white_tick)
            }

            "3" -> {
                mainView.findViewById<ImageView>(R.id.ivTheme3)
                    .setImageResource(R.drawable.white_tick)
            }

            "4" -> {
                mainView.findViewById<ImageView>(R.id.ivTheme4)
                    .setImageResource(R.drawable.white_tick)
            }

            "5" -> {
                mainView.findViewById<ImageView>(R.id.ivTheme5)
                    .setImageResource(R.drawable.white_tick)
            }

            "6" -> {
                mainView.findViewById<ImageView>(R.id.ivTheme6)
                    .setImageResource(R.drawable.white_tick)
            }
        }
    }

    /**
     * Starts a fresh HomeScreen with an empty "theme" extra and FLAG_ACTIVITY_NEW_TASK; this
     * fragment does not finish its own activity here.
     */
    private fun changeColors() {
        actContext?.startActivity(
            Intent(actContext, HomeScreen::class.java)
                .putExtra("theme", "")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun chooseLandingPageOptions() {

        // Builds the choices from the stored menus the user may view, then adds "Service" if the
        // services view is allowed, and always adds "Last Opened" as the last entry; every entry
        // starts unchecked.
        val allDatabaseMenu = ArrayList<UserList>()
        val allDatabaseModule = menusDao?.getAllMenus()!!
        allDatabaseModule.forEach {
            // Each stored menu must have a non-null href, otherwise the !! throws while the list
            // is being built.
            if (activity!!.checkForView(it?.href!!)) {
                val userList = UserList()
                userList.check = false
                userList.name = it.changename
                userList.uid = it.href
                allDatabaseMenu.add(userList)
            }
        }
        if (activity!!.checkForView("services")) {
            val userList = UserList()
            userList.check = false
            userList.name = "Service"
            userList.uid = "services"
            allDatabaseMenu.add(userList)
        }
        val userList = UserList()
        userList.check = false
        userList.name = "Last Opened "
        userList.uid = "last_opened"
        allDatabaseMenu.add(userList)
        var screenWidth = getScreenWidth(context!!)
        // Uses 80% of the screen width with integer maths, e.g. 1080 - (1080 * 20 / 100) = 1080 -
        // 216 = 864 pixels.
        screenWidth -= (screenWidth * 20 / 100)
        val landingPageDialog = Dialog(context!!)
        landingPageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        landingPageDialog.setContentView(R.layout.dialog_recycler_view)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        landingPageDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        landingPageDialog.window!!.setLayout(screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT)
        landingPageDialog.setCancelable(true)
        landingPageDialog.show()
        landingPageDialog.findViewById<TextNormal>(R.id.tvTitle).text =
            getString(R.string.select_page)

        val myLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        landingPageDialog.findViewById<RecyclerView>(R.id.dialogRecyclerView).layoutManager =
            myLayoutManager
        landingPageDialog.findViewById<RecyclerView>(R.id.dialogRecyclerView).adapter =
            moduleSelectionAdapter
        // The same adapter instance is reused each time the dialog opens, so updateList replaces
        // the previous choices and check states.
        moduleSelectionAdapter?.updateList(allDatabaseMenu)
        // The dialog closes first, so every early return below still leaves it dismissed.
        landingPageDialog.findViewById<TextRegular>(R.id.okBtn).setOnClickListener {
            landingPageDialog.dismiss()
            if (this.moduleSelectionAdapter != null && moduleSelectionAdapter?.updatedList?.size == 0) {
                println("No List data found ");
                return@setOnClickListener
            }
            val uid: String? =
                moduleSelectionAdapter?.updatedList?.firstOrNull { it.check == true }?.uid
            if (uid == null || uid.isEmpty()) {
                println("No uid Found ")
                return@setOnClickListener;
            }

            // Updates the label straight away using the same rule as init(), so the screen matches
            // the choice without rebuilding the view.
            mainView.findViewById<TextNormal>(R.id.tvLandingPageValue).text =
                if (uid == "last_opened") "Last Opened" else menusDao?.getLabelName(uid)
            // The choice is stored under landingPage; landingPageChange then gets the new href, or
            // for "last_opened" is written back with its current value (blank if it was never
            // set).
            myPreferences?.saveStringValues(myPreferences?.landingPage!!, uid)
            if (uid == "last_opened")
                myPreferences?.saveStringValues(
                    myPreferences?.landingPageChange!!,
                    myPreferences?.getStringValues(myPreferences?.landingPageChange!!, "")
                )
            else
                myPreferences?.saveStringValues(myPreferences?.landingPageChange!!, uid)
        }
        // Cancelling only closes the dialog; the label and preferences stay as they were.
        landingPageDialog.findViewById<TextRegular>(R.id.noBtn).setOnClickListener {
            landingPageDialog.dismiss()
        }

    }

    /**
     * Asks the server for the user's average deal rating and deal count and shows them in the
     * rating bar and its text labels.
     */
    private fun checkUserCanRateDeal() {
        val paramsDeal = HashMap<String, String>()
        // The login token must contain "-app-"; the part after the first occurrence becomes the
        // uid, e.g. "abc-app-42" gives "42", and a token without it throws
        // IndexOutOfBoundsException.
        val uid = myPreferences!!.getStringValues(myPreferences!!.loginToken).split("-app-").get(1)
        paramsDeal["uid"] = uid
        // The full token is sent as uidKey next to the extracted uid and the company code.
        paramsDeal["uidKey"] = myPreferences!!.getStringValues(myPreferences!!.loginToken)
        paramsDeal["ccode"] = myPreferences!!.getStringValues(myPreferences!!.ccode)

        showProgressDialog(context!!)
        println("Rating Param-----> $paramsDeal")

        // The call runs asynchronously; both callbacks hide the progress dialog first so it never
        // stays on screen whatever the outcome.
        serviceApiGetPHP?.getUserDealRating(paramsDeal)?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                println("Activity Change Status on FAIL " + call.request().url())
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val statusCode = response.code()
                println("Activity Change Status on SUCCESS->  " + call.request().url())
                when {
                    statusCode == 200 -> {
                        val serviceResponse = response.body()?.string()
                        // An empty or malformed body returns silently, leaving the rating widgets
                        // at their layout defaults.
                        val jsonObject = try { JSONObject(serviceResponse ?: "") } catch (e: JSONException) { return }
                        // A response without a "data" object is ignored in the same way.
                        val data = jsonObject.optJSONObject("data") ?: return

                        val total_deals_avg_rating = data.optString("total_deals_avg_rating")
                        val total_ratings = data.optString("total_deals")

                        // Only numeric text is shown, e.g. "4.5" sets the bar to 4.5 and the label
                        // to "4.5/5"; an empty or non-numeric value resets the bar to 0 and clears
                        // the label.
                        if (total_deals_avg_rating.toFloatOrNull() != null) {
                            mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar).rating =
                                total_deals_avg_rating.toFloat()
                            mainView.findViewById<TextNormal>(R.id.ratingStar).setText(total_deals_avg_rating+"/5")
                        }
                        else
                        {
                            mainView.findViewById<AppCompatRatingBar>(R.id.ratingbar).rating =
                                "0".toFloat()
                            mainView.findViewById<TextNormal>(R.id.ratingStar).setText("")
                        }
                        // An empty count leaves the label unchanged; "12" becomes "(12 Deals)".
                        if (total_ratings.length > 0) {
                            deal_val?.setText("("+""+total_ratings+""+" Deals)")
                        }
                    }
                    // A 401 shows the unauthorised-user dialog with its message; any other non-200
                    // code only shows a generic error toast, and only while a context is still
                    // attached.
                    statusCode == 401 -> context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
                    else -> context?.let {
                        toast(
                            it,
                            "Internal server error. Please try again"
                        )
                    }
                }
            }
        })

    }

}
