// Stand-in for OverlayManager from the Baidu map SDK samples: puts a set of markers on a BaiduMap and
// takes them off.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private final List<Marker> markers = new ArrayList<>();

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	/** The overlays addToMap puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			markers.add(map.addOverlay(options));
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	/** Centres the map on the middle of this overlay's markers; without a screen there is no zoom to fit. */
	public void zoomToSpan() {
		if (markers.isEmpty()) {
			return;
		}
		double south = 90, north = -90, west = 180, east = -180;
		for (Marker m : markers) {
			LatLng p = m.getPosition();
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((south + north) / 2, (west + east) / 2)));
	}

	/** Claims clicks on its own markers. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return markers.contains(marker);
	}
}
