/*
 * Stand-in for Google Play services: receives the fixes that LocationClient passes on.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}
