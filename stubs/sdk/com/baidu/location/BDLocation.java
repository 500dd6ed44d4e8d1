// Stand-in for the Baidu location SDK's BDLocation: a device fix, with the address of a nearby place if asked for.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private final String city, district, addrStr;

	BDLocation(double latitude, double longitude, float radius, String city, String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public boolean hasAddr() {
		return addrStr != null;
	}

	/** City, district and address are null when hasAddr() is false. */
	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
