// Stand-in for the Baidu location SDK's LocationClient: start() hands the listeners, on the main thread, the
// host's last known fix from Android's LocationManager (GPS, else network), or null without one. The address
// is that of the nearest gazetteer place within 3 km.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.Gazetteer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final double ADDRESS_RANGE = 3000; // metres

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		BDLocation fix = currentFix();
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener l : new ArrayList<>(listeners)) {
				if (started) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	/** A fix not yet delivered is dropped. */
	public void stop() {
		started = false;
	}

	private BDLocation currentFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc;
		try {
			loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException | IllegalArgumentException e) { // no permission or no such provider
			loc = null;
		}
		if (loc == null) {
			return null;
		}
		Gazetteer.Place p = option.needAddress
				? Gazetteer.nearest(new LatLng(loc.getLatitude(), loc.getLongitude()), ADDRESS_RANGE) : null;
		return p == null ? new BDLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), null, null, null)
				: new BDLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), p.city, p.district, p.address);
	}
}
