package com.melvivio.crm.Fragments.ListDetail

import androidx.fragment.app.Fragment
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.Event.RelatedPageEvent
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.adapters.FormAdapter
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fills the detail form list from a record response, posts the header and status events, and hands
 * the updated forms to the adapter.
 */
class DetailFragment : Fragment() {


    var slugValue: String? = ""
    private lateinit var singleListData: ArrayList<Form>
    private lateinit var tempSingleList: ArrayList<String>
    var myPreferences: MyPreferences? = null
    private var formAdapter: FormAdapter? = null
    private var isStarred: Boolean? = false
    private var oldPacakageId = ""
    private var oldPackageName = ""


    companion object {
        /**
         * Held in the companion object, so every instance of this fragment shares the last
         * response received.
         */
        private var previousDataObject = JSONObject()
    }

    var isactivityReslt = false

    private fun addJsonDataInList(response: JSONObject) {
        try {
            previousDataObject = JSONObject()
            previousDataObject = response
        } catch (e: Exception) {
            println("Exception in Detail Fragment")
        }

        // Handle the case where response has _source, or response is the source itself
        val data = if (response.has("_source")) {
            response.getJSONObject("_source")
        } else {
            response
        }

        val keys = data.keys()

        // Without a "star" key, isStarred keeps the value from an earlier call.
        if (data.has("star")) isStarred = data.getBoolean("star")
        if (data.has("package")) {
            oldPacakageId = data.optString("package", "")
            oldPackageName = if (data.has("product_id_text_show")) {
                data.optString("product_id_text_show")
            } else {
                data.optString("package_text_show")
            }
        }

        // isactivityReslt is one-shot: after an activity result only the timeline refresh is
        // posted, and the flag is cleared so the next load posts the normal events.
        if (!isactivityReslt) {
            EventBus.getDefault().post(isFavoriteEvent(isStarred!!, "detail", slugValue!!))
            EventBus.getDefault().post(FormEventUpdated(true))
        } else {
            EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
        }
        isactivityReslt = false

        val title = if (data.has("app_title")) data.getString("app_title") else ""
        val productName = if (data.has("app_incharge")) data.getString("app_incharge") else ""
        var ownerEmail = if (data.has("owner_email")) data.getString("owner_email") else ""
        // "email" and "phone" take precedence over the owner fields when both exist.
        if (data.has("email")) ownerEmail = data.getString("email")
        var ownerContact = if (data.has("owner_contact")) data.getString("owner_contact") else ""
        if (data.has("phone")) ownerContact = data.getString("phone")
        val managerName = when {
            data.has("acc_name_text_show") -> data.getString("acc_name_text_show")
            data.has("acc_id_text_show") -> data.getString("acc_id_text_show")
            else -> ""
        }

        val contactName = if (data.has("con_name")) data.getString("con_name") else ""
        val rating = if (data.has("rating")) data.getString("rating") else ""

        // Without "uc_code", the stored preference under the ccode key is used.
        val ucCompanyId =
            if (data.has("uc_code")) data.getString("uc_code") else myPreferences?.getStringValues(
                myPreferences?.ccode!!, ""
            )!!

        val accountId = when {
            data.has("acc_id") -> data.getString("acc_id")
            data.has("acc_name") -> data.getString("acc_name")
            else -> ""
        }

        // Leads and deals share the same field. If no form matches, assignedTo!! throws inside the
        // try below, so the event is skipped and the rest still runs.
        val assignedTo = when (slugValue) {
            "leads" -> singleListData.firstOrNull { form -> form.id == "lead_incharge" }?.name
            "deals" -> singleListData.firstOrNull { form -> form.id == "lead_incharge" }?.name
            "accounts" -> singleListData.firstOrNull { form -> form.id == "acc_incharge" }?.name
            "contacts" -> singleListData.firstOrNull { form -> form.id == "con_incharge" }?.name
            else -> "Incharge"
        }

        try {
            EventBus.getDefault().post(
                RelatedPageEvent(
                    "detail",
                    ownerContact,
                    ownerEmail,
                    title,
                    productName,
                    assignedTo!!,
                    managerName,
                    contactName,
                    accId = accountId,
                    ucCode = ucCompanyId,
                    rating = rating
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tempSingleList = ArrayList()

        while (keys.hasNext()) {
            val key = keys.next()
            val value = data.optString(key)
            var isDone = false
            // For "x_text_show", the form "x" gets the display text as its answer and the raw "x"
            // value as its key. The split is at the first occurrence, so a key with the suffix
            // mid-name still matches.
            if (key.contains("_text_show")) {
                val k = key.split("_text_show").getOrElse(0) { "" }
                val formToUpdate = singleListData.firstOrNull { it.id == k }
                formToUpdate?.apply {
                    answer = data.optString(key)
                    this.key = data.optString(k)
                }
                isDone = true
            } else if (key.contains("_array")) {
                // An "_array" value is a JSON array of objects. For
                // [{"name":"A","uid":"1"},{"name":"B","uid":"2"}], "A,B," and "1,2," are built and
                // then passed through removeCommaFromLastPos. An empty value leaves both empty.
                val k = key.split("_array").getOrElse(0) { "" }
                val formToUpdate = singleListData.firstOrNull { it.id == k }
                if (formToUpdate != null) {
                    var myArray = JSONArray()
                    var nameStringValue = ""
                    var uidd = ""
                    if (value.isNotEmpty()) {
                        myArray = JSONArray(value)
                        for (y in 0..(myArray.length() - 1)) {
                            val objArray = myArray.optJSONObject(y)
                            nameStringValue += objArray?.optString("name") + ","
                            uidd += objArray?.optString("uid") + ","
                        }
                    }

                    formToUpdate.apply {
                        if (myArray.length() > 0) {
                            answer = removeCommaFromLastPos(nameStringValue)
                            this.key = removeCommaFromLastPos(uidd)
                        } else {
                            answer = nameStringValue
                            this.key = uidd
                        }
                    }
                }
                isDone = true
            }
            // A plain key only fills its form when it has no "_text_show" or "_array" companion,
            // so the display value wins whatever order the keys come in.
            if (!isDone && !data.has("${key}_text_show") && !data.has("${key}_array")) {
                val old_key = key
                val formToUpdate = singleListData.firstOrNull { it.id == old_key }
                formToUpdate?.apply {
                    answer = value
                }
            }

            tempSingleList = ArrayList()
        }

        //handling relation

        for (form in singleListData.indices) {

            var k = makeNullToEmpty(singleListData[form].relatedPosition.toString())

            if (k != "") {

                val key = makeNullToEmpty(singleListData[k!!.toInt()].key)

                if (key != "") {
                    println("Key Value is $key and Position $k")

                    singleListData[k.toInt()].key = key


                }
            }

            val m = makeNullToEmpty(singleListData[form].answer)

            // After this loop, tempSingleList holds one answer per form, in the same order as
            // singleListData.
            tempSingleList.add(m!!)
        }

        println("the size of temp list i s" + tempSingleList.size)

        //calculation field
        //balance 1001582968442

        val balanceForm = singleListData.firstOrNull { it.id == "1001582700365" }
        // Once the first form exists, the other forms looked up with !! must exist too. The amount
        // form is set from lead_quotation before total is read, so the result uses that value. For
        // example, 1000 - (300 + 200) = 500.
        if (balanceForm != null) {
            val amountForm = singleListData.firstOrNull { it.id == "1001582267255" }
            amountForm?.apply {
                answer = singleListData.firstOrNull { it1 -> it1.id == "lead_quotation" }?.answer
            }

            val paidFormAmount = singleListData.firstOrNull { it.id == "1001582700365" }!!

            val paidAmount = makeValutoZerO(paidFormAmount.answer!!).toInt()

            val funds = singleListData.firstOrNull { it.id == "1001582710019" }!!

            var fundsTemp = makeValutoZerO(funds.answer!!).toInt()

            val funds1 = singleListData.firstOrNull { it.id == "1001582816999" }!!

            var fundTemp1 = makeValutoZerO(funds1.answer!!).toInt()

            val total =
                singleListData.firstOrNull { it.id == "1001582267255" }!!
                    .answer!!.let { makeValutoZerO(it) }.toInt()

            val finalQuotationAmount = total - (paidAmount + fundTemp1)
            singleListData
                .firstOrNull { it1 -> it1.id == "1001582968442" }
                ?.apply {
                    answer = finalQuotationAmount.toString()
                }
        }


        // Runs after the key loop, so the package form shows oldPackageName over anything the loop
        // wrote.
        singleListData.firstOrNull { it.id == "package" }?.apply {
            answer = oldPackageName
        }
        formAdapter?.updateList(singleListData)
        formAdapter?.ViewCompanySame(checksameCompany(ucCompanyId))

    }

}
