// Stand-in for the Baidu map SDK's TransitRoutePlanOption: the two ends of a transit route.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	PlanNode from, to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	/** Ignored: the straight-line planner needs no city. */
	public TransitRoutePlanOption city(String city) {
		return this;
	}
}
