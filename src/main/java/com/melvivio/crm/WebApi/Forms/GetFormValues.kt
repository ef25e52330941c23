/*
 * Fetches one activity record from the server and copies its field values into a list of Form
 * objects supplied by the caller, then announces the results on EventBus. getValuesForForm keeps
 * the list and sends a GET request. On success, addJsonDataInList reads the record and posts a
 * RelatedPageEvent with its title, creator, email and phone. It then matches each JSON key to a
 * Form by id, sets that Form's answer and key, and posts the whole list in an AnyEvent. The list
 * is held by reference, so the caller's Form objects are changed in place.
 */
package com.melvivio.crm.WebApi.Forms

import android.app.Activity
import android.content.Context
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.RelatedPageEvent
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * The context must be an Activity, because the constructor casts it and a non-Activity context
 * throws ClassCastException.
 */
class GetFormValues(context: Context) {

    private var constant: Constant
    private var context: Context
    private lateinit var activityInstance: Activity
    private lateinit var serviceApiGet: ServiceApi
    private lateinit var myPreferences: MyPreferences

    /**
     * Holds the same list object passed to getValuesForForm, not a copy, so every answer and key
     * set below lands on the caller's Forms.
     */
    private var singleListData : ArrayList<Form> = arrayListOf()

    init {
        this.context = context
        constant = Constant()
        singleListData = arrayListOf()
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        serviceApiGet = (activityInstance.application as MyApplication).getServiceApiGet()
    }


    /**
     * dataId is sent as activity_id. listData should already hold Forms whose id equals the
     * response keys, because values with no matching Form are dropped.
     */
    fun getValuesForForm(dataId: String,listData : ArrayList<Form>) {
        singleListData = listData
        println("Get Value of Forms API   "+constant.getBaseUrlGet()+"activity/get?uidKey=***&ccode="+getValueFromPreference(getMyPreference()!!.ccode)+"&activity_id="+dataId+"&single=true&fill=&trigger=activity_by_id&call=app")

        // The networking library is initialised with the app's OkHttp client on every call, before
        // the request is built.
        AndroidNetworking.initialize(context, activityInstance.getAppContext().okHttpClient)

        // getMyPreference() must return non-null here, because each !! throws NullPointerException
        // otherwise.
        AndroidNetworking.get(constant.getBaseUrlGet() + "activity/get")
            .addQueryParameter("uidKey", getValueFromPreference(getMyPreference()!!.loginToken))
            .addQueryParameter("ccode", getValueFromPreference(getMyPreference()!!.ccode))
            .addQueryParameter("activity_id", dataId)
            .addQueryParameter("call", "app")
            .addQueryParameter("single", "true")
            .addQueryParameter("trigger", "activity_by_id")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    addJsonDataInList(response)
                }

                // On failure only a toast is shown and no event is posted, so listeners get
                // nothing for this call.
                override fun onError(error: ANError?) {
                    println("On Error is getValuesForForm " + error?.errorBody)
                    context.toast("Server Error! Please after some time")
                }
            })
    }

    private fun addJsonDataInList(response : JSONObject){
        // The fields may be wrapped in a "data" object or sit at the top level of the response.
        val dynamicJsonObject : JSONObject = if (response.has("data")){
            response.getJSONObject("data")
        }else{
            response
        }

        val keys: MutableIterator<String> = dynamicJsonObject.keys()

        // title and createby are required: getString throws JSONException when either is absent,
        // and then neither event is posted.
        val title = dynamicJsonObject.getString("title")
        val createdBy = dynamicJsonObject.getString("createby")
        val email = if (dynamicJsonObject.has("email")){
            dynamicJsonObject.getString("email")
        }else{
            ""
        }
        val phone = if (dynamicJsonObject.has("phone")){
            dynamicJsonObject.getString("phone")
        }else{
            ""
        }
        // This event is posted before the form values, with an empty first argument.
        EventBus.getDefault().post(RelatedPageEvent("",phone,email,title,createdBy,"Created by"))

        while (keys.hasNext()) {
            val key = keys.next()
            val valueOfJsonObject = dynamicJsonObject[key]
            // An array holds selected items. For example,
            // [{"id":"3","name":"A"},{"uid":"u7","name":"B"}] builds id "3,u7," and answer "A,B,",
            // and both are then passed through removeCommaFromLastPos.
            if (valueOfJsonObject is JSONArray){
                val jswArray: JSONArray = valueOfJsonObject
                var answer = ""
                var id = ""
                for (i in 0 until jswArray.length()) {
                    val obj = jswArray.getJSONObject(i)
                    // uid overrides id when both are present, and an item with neither adds an
                    // empty entry. Each item must have "name", or getString throws.
                    var listId = if (obj.has("id")){
                        obj.getString("id")
                    }else{
                        ""
                    }
                    if (obj.has("uid")){
                        listId = obj.getString("uid")
                    }
                    id +=listId
                    id +=","

                    answer += obj.getString("name")
                    answer +=","
                }
                // find returns the first Form with this id. When none matches, the safe calls
                // leave the list unchanged.
                val objectForm = singleListData.find {
                    it.id == key
                }
                objectForm?.answer = answer.removeCommaFromLastPos()
                objectForm?.key = id.removeCommaFromLastPos()
            }else{
                // "<id>_text_show" holds the display text of field <id>, while "<id>" holds its key
                if (key.contains("_text_show")){
                    // The text before the suffix names the field, so "status_text_show" gives
                    // "status".
                    val obtainedKey = key.split("_text_show")[0]

                    val objectForm = singleListData.find {
                        it.id == obtainedKey
                    }
                    objectForm?.answer = dynamicJsonObject.getString(key)
                    if (dynamicJsonObject.has(obtainedKey)){
                        objectForm?.key = dynamicJsonObject.getString(obtainedKey)
                    }
                }else{
                    // The plain key is skipped when a display-text companion exists, so the raw
                    // value never overwrites the display text, whichever order the keys come in.
                    if (dynamicJsonObject.has("${key}_text_show")){
                        continue
                    }
                    val objectForm = singleListData.find {
                        it.id == key
                    }
                    // Other values go in through toString: a number 5 becomes "5", and a JSON null
                    // becomes "null".
                    objectForm?.answer = valueOfJsonObject.toString()
                }
            }
        }
        // The same list object is posted after every key has been processed.
        EventBus.getDefault().post(AnyEvent(singleListData,constant.getEventFetchDynamicFormServer()))
    }
}
