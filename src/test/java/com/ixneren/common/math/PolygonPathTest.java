package com.ixneren.common.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class PolygonPathTest {

	private static PolygonPath square(float left, float top, float size) {
		PolygonPath p = new PolygonPath();
		p.moveTo(left, top);
		p.lineTo(left + size, top);
		p.lineTo(left + size, top + size);
		p.lineTo(left, top + size);
		p.close();
		return p;
	}

	@Test
	public void unionAndDifferenceOfOverlappingSquares() {
		PolygonPath a = square(0, 0, 2), b = square(1, 1, 2);
		PolygonPath union = a.union(b);
		assertTrue(union.contains(0.5f, 0.5f));
		assertTrue(union.contains(2.5f, 2.5f));
		assertFalse(union.contains(2.5f, 0.5f));
		RectF r = union.getBoundingRect();
		assertEquals(0, r.left, 1e-4);
		assertEquals(3, r.right, 1e-4);
		assertEquals(3, r.bottom, 1e-4);

		PolygonPath diff = a.difference(b);
		assertTrue(diff.contains(0.5f, 0.5f));
		assertTrue(diff.contains(1.5f, 0.5f));
		assertFalse(diff.contains(1.5f, 1.5f));
		assertFalse(diff.contains(2.5f, 2.5f));
	}
}
