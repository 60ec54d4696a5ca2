// Stand-in for Baidu location (com.baidu.location), which no registry serves: positions come from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {
	private final LocationManager lm;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/** Takes the first fix of any enabled provider when no last known position exists. */
	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location l) {
			lm.removeUpdates(this);
			deliver(l);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Hands the newest last known position of the enabled providers (gps, network, passive) to the listeners. */
	public void start() {
		started = true;
		Location best = null;
		List<String> providers = lm.getProviders(true);
		for (String p : providers) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		// Each start call delivers at most one fix, either the newest cached one or the first live
		// update, and there is no LocationClientOption; the Baidu client locates by the options
		// set on it and keeps repeating when a scan span is set.
		if (best != null) {
			final Location l = best;
			main.post(new Runnable() {
				public void run() {
					deliver(l);
				}
			});
		} else {
			for (String p : providers) {
				lm.requestLocationUpdates(p, 0, 0, updates, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		started = false;
		lm.removeUpdates(updates);
	}

	private void deliver(Location l) {
		if (!started) {
			return;
		}
		BDLocation b = new BDLocation();
		b.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l.getTime())));
		b.setLocType(LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation);
		b.setLatitude(l.getLatitude());
		b.setLongitude(l.getLongitude());
		b.setRadius(l.getAccuracy());
		b.setSpeed(l.getSpeed());
		b.setDirection(l.getBearing());
		if (l.getExtras() != null) {
			b.setSatelliteNumber(l.getExtras().getInt("satellites"));
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (started) {
				listener.onReceiveLocation(b);
			}
		}
	}
}
