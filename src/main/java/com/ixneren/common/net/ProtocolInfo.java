/*
 * Names a protocol and holds its current version and minimal client version, all three final.
 */
package com.ixneren.common.net;

public class ProtocolInfo {
	private final String name;
	private final int currentVersion;
	private final int minimalClientVersion;
	
	public ProtocolInfo(String name, int currentVersion, int minimalClientVersion) {
		this.name = name;
		this.currentVersion = currentVersion;
		this.minimalClientVersion = minimalClientVersion;
	}
	
	/**
	 * A null argument throws NullPointerException, since equals is called on it.
	 */
	public boolean isSameName(String otherName) {
		return otherName.equals(name);
	}

	public String getName() {
		return name;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public int getMinimalClientVersion() {
		return minimalClientVersion;
	}
}
