// Stand-in for the Baidu map SDK's RoutePlanSearch, in place of Baidu's server: a route is one straight line
// from start to end, timed at a fixed speed per mode, delivered on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
	// metres per second
	private static final double WALK_SPEED = 5 / 3.6, BUS_SPEED = 15 / 3.6, CAR_SPEED = 30 / 3.6;
	private static final double TOO_NEAR = 5; // metres

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		WalkingRouteResult result = new WalkingRouteResult(plan(option.from, option.to, WALK_SPEED));
		post(() -> listener.onGetWalkingRouteResult(result));
	}

	public void transitSearch(TransitRoutePlanOption option) {
		TransitRouteResult result = new TransitRouteResult(plan(option.from, option.to, BUS_SPEED));
		post(() -> listener.onGetTransitRouteResult(result));
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult(plan(option.from, option.to, CAR_SPEED));
		post(() -> listener.onGetDrivingRouteResult(result));
	}

	/** Results not yet delivered are dropped. */
	public void destroy() {
		listener = null;
	}

	/** Null when the ends are too near. */
	private static RouteLine plan(PlanNode from, PlanNode to, double speed) {
		double d = DistanceUtil.getDistance(from.location, to.location);
		return d < TOO_NEAR ? null
				: new RouteLine(from.location, to.location, (int) Math.round(d), (int) Math.round(d / speed));
	}

	private void post(Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				delivery.run();
			}
		});
	}
}
