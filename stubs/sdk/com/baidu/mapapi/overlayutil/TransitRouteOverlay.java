// Stand-in for TransitRouteOverlay from the Baidu map SDK samples: start and end markers of a transit route.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class TransitRouteOverlay extends RouteOverlay {
	public TransitRouteOverlay(BaiduMap map) {
		super(map);
	}
}
