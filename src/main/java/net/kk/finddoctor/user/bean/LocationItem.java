/*
 * Position with longitude, latitude, address and district. The no-argument constructor leaves both
 * coordinates at 0, which BaseApplication.setLocation rejects, so both must be set before such an
 * item can be stored.
 */
package net.kk.finddoctor.user.bean;

/** 定位信息 */
public class LocationItem {
	public double longitude;// 经度
	public double latitude;// 纬度
	/** 地址信息 */
	public String address;
	/** 地区 */
	public String district;

	public LocationItem(String address, String district, double longitude,
			double latitude) {
		this.address = address;
		this.district = district;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public LocationItem() {
	}

	@Override
	public String toString() {
		return "LocationItem [longitude=" + longitude + ", latitude="
				+ latitude + ", address=" + address + ", district="
				+ district + "]";
	}
}
