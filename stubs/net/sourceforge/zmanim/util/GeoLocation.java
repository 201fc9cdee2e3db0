/*
 * Stand-in: the old net.sourceforge.zmanim name of com.kosherjava.zmanim's GeoLocation,
 * which does all the work.
 */
package net.sourceforge.zmanim.util;

import java.util.TimeZone;

public class GeoLocation extends com.kosherjava.zmanim.util.GeoLocation {

	public GeoLocation(String name, double latitude, double longitude, TimeZone timeZone) {
		super(name, latitude, longitude, timeZone);
	}
}
