// Stand-in for the Baidu map SDK's BaiduMap: keeps markers, centre, zoom and my-location data; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> overlays = new ArrayList<>();
	private LatLng center;
	private float zoom;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.toMarker(this);
		overlays.add(marker);
		return marker;
	}

	void remove(Marker marker) {
		overlays.remove(marker);
	}

	public void clear() {
		overlays.clear();
	}

	/** Applied at once: there is no animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	/** Null until a status update sets it. */
	public LatLng getCenter() {
		return center;
	}

	/** 0 until a status update sets it. */
	public float getZoom() {
		return zoom;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}
}
