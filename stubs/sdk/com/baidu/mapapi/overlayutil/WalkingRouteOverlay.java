// Stand-in for WalkingRouteOverlay from the Baidu map SDK samples: start and end markers of a walking route.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class WalkingRouteOverlay extends RouteOverlay {
	public WalkingRouteOverlay(BaiduMap map) {
		super(map);
	}
}
