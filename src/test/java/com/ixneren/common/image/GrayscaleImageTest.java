/*
 * Checks GrayscaleImage from several sides: conversion from an ImageSource, a chain of filters,
 * text encoding, region search, RectangeLocator limits and LetterMatcher. draw builds each test
 * image from strings, so every expected rectangle can be read off the rows. Rect strings list
 * left, top, exclusive right and exclusive bottom, as Rect(4,2,5,3) for a single pixel shows.
 */
package com.ixneren.common.image;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;

public class GrayscaleImageTest {

	/** A white image with black pixels where the rows hold '#'. */
	private static GrayscaleImage draw(String... rows) {
		// Width comes from the first row; any character other than '#' gives white.
		GrayscaleImage img = new GrayscaleImage(rows[0].length(), rows.length);
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				img.setPixel(x, y, rows[y].charAt(x) == '#' ? 0 : 255);
			}
		}
		return img;
	}

	@Test
	public void filterChainOnAnImageSource() {
		// The first colour has channels 30, 60 and 90, and the assertion below expects it to read
		// as gray 60.
		final int[] rgb = { 0x1e3c5a, 0xc8c8c8, 0xffffff };
		GrayscaleImage img = new GrayscaleImage(new ImageSource() {
			public int getPixel(int x, int y) { return rgb[x]; }
			public int getWidth() { return 3; }
			public int getHeight() { return 1; }
		});
		assertEquals(60, img.getPixel(0, 0));
		// With radius 1 the edge pixel averages only itself and its one neighbour, (255 + 55) / 2
		// = 155, while the middle pixel gets (255 + 55 + 0) / 3 = 103 in integer division.
		GrayscaleImage out = new FilterChain().add(new InverseFilter()).add(new LimitRangeFilter(0, 100, 255))
				.add(new AverageBlurFilter(1)).apply(img);
		// inverse: 195, 55, 0; out of 0..100 becomes 255; blur over neighbours
		assertEquals((255 + 55) / 2, out.getPixel(0, 0));
		assertEquals((255 + 55 + 0) / 3, out.getPixel(1, 0));
		// The source still reads 60, so the chain wrote its output to a new image.
		assertEquals(60, img.getPixel(0, 0));
	}

	@Test
	public void encodeDecode() {
		GrayscaleImage img = draw("#..", ".#.");
		String encoded = img.encode();
		assertTrue(encoded.startsWith("3/2/"));
		GrayscaleImage back = GrayscaleImage.decode(encoded);
		assertEquals(3, back.getWidth());
		assertEquals(0, back.getPixel(1, 1));
		assertEquals(255, back.getPixel(2, 1));
		try {
			// '*' is outside the Base64 alphabet, so decoding must fail instead of giving an
			// image.
			GrayscaleImage.decode("3/2/not*base64");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void regions() {
		// white (.) regions: a U joined only on its last row, and a separate pixel
		GrayscaleImage img = draw(
				".#.##",
				".#.##",
				"...#.");
		// Columns 0 and 2 meet only through row 2, yet they form one region spanning all three
		// columns.
		List<Rect> white = img.findWhiteRects();
		assertEquals(2, white.size());
		assertEquals("Rect(0,0,3,3)", white.get(0).toString());
		assertEquals("Rect(4,2,5,3)", white.get(1).toString());

		RectangeLocator locator = new RectangeLocator();
		// Inverted, the '#' pixels become white, so the locator sees column 1 and the block at
		// columns 3 to 4.
		List<Rect> rects = locator.findRects(new InverseFilter().apply(img));
		// the one-pixel-wide column is below the minimal width
		assertEquals(1, rects.size());
		assertEquals("Rect(3,0,5,3)", rects.get(0).toString());
		// A wider allowed gap lets column 1 join the block across the empty column 2.
		locator.setAllowedDistanceX(2);
		rects = locator.findRects(new InverseFilter().apply(img));
		assertEquals(1, rects.size());
		assertEquals("Rect(1,0,5,3)", rects.get(0).toString());
		// The locator keeps its earlier settings, and no box in a three-row image can reach height
		// 4.
		locator.setMinimalHeight(4);
		assertTrue(locator.findRects(new InverseFilter().apply(img)).isEmpty());
	}

	@Test
	public void letterMatch() {
		String[] l = { "##......", "##......", "##......", "##......", "##......", "##......", "##......", "##......",
				"########", "########" };
		// pattern strip: L at 0..7, blank at 8..15 for every other letter
		String[] strip = new String[10];
		for (int y = 0; y < 10; y++) {
			strip[y] = l[y] + "........";
		}
		int[] positions = new int[60];
		for (int i = 0; i < 30; i++) {
			positions[2 * i] = 8;
			positions[2 * i + 1] = 15;
		}
		// Entries come in pairs of first and last column per letter, indexed from 'A'; 'L' is
		// letter 11, so its pair is at entries 22 and 23.
		positions[2 * ('L' - 'A')] = 0;
		positions[2 * ('L' - 'A') + 1] = 7;
		LetterMatcher matcher = new LetterMatcher(new LetterMatcher.Config.Builder()
				.addPattern(10, draw(strip).encode(), positions).build());

		String[] page = new String[12];
		for (int y = 0; y < 12; y++) {
			page[y] = "..." + (y > 0 && y < 11 ? l[y - 1] : "........") + "...";
		}
		assertEquals(Character.valueOf('L'), matcher.findBestMatch(draw(page), 3, 1, 10, 10));
	}

	@Test
	public void topAnnotation() {
		LetterMatcher matcher = new LetterMatcher(new LetterMatcher.Config.Builder().build());
		assertEquals(LetterMatcher.TopAnnotation.APOS_RIGHT_TO_LEFT,
				matcher.findTopAnnotation(draw("..#..", "..#..", "..#.."), 0, 0, 4, 2));
		assertEquals(LetterMatcher.TopAnnotation.APOS_LEFT_TO_RIGHT,
				matcher.findTopAnnotation(draw("#...#", ".....", "....."), 0, 0, 4, 2));
		assertEquals(LetterMatcher.TopAnnotation.NONE,
				matcher.findTopAnnotation(draw(".....", ".....", "....."), 0, 0, 4, 2));
		assertEquals(LetterMatcher.TopAnnotation.TWO_DOTS,
				matcher.findTopAnnotation(draw("##..##", "##..##"), 0, 0, 5, 1));
	}

	@Test
	public void pixelBelowTwoRectsJoinsThemAndGrowsTheRect() {
		// The three pixels touch only at corners, yet one box covers both rows.
		List<Rect> rects = new RectangeLocator().findRects(new InverseFilter().apply(draw("#.#", ".#.")));
		assertEquals(1, rects.size());
		assertEquals("Rect(0,0,3,2)", rects.get(0).toString());
	}
}
