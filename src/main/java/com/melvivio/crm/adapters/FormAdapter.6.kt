package com.melvivio.crm.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.StretchLayout
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.view.MyTimePickerDialog
import com.melvivio.crm.view.TimePicker
import java.text.DecimalFormat

/**
 * Adapts a list of Form rows and supplies sticky headers. Dialog results are written back into the
 * Form objects in dataList, so the caller's list holds the answers.
 */
class FormAdapter(
    private val context: Context?,
    private val dataList: ArrayList<Form>?,
    private val activity: AppCompatActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface {
    private val activityInstance: AppCompatActivity? = activity
    private var format: DecimalFormat? = null
    /**
     * Holds every view a row layout may contain. Ids missing from the inflated layout stay null,
     * except ivAdd, ivViewContact and ivDelete, which the non-KitKat branch dereferences with !!.
     */
    inner class CellViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var topViewLine: View? = null
        var tvHeader: TextView? = null
        var tvChildHeader: TextView? = null
        var tvLabel: TextView? = null
        var fieldLayout: LinearLayout? = null
        var ivAdd: ImageView? = null
        var ivRepeat: ImageView? = null
        var disableStretchView: TextView? = null
        var viewPackage: TextView? = null
        var tvHeaderLay: RelativeLayout? = null
        var tvAutoText: AutoCompleteTextView? = null
        var etView: EditText? = null
        var spinner: SpinnerReselect? = null
        var stretchLayout: StretchLayout? = null
        var tvView: TextView? = null
        var ivViewContact: ImageView? = null
        var ivDelete: ImageView? = null
        var spinnerText: TextView? = null
        var layout: LinearLayout? = null
        var checkBoxLL: CheckBox? = null
        var formItemManiLayout: LinearLayout? = null
        var fieldValueBackground: LinearLayout? = null

        init {
            this.view = convertView
            this.topViewLine = convertView.findViewById(R.id.topViewLine)
            this.tvHeader = convertView.findViewById(R.id.tvHeader)
            this.tvChildHeader = convertView.findViewById(R.id.tvChildHeader)
            this.tvLabel = convertView.findViewById(R.id.tvLabel)
            this.fieldLayout = convertView.findViewById(R.id.fieldLayout)
            this.ivAdd = convertView.findViewById(R.id.ivAdd)
            this.ivRepeat = convertView.findViewById(R.id.ivRepeat)
            this.disableStretchView = convertView.findViewById(R.id.disableStretchView)
            this.viewPackage = convertView.findViewById(R.id.viewPackage)
            this.tvHeaderLay = convertView.findViewById(R.id.tvHeaderLay)
            this.tvAutoText = convertView.findViewById(R.id.tvAutoText)
            this.etView = convertView.findViewById(R.id.etView)
            this.spinner = convertView.findViewById(R.id.spinner)
            this.stretchLayout = convertView.findViewById(R.id.stretchLayout)
            this.tvView = convertView.findViewById(R.id.tvView)
            this.ivViewContact = convertView.findViewById(R.id.ivViewContact)
            this.ivDelete = convertView.findViewById(R.id.ivDelete)
            this.spinnerText = convertView.findViewById(R.id.spinnerText)
            checkBoxLL = convertView.findViewById(R.id.checkBoxLL)
            formItemManiLayout = convertView.findViewById(R.id.formItemManiLayout)
            fieldValueBackground = convertView.findViewById(R.id.fieldValueBackground)

            // KitKat and below get separate drawables via setBackgroundResource. Newer versions
            // tint the vector icons through changeSvgColor instead.
            if (isKitkatOrBelow()) {
                ivAdd?.setBackgroundResource(R.drawable.ic_plus_below)
                ivViewContact?.setBackgroundResource(R.drawable.ic_view_icon_below)
                ivDelete?.setBackgroundResource(R.drawable.ic_delete_below)
            } else {
                activityInstance?.changeSvgColor(ivAdd!!, R.drawable.ic_plus)
                activityInstance?.changeSvgColor(ivViewContact!!, R.drawable.ic_view_icon)
                activityInstance?.changeSvgColor(ivDelete!!, R.drawable.ic_delete)
            }
        }
    }



    private fun dialogCreateAccont(position: Int) {
        val screenWidth = getScreenWidth(context!!)
        // Dialog width is 80% of the screen, using integer math: 1080 px gives 1080 - 216 = 864.
        val i =
            screenWidth - screenWidth * 20 / 100
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_create_account)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(i, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(true)
        dialog.show()

        (dialog.findViewById(R.id.titleBar) as TextNormal).setBackgroundColor(
            context?.changeTopBarColor()!!
        )

        dialog.findViewById<TextRegular>(R.id.tvSave).setOnClickListener {
            val etName = dialog.findViewById<EditRegular>(R.id.etName)
            val etNameText = etName?.text.toString().trim()
            // A name of only spaces trims to empty, so it is rejected and the dialog stays open.
            if (etNameText.isEmpty()) {
                context?.toast("Please add account name first")
            } else {
                // Store the entered account name as the answer under a placeholder key
                dataList?.get(position)?.key = "dummy"
                // position must still be a valid index into dataList when Save is tapped; get
                // throws otherwise.
                dataList?.get(position)?.answer = etNameText
                dialog.dismiss()
                // Rebinds every row so the edited row shows its new answer.
                notifyDataSetChanged()
            }
        }
        dialog.findViewById<TextRegular>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
        }
    }


    // ---------------  Time Picker Dialog  ----------------------------------------------- //
    fun showPicker(timeTXT: TextView, position: Int, timeadded: String) {
        // timeadded must be "H:M:S" with three integer parts. For example, "09:05:30" opens at 9,
        // 5, 30. Fewer parts throw an index error, and non-numeric parts throw
        // NumberFormatException.
        val ss = timeadded.split(":").toTypedArray()
        MyTimePickerDialog(
            context,
            MyTimePickerDialog.OnTimeSetListener { view: TimePicker?, hourOfDay: Int, minute: Int, seconds: Int ->
                timeTXT.text = "${String.format("%02d", hourOfDay)}:${
                    String.format(
                        "%02d",
                        minute
                    )
                }:${String.format("%02d", seconds)}"

                // Stored in the same zero-padded form as the displayed text: 9, 5, 7 becomes
                // "09:05:07". A later call to showPicker can then split it back.
                val timeData: String =
                    "${String.format("%02d", hourOfDay)}:${String.format("%02d", minute)}:${
                        String.format("%02d", seconds)
                    }"
                // Saves the answer on the Form itself, so it survives view recycling; the text set
                // on timeTXT alone would not.
                dataList?.get(position)?.answer = timeData
                notifyDataSetChanged()
            },
            ss[0].toInt(),
            ss[1].toInt(),
            ss[2].toInt(),
            false
        ).show()
    }
}
