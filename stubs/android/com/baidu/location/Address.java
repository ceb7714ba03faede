// Stand-in for the Baidu location SDK class of this name, written for this project; only the members its callers use.
package com.baidu.location;

/** The parts of a reverse-geocoded address. Parts that are unknown are empty strings. */
public class Address {
	public final String province;
	public final String city;
	public final String district;
	public final String street;

	Address(String province, String city, String district, String street) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}
}
