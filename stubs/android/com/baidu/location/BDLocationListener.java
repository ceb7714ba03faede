// Stand-in for the Baidu location SDK interface of this name, written for this project; only the members its callers use.
package com.baidu.location;

/**
 * Receives fixes from a LocationClient on the main thread. Callers also declare
 * onReceivePoi(BDLocation); it is left out here so implementations need not have it.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
