// Stand-in for the Baidu location SDK (device location): how often and how to locate.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan = 1000;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disable) {
	}
}
