/*
 * Lets the user choose a map location in a window sized to part of the screen and sends it back as
 * a broadcast. The camera moves to the last known device location once permission allows, or to a
 * place picked in the autocomplete overlay; both go through setMarkerOnMap, which parks the target
 * in pendingLatLng until onMapReady supplies the map. Save reads the coordinate under the centre
 * of the centerPoint view, not the last target, wraps it in a Gson-serialized Selection,
 * broadcasts it within this package and finishes. Request codes 10 and 1 tie the permission and
 * autocomplete requests to their callbacks.
 */
package com.melvivio.crm

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Location
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.melvivio.crm.Utils.getScreenHeight
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.data_classes.Selection
import kotlinx.android.synthetic.main.activity_maps.*

class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    private var mMap: GoogleMap? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    // Holds one deferred camera target; a second call before the map is ready overwrites the
    // first, so only the latest target is applied.
    private var pendingLatLng: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        // Dialog width
        var width = getScreenWidth(applicationContext)
        // Keeps 90% of the screen width; on a 1080 px screen, 1080 - 108 = 972.
        width -= getScreenWidth(applicationContext) * 10 / 100

        // Dialog height
        var height = getScreenHeight(applicationContext)
        // Keeps 70% of the height, e.g. 2000 - 600 = 1400 px.
        height -= getScreenHeight(applicationContext) * 30 / 100
        this.window.setLayout(width, height)

        var mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // mMap is set only in onMapReady; until then Save does nothing and camera moves wait for it.
        mapFragment.getMapAsync(this)

        clickListeners()
        // Created before wantPermission, which dereferences it with !!.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Either asks for permission and returns, or reads the last location at once.
        wantPermission()


    }
    private fun clickListeners() {

        // Request code 1 is the one onActivityResult matches.
        searchAddress.setOnClickListener {
            try {
                val intentBuilder: PlaceAutocomplete.IntentBuilder = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                val intent: Intent? = intentBuilder.build(this)
                startActivityForResult(intent, 1)
            } catch (e: GooglePlayServicesRepairableException) {
                println("Google Play service repairable exception")
                GoogleApiAvailability.getInstance().showErrorDialogFragment(this, e.connectionStatusCode, 0)
            } catch (e: GooglePlayServicesNotAvailableException) {
                println("Google Play service not available exception")
                toast("Google Play services not available")
            }
        }

        saveButton.setOnClickListener {
            getCentrePoints()
        }

    }
    private fun wantPermission(){
        // Only coarse location is checked here, while the request below asks for fine and coarse
        // together under code 10.
        var permissionCheck = ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION)

        // Below API 23, permissions are granted at install time, so the request step is skipped.
        if (Build.VERSION.SDK_INT >= 23 && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), 10);
            // The location read resumes when onRequestPermissionsResult calls this method again
            // after a grant.
            return
        }

        //First check what is the Current Location of Person then set it to Map
        var lastLocation = fusedLocationClient!!.lastLocation
        // A null location, meaning no cached fix, leaves the camera where it is.
        lastLocation.addOnSuccessListener(this,OnSuccessListener<Location> { location ->
            if(location !=null){
                setMarkerOnMap(LatLng(location.latitude,location.longitude))

            }
        })
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was cancelled; grantResults[0] answers fine location,
        // the first permission asked.
        if(requestCode== 10 && grantResults.isNotEmpty()
            && grantResults[0]==PackageManager.PERMISSION_GRANTED) {

            //Permission granted, so fetch the last location again

            toast("Permission is granted")
            // On a grant the check now passes and the location is read; a denial ends here, so no
            // request loop arises.
            wantPermission()
        }
    }

    /** Find Centre Point of Map to get Lat n Lng*/
    private fun getCentrePoints(){
        val projection = mMap?.projection ?: return
        // Pixel centre of centerPoint, e.g. x 400 and width 80 give 440; getX is relative to the
        // view's parent.
        val x = centerPoint.getX() + centerPoint.width / 2
        val y = centerPoint.getY() + centerPoint.height / 2


        // Converts the centre of centerPoint, truncated to whole pixels, into map coordinates.
        // This needs onMapReady to have run.
        val mapCenterPoint = projection.fromScreenLocation(Point(x.toInt(), y.toInt()))
        println("The Center Point is ${mapCenterPoint.latitude} LONG  ${mapCenterPoint.longitude}")
        // position comes from the launching intent and defaults to 0. The other fields stay empty
        // except name, which holds the centre as the map field reads it: {"lat":18.52,"lon":73.85}.
        var sel =Selection("","",intent.getIntExtra("position",0),"","")
        sel?.name = "{\"lat\":${mapCenterPoint.latitude},\"lon\":${mapCenterPoint.longitude}}"

        var string = Gson().toJson(sel)
        val sendIntent = Intent().setAction("selection")
        sendIntent.setPackage(packageName)
        sendIntent.putExtra("value", string)
        // The screen that opened the map tells in "class" which receiver takes the pick.
        if (intent.hasExtra("class")) sendIntent.putExtra("class", intent.getStringExtra("class"))
        // No setResult is called, so the opener gets the pick only through its receiver.
        sendBroadcast(sendIntent)
        finish()

    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.mMap = googleMap
        // Applies a target queued before the map existed, then clears it so it is not reused.
        pendingLatLng?.let { setMarkerOnMap(it) }
        pendingLatLng = null
    }

    private fun setMarkerOnMap(latlng:LatLng){
        if (mMap == null) { pendingLatLng = latlng; return }
        /* Create the map position object with the specified location... */
        val cameraPosition = CameraPosition.Builder().target(latlng)
            .zoom(14f).tilt(30f).build()

        // Jumps to the target first, then animates to zoom 14 and tilt 30 from there.
        mMap?.moveCamera(CameraUpdateFactory.newLatLng(latlng))
        mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    override fun
            onActivityResult(requestCode: Int, resultCode:Int, data: Intent?) {
        // Cancelled pickers and other request codes, including the Play services dialog's 0, are
        // ignored.
        if (requestCode === 1 && resultCode === RESULT_OK) {
            val place: com.google.android.gms.location.places.Place = PlaceAutocomplete.getPlace(this, data)
            searchAddress.setText(place.address)
            val latlng= place.latLng
            // Only moves the camera; Save still reads the centre point, so the user can adjust
            // before saving.
            setMarkerOnMap(latlng)
        }
    }


}
