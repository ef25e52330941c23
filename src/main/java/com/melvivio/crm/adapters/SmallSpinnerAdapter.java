/*
 * Spinner adapter for a string array that builds the closed spinner view from its own row layout,
 * drawing the first entry in black and every other entry in white.
 */
package com.melvivio.crm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvivio.crm.R;

public class SmallSpinnerAdapter extends ArrayAdapter<String> {
    private Context context=null;
    private String[] array =null;

    public SmallSpinnerAdapter(Context context, int resource, String[] array) {
        super(context, resource,array);
        this.context=context;
        this.array=array;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so the layout must
        // hold a TextView with id text.
        View v =LayoutInflater.from(context).inflate(R.layout.inflate_spinner_item,parent,false);
        TextView textView=v.findViewById(R.id.text);
        textView.setTextColor(Color.WHITE);
        textView.setText(array[position]);
        if (position == 0){
            // This overrides the white set above, so position 0 always ends up black.
            textView.setTextColor(Color.BLACK);
        }
        return v;
    }
}
