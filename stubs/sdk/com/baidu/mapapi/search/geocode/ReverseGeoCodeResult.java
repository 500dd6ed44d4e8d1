// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: only named by the listener; never produced.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private ReverseGeoCodeResult() {
	}
}
