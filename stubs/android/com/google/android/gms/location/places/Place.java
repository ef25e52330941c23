// Stand-in for com.google.android.gms.location.places.Place of Google's legacy Places SDK
// (play-services-places, which no registry serves any more; Google turned the service off in 2019).
// A plain stand-in written from its one caller, MapsActivity: only the members it calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place picked in the place search: its address and its position. */
public interface Place {

    CharSequence getAddress();

    LatLng getLatLng();
}
