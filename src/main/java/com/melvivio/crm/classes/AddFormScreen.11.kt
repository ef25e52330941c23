package com.melvivio.crm.classes

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.isEmailValid
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.FormAdapter

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private lateinit var singleListData: ArrayList<Form>

    private lateinit var masterArrayList: ArrayList<Form>
    private var formAdapter: FormAdapter? = null
    private var constants: Constant? = null

    private var slugValue: String? = null

    // Shows a toast and marks every field of the form that fails its check
    private fun showErrorPopUp(value: String?, position: Int) {

        if (value!!.startsWith("Please")) {
            toast(this, value)

        } else {
            toast(this, "Please fill the mandatory fields")
        }

        // Positions k index completeList, and the same k is used as the RecyclerView adapter
        // position. A holder exists only for on-screen rows, so only those get the error
        // background.
        for (k in 0 until formAdapter!!.completeList!!.size) {

            // A null answer has no length, so it is not caught here. A select field still showing
            // "Select" counts as unanswered.
            if (formAdapter!!.completeList!![k].isRequired!! && (formAdapter!!.completeList!![k].answer?.length == 0 || (formAdapter!!.completeList!![k].type == "select" && formAdapter!!.completeList!![k].answer == "Select"))) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    );
                    formAdapter?.showError(k, true)

                }

            } else if (formAdapter!!.completeList!![k].isRequired!! && (formAdapter!!.completeList!![k].id == "email" && (!(formAdapter!!.completeList!![k].answer?.let {
                    isEmailValid(it)
                } ?: false)))
            ) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )

                }
                formAdapter?.showError(k, true)

            } else if ((formAdapter!!.completeList!![k].id == "phone" || formAdapter!!.completeList!![k].id == "1001527033060") && formAdapter!!.completeList!![k].answer!!.length > 0 && formAdapter!!.completeList!![k].answer!!.length < 10) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k);
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )

                }

                toast(this, "Please fill valid Phone 10 digits")

                formAdapter?.showError(k, true)

            } else if ((formAdapter!!.completeList!![k].id == "phone" || formAdapter!!.completeList!![k].id == "1001527033060") && formAdapter!!.completeList!![k].answer!!.length > 0 && formAdapter!!.completeList!![k].answer!!.length > 10) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k);
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )

                }

                toast(this, "Please fill valid Phone 10 digits")

                formAdapter?.showError(k, true)

            }

            // These status checks run for every field, even one already flagged above. "order
            // lost" applies whatever the slug is, while "order lost / delay" needs slug
            // "order-lost". Both comparisons ignore case.
            if ((slugValue.equals("order-lost") && intent.getStringExtra(constants?.leadstatusnew).equals(
                    "order lost / delay",
                    true
                )) ||
                intent.getStringExtra(constants?.leadstatusnew).equals("order lost", true)
            ) {
                // After trimming, the reason needs at least 100 characters and the sales
                // description at least 50.
                if (formAdapter!!.completeList!![k].id == "order_lost_reason" && formAdapter!!.completeList!![k].answer!!.trim().length < 100) {
                    val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                    vh?.let {
                        (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                            R.drawable.error
                        )

                    }
                    formAdapter?.showError(k, true)
                } else if (formAdapter!!.completeList!![k].id == "lead_lost_sales_desc" && formAdapter!!.completeList!![k].answer!!.trim().length < 50) {
                    val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                    vh?.let {
                        (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                            R.drawable.error
                        )

                    }
                    formAdapter?.showError(k, true)
                }
            }
            if (slugValue.equals("order-lost") && intent.getStringExtra(constants?.leadstatusnew)
                    .equals("order lost (reviewed)", true)
            ) {
                // A reviewed loss needs at least 100 trimmed characters in this field.
                if (formAdapter!!.completeList!![k].id == "lead_lost_ro_desc" && formAdapter!!.completeList!![k].answer!!.trim().length < 100) {
                    val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                    vh?.let {
                        (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                            R.drawable.error
                        )

                    }
                    formAdapter?.showError(k, true)
                }
            }



        }
    }

    /**
     * When true, all fields are shown. When false, only fields that are both required and inApp
     * are kept, and a null in either flag throws.
     */
    private fun changeLayoutView(smartView: Boolean) {
        Log.e("smart view--->", smartView.toString());
        if (smartView) {
            // The master list is shared by reference, not copied.
            singleListData = masterArrayList
        } else {
            singleListData = ArrayList();
            for (items: Form in masterArrayList) {
                if (items.isRequired!! && items.inApp!!) {
                    singleListData.add(items);
                }
            }

        }
        formAdapter?.updateList(singleListData);
        showNoDataText(singleListData);
    }

    private fun getAllData(): ArrayList<Form> {
        // This resets the displayed list to the master list, sharing the same instance.
        singleListData = masterArrayList
        return singleListData
    }



}
