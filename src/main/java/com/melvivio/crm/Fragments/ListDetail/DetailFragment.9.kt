package com.melvivio.crm.Fragments.ListDetail

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.adapters.FormAdapter.CellViewHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class DetailFragment : Fragment() {
    private lateinit var singleListData: ArrayList<Form>
    private lateinit var tempSingleList: ArrayList<String>
    private lateinit var updateFormList: ArrayList<Form>
    private var ivEdit: TextView?=null
    private var formAdapter: FormAdapter? = null
    private var ticketJson:JSONObject?=null

    /**
     * Walks the fields in index order and stops at the first failing check. On failure it posts a
     * "post_error" event and returns, so the form stays in edit mode. tempSingleList is indexed in
     * step with singleListData and must be at least as long.
     */
    private  fun matchEditValues() {

        for (i in 0 until singleListData.size) {

            val singleTempAnswer = tempSingleList[i]

            // Read before the static_key reset below, so this keeps the earlier answer with one
            // trailing "%" removed, e.g. "45%" becomes "45".
            val realAnswer = singleListData[i].answer!!.removeSuffix("%").makeNullToEmpty()
            val realLabel = singleListData[i].name
            // A static_key row has its key and answer blanked, so if it is required and has no
            // default value, the check below flags it.
            if(singleListData[i].key.makeNullToEmpty() == "static_key") {
                singleListData[i].key = ""
                singleListData[i].answer = ""
            }

            if ((singleListData[i].answer == ""
                        || singleListData[i].answer.equals("Select", true))
                && singleListData[i].isRequired!! && !singleListData[i].isDefaultValue!!) {

                // Only on-screen rows have a view holder, so an off-screen row gets no red
                // background and relies on showError alone.
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )
                }
                Log.e("error---1", singleListData[i].name + "--" + singleListData[i].answer)
                formAdapter?.showError(i, true)
                EventBus.getDefault().post(AnyEvent(false, "post_error"))
                return

            }

            // An empty phone answer passes. Lengths 1 to 9 fail here and lengths over 10 fail in
            // the next block, so only exactly 10 characters is accepted.
            if (formAdapter?.completeList?.get(i)?.id == "phone"
                || formAdapter?.completeList?.get(i)?.id == "1001527033060"
            ) {
                if (formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(i)?.answer?.length!! < 10) {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i).let { holder ->
                        if (holder != null) (holder as CellViewHolder).fieldValueBackground
                            ?.setBackgroundResource(R.drawable.error)
                    }
                    activity?.toast("Please fill valid Phone 10 digits")
                    Log.e("error---2", singleListData[i].name + "--" + singleListData[i].answer)
                    formAdapter?.showError(i, true)
                    EventBus.getDefault().post(AnyEvent(false, "post_error"))
                    return
                }
            }
            if (formAdapter?.completeList?.get(i)?.id == "phone"
                || formAdapter?.completeList?.get(i)?.id == "1001527033060"
            ) {
                if (formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(i)?.answer?.length!! > 10) {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i).let { holder ->
                        if (holder != null) (holder as CellViewHolder).fieldValueBackground
                            ?.setBackgroundResource(R.drawable.error)
                    }
                    Log.e("error---3", singleListData[i].name + "--" + singleListData[i].answer)
                    activity?.toast("Please fill valid Phone 10 digits")
                    formAdapter?.showError(i, true)
                    EventBus.getDefault().post(AnyEvent(false, "post_error"))
                    return
                }
            }

            // A stored "0" counts as empty when the real answer is empty
            val tempAnswer = if (realAnswer == "" && singleTempAnswer == "0") "" else singleTempAnswer

            var printLabel ="Temp Answer  $tempAnswer" + "  label ---- "+
                    "$realLabel"+ " "+"---  Real Answer $realAnswer" // For printing
            println(printLabel)

            // The comparison ignores case, and default-value rows are never queued.
            if (!(tempAnswer.equals(realAnswer, true))
                && !singleListData[i].isDefaultValue!!) {

                // A select field is queued only when its earlier answer is not the field's default
                // label.
                if (singleListData[i].field?.fieldType != "select") {

                    updateFormList.add(singleListData[i])
                    // Moves the baseline to the new answer so the same edit is not seen as a
                    // change next time.
                    tempSingleList[i] = singleListData[i].answer!!
                } else if (realAnswer != singleListData[i].field?.defaultLabel &&
                    tempAnswer != realAnswer
                ) {
                    updateFormList.add(singleListData[i])
                    tempSingleList[i] = singleListData[i].answer!!
                }
                // The ticket's _source copy gets the new answer keyed by field id, even for a
                // select change that was not queued.
                ticketJson?.let {
                    val json =ticketJson!!.getJSONObject("_source")
                    json?.let {
                        json.put(singleListData[i].id, singleListData[i].answer!!)
                    }
                }

            }

        }

        // The three fees must not sum to more than the total, e.g. 400 + 100 + 50 = 550 against
        // 500 fails and marks all three rows.
        var totalRecievable: Form? = formAdapter!!.completeList?.find { it.id == "1001582700365" }
        if (totalRecievable != null) {
            var piPart: Form? = formAdapter!!.completeList?.find { it.id == "1001582700365" }
            var tcFee: Form? = formAdapter!!.completeList?.find { it.id == "1001582710019" }
            var awpdFee: Form? = formAdapter!!.completeList?.find { it.id == "1001582816999" }

            val piPartvalue =makeValutoZerO(piPart!!.answer!!).toDouble()
            val tcFeeValue =makeValutoZerO(tcFee!!.answer!!).toDouble()
            val awpdFeeVale =makeValutoZerO(awpdFee!!.answer!!).toDouble()


            val totalRecievableValue = formAdapter!!.completeList?.find { it.id == "1001582267255" }
            if(piPartvalue +tcFeeValue+awpdFeeVale > totalRecievableValue!!.answer!!.toDouble()){
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(
                    formAdapter?.completeList?.indexOf(
                        piPart)!!
                ).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground
                        ?.setBackgroundResource(R.drawable.error) }
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(
                    formAdapter?.completeList?.indexOf(
                        tcFee)!!
                ).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground
                        ?.setBackgroundResource(R.drawable.error) }
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(
                    formAdapter?.completeList?.indexOf(
                        awpdFee)!!
                        ).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground
                        ?.setBackgroundResource(R.drawable.error) }
                activity?.toast("Amount sum can not be greater than Total recievable")
                EventBus.getDefault().post(AnyEvent(false, "post_error"))
                return
            }
        }

        // Edit mode ends only after every check has passed.
        formAdapter?.isEditMethod(false)
        Log.e("visiblility gone--->", "1")
        ivEdit?.visibility = View.GONE

        // The progress dialog appears only when there is at least one change to send.
        if (updateFormList.size > 0) {

            showProgressDialog(context!!)
            Log.e("update list size---->", updateFormList.size.toString()+"")
            updateLoopMethod()
        } else {
            activity?.toast("No Changes")
        }

    }



}
