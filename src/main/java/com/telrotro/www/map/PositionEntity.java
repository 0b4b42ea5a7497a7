/*
 * Holds a map position: coordinates, address, city, time and an id that defaults to 0. The first
 * constructor leaves id at 0 and time null, and the second leaves city null. Equality and hash
 * code use only the address, so entries with the same address but different coordinates count as
 * the same key in sets and maps.
 */
package com.telrotro.www.map;

public class PositionEntity {
	/**
	 * 纬度
	 */
	public double latitude;
	public String address;
	public Integer id=0;
	/**
	 * 经度
	 */
	public double longitude;
	public String time;
	public String city;

	public PositionEntity() {
	}

	/**
	 * 构造方法
	 * 
	 * @param latitude
	 *            纬度
	 */
	public PositionEntity(double latitude, double longitude, String address,
			String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.city = city;
	}

	/**
	 * 构造方法
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param time
	 *            时间
	 */
	public PositionEntity(Integer id, double latitude, double longitude,
			String address, String time) {
		this.id=id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.address = address;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PositionEntity that = (PositionEntity) o;
		return address.equals(that.address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}
}
