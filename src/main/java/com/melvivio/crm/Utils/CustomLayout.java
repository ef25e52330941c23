/*
 * A relative layout that guesses on every measure pass whether the soft keyboard is showing and
 * reports that guess to an optional listener. It compares the screen height, less the status bar,
 * with the height it is offered. The context must be an Activity, because the cast in onMeasure
 * fails for any other context.
 */
package com.melvivio.crm.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

public class CustomLayout extends RelativeLayout {
    private Listener listener;

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Listener {
        public void onSoftKeyboardShown(boolean isShowing);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        // Example: screen 1920 and status bar 72 give 1848; offered 1848 gives 0 (hidden), while
        // offered 1048 gives 800, which is above 128 (shown).
        int diffHeight = (screenHeight - statusBarHeight) - newHeight;

        // This fires on every measure pass, so the listener can receive the same value many times
        // in a row.
        if (listener != null) {
            listener.onSoftKeyboardShown(diffHeight > 128); // assuming soft keyboard height will be greater than 128 pixels
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
