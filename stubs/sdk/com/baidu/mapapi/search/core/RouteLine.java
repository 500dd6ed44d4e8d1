// Stand-in for the Baidu map SDK's RouteLine: a planned route's ends, length and travel time.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {
	private final LatLng start, end;
	private final int distance, duration;

	public RouteLine(LatLng start, LatLng end, int distance, int duration) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.duration = duration;
	}

	public LatLng getStart() {
		return start;
	}

	public LatLng getEnd() {
		return end;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}
}
