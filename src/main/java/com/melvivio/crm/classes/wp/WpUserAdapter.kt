/*
 * Feeds a RecyclerView with one row per SingleUser weekly-plan entry and routes taps on those
 * rows. Callers push data with updateList and set the junior and date-field flags, and
 * onBindViewHolder reads those flags each time a row binds. A row tap goes through
 * openParticularScreen, which picks a toast, the WpScreen activity or the WPDetailMain activity
 * from the entry's wtp_status. Tapping the deadline label opens confirmDialogBox, whose Approve
 * button hands the entry to WpDeadlineApproval. deadlineApprovalCallback then clears that entry's
 * deadline_approval, so the label hides on the next bind.
 */
package com.melvivio.crm.classes.wp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.makeWeekLoop
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.WpDeadlineApproval
import com.melvivio.crm.classes.wp.WpDetail.WPDetailMain
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.pojo.weekYear

class WpUserAdapter(activity: Activity,onCLick: onActivityAdapterClick) : RecyclerView.Adapter<WpUserAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by updateList. The caller's list is kept by reference, so later changes
     * to it show up on the next bind.
     */
    private var arrayList:ArrayList<SingleUser> = ArrayList()
    private val constants= Constant()
    internal var context: Context? = activity
    private val layoutInflater = LayoutInflater.from(context)
    internal var activity: Activity? = activity
    /**
     * The activity passed in is non-null, so these !! casts hold at construction time.
     */
    private val myPreferences=MyPreferences(context!!)
    private val onItemClick=onCLick
    private var isUserJunior:Boolean=false
    private var isShowDateField:Boolean=false
    private var wpDeadlineApproval :WpDeadlineApproval =WpDeadlineApproval(context!!)
    private var weekdata: weekYear?=null

    fun updateList(list:ArrayList<SingleUser>){
        arrayList=list
        notifyDataSetChanged()
    }

   /**
    * Only the value "2" makes the deadline label visible. Blanking the field and refreshing hides
    * the label for that row.
    */
   fun deadlineApprovalCallback(position: Int){
        val userDetail=arrayList[position]
            userDetail?.deadline_approval=""
        notifyDataSetChanged()
    }

    fun isUserJunior(bool:Boolean){
        isUserJunior=bool
    }
    fun selectedWeekData(weekdataIs: weekYear){
        weekdata=weekdataIs
    }
    /**
     * Setting the flag does not refresh anything, so it takes effect only on rows bound
     * afterwards. Set it before updateList to affect every row.
     */
    fun isShowDateField(bool:Boolean){
        isShowDateField=bool
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.inflate_wtp_user,viewGroup,false))

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the holder's current adapter position rather than the bound parameter. The two
        // match during a normal bind.
        val currentModel =arrayList[holder.adapterPosition]
        holder.tvPersonName?.text=currentModel.wtp_user
        holder.tvWeekNum?.text=currentModel.week
        holder.tvVisitCount?.text=currentModel.visits.toString()
        holder.tvCallCount?.text=currentModel.calls.toString()
        holder.tvEventCount?.text=currentModel.others.toString()
        holder.tvWpStatus?.text=currentModel.wtp_status_text_show
        val week = currentModel.week
        // A null week throws here, while an empty week leaves the date range unset. A non-numeric
        // week or year makes the parse calls throw.
        if (week!!.isNotEmpty()) {
            if (holder.tvDateRange != null) {
                holder.tvDateRange!!.text =
                    getDatesAndSet(week.toInt(),Integer.parseInt(currentModel.year))
            }
        }
        holder.tvCommentCount?.text=currentModel.comments

       // The unlock-request label shows only when deadline_approval is exactly "2".
       if(currentModel.deadline_approval=="2"){
            holder.tvDeadlineApproval?.visibility = View.VISIBLE
       }else {
           holder.tvDeadlineApproval?.visibility = View.GONE
       }

        if(isShowDateField){
           holder.layDateRange?.visibility=View.VISIBLE
       }else{
           holder.layDateRange?.visibility=View.GONE
       }

        holder.tvCommentCount?.setOnClickListener {
        }
        // The position is read at tap time, so the handler still targets the right entry after the
        // list shifts.
        holder.view?.setOnClickListener {
           openParticularScreen(holder.adapterPosition)
        }

        holder.tvDeadlineApproval?.setOnClickListener{
           val selectedUser = arrayList[holder.adapterPosition]
           confirmDialogBox(holder.adapterPosition)
        }

    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvPersonName: TextView? = null
        var tvWeekNum: TextView? = null
        var tvWpStatus: TextView? = null
        var tvDateRange: TextView? = null
        var tvVisitCount: TextView? = null
        var tvCallCount:TextView? = null
        var tvEventCount: TextView? = null
        var tvDeadlineApproval:TextView?=null
        var tvCommentCount:TextView?=null
        var layDateRange:LinearLayout?=null

        init {
            view=convertView
            tvPersonName = convertView.findViewById(R.id.tvUserName)
            tvWeekNum = convertView.findViewById(R.id.tvWeekNum)
            tvWpStatus = convertView.findViewById(R.id.tvWpStatus)
            tvDateRange = convertView.findViewById(R.id.tvDateRange)
            tvVisitCount = convertView.findViewById(R.id.tvVisitCount)
            tvCallCount = convertView.findViewById(R.id.tvCallCount)
            tvEventCount = convertView.findViewById(R.id.tvEventCount)
            tvDeadlineApproval = convertView.findViewById(R.id.tvDeadlineApproval)
            tvCommentCount = convertView.findViewById(R.id.tvCommentCount)
            layDateRange = convertView.findViewById(R.id.laydateRange)
        }
    }

    private fun openCommentScreen(adapterPosition: Int) {
        onItemClick.onItemClick(adapterPosition)
    }

    private fun openParticularScreen(adapterPosition: Int) {

        // open other user WP
        val currentModel=arrayList[adapterPosition]
        val userStatus=currentModel.wtp_status
        val userName = currentModel.wtp_user

        // Status "1" means nothing is submitted yet. Statuses "2" and "7" open the editable
        // WpScreen, but only for the user's own row. Every other status opens the read-only detail
        // screen.
        if(userStatus == "1")
        {
            context?.toast("WP is not punched.")
        }
        else if(userStatus == "2" || userStatus=="7"){
            // This comparison ignores case. The "Me" check further down is case-sensitive.
            if (userName.equals("me", true)){
                context?.startActivity(Intent(context, WpScreen::class.java).apply {
                    putExtra("week", Integer.parseInt(currentModel.week))
                    putExtra("weekYear", Integer.parseInt(currentModel.year))
                })
            }
            else
            {
                context?.toast("You can't open user WP")
            }
        }
        else{
            // Detail screen
            var isJunior="no"
            if(isUserJunior) {
                isJunior = "yes"
            }

            // The user's own row is never sent as junior, even when the junior flag is on.
            if (currentModel.wtp_user =="Me")
                isJunior="no"

            println("Check Junior or Not->> "+isUserJunior)
            val modelSingleUser = Gson().toJson(currentModel)
            // Weeks are 1-based and the loop list is 0-based, so week 1 reads index 0. A week
            // beyond the list's size throws.
            val week = makeWeekLoop(currentModel.year!!.toInt())[Integer.parseInt(currentModel.week)-1]?.weeData
            context?.startActivity(Intent(context, WPDetailMain::class.java).apply {
                putExtra("detail", modelSingleUser)
                putExtra("uid", currentModel.wtp_user_id)
                putExtra("week", currentModel.week)
                putExtra("week_detail", week)
                putExtra("year", currentModel.year)
                putExtra("is_junior", isJunior)
            })

        }
    }

    /**
     * Example: weekNo 53 with a 52-entry list gives "-". weekNo 10 gives the tenth entry's range.
     * weekNo must be at least 1, because 0 would read index -1.
     */
    fun getDatesAndSet(weekNo: Int,year: Int):String {
        var weekData=""
        Log.e(
            "weeNo----->",
            weekNo.toString()+"-----week size-----"+ makeWeekLoop(year,"MMM dd, yyyy").size
        )
        if(weekNo <= makeWeekLoop(year,"MMM dd, yyyy").size) {
            weekData = makeWeekLoop(year,"MMM dd, yyyy")[weekNo - 1]?.weeData.toString()
        } else{
            weekData="-"
        }
        return weekData
    }

    fun confirmDialogBox(position: Int){
        val view =getScreenWidth(context!!)
        // The dialog width is 80% of the screen, so a 1080-pixel screen gives 1080 - 216 = 864.
        val hie=view - (view*20)/100
        val confirmationDialog = Dialog(context!!)
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Reuses the logout dialog layout, then relabels its title, message and OK button for the
        // approval prompt.
        confirmationDialog.setContentView(R.layout.dialog_logout)
        confirmationDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        confirmationDialog.window!!.setLayout(hie,WindowManager.LayoutParams.MATCH_PARENT)
        // With cancel disabled, only the Approve and No buttons close the dialog.
        confirmationDialog.setCancelable(false)
        confirmationDialog.show()
        // The entry is captured when the dialog opens, so Approve sends that entry and position
        // even if the list changes meanwhile.
        val getCurrent=arrayList[position]
        val yes = confirmationDialog.findViewById<TextRegular>(R.id.okBtn)
        yes.text = "Approve"
        confirmationDialog.findViewById<TextNormal>(R.id.titleButton).text="Confirmation"
        confirmationDialog.findViewById<TextRegular>(R.id.text).text="Weekly Plan Unlock Request received from ${getCurrent.wtp_user} for week ${getCurrent.week}"
        yes.setOnClickListener {
            wpDeadlineApproval.callGetApproval(getCurrent,position)
            confirmationDialog.dismiss()

        }


        confirmationDialog.findViewById<TextRegular>(R.id.noBtn).setOnClickListener {

            confirmationDialog.dismiss()
        }
    }


    /**
     * Each position is its own view type. RecyclerView recycles holders only within one type, so
     * rows never share holders across positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
