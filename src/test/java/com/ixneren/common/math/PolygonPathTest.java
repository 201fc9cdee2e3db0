/*
 * Checks PolygonPath set operations on two overlapping squares, SimplePolygonPath intersection for
 * nested and overlapping polygons, and LinearEquationSolver on small systems with known answers.
 * Shapes are probed with contains, so each assertion picks a point that lies in exactly one part
 * of the expected result.
 */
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
		// The squares span 0..2 and 1..3, so they overlap in the unit square 1..2, and (2.5, 0.5)
		// lies in neither.
		PolygonPath a = square(0, 0, 2), b = square(1, 1, 2);
		PolygonPath union = a.union(b);
		assertTrue(union.contains(0.5f, 0.5f));
		assertTrue(union.contains(2.5f, 2.5f));
		assertFalse(union.contains(2.5f, 0.5f));
		RectF r = union.getBoundingRect();
		assertEquals(0, r.left, 1e-4);
		assertEquals(3, r.right, 1e-4);
		assertEquals(3, r.bottom, 1e-4);

		// a minus the overlap: (1.5, 1.5) falls in the part that is cut away.
		PolygonPath diff = a.difference(b);
		assertTrue(diff.contains(0.5f, 0.5f));
		assertTrue(diff.contains(1.5f, 0.5f));
		assertFalse(diff.contains(1.5f, 1.5f));
		assertFalse(diff.contains(2.5f, 2.5f));
	}

	@Test
	public void nestedPolygonsIntersectToTheInnerOne() {
		SimplePolygonPath square = new SimplePolygonPath(), triangle = new SimplePolygonPath();
		square.add(0, 0); square.add(10, 0); square.add(10, 10); square.add(0, 10);
		triangle.add(2, 2); triangle.add(4, 2); triangle.add(3, 4);
		// When one polygon lies inside the other, the result is the inner object itself, in either
		// order of the call.
		assertSame(triangle, square.intersect(triangle).get(0));
		assertSame(triangle, triangle.intersect(square).get(0));
	}

	@Test
	public void linearEquationSolverSolvesTwoAndThreeUnknowns() {
		// Each row holds the coefficients followed by the constant: 2x + y = 5 and x - y = 1 give
		// x = 2 and y = 1.
		assertArrayEquals(new double[] {2, 1},
				new LinearEquationSolver(new double[][] {{2, 1, 5}, {1, -1, 1}}).solve(), 1e-6);
		assertArrayEquals(new double[] {5, 3, -2},
				new LinearEquationSolver(new double[][] {{1, 1, 1, 6}, {2, -1, 3, 1}, {0, 4, 1, 10}}).solve(), 1e-6);
	}

	@Test
	public void intersectionOfOverlappingSquaresContainsTheOverlap() {
		SimplePolygonPath a = new SimplePolygonPath(), b = new SimplePolygonPath();
		a.add(0, 0); a.add(10, 0); a.add(10, 10); a.add(0, 10);
		b.add(5, 5); b.add(15, 5); b.add(15, 15); b.add(5, 15);
		SimplePolygonPath overlap = a.intersect(b).get(0);
		assertTrue(overlap.contains(7, 7));
		assertFalse(overlap.contains(2, 2));
	}
}
