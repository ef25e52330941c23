/*
 * Spinner adapter for a string array. The closed view uses the small row layout, and in the
 * drop-down list one chosen row is drawn bold in the highlight colour. setArray swaps the text and
 * changeSelectedPosition moves the highlight, but neither redraws, so both take effect only when
 * rows are next built.
 */
package com.melvivio.crm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melvivio.crm.R;
import com.melvivio.crm.Utils.Constant;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private LayoutInflater layoutInflater = null;
    private String[] array;
    private int getSelectedColor;
    private int getNormalColor;
    /**
     * Starts at 0, so the first row stays highlighted until changeSelectedPosition is called.
     */
    private int getSelectedPos=0;

    public SpinnerAdapter(Context context, int resource, String[] array) {
        super(context, resource,array);
        layoutInflater=LayoutInflater.from(context);
        this.array=array;

        Constant constant= new Constant();
        // The highlight colour comes from Constant.changeTopBarColor, and all other drop-down rows
        // use the form header colour.
        getSelectedColor=constant.changeTopBarColor(context);
        getNormalColor= ContextCompat.getColor(context,R.color.form_header_color);
    }
    public void setArray(String[] array){
        this.array=array;
    }
    public void changeSelectedPosition(int getSelectedPos){
        this.getSelectedPos=getSelectedPos;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View v =layoutInflater.inflate(R.layout.inflate_small_spinner_item,parent,false);
        ((TextView)v.findViewById(R.id.text)).setText(array[position]);
        return v;
    }
    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates the constructor's resource and treats its root as the TextView,
        // so that root must be a TextView with id text for the lookup below to find it.
        View v=super.getView(position, convertView, parent);
        TextView textView=v.findViewById(R.id.text);
        textView.setText(array[position]);
        // Both branches set the colour and the typeface because super.getView may hand back a
        // recycled row that still carries the other style.
        if (position==getSelectedPos){
            textView.setTextColor(getSelectedColor);
            // The font files are loaded from the assets folder on every call, so both must exist
            // there.
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"roboto_bold.ttf"));

        }else {
            textView.setTextColor(getNormalColor);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"roboto_regular.ttf"));
        }
        return v;
    }
}
