/*
 * Shows an array of listData in a spinner: the closed view shows a label, and the dropdown rows
 * show the label with its total and highlight one selected row. The adapter keeps its own array,
 * which getCount and getItem read; updateAdapter replaces that array and refreshes the views.
 */
package com.melvivio.crm.document;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melvivio.crm.R;
import com.melvivio.crm.Utils.Constant;
import com.melvivio.crm.pojo.listData;

public class DocumentSpinnerAdapter extends ArrayAdapter<listData> {

    private listData[] items;
    /**
     * Starts at 0, the first row.
     */
    private int selectedPosition = 0;

    private int selectedColor;
    private int normalColor;
    public DocumentSpinnerAdapter(Context context, listData[] items) {
        super(context, R.layout.inflate_small_spinner_item, items);
        this.items=items;
        // The selected row uses the top bar color from Constant, and the other rows use the form
        // header color.
        selectedColor =new Constant().changeTopBarColor(context);
        normalColor= ContextCompat.getColor(context,R.color.form_header_color);
    }

    public void updateAdapter( listData[] items){
        this.items=items;
        notifyDataSetChanged();
     }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public listData getItem(int position) {
        return items[position];
    }

    public void changeSelectedPosition( int selectedPosition){
        // This does not call notifyDataSetChanged, so the new highlight shows only when the rows
        // are next drawn.
        this.selectedPosition=selectedPosition;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v=super.getView(position, convertView, parent);

        TextView label=(TextView)v.findViewById(androidx.room.R.id.text);

        label.setText(items[position].getLabel()+"  ");
        label.setTextColor(Color.WHITE);
        // Position 0 is black and every other position is white.
        if(position==0)
            label.setTextColor(Color.BLACK);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        // This calls the base getView, so dropdown rows use the same small item layout.
        View v = super.getView(position, convertView, parent);
        TextView label=(TextView)v.findViewById(androidx.room.R.id.text);

        // Row 0 shows only its label; a row with label "Invoices" and total 3 shows "Invoices(3)".
        label.setText(position==0?items[position].getLabel(): items[position].getLabel()
                + "(" + items[position].getTotal() + ")");

        if(position==selectedPosition){
            label.setTextColor(selectedColor);
            // The font is loaded from assets each time a row is drawn.
            label.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"roboto_bold.ttf"));
        }else {
            label.setTextColor(normalColor);
            label.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"roboto_regular.ttf"));
        }

        return v;
    }
}
