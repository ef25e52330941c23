/*
 * Spinner adapter for a list of rights strings built on its own rights row layout. The closed view
 * shows the chosen entry in black with two trailing spaces. In the drop-down list the row given to
 * changeSelectedPosition gets white bold text on the highlight background, and all other rows get
 * header-coloured regular text on white. Because getCount and getItem read from the held array,
 * updateAdapter can change how many rows there are.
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

public class userRightAdapter extends ArrayAdapter<String> {
    private String[] array;
    private int getSelectedColor;
    /**
     * The highlight background comes from Constant.changeTopBarColor.
     */
    private int getselectedBackgorund;
    private int getNormalColor;
    private int getSelectedPos = 0;


    public userRightAdapter(Context context, String[] array) {
        super(context, R.layout.inflate_doc_spinner_rights, array);
        this.array = array;

        Constant constant = new Constant();
        // White serves two roles: the text colour of the highlighted row and the background of
        // every other row.
        getSelectedColor = ContextCompat.getColor(context, R.color.white_color);
        getselectedBackgorund = constant.changeTopBarColor(context);
        getNormalColor = ContextCompat.getColor(context, R.color.form_header_color);
    }

    /**
     * Replaces the shown entries and redraws; the count follows the new array.
     */
    public void updateAdapter(@NonNull String[] array) {
        this.array = array;
        notifyDataSetChanged();
    }

    public void changeSelectedPosition(int getSelectedPos) {
        // This only stores the index, so the new highlight shows the next time the drop-down rows
        // are built.
        this.getSelectedPos = getSelectedPos;
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return array[position];
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // The rights layout is ArrayAdapter's resource, so its root must be a TextView with id
        // text.
        View v = super.getView(position, convertView, parent);
        TextView textView = v.findViewById(R.id.text);
        textView.setText(array[position] + "  ");
        textView.setTextColor(Color.BLACK);
        return v;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView textView = v.findViewById(R.id.text);
        textView.setText(array[position]);
        if (position == getSelectedPos) {
            textView.setTextColor(getSelectedColor);
            // The background is set in both branches, so a recycled row that was highlighted
            // before goes back to white.
            textView.setBackgroundColor(getselectedBackgorund);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_bold.ttf"));

        } else {
            textView.setTextColor(getNormalColor);
            textView.setBackgroundColor(getSelectedColor);
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_regular.ttf"));
        }
        return v;
    }
}
