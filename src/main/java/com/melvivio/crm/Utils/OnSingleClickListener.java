package com.melvivio.crm.Utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 2000;
    /**
     * Starts at zero, so the first click passes once uptime exceeds two seconds.
     */
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        // Ignored clicks still reset the timer, so steady tapping faster than every two seconds
        // delivers nothing.
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;

        // If click happens more quickly than desired, ignore this click
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;

        // Otherwise, deliver this click to the subclass's implementation
        // of onSingleClick
        onSingleClick(v);
    }
}
