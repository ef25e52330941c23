/*
 * Spinner adapter over leadStatus objects that shows each object's label. The closed view is
 * inflated fresh from the small row layout. In the drop-down list the row at the chosen position
 * is bold in the highlight colour and all other rows are regular in the form header colour.
 * setArray and changeSelectedPosition only change fields, so callers need a redraw before either
 * shows.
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
import com.melvivio.crm.data_classes.leadStatus;

public class StatusAdapter extends ArrayAdapter<leadStatus> {
        private LayoutInflater layoutInflater = null;
        private leadStatus[] array;
        private int getSelectedColor;
        private int getNormalColor;
        /**
         * A default of 0 means the first status is highlighted until a caller picks another.
         */
        private int getSelectedPos=0;

        public StatusAdapter(Context context, int resource, leadStatus[] array) {
        super(context, resource,array);
        layoutInflater=LayoutInflater.from(context);
        this.array=array;

        Constant constant= new Constant();
        getSelectedColor=constant.changeTopBarColor(context);
        getNormalColor= ContextCompat.getColor(context,R.color.form_header_color);
        }
        public void setArray(leadStatus[] array){
        this.array=array;
        }
        public void changeSelectedPosition(int getSelectedPos){
        this.getSelectedPos=getSelectedPos;
        }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View v =layoutInflater.inflate(R.layout.inflate_small_spinner_item,parent,false);
        ((TextView)v.findViewById(R.id.text)).setText(array[position].getLabel());
        return v;
    }
    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Rows are built by ArrayAdapter from the constructor's resource, whose root must be a
        // TextView with id text, and convertView may be reused.
        View v=super.getView(position, convertView, parent);
        TextView textView=v.findViewById(R.id.text);
        textView.setText(array[position].getLabel());
        // Each branch resets both colour and font so that a reused row never keeps the previous
        // highlight.
        if (position==getSelectedPos){
            textView.setTextColor(getSelectedColor);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"roboto_bold.ttf"));

        }else {
            textView.setTextColor(getNormalColor);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"roboto_regular.ttf"));
        }
        return v;
    }
}
