/*
 * Spinner adapter over weekYear entries that labels each row "Week " plus its week number. The
 * constructor takes the current week number, and the drop-down list colours the row for that week
 * with the highlight colour. getCount and getItem read straight from the array this adapter holds.
 */
package com.melvivio.crm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melvivio.crm.R;
import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.pojo.weekYear;

public class WeekSpinnerAdapter extends ArrayAdapter<weekYear> {
    private weekYear[] array;
    private Boolean showWeekdateIs;
    private int getSelectedColor;
    private int getNormalColor;
    /**
     * Holds a week number counted from 1, not a position.
     */
    private int getSelectedWeek = 0;

    public WeekSpinnerAdapter(Context context, weekYear[] array, Boolean showWeekDate, int week) {
        super(context, R.layout.inflate_small_spinner_item, array);
        this.array = array;
        this.showWeekdateIs = showWeekDate;
        this.getSelectedWeek = week;
        Constant constant = new Constant();
        getSelectedColor = constant.changeTopBarColor(context);
        getNormalColor = ContextCompat.getColor(context, R.color.form_header_color);
    }

    @Override
    public int getCount() {
        // Reading the length here keeps the count tied to the held array.
        return array.length;
    }

    @Override
    public weekYear getItem(int position) {
        return array[position];
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // ArrayAdapter fills the text from the item first, and the next line overwrites it.
        View v = super.getView(position, convertView, parent);

        // The label is "Week " followed by getWeekNo(), so week 7 shows "Week 7" plus two spaces
        // in the closed view.
        String dateLable = showWeekdateIs ? ("Week " + array[position].getWeekNo()) : ("Week " + array[position].getWeekNo());
        ((TextView) v.findViewById(R.id.text)).setText(dateLable + "  ");
        return v;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView textView = v.findViewById(R.id.text);
        String dateLable = showWeekdateIs ? ("Week " + array[position].getWeekNo()) : ("Week " + array[position].getWeekNo());
        textView.setText(dateLable);
        // Week numbers start at 1, positions at 0
        if (position == getSelectedWeek - 1) {
            // With week 5 the row at position 4 is highlighted. A week of 0 matches no position,
            // so no row is highlighted.
            textView.setTextColor(getSelectedColor);
        } else {
            textView.setTextColor(getNormalColor);
        }
        return v;
    }
}
