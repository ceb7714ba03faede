// Stand-in for the Baidu location SDK class of this name, written for this project; only the members its callers use.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the last position known to Android's LocationManager (GPS, then network, then
 * passive) and, when the option asks for it, the Geocoder's address for that position.
 * Fixes are delivered on the main thread, and only while the client is started.
 */
public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Delivers a fix and, with a scan span of at least 1000 ms, schedules the next one. */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			deliver();
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/** Delivers a single fix. */
	private final Runnable request = new Runnable() {
		@Override
		public void run() {
			if (started)
				deliver();
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.geocoder = new Geocoder(this.context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null)
			this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(request);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix; it is delivered only if the client is still started by then. */
	public void requestLocation() {
		if (started)
			handler.post(request);
	}

	private void deliver() {
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(location);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		String provider = null;
		for (int i = 0; manager != null && fix == null && i < PROVIDERS.length; i++) {
			provider = PROVIDERS[i];
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				fix = null;
			} catch (IllegalArgumentException e) {
				fix = null;
			}
		}
		if (fix == null)
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, 0, address(null));
		if (LocationManager.PASSIVE_PROVIDER.equals(provider))
			provider = fix.getProvider();
		int type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
				fix.getBearing(), address(option.needAddress ? fix : null));
	}

	private Address address(Location fix) {
		android.location.Address found = null;
		if (fix != null) {
			try {
				List<android.location.Address> list = geocoder.getFromLocation(fix.getLatitude(),
						fix.getLongitude(), 1);
				if (list != null && !list.isEmpty())
					found = list.get(0);
			} catch (Exception e) {
				found = null;
			}
		}
		if (found == null)
			return new Address("", "", "", "");
		return new Address(text(found.getAdminArea()), text(found.getLocality()),
				text(found.getSubLocality()), text(found.getThoroughfare()));
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
