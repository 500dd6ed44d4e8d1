// Stand-in for the Baidu map SDK's GeoCoder: answers from the Gazetteer instead of Baidu's server,
// on the main thread, as the server's answer would arrive.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		Gazetteer.Place p = Gazetteer.find(option.city, option.address);
		GeoCodeResult result = p == null ? new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
				: new GeoCodeResult(ERRORNO.NO_ERROR, new LatLng(p.lat, p.lng));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	/** Results not yet delivered are dropped. */
	public void destroy() {
		listener = null;
	}
}
