// Stand-in for the Baidu map SDK's WalkingRouteResult: NO_ERROR with one route line, or ST_EN_TOO_NEAR with none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<RouteLine> routeLines;

	/** line is null when the ends are too near. */
	WalkingRouteResult(RouteLine line) {
		error = line == null ? ERRORNO.ST_EN_TOO_NEAR : ERRORNO.NO_ERROR;
		routeLines = line == null ? Collections.<RouteLine>emptyList() : Collections.singletonList(line);
	}

	public List<RouteLine> getRouteLines() {
		return routeLines;
	}
}
