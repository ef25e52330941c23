/*
 * Retrofit callback that fills a SelectionScreen's picker list with deal statuses. On 200 each
 * status's name and value becomes a Selection, the list is stored in screen.array, and the
 * screen's adapter is either refreshed in place or built and attached to the RecyclerView on first
 * load. An empty list shows the tvNoData view instead. A 401 opens the unauthorized dialog; other
 * codes and request failures show a toast, and each path first hides the progress indicator.
 */
package com.melvivio.crm.classes

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.DealStatus
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.SelectionAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DealStatusCallback(private val screen: SelectionScreen) : Callback<DealStatus> {
    /**
     * Runs when no HTTP response arrived; there is no retry, only a toast.
     */
    override fun onFailure(call: Call<DealStatus>, t: Throwable) {
        println("on error ")

        hideProgress()
        toast(screen, "Unable to load deal statuses. please try again")
    }

    override fun onResponse(call: Call<DealStatus>, response: Response<DealStatus>) {
        hideProgress()
        val statusCode: Int = response.code()
        println("Error Code : $statusCode and Url is ${call.request().url()}")
        when (statusCode) {
            200 -> {
                // The body is taken as non-null whenever the code is 200.
                val status = response.body()!!.status
                val size = status.size
                screen.array = when {
                    size == 0 -> {
                        screen.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        screen.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
                        // Returning here leaves onResponse before screen.array is assigned, so the
                        // previous array and adapter stay and checkListSize is skipped.
                        return
                    }
                    else -> {
                        ArrayList<Selection>(size).apply {
                            for (i in 0 until size) {
                                val name = status[i].name
                                val value = status[i].value
                                // Only name and value carry data; -1 and the empty strings fill
                                // the remaining Selection fields.
                                add(Selection(name, value, -1, "", ""))
                            }
                        }
                    }
                }

                when {
                    // An existing adapter is reused, so the RecyclerView keeps its layout manager
                    // and adapter binding.
                    screen.selectionAdapter != null -> screen.selectionAdapter?.updateSelectionList(
                        screen.array,
                        screen.formItemPosition)
                    else -> {
                        screen.selectionAdapter =
                            SelectionAdapter(screen.actContext!!, screen.array,
                                object : SelectionClickListener {

                                    override fun onSelectionClick(position: Int, tag: Int) {

                                        // Name and value are read from the adapter's own
                                        // selectionList, so a click follows the latest list passed
                                        // to updateSelectionList.
                                        screen.selectionAdapter!!.let {


                                            it.clickedItem(position,
                                                screen.selectionAdapter?.selectionList?.get(position)!!.name,
                                                screen.selectionAdapter?.selectionList?.get(position)!!.value)
                                        }
                                    }
                                })
                        // The layout manager and adapter are attached only when the adapter is
                        // first created.
                        screen.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                            LinearLayoutManager(screen.actContext,
                                RecyclerView.VERTICAL,
                                false)
                        screen.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                            screen.selectionAdapter
                    }
                }
                // Called for both the refresh and the first-load paths with the new array.
                screen.checkListSize(screen.array)
            }
            401 -> {
                unAuthorizeDialog(screen,
                    screen.resources.getString(R.string.unauthorize_user))
            }
            else -> toast(screen, "Internal server error. please try again")
        }
    }
}
