/*
 * Stand-in: the old net.sourceforge.zmanim name of com.kosherjava.zmanim's ZmanimCalendar,
 * which does all the work.
 */
package net.sourceforge.zmanim;

import java.util.Date;

import net.sourceforge.zmanim.util.GeoLocation;

public class ZmanimCalendar extends com.kosherjava.zmanim.ZmanimCalendar {

	public ZmanimCalendar() {
	}

	public ZmanimCalendar(GeoLocation location) {
		super(location);
	}

	/** The old name of getCandleLighting(). */
	public Date getCandelLighting() {
		return getCandleLighting();
	}
}
