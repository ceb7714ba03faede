// Stand-in for the Baidu location SDK class of this name, written for this project; only the members its callers use.
package com.baidu.location;

/** One fix as delivered by LocationClient. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final Address address;

	BDLocation(int locType, double latitude, double longitude, float radius, float direction,
			Address address) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.address = address;
	}

	public int getLocType() {
		return locType;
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

	/** Bearing in degrees. */
	public float getDerect() {
		return direction;
	}

	/** Never null; the parts are empty strings when no address is known. */
	public Address getAddress() {
		return address;
	}

	public String getProvince() {
		return address.province;
	}

	public String getCity() {
		return address.city;
	}

	public String getDistrict() {
		return address.district;
	}

	public String getStreet() {
		return address.street;
	}
}
