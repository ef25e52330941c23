// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete of Google's legacy Places SDK
// (play-services-places, which no registry serves any more; Google turned the service off in 2019).
// A plain stand-in written from its one caller, MapsActivity: only the members it calls.
// IntentBuilder.build gives the intent of the place search screen of Google Play services, and throws
// GooglePlayServicesNotAvailableException, as the real one did, when no installed app answers that intent.
// getPlace reads the picked place back from the extras of the search screen's result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    /** The search shows over the calling screen. */
    public static final int MODE_OVERLAY = 2;

    /** The action of the place search screen. */
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** Extras of the search screen's result: the address (a CharSequence) and the position (doubles). */
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    static final String EXTRA_MODE = "mode";

    private PlaceAutocomplete() {
    }

    /** Reads the place that the search screen returned in its result intent. */
    public static Place getPlace(Context context, Intent intent) {
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0d),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0d));
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /** Builds the intent that opens the place search in the given mode. */
    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE)
                    .setPackage("com.google.android.gms")
                    .putExtra(EXTRA_MODE, mode);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }
            return intent;
        }
    }
}
