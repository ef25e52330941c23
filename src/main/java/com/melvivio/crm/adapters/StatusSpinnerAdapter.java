/*
 * Spinner adapter for a string array that uses the small row layout for both the closed view and
 * the drop-down rows. The closed view shows the entry followed by two spaces, black for position 0
 * and white otherwise. The drop-down list highlights the row given to changeSelectedPosition.
 * updateAdapter swaps the array and asks the spinner to rebind.
 */
package com.melvivio.crm.adapters;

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

public class StatusSpinnerAdapter extends ArrayAdapter<String> {
    private String[] array;
    private int getSelectedColor;
    private int getNormalColor;
    private int getSelectedPos = 0;

    public StatusSpinnerAdapter(Context context, String[] array) {
        // The fixed layout doubles as ArrayAdapter's resource, so both getView and getDropDownView
        // rely on its root being a TextView with id text.
        super(context, R.layout.inflate_small_spinner_item, array);
        this.array = array;

        Constant constant = new Constant();
        getSelectedColor = constant.changeTopBarColor(context);
        getNormalColor = ContextCompat.getColor(context, R.color.form_header_color);
    }

    public void updateAdapter(@NonNull String[] array) {
        this.array = array;
        // Without this call the spinner would keep showing rows built from the old array.
        notifyDataSetChanged();
    }

    public void changeSelectedPosition(int getSelectedPos) {
        this.getSelectedPos = getSelectedPos;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View myView = super.getView(position, convertView, parent);
        TextView textView = myView.findViewById(R.id.text);
        // The two trailing spaces are added only in the closed view, not in the drop-down rows.
        textView.setText(array[position] + "  ");
        textView.setTextColor(Color.WHITE);
        if (position == 0) {
            textView.setTextColor(Color.BLACK);
        }
        return myView;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView textView = v.findViewById(R.id.text);
        textView.setText(array[position]);
        // Row 0 is highlighted until changeSelectedPosition is called, and the call itself does
        // not redraw.
        if (position == getSelectedPos) {
            textView.setTextColor(getSelectedColor);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_bold.ttf"));

        } else {
            // Colour and font are set in both branches because super.getView may reuse a row
            // styled for the other case.
            textView.setTextColor(getNormalColor);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_regular.ttf"));
        }
        return v;
    }
}
