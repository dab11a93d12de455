package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK, which no registry serves: the request options. Only the GPS
 * switch changes what the stand-in does; coordinates, cache, address and priority are Baidu's.
 */
public class LocationClientOption {

	boolean openGps = false;

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setAddrType(String addrType) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
	}
}
