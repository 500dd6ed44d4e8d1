// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre or a new zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng target; // null: keep the centre
	final Float zoom; // null: keep the zoom

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
