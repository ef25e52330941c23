package com.melvivio.crm.classes.details

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.SearchResponse
import com.melvivio.crm.Response.AuthResponse.SingleSearch
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.adapters.NewSearchAdapter
import com.melvivio.crm.adapters.SearchAdapter
import com.melvivio.crm.adapters.SearchOptionAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.entity.MenusEntity
import com.melvivio.crm.pojo.globalSearchPojo
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Global search, opened from HomeScreen's search icon with the current module in the "slug" extra.
 * The modules of the drawer are listed with check boxes (SearchOptionAdapter); the current module
 * starts ticked, or every module when there is none. Typed text (two characters or more) is sent
 * with the ticked modules to search/get (ServiceApi.callGetFormValuesResponse with the "search"
 * slug, trigger global_search, keyword, modules), whose SearchResponse lists the matching records
 * (slug, slugid, searchname, uc_code, activity_type). Matches of one module show in SearchAdapter;
 * matches of several modules are grouped per module (globalSearchPojo) under pinned headers in
 * NewSearchAdapter. A tap opens the record's detail (ActivityDetailScreen for activities).
 */
class NewSearchGlobal : AppCompatActivity() {

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    private var serviceApiGet: ServiceApi? = null
    private var modules: List<MenusEntity> = emptyList()
    private var newSearchAdapter: NewSearchAdapter? = null
    private var searchAdapter: SearchAdapter? = null
    private var searchCall: Call<ResponseBody>? = null
    private var headerDecoration: StickyHeaderDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_search_global)
        init()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    override fun onDestroy() {
        searchCall?.cancel()
        super.onDestroy()
    }

    private fun init() {
        constants = Constant()
        myPreferences = MyPreferences(this)
        serviceApiGet = getAppContext(this).serviceApiGet
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        val slug = intent.getStringExtra("slug") ?: ""
        modules = getAppContext(this).database?.menusDao()?.getAllMenus()
            ?.filter { !it.href.isNullOrEmpty() } ?: emptyList()
        val current = modules.any { it.href == slug }
        modules.forEach { it.isChecked = !current || it.href == slug }
        val optionRecyclerView = findViewById<RecyclerView>(R.id.optionRecyclerView)
        optionRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        optionRecyclerView.adapter = SearchOptionAdapter(this, modules)

        newSearchAdapter = NewSearchAdapter(this)
        searchAdapter = SearchAdapter(this)
        val resultRecyclerView = findViewById<RecyclerView>(R.id.resultRecyclerView)
        resultRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        headerDecoration = StickyHeaderDecoration(newSearchAdapter!!)
        resultRecyclerView.addItemDecoration(headerDecoration!!)
        resultRecyclerView.adapter = newSearchAdapter

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val etBox = findViewById<EditRegular>(R.id.etBox)
        findViewById<ImageView>(R.id.ivCross).setOnClickListener { etBox.setText("") }
        etBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                search(s.toString().trim())
            }
        })
        etBox.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString().trim())
                true
            } else {
                false
            }
        }
    }

    /**
     * Asks the server for records of the ticked modules that match the text. A newer text cancels
     * the request of the older one; less than two characters clears the results.
     */
    private fun search(text: String) {
        searchCall?.cancel()
        val slugs = modules.filter { it.isChecked }.map { it.href!! }
        if (text.length < 2 || slugs.isEmpty()) {
            showResults(text, slugs, ArrayList())
            return
        }
        val params = HashMap<String, Any>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["call"] = "app"
        params["trigger"] = "global_search"
        params["keyword"] = text
        params["modules"] = slugs.joinToString(",")
        searchCall = serviceApiGet?.callGetFormValuesResponse("search", params)
        searchCall?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (call.isCanceled) return
                println("Global search failure: ${call.request().url()} ${t.message}")
                findViewById<TextRegular>(R.id.tvNoData).text = getString(R.string.server_error)
                findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (checkApiServerCode(this@NewSearchGlobal, response.code())) {
                    val searchResponse = Gson().fromJson(response.body()?.string(), SearchResponse::class.java)
                    showResults(text, slugs, searchResponse?.data ?: ArrayList())
                }
            }
        })
    }

    /**
     * One ticked module: the plain list in SearchAdapter, which opens each record under that slug.
     * Several modules, or activities (which open by their activity type): one group per module
     * slug, in the order the server sent them, each behind a header row (is_header 1, headerName
     * the slug) in NewSearchAdapter.
     */
    private fun showResults(text: String, slugs: List<String>, data: ArrayList<SingleSearch>) {
        val resultRecyclerView = findViewById<RecyclerView>(R.id.resultRecyclerView)
        val records = data.filter { it.is_header == 0 }
        if (slugs.size == 1 && records.none { it.slug == "activities" }) {
            searchAdapter?.updateSlugValue(records.firstOrNull()?.slug ?: slugs[0])
            searchAdapter?.updateListData(ArrayList(records))
            if (resultRecyclerView.adapter != searchAdapter) {
                // The pinned headers belong to the grouped list only.
                resultRecyclerView.removeItemDecoration(headerDecoration!!)
                resultRecyclerView.adapter = searchAdapter
            }
        } else {
            val groups = ArrayList<globalSearchPojo>()
            for ((slug, inModule) in records.groupBy { it.slug }) {
                val group = globalSearchPojo()
                group.header = slug
                group.singlelist = inModule
                groups.add(group)
            }
            val rows = ArrayList<SingleSearch>()
            for (group in groups) {
                val header = SingleSearch()
                header.is_header = 1
                header.headerName = group.header!!
                rows.add(header)
                rows.addAll(group.singlelist)
            }
            newSearchAdapter?.updateListData(rows)
            if (resultRecyclerView.adapter != newSearchAdapter) {
                resultRecyclerView.addItemDecoration(headerDecoration!!)
                resultRecyclerView.adapter = newSearchAdapter
            }
        }
        val tvNoData = findViewById<TextRegular>(R.id.tvNoData)
        tvNoData.text = "No records found for \"$text\""
        tvNoData.visibility = if (text.length >= 2 && records.isEmpty()) View.VISIBLE else View.GONE
    }
}
