package com.melvivio.crm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvivio.crm.Fragments.ListDetail.DetailFragment;
import com.melvivio.crm.classes.AddFormScreen;
import com.melvivio.crm.classes.details.ListDetailScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * J24: the map field of a form opens MapsActivity; the place under its centre, once Save is
 * pressed, comes back to the form (shown by its address) and is saved with the record. Google's
 * map can't come from Play services here: the test hands MapsActivity one, as the host would.
 */
@Config(shadows = MapPickerTest.Places.class)
public class MapPickerTest extends CrmTest {
    static final LatLng PLACE = new LatLng(18.5314, 73.8446);
    static final String PLACE_NAME = "Shivajinagar, Pune, Maharashtra 411005";

    @Test
    public void placePickedOnTheInfoTabIsSaved() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "1");
        bundle.putString("title_name", "accounts");
        bundle.putString("item_fill_id", "ALLSUR-1");
        ListDetailScreen detail = Crm.start(ListDetailScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ListDetailScreen.class).putExtra("item_bundle", bundle));
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView form = Crm.page(detail, DetailFragment.class).findViewById(R.id.recyclerView);
        Crm.waitFor("the account's form on the Info tab", () -> form.getAdapter() != null && form.getAdapter().getItemCount() > 0);
        Crm.settle();
        detail.getEditll().performClick();

        pickPlace(detail, Crm.row(form, "Location"));
        assertEquals(PLACE_NAME, ((TextView) Crm.row(form, "Location").findViewById(R.id.tvView)).getText().toString());
        detail.findViewById(R.id.ivEdit).performClick();
        Crm.waitFor("the save", () -> Crm.toasted("Successfully updated."));
        assertHeld(Crm.record("accounts", "1"));
    }

    @Test
    public void placePickedOnTheCreateFormIsSaved() {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        AddFormScreen form = Crm.start(AddFormScreen.class, CreateRecordTest.addForm("accounts"));
        RecyclerView rows = CreateRecordTest.formRows(form);
        CreateRecordTest.type(rows, "acc_name", "Riverside Eye Care");
        CreateRecordTest.choose(rows, "acc_type", "Clinic");

        pickPlace(form, CreateRecordTest.row(rows, "location"));
        assertEquals(PLACE_NAME, ((TextView) CreateRecordTest.field(rows, "location")).getText().toString());
        CreateRecordTest.tap(form.findViewById(R.id.ivTick));
        Crm.waitFor("the account saved", form::isFinishing);
        assertHeld(CreateRecordTest.last(CreateRecordTest.records("accounts")));
    }

    /**
     * Taps the row's map field, hands MapsActivity Google's map, centred on PLACE, and presses
     * Save. The form under the map is stopped meanwhile when the map's window is opaque, as the
     * system stops a screen it no longer shows.
     */
    private static void pickPlace(Activity opener, View row) {
        Crm.later();
        row.findViewById(R.id.tvView).performClick();
        MapsActivity maps = Crm.follow(opener, MapsActivity.class);
        TypedArray window = maps.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean opaque = !window.getBoolean(0, false);
        window.recycle();
        if (opaque) Crm.cover(opener);
        maps.onMapReady(googleMapAt(PLACE));
        maps.findViewById(R.id.saveButton).performClick();
        Crm.waitFor("the map closed", maps::isFinishing);
        if (opaque) Crm.uncover(opener);
        Crm.pass(100);
    }

    /** The value the stand-in holds for the record's location names PLACE. */
    private static void assertHeld(JsonObject record) {
        JsonElement held = record.get("location");
        JsonObject at = JsonParser.parseString(held.isJsonPrimitive() ? held.getAsString() : held.toString()).getAsJsonObject();
        assertEquals(PLACE.latitude, at.get("lat").getAsDouble(), 1e-9);
        assertEquals(PLACE.longitude, at.get("lon").getAsDouble(), 1e-9);
    }

    /** Google's map (the host's part), whose projection puts {@code at} under every point of the screen. */
    private static GoogleMap googleMapAt(LatLng at) {
        IProjectionDelegate projection = (IProjectionDelegate) Proxy.newProxyInstance(IProjectionDelegate.class.getClassLoader(),
                new Class<?>[] {IProjectionDelegate.class}, (proxy, method, args) -> method.getName().equals("fromScreenLocation") ? at : null);
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> method.getName().equals("getProjection") ? projection : null));
    }

    /**
     * The device's geocoder, which knows PLACE by its name (Robolectric's own shadow keeps the
     * addresses it is given per Geocoder, and the app makes a new Geocoder for each look-up).
     */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (latitude != PLACE.latitude || longitude != PLACE.longitude) return Collections.emptyList();
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, PLACE_NAME);
            return Collections.singletonList(address);
        }
    }
}
