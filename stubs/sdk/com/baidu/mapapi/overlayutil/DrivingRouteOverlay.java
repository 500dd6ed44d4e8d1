// Stand-in for DrivingRouteOverlay from the Baidu map SDK samples: start and end markers of a driving route.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class DrivingRouteOverlay extends RouteOverlay {
	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}
}
