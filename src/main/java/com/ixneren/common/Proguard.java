package com.ixneren.common;

/**
 * Markers for classes whose names and members must survive obfuscation.
 */
public class Proguard {

	/** Implemented by classes that are serialized or found by reflection. */
	public interface Keep {
	}
}
