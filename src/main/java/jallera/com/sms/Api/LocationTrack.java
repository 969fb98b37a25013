/*
 * Keeps the newest device position by registering this object with the LocationManager for the GPS
 * and network providers, starting from the newer last-known fix of the two. Registration runs in
 * the constructor, and every canGetLocation() call retries it, so a permission granted after
 * construction takes effect on the next check. The listening flag prevents a second registration
 * and is cleared by stopListener(); after that, the next canGetLocation() registers again. Callers
 * read the coordinates through the getters and call showSettingsAlert() when canGetLocation() is
 * false.
 */
package jallera.com.sms.Api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jallera.com.sms.R;

/**
 * Follows the device's position through the LocationManager (GPS and network providers) while it
 * listens: from creation, or from the first canGetLocation() once the location permission is
 * granted, until stopListener().
 */
public class LocationTrack implements LocationListener {
    /**
     * Both limits go to every requestLocationUpdates call: updates come at most every 60,000 ms
     * (one minute) and only after a move of at least 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Request code handed to requestPermissions; the answer goes to the Activity's
     * onRequestPermissionsResult, not to this class.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 170;
    /**
     * Both providers are checked in startListener and canGetLocation; a provider the device lacks
     * is skipped.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager locationManager;
    private Location location;
    /**
     * True once updates are registered; it keeps startListener from registering twice and tells
     * stopListener whether removeUpdates is needed.
     */
    private boolean listening;

    public LocationTrack(Context mContext) {
        this.mContext = mContext;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        startListener();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void startListener() {
        // Returns without registering when already listening, when the system service is missing,
        // or when neither location permission is held; listening stays false, so a later
        // canGetLocation() tries again.
        if (listening || locationManager == null || !hasPermission()) {
            return;
        }
        for (String provider : PROVIDERS) {
            // requestLocationUpdates throws for a provider the device does not have, so only
            // listed providers are used.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newer fix by timestamp: a network fix at time 5000 replaces a GPS fix
                // at 3000, but not one at 6000.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        // Set even when neither provider exists, so such a device is not registered again.
        listening = true;
    }

    /** True when the app may read the location and GPS or network location is on. */
    public boolean canGetLocation() {
        // Retries registration here, which picks up a permission granted since construction.
        startListener();
        if (!listening) {
            return false;
        }
        // True if either provider is switched on, even before any fix has arrived.
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /** The latest known latitude, 0 before the first fix. */
    public double getLatitude() {
        // 0 is also a real latitude, so this value alone cannot tell "no fix" from a position on
        // the equator.
        return location == null ? 0 : location.getLatitude();
    }

    /** The latest known longitude, 0 before the first fix. */
    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Tells the user the location cannot be read; Settings asks for the location permission when
     * it is missing, otherwise opens the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getResources().getString(R.string.location_settings_title));
        alertDialog.setMessage(mContext.getResources().getString(R.string.location_settings_message));
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The system permission dialog appears only when permission is missing and the
                // context is an Activity; otherwise the location settings screen opens.
                if (!hasPermission() && mContext instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                } else {
                    mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });
        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Unregisters this listener; the stored location is kept, and a later canGetLocation()
     * registers again.
     */
    public void stopListener() {
        if (listening) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Each update from either provider replaces the stored fix, whatever its age or accuracy.
        location = newLocation;
    }

    /**
     * Left empty; only position changes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
