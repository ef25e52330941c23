/*
 * Shows one service job card as a three-tab pager and loads its detail row from the server. init
 * reads two ids from the fragment arguments, builds the pager adapter from them and starts
 * getDataFromService. onResume runs that fetch again when a preference flag reads "yes". The fetch
 * picks one row from the response's Data array, shows or hides the host's info bar and posts the
 * row on EventBus tagged "serviceDetail". It then calls reportServiceDetailId, which posts the
 * first report row tagged "serviceReport".
 */
package com.melvivio.crm.classes.service

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.setDatabase
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class serviceDetail : Fragment() {
    /**
     * Cached so that onCreateView inflates and runs init only once per fragment instance; when the
     * view is recreated, the same view comes back without a second setup or fetch.
     */
    private var mainView: View? = null

    companion object {
        /**
         * Held in the companion, so one adapter is shared by every instance; each init replaces it
         * with one built for the latest ids.
         */
        lateinit var adapterServiceViewPager: serviceViewPager
    }

    /**
     * Filled from HSNGSTRate of the chosen row; optString gives "" when the field is absent, so it
     * stays empty until a row carrying it arrives.
     */
    var tax: String = ""

    var retrofitGet: ServiceApi? = null

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    /**
     * Starts as the argument value and is then overwritten with the chosen row's SrvJCDetID, so an
     * empty argument becomes the first row's id and later refreshes match that same row.
     */
    var singleSrvJCId = ""

    var PMDetSrNumber = ""
    /**
     * Java code sees this setter as setId(String).
     */
    @set:JvmName("setId")
    var id_2 = ""
    private var topBar:TopBarControls?=null

    var stringArray = arrayOf("Aspects", "Info", "Comments")
    /**
     * setHeader casts the host activity to TopBarControls; if that throws, the exception is
     * swallowed and topBar stays null, so later topBar?. calls do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            setHeader()
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.service_detail_tab, container, false)
            init()
        }
        return mainView
    }

    /**
     * Both argument keys must be present: a missing "service_detail" or "service_detail_jobId"
     * makes the !! throw. The adapter is attached before setupWithViewPager so the tabs are built
     * from it. With three pages, an offscreen limit of 2 keeps all of them alive, e.g. while on
     * page 0, pages 1 and 2 are retained.
     */
    fun init() {
        myPreferences = MyPreferences(context!!)
        constants = Constant()
        setDatabase(activity!!.getAppContext().getDatabase())

        retrofitGet = (activity?.application as MyApplication).serviceApiGetDotNet

        id_2 = arguments?.getString("service_detail")!!
        singleSrvJCId = arguments?.getString("service_detail_jobId")!!
        adapterServiceViewPager = serviceViewPager(childFragmentManager, id_2, singleSrvJCId)
        mainView?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapterServiceViewPager
        mainView?.findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 2
        mainView?.findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(mainView?.findViewById(R.id.viewPager))

        Log.e("detail open-->", id_2)

        mainView?.findViewById<TabLayout>(R.id.tabLayout)?.setBackgroundColor(changeTopBarColor(context!!))
        getDataFromService(id_2)
    }

    override fun onResume() {
        super.onResume()
        // getStringValues may return null, and the nullable equals treats null as not "yes". The
        // flag is not cleared here, so every resume fetches again while it stays "yes".
        if (myPreferences?.getStringValues(myPreferences?.keyRefreshList!!).equals("yes", true)) {
            getDataFromService(id_2)
        }
    }

    fun addTabname(): ArrayList<String> {
        var addTabArray = arrayListOf(
                "Aspects",
                "Info",
                "Comments"
        )
        return addTabArray
    }

    /**
     * Reconfigures the shared top bar for this screen and keeps the controls so the fetch callback
     * can update its info bar.
     */
    fun setHeader() {
        val controls = activity as TopBarControls
        topBar = controls
        topBar?.hideSearch()
        topBar?.changeTitleName("Job card", false)
        topBar?.hideSearchFromBar(View.GONE)
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.GONE)
        topBar?.changeMenuIcon(R.drawable.ic_back,"setting_back")

    }

    private fun makeTopBar() {
        for (i in 0..(addTabname().size - 1)) {
            mainView?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(i)!!.setCustomView(R.layout.inflate_tab_count)

            addTab(i)
        }
    }

    private fun addTab(pos: Int) {
        val v = mainView?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(pos)!!.customView as View
        v.findViewById<TextRegular>(R.id.text)?.text = addTabname()[pos]

        v.findViewById<TextRegular>(R.id.text)?.setTextColor(Color.WHITE)
        v.findViewById<TextRegular>(R.id.tvCount)?.visibility = View.GONE

    }

    /**
     * Sends id as value3 and the stored employee code as value4. The progress dialog is shown
     * before the call is enqueued and hidden in both callbacks.
     */
    fun getDataFromService(id: String) {
        context!!.showProgressDialog(false)
        var s = HashMap<String, Any>()
        s.put("value", constants!!.service_value)
        s.put("value1", constants!!.service_value1)
        s.put("value2", constants!!.service_value2)
        s.put("value3", id)
        s.put("value4", getValueFromPreference(myPreferences!!.emp_code))

        retrofitGet?.getServiceModuleListDetail(s)?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error " + call.request().url())

                hideProgress()
                context?.toast("Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                println("Detail single : " + (response.code().toString()) + " and link is " + call.request().url())

                if (response.code() == 200) {
                    var responsee = JSONObject(response.body()!!.string())
                    val dataArray = responsee.optJSONArray("Data")

                    // pick the detail row belonging to the opened job card
                    var data = JSONObject()
                    // A missing or empty Data array leaves data as an empty JSONObject. Then tax
                    // becomes "", the info bar is hidden and the empty object is still posted.
                    if (dataArray != null && dataArray.length() > 0) {
                        for (element in 0..dataArray.length() - 1) {
                            val objectCA = dataArray.getJSONObject(element)
                            Log.e("main JCID--->", "$singleSrvJCId-- individual--" + objectCA.optString("SrvJCDetID"))
                            // The first row whose SrvJCDetID equals the job-card id wins; later
                            // duplicates are ignored. A notification knows only the job card, so
                            // with no detail id its first row is shown.
                            if (singleSrvJCId.isEmpty() || singleSrvJCId.equals(objectCA.optString("SrvJCDetID"))) {
                                data = JSONObject(dataArray.get(element).toString())
                                singleSrvJCId = data.optString("SrvJCDetID")
                                break
                            }
                        }
                    }
                    tax = data.optString("HSNGSTRate")

                      // Both tests ignore case. For example, JCStatus "pending" with EnggCode
                      // equal to the logged-in employee's code shows the bar; any other status or
                      // engineer hides it. The row is passed through in both cases.
                      if (data.optString("JCStatus").equals("Pending", true) &&
                            data.optString("EnggCode").equals(getValueFromPreference(myPreferences!!.emp_code), true)) {
                          topBar?.updateInfoBar(View.VISIBLE,data.toString())
                     } else {
                          topBar?.updateInfoBar(View.GONE,data.toString())
                     }



                    // Posted even when no row matched, so listeners always receive a result for
                    // this fetch.
                    EventBus.getDefault().post(AnyEvent(data, "serviceDetail"))
                    // Skipped only when the argument id was empty and no row was found; otherwise
                    // the id points at the chosen row.
                    if (singleSrvJCId.length > 0) {
                        reportServiceDetailId(singleSrvJCId, data.optString("EnggCode"))
                    }

                } else if (response.code() == 401) {
                    // A 401 opens the unauthorized-user dialog; any other non-200 code only shows
                    // a toast.
                    context?.let { it.unAuthorizeDialog(it.resources.getString(R.string.unauthorize_user)) }
                } else {
                    context?.toast("Internal server error. Please try again")
                }
            }
        })

    }

    /**
     * Fetches the report for one detail id and employee code. The context check skips the call
     * once the fragment is detached. The whole body sits in a try, so exceptions during setup are
     * printed instead of thrown.
     */
    fun reportServiceDetailId(JcDetId: String, empCode: String) {
        try {
            if (context != null) {
                context!!.showProgressDialog(false)
                var s = HashMap<String, Any>()
                s.put("value", "localhost")

                s.put("value1", "ab")
                s.put("value2", "ab")
                s.put("value3", JcDetId)
                s.put("value4", empCode)

                retrofitGet?.getServiceReportDetail(s)?.enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        println("Report  Error " + call.request().url())

                        hideProgress()
                        context?.toast("Something went wrong. Please try again")
                        // On failure, an empty ListData is posted, so listeners still get an event
                        // when the call fails.
                        EventBus.getDefault().post(DynamicListEvent(ListData()))

                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        hideProgress()
                        println("Report single : " + (response.code().toString()) + " and link is " + call.request().url())
                        if (response.code() == 200) {
                            var responsee = JSONObject(response.body()!!.string())
                            var jsonData = JSONObject(responsee.toString())
                            Log.e("-----data json---", jsonData.toString())
                            val jsonArray = jsonData.optJSONArray("Data")
                            if (jsonArray != null && jsonArray.length() > 0)
                                // Only the first element of Data is posted, as a raw JSON value;
                                // an empty or missing array posts nothing.
                                EventBus.getDefault().post(AnyEvent(jsonArray.get(0), "serviceReport"))
                        } else if (response.code() == 401) {
                            context?.let { it.unAuthorizeDialog(it.resources.getString(R.string.unauthorize_user)) }
                        } else {
                            context?.toast("Internal server error. Please try again")
                        }
                    }
                })
            }
        } catch (e: Exception) { e.printStackTrace() } }

}
