// Stand-in for the Baidu map SDK's MyLocationConfiguration: the app only declares a LocationMode field.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	private MyLocationConfiguration() {
	}

	public enum LocationMode {
	}
}
