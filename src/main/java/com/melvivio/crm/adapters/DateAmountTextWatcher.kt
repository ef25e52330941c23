/*
 * Keeps one form cell's typed text in step with the adapter's data list and works out a dependent
 * amount as the user types. onTextChanged reads three amount answers from the list. When the
 * edited field is 1001582700365 or 1001582816999, it sets the answer of 1001582968442 to what is
 * left of 1001582267255 after those amounts. It reports through notifyList whether the list should
 * be refreshed, or puts an error on the editor. It then saves the trimmed text at adapterPosition,
 * unless a related field has not been chosen yet. notifyList is a Ref.BooleanRef, so the code that
 * created it sees the flag set here.
 */
package com.melvivio.crm.adapters

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.util.Linkify
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast
import kotlin.jvm.internal.Ref

class DateAmountTextWatcher(holder : FormAdapter.CellViewHolder,currentform : Form, notifyList: Ref.BooleanRef, adapterPosition: Int) : TextWatcher{
    var holder = holder
    var currentform = currentform
    var notifyList = notifyList
    var adapterPosition= adapterPosition
    override fun afterTextChanged(p0: Editable?) {
        // The `!!` throws when etView is null. Resource 0 removes the cell's background only for a
        // focusable editor.
        if (holder.etView?.isFocusable!!) {
            holder.fieldValueBackground?.setBackgroundResource(0)
        }
        // Links are added whenever any entry in the list has id "description", not only when this
        // cell is that field.
        val f = holder.adapter.dataList?.firstOrNull { it.id=="description" }
        if (f!=null){
            Linkify.addLinks(p0  as Spannable,
                    Linkify.WEB_URLS)
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        val related = makeNullToEmpty(currentform.related)

        // These stay 0.0 when the list has no 1001582700365 entry, so no amount is computed then.
        var totalrecievable = 0.0
        var recievedamount = 0.0
        var totalamount = 0.0

        // Once 1001582700365 exists, 1001582710019 and 1001582816999 are assumed present with
        // non-null answers; otherwise `!!` throws.
        if (holder.adapter.dataList?.firstOrNull { it.id=="1001582700365" }!=null){
            // These are read from the list, so the field being edited still holds its previous
            // answer here. Text that does not parse counts as 0.0.
            totalrecievable = holder.adapter.makeValutoZerO(holder.adapter.dataList?.firstOrNull { it.id=="1001582700365" }!!.answer!!).toDoubleOrNull() ?: 0.0
            recievedamount = holder.adapter.makeValutoZerO(holder.adapter.dataList?.firstOrNull { it.id=="1001582710019" }!!.answer!!).toDoubleOrNull() ?: 0.0
            totalamount = holder.adapter.makeValutoZerO(holder.adapter.dataList?.firstOrNull { it.id=="1001582816999" }!!.answer!!).toDoubleOrNull() ?: 0.0

            // The editor text is used directly because this field's own answer is only written at
            // the end of the method. Example: 1001582267255 = 1000, 1001582816999 = 300,
            // 1001582710019 = 100, entered 100, so 1001582968442 becomes 1000 - (300 + 100 + 100) = 500.
            if (currentform.id.equals("1001582700365")){
                if (holder.etView?.text.toString().toDoubleOrNull() != null) {
                    var enterdamount  =  holder.etView?.text.toString()
                    // There are two checks. The entered amount alone must not exceed
                    // 1001582267255, and the remainder must not go below zero. Example: with a
                    // total of 1000, entering 1200 fails the first check. Entering 700 with 300
                    // and 100 fails the second, because 1000 - 1100 = -100.
                    if(enterdamount.toDouble()<=holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble()){
                        if ((holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble()-(totalamount+recievedamount+holder.etView?.text.toString().toDouble()))>=0){
                            notifyList.element = true
                            // The remainder goes through the adapter's format and is stored as a
                            // string.
                            holder.adapter.dataList?.firstOrNull { it.id=="1001582968442" }!!.answer = holder.adapter.format.format(holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble()-(totalamount+recievedamount+holder.etView?.text.toString().toDouble())).toString()
                        }else{
                            // On failure 1001582968442 keeps its old answer and only the error is
                            // shown.
                            notifyList.element = false
                            holder.etView?.error = "Amount sum can not be greater than Total recievable"
                        }
                    }else{
                        notifyList.element = false
                        holder.etView?.error = "Amount sum can not be greater than Total recievable"
                    }
                }else{
                    // Empty or non-numeric input counts as zero.
                    holder.adapter.dataList?.firstOrNull { it.id=="1001582968442" }!!.answer =  holder.adapter.format.format(holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble()-(totalamount+recievedamount+0)).toString()
                    notifyList.element = true
                }
            }

            // This mirrors the branch above, but the other two terms are totalrecievable and
            // recievedamount. Example: 1000 - (200 + 100 + 300) = 400.
            if (currentform.id.equals("1001582816999")){
                if (holder.etView?.text.toString().toDoubleOrNull() != null) {
                    var enterdamount  =  holder.etView?.text.toString()
                    if(enterdamount.toDouble()<=holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble()) {
                        if ((holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble() - (totalrecievable + recievedamount + holder.etView?.text.toString().toDouble())) >= 0) {
                            notifyList.element = true
                            holder.adapter.dataList?.firstOrNull { it.id=="1001582968442" }!!.answer = holder.adapter.format.format(holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble() - (totalrecievable + recievedamount + holder.etView?.text.toString().toDouble())).toString()
                        } else {
                            notifyList.element = false
                            holder.etView?.error = "Amount sum can not be greater than Total recievable"
                        }
                    }else{
                        notifyList.element = false
                        holder.etView?.error = "Amount sum can not be greater than Total recievable"
                    }
                }else{
                    // Empty or non-numeric input counts as zero here too.
                    holder.adapter.dataList?.firstOrNull { it.id=="1001582968442" }!!.answer =  holder.adapter.format.format(holder.adapter.dataList?.firstOrNull { it.id=="1001582267255" }!!.answer!!.toDouble()-(totalrecievable+recievedamount+0)).toString()
                    notifyList.element = true
                }
            }
        }

        if (related.isNotEmpty()) {
            val key = try {
                // If no entry has the related id, `!!` throws. The catch below then makes the key
                // empty.
                val _pos = holder.adapter.dataList?.indexOf(holder.adapter.dataList?.firstOrNull { it.id == currentform.related }!!)
                if (_pos != null) {
                    println("Inside not null ")
                    val k = makeNullToEmpty(holder.adapter.dataList!![_pos].key)
                    k
                } else {
                    ""
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
            println("the Key value is $key")
            // An empty key means the related field has no selection yet. The user is told to
            // select it, and the typed text is cleared instead of saved.
            if (related.isNotEmpty() && key.isEmpty()) {
                // the related position has to be set for a related field
                currentform.relatedPosition!!
                holder.adapter.activityInstance?.let { toast(it, "Please select ${holder.adapter.dataList?.firstOrNull { it.id == currentform.related }?.name} First.") }
                holder.etView?.text?.clear()
            } else {
                // The answer is saved at the position captured when this watcher was built, not
                // the holder's current position.
                holder.adapter.dataList!![adapterPosition].answer = (holder.etView?.text).toString().trim()
            }
        } else {
            holder.adapter.dataList!![adapterPosition].answer = (holder.etView?.text).toString().trim()
        }

    }
}
