package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvivio.crm.adapters.FormAdapter;
import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        View location = Crm.row(form[0], "Location");
        Crm.pass(3000); // past the form's 2 s guard against double taps
        location.findViewById(R.id.tvView).performClick();

        MapsActivity maps = Crm.follow(detail, MapsActivity.class);
        assertEquals("list_detail", maps.getIntent().getStringExtra("class"));
        maps.findViewById(R.id.searchAddress).performClick();
        maps.findViewById(R.id.saveButton).performClick();
        Crm.pass(100);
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
}
