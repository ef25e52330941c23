package com.melvivio.crm.classes

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.data_classes.Selection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fills a form list either from an edited list or from pending JSON passed in the intent, and
 * reloads it when an order-lost result comes back.
 */
class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private lateinit var singleListData: ArrayList<Form>
    private var constants: Constant? = null

    private var myPreferences: MyPreferences? = null

    private var getSearchValue: Selection? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("on AddForm Screen----", "$requestCode---$resultCode")


        if (resultCode == constants?.ORDERLOST!!) {
            val single_probable_purchase_date =
                singleListData.firstOrNull { it.id == "probable_purchase_date" }
            if (myPreferences != null) {
                // Flags the refresh-detail preference as "yes" before the list is rebuilt from the
                // stored selection.
                myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!, "yes")
            }

            updateListFromSelection(getSearchValue!!)

        }


    }


    /**
     * Mutates the given list in place and returns it. Matching is by id. When the "list" extra is
     * empty, the "pendingData" extra must be present or the !! throws.
     */
    fun adddataFromEditList(list: ArrayList<Form>): ArrayList<Form> {
        var p_list = list
        val ledata = intent.getSerializableExtra("list") as ArrayList<Form>

        if (ledata.size > 0) {

            // The last row of the list is not copied from the edited data
            for ((n, i) in (0 until p_list.size - 1).withIndex()) {
                val f = ledata.firstOrNull { it.id?.equals(p_list[n].id)!! }

                if (f != null) {


                    // This clears the source row, so the target always receives an empty
                    // date_from.
                    if (f.id == "date_from") {
                        f.answer = ""
                        f.key = ""
                    }
                    p_list[n].answer = f!!.answer
                    p_list[n].key = f.key

                }
            }
        } else {

            val pData = intent.getStringExtra("pendingData")!!
            Log.e("p_list new add---->", pData)


            val pendingData = intent.getStringExtra("pendingData")!!
            p_list = addJsonDataInList(pendingData, p_list)


        }

        try {
            Log.e("remove lead data----->", "-------")
            // These lead-specific fields are reset whichever source filled the list, so the new
            // form starts without them.
            p_list?.firstOrNull { it.id == "lead_quatation" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_id" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_id" }?.key = ""
            p_list?.firstOrNull { it.id == "mandatory_act" }?.answer = ""
            p_list?.firstOrNull { it.id == "description" }?.answer = ""
            p_list?.firstOrNull { it.id == "final_price" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_followers_sales" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_status" }?.answer = ""
            p_list?.firstOrNull { it.id == "conversion_probability" }?.answer = ""
            p_list?.firstOrNull { it.id == "probable_purchase_date" }?.answer = ""

        } catch (ae: Exception) {

            ae.printStackTrace()
        }
        return p_list

    }


    /**
     * Reads fields from the "data" object when present, otherwise from the root object.
     */
    fun addJsonDataInList(
        pending: String,
        singleListData: ArrayList<Form>
    ): ArrayList<Form> {
        val json = JSONObject(pending)

        val mjson: JSONObject
        mjson = if (json.has("data")) {
            json.getJSONObject("data")
        } else {
            json
        }


        Log.e("Get values---->", json.toString())

        for (key in mjson.keys()) {
            val value = mjson[key]
            // Arrays become comma-joined lists. For [{id:"3",name:"A"},{uid:"7",name:"B"}], key
            // builds "3,7," and answer builds "A,B," before removeCommaFromLastPos.
            if (value is JSONArray) {
                val new_value = value

                var m_key = ""
                var m_value = ""

                for (i in 0 until new_value.length()) {
                    val js = new_value.getJSONObject(i)

                    var id = ""
                    if (js.has("id")) {
                        id = js.getString("id")
                    }
                    // When both are present, uid wins over id. When neither is present, the entry
                    // adds an empty id.
                    if (js.has("uid")) {
                        id = js.getString("uid")
                    }
                    m_key = m_key + id + ","
                    m_value = m_value + js.getString("name") + ","


                }

                val m_Data = singleListData.firstOrNull { it.id == key }
                m_Data?.answer =
                    removeCommaFromLastPos(m_value)
                m_Data?.key =
                    removeCommaFromLastPos(m_key)

                continue

            } else if (key.contains("_text_show")) {

                val keysplit = key.split("_text_show").get(0)

                val m_Data = singleListData.firstOrNull { it.id == keysplit }
                m_Data?.answer = mjson.getString(key)



                if (mjson.has(keysplit)) {
                    val m_Data_ = singleListData.firstOrNull { it.id == keysplit }
                    m_Data_?.key = mjson.getString(keysplit)
                }
                continue
            } else if (!mjson.has(key + "_text_show")) {

                val lead_id_text_show = mjson.optString("lead_id_text_show")

                // The lead_quotation value fills the form field "lead_quatation", using the lead's
                // display text and "package" as the key.
                if (key == "lead_quotation") {


                    var m_Data = singleListData.firstOrNull { it.id == "lead_quatation" }
                    m_Data?.answer = lead_id_text_show
                    m_Data = singleListData.firstOrNull { it.id == "lead_quatation" }
                    m_Data?.key = mjson.optString("package")

                }
                if (key == "lead_status" && mjson.has("lead_status")) {
                    var m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.answer = value.toString()
                    m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.key = value.toString()

                }

                if (key == "lead_followers_sales" && mjson.has("lead_followers_sales_array")) {

                    val jsonarray = mjson.optJSONArray("lead_followers_sales_array")
                    var newValue: String = ""
                    for (j in 0 until jsonarray.length()) {
                        val data = jsonarray.get(j)
                        newValue += "${(data as JSONObject).getString("name")},"

                    }
                    val m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.answer = newValue.removeSuffix(",")
                    val m_Data_ = singleListData.firstOrNull { it.id == key }
                    m_Data_?.key = value.toString()
                    // Only the followers branch skips the generic answer assignment below.
                    // lead_status and lead_quotation still reach it.
                    continue
                } else {

                    val m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.answer = value.toString()

                }

            }
        }

        for (mData in singleListData) {
            val data_key = makeNullToEmpty(mData.relatedPosition.toString())
            if (data_key != "") {
                val keyValue = makeNullToEmpty(singleListData[data_key!!.toInt()].key)

                if (keyValue != "") {
                    println("Key Value is  $keyValue and Position $data_key")
                    singleListData[data_key.toInt()].key = keyValue

                }
            }

        }

        // This runs after the loop so it sets the final key, which is empty when the field is
        // absent.
        val data = singleListData.firstOrNull { it.id == "probable_purchase_date" }
        data?.key = mjson.optString("lead_probable_purchase_date")


        return singleListData
    }


    /**
     * Every row except the last is cleared. Rows must be non-null.
     */
    fun makeListEmty(emtyList: ArrayList<Form?>): ArrayList<Form?> {
        for (i in 0 until emtyList.size - 1) {
            emtyList.get(i)!!.answer = ""
            emtyList.get(i)!!.key = ""
        }

        return emtyList
    }
}
