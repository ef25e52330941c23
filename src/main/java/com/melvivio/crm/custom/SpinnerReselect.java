/*
 * Spinner that clears AdapterView's mOldSelectedPosition by reflection before each programmatic
 * setSelection call, and keeps plain Spinner behavior if that field cannot be reached.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class SpinnerReselect extends Spinner {
    public SpinnerReselect(Context context) {
        super(context);
    }

    public SpinnerReselect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerReselect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The reset must come before super, because super compares the new position with the old
        // one.
        ignoreOldSelectionByReflection();
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        ignoreOldSelectionByReflection();
        super.setSelection(position);
    }

    // Resets AdapterView's private old selection so reselecting the same item still fires the listener
    private void ignoreOldSelectionByReflection() {
        try {
            // This climbs exactly three levels from the runtime class, Spinner, AbsSpinner and
            // then AdapterView; a subclass of this class would stop at AbsSpinner, and the lookup
            // would fail and be logged.
            Class<?> c = getClass().getSuperclass().getSuperclass().getSuperclass();
            Field reqField = c.getDeclaredField("mOldSelectedPosition");
            reqField.setAccessible(true);
            reqField.setInt(this,AdapterView.INVALID_POSITION);
        } catch (Exception ex) {
            Log.d("Exception Private","ex",ex);
        }
    }
}
