package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvivio.crm.Response.AuthResponse.Form;
import com.melvivio.crm.adapters.FormAdapter;

import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * J24: the map field of a record's form opens MapsActivity, which stays up where Google's map
 * cannot draw (no Play services here): the place search and Save leave it as it is.
 */
public class MapPickerTest extends CrmTest {
    @Test
    public void mapFieldOpensTheMapWhichStaysUpWithoutGooglesMap() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "1");
        bundle.putString("title_name", "accounts");
        bundle.putString("item_fill_id", "ALLSUR-1");
        ListDetailScreen detail = Crm.start(ListDetailScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ListDetailScreen.class).putExtra("item_bundle", bundle));
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView[] form = new RecyclerView[1];
        Crm.waitFor("the account's form on the Info tab", () -> (form[0] = formList(detail.getWindow().getDecorView())) != null
                && form[0].getAdapter().getItemCount() > 0);
        java.util.List<Form> fields = ((FormAdapter) form[0].getAdapter()).getCompleteList();
        for (int i = 0; i < fields.size(); i++) {
            if ("location".equals(fields.get(i).getId())) form[0].scrollToPosition(i);
        }
        View[] label = new View[1];
        Crm.waitFor("the Location field of the Info tab", () -> (label[0] = find(detail.getWindow().getDecorView(), "Location")) != null);
        // past the form's 2 s guard against double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((View) label[0].getParent()).findViewById(R.id.tvView).performClick();

        MapsActivity maps = Crm.follow(detail, MapsActivity.class);
        assertEquals("list_detail", maps.getIntent().getStringExtra("class"));
        maps.findViewById(R.id.searchAddress).performClick();
        maps.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(maps.isFinishing());
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("no place to send before the map is ready", "selection".equals(sent.getAction()));
        }
        assertTrue(maps.findViewById(R.id.centerPoint).isShown());
    }

    private static RecyclerView formList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof FormAdapter) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = formList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v.getId() == R.id.tvLabel && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
