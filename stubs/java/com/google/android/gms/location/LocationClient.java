/*
 * Stand-in for Google Play services' LocationClient: the device's own location through Android's
 * LocationManager and its GPS provider. connect() reports onConnected at once; the fixes of the
 * GPS provider are passed on to the listener given to requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager manager;
	private final ConnectionCallbacks connectionCallbacks;
	private boolean connected;
	private android.location.LocationListener updates;

	/**
	 * The failure listener is ignored, so a failed connection is never reported.
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Calls onConnected at once on the caller's thread, unlike Play services, which connects
	 * asynchronously.
	 */
	public void connect() {
		connected = true;
		connectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		if (updates != null) {
			manager.removeUpdates(updates);
			updates = null;
		}
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Location getLastLocation() {
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (updates != null) {
			manager.removeUpdates(updates);
		}
		updates = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, updates,
				Looper.getMainLooper());
	}
}
