// Stand-in helper with no SDK counterpart: what the route overlays share, a marker at each end of the
// route line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {
	private RouteLine line;

	RouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(RouteLine line) {
		this.line = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		if (line == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(new MarkerOptions().position(line.getStart()),
				new MarkerOptions().position(line.getEnd()));
	}
}
