// Stand-in for Baidu location (com.baidu.location), which no registry serves: receives the positions of LocationClient on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
