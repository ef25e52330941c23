/*
 * Handles the reply to a Retrofit request for a record's related data, filling the owning
 * RelatedFragment's list by category and binding it to the fragment's RecyclerView. When the
 * server code is accepted, each group present in the body is added under its label. The callback
 * then either refreshes the existing adapter in update mode or builds and attaches a new one. A
 * network failure and an accepted reply both end with fetchTimeLines(false), so the timeline load
 * follows this one. A rejected code or a detached fragment does not trigger it.
 */
package com.melvivio.crm.Fragments.ListDetail

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.ListDetailData
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.adapters.RelatedAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * isUpdate picks between refreshing the existing adapter and creating a new one.
 */
class FetchDetailsCallback(fragment: RelatedFragment, isUpdate: Boolean) :
    Callback<ListDetailData?> {
    var fragment: RelatedFragment

    var isUpdate = false
    override fun onFailure(call: Call<ListDetailData?>, t: Throwable) {

        // Log error here since request failed
        println("Related Detail Failure : " + call.request().url() + " And Error " + t.message)
        // The failure still moves on to timelines, and the resume flag is cleared so a later
        // success does not hide progress.
        fragment.fetchTimeLines(false)
        fragment.isLoadingFromResume = false
    }

    override fun onResponse(call: Call<ListDetailData?>, response: Response<ListDetailData?>) {

        println("Related Detail Success : " + call.request().url())
        val code = response.code()
        // A null context means the fragment is detached, so all UI work and the timeline fetch are
        // skipped.
        if (fragment.context == null) {
            return
        }
        // checkApiServerCode decides whether the code counts as success, and a null context yields
        // false.
        val bol = fragment.context?.let { checkApiServerCode(it, code) } ?: false
        println("Code is " + code + " and Bool is " + bol + " and Context Value is " + fragment.context)
        if (bol) {
            val body = response.body()
            val dataClassPojo = body?.data
            // Each group that is present is passed with its display label, and groups that are
            // absent are skipped.
            if (dataClassPojo?.leads != null) {
                fragment.addDataInList("Leads", dataClassPojo.leads!!)
            }
            if (dataClassPojo?.deals != null) {
                fragment.addDataInList("Deals", dataClassPojo.deals!!)
            }
            if (dataClassPojo?.contacts != null) {
                fragment.addDataInList("Contacts", dataClassPojo.contacts!!)
            }
            if (dataClassPojo?.attachments != null) {
                fragment.addDataInList("Documents", dataClassPojo.attachments!!)
            }
            if (dataClassPojo?.members != null) {
                fragment.addDataInList("Members", dataClassPojo.members!!)
            }

            val linearLayoutManager = LinearLayoutManager(
                fragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )

            // NonScrollingLayoutManager reports no scrolling in either direction, so the list does
            // not scroll on its own.
            fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView)
                ?.setLayoutManager(
                    NonScrollingLayoutManager(
                        fragment.context,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                )
            linearLayoutManager.isAutoMeasureEnabled = true

            if (isUpdate) {
                // In update mode the existing adapter is reused, and if relatedAdapter is null the
                // safe call does nothing.
                fragment.relatedAdapter?.updateList(fragment.arrayList!!)

            } else {
                val recyclerView =
                    fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.setNestedScrollingEnabled(true)
                println("Context Vue for Related Adapter " + fragment.context)
                // The adapter is built only with a live context, since RelatedAdapter takes a
                // non-null one.
                if (fragment.context != null) {
                    fragment.relatedAdapter = RelatedAdapter(
                        fragment.context!!, fragment.dataId, fragment.slugValue,
                        fragment, fragment.arrayList!!
                    )
                    fragment.mainView.findViewById<RecyclerView>(R.id.recyclerView)
                        .setAdapter(fragment.relatedAdapter)
                }
            }
            // The progress indicator is hidden only when this load started from resume.
            if (fragment.isLoadingFromResume) {
                hideProgress()
            }
            fragment.fetchTimeLines(false)
        }
    }

    init {
        this.fragment = fragment
        this.isUpdate = isUpdate
    }
}
