// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: no bitmap is loaded.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
