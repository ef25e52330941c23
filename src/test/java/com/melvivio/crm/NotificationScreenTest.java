package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.Fragments.NotificationFragment;
import com.melvivio.crm.Utils.CallFormsKt;
import com.melvivio.crm.classes.HomeScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J25: the notifications screen lists the user's notifications under General and Tasks. */
public class NotificationScreenTest extends CrmTest {
    @Test
    public void eachTabListsItsKind() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Crm.settle(); // the landing list's answers have come before another screen is shown
        // nothing in the app opens this screen: it is shown in HomeScreen's container as the app shows its screens
        CallFormsKt.replaceFragment(home, new NotificationFragment(), "notifications");
        Crm.waitFor("the screen", () -> home.getSupportFragmentManager().findFragmentByTag("notifications") != null);
        View screen = home.getSupportFragmentManager().findFragmentByTag("notifications").requireView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TextView tasks = screen.findViewById(R.id.tvTask);
        // the sales user's one general notification and two unseen tasks (data file)
        Crm.waitFor("the general list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Asha Kulkarni assigned you the Sunrise Diagnostics lead.", text(list, 0));
        assertEquals("Tasks(2)", tasks.getText().toString());

        tasks.performClick();
        Crm.waitFor("the task list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("You are a participant of the Sunrise Diagnostics visit.", text(list, 0));
        assertEquals("The tender call with Sunrise Diagnostics is pending.", text(list, 1));

        // a tap opens the notification (the screen has no drawer to hand the adapter)
        Crm.later();
        Crm.row(list, "You are a participant of the Sunrise Diagnostics visit.").performClick();
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        assertEquals("You are a participant of the Sunrise Diagnostics visit.", ((TextView) opened.findViewById(R.id.clubbedTitle)).getText().toString());
    }

    private static String text(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Crm.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_message)).getText().toString();
    }
}
