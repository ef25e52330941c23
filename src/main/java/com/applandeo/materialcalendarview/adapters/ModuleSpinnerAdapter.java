/*
 * Supplies the views for a spinner of strings. The closed spinner shows the plain text of the
 * current item, while each drop-down row shows the text, a coloured marker picked by matching the
 * string to a category name, and highlight styling when its position equals the stored selected
 * position. Both views read their text from the array field by position. setArray swaps that array
 * and changeSelectedPosition moves the highlight, both taking effect the next time a view is
 * built.
 */
package com.applandeo.materialcalendarview.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applandeo.materialcalendarview.R;

public class ModuleSpinnerAdapter extends ArrayAdapter<String> {
    private LayoutInflater layoutInflater = null;
    private Context context;
    private String[] array;
    /**
     * getSelectedPos starts at 0, so the first drop-down row is highlighted until
     * changeSelectedPosition is called; the two colors are resolved once here and reused for every
     * row.
     */
    private int getSelectedPos=0, getSelectedColor, getNormalColor;

    public ModuleSpinnerAdapter(Context context, int textViewResourceId,String[] objects) {
        super(context, textViewResourceId, objects);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.array = objects;
        getSelectedColor = context.getResources().getColor(R.color.white_color);
        getNormalColor = ContextCompat.getColor(context,R.color.form_header_color);
    }

    /**
     * Only the field used for row text is replaced, so positions passed in by the spinner index
     * into the new array from the next view built.
     */
    public void setArray(String[]arry) {
        array = arry;
    }


    /**
     * Stores the index only; no view is restyled here, and getDropDownView compares against it
     * each time it builds a row.
     */
    public void changeSelectedPosition(int position) {
        getSelectedPos = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = this.layoutInflater;
        // A new view is inflated on every call and convertView is not consulted, so each call
        // returns a freshly styled view.
        View view = inflater.inflate(R.layout.inflate_small_spinner_item, parent, false);


        TextView main_text =  view.findViewById(R.id.text);
        main_text.setText(array[position]);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.calender_item_single, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        LinearLayout backLay =  view.findViewById(R.id.linearLay_bg);
        LinearLayout linearLay_bg =  view.findViewById(R.id.back_main);
        String data = array[position];


        // Matching is case-insensitive, so "ALL" also hides the marker; INVISIBLE rather than GONE
        // keeps its space so the row's text lines up with the other rows.
        if (data.equalsIgnoreCase("All")) {
            backLay.setVisibility(View.INVISIBLE);
        }else{
            backLay.setVisibility(View.VISIBLE);
        }

        // A string matching none of these names leaves the marker visible with whatever background
        // the row layout gives it.
        if(data.equalsIgnoreCase("leads")){
            backLay.setBackgroundColor(context.getResources().getColor(R.color.lead));
        }else if(data.equalsIgnoreCase("visits")){
            backLay.setBackgroundColor(context.getResources().getColor(R.color.visit));
        }else if(data.equalsIgnoreCase("calls")){
            backLay.setBackgroundColor(context.getResources().getColor(R.color.call));
        }else if(data.equalsIgnoreCase("events")){
            backLay.setBackgroundColor(context.getResources().getColor(R.color.event));
        }else if(data.equalsIgnoreCase("tasks")){
            backLay.setBackgroundColor(context.getResources().getColor(R.color.task));
        }else if(data.equalsIgnoreCase("tickets")){
            backLay.setBackgroundColor(context.getResources().getColor(R.color.tickets));
        }
        text.setText(data);

        // Both branches set the background, text color and font, so a row gets the complete
        // selected or unselected styling.
        if(position==getSelectedPos)
        {
            linearLay_bg.setBackgroundColor(context.getResources().getColor(R.color.theme_color_1));
            text.setTextColor(getSelectedColor);
            // The font is loaded from the app's assets on each call.
            text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_bold.ttf"));
        }
        else
        {
            linearLay_bg.setBackgroundColor(context.getResources().getColor(R.color.white_fade_color));
            text.setTextColor( getNormalColor);
            text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_regular.ttf"));
        }

        return view;
    }
}
