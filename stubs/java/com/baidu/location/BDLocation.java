// Stand-in for Baidu location (com.baidu.location), which no registry serves: a position and the values that came with it.
package com.baidu.location;

public class BDLocation {
	/** Fix from GPS. */
	public static final int TypeGpsLocation = 61;
	/** Fix from the network (or any other provider). */
	public static final int TypeNetWorkLocation = 161;

	private String time;
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	private String addrStr;
	private float direction;
	private int operators;

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public float getRadius() { return radius; }
	public void setRadius(float radius) { this.radius = radius; }
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }
	public int getSatelliteNumber() { return satelliteNumber; }
	public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }
	public String getAddrStr() { return addrStr; }
	public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
	public float getDirection() { return direction; }
	public void setDirection(float direction) { this.direction = direction; }
	/** 0 = unknown carrier. */
	public int getOperators() { return operators; }
	public void setOperators(int operators) { this.operators = operators; }
}
