/*
 * Checks the bundled location table. Every listed name must resolve to a latitude and longitude
 * pair in range, two entries must hold known values, and a partial match must respect letter case.
 */
package com.alnotec.common.geo;

import static org.junit.Assert.*;

import com.alnotec.common.Pair;

import org.junit.Test;

import java.util.List;

public class CountriesTest {

	@Test
	public void everyNameHasValidCoordinates() {
		for (String name : Countries.getSortedLocationNames()) {
			Pair<Float, Float> p = Countries.get(name);
			assertNotNull(name, p);
			// The first value is latitude, bounded by 90, and the second is longitude, bounded by
			// 180.
			assertTrue(name, Math.abs(p.getFirst()) <= 90 && Math.abs(p.getSecond()) <= 180);
		}
		assertEquals(9.03f, Countries.get("ETHIOPIA > Addis Ababa").getFirst(), 0.01f);
		assertEquals(3.05f, Countries.get("ALGERIA > Algiers").getSecond(), 0.01f);
	}

	@Test
	public void partialMatch() {
		List<Pair<String, Pair<Float, Float>>> l = Countries.getPartialMatch("Kabul");
		// Exactly one name contains the fragment.
		assertEquals(1, l.size());
		assertEquals("AFGHANISTAN > Kabul", l.get(0).getFirst());
		assertTrue(Countries.getPartialMatch("kabul").isEmpty());
	}
}
