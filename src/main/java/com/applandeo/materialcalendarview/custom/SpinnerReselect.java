/*
 * Spinner whose two setSelection overloads first reset the base class's stored previous position,
 * so choosing the item that is already selected is treated as a new selection. The three
 * constructors only pass through to Spinner.
 */
package com.applandeo.materialcalendarview.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
            // The reset has to come before the base call, since the base compares the new position
            // with the stored one while handling the selection.
            ignoreOldSelectionByReflection();
            super.setSelection(position, animate);
        }

        // Resets AdapterView's private mOldSelectedPosition so selecting the same item fires again
        private void ignoreOldSelectionByReflection() {
            try {
                // The walk starts from the runtime class and climbs exactly three levels, so it
                // reaches the class declaring the field only when the object is a SpinnerReselect
                // itself and not a subclass of it.
                Field field = this.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mOldSelectedPosition");
                field.setAccessible(true);
                field.setInt(SpinnerReselect.this, INVALID_POSITION);
            } catch (Exception e) {
                // A failed lookup is only logged; the selection that follows still runs, just
                // without the reset.
                Log.d("Exception Private", "ex", e);
            }
        }

        @Override
        public void setSelection(final int position) {
            ignoreOldSelectionByReflection();
            super.setSelection(position);
        }

}
