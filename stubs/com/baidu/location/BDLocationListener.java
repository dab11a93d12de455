package com.baidu.location;

/** Stand-in for Baidu's location SDK, which no registry serves: the fix listener. */
public interface BDLocationListener {

	/** A fix, or null when there is none. */
	void onReceiveLocation(BDLocation location);
}
