/*
 * Holds an 8-bit grayscale image as a row-major byte array. It is built from an ImageSource in one
 * of three ways: pixel by pixel, as a cropped window, or as block averages, each time converting
 * colour through a GrayscaleColorFilter. It can also be restored from the width/height/Base64 text
 * that encode produces. Every read masks bytes back to 0-255, and the statistics, offset and
 * findWhiteRects methods all work on that one array. Region arguments named x1..x2 and y1..y2 are
 * inclusive, while setPixels takes an exclusive right and bottom.
 */
package com.ixneren.common.image;

import com.ixneren.common.Base64;
import com.ixneren.common.Base64DecoderException;

import java.util.ArrayList;
import java.util.List;

public class GrayscaleImage {

	private int width;
	private int height;
	/**
	 * Pixel (x, y) lives at index y*width + x; values 128-255 are stored as negative bytes, which
	 * is why every read applies & 0xFF.
	 */
	private byte[] pixels;

	public GrayscaleImage(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new byte[width*height];
	}
	
	/**
	 * Adopts the given array as is; decode uses it to wrap the decoded bytes.
	 */
	private GrayscaleImage(int width, int height, byte[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}
	
	/**
	 * Gives an independent pixel array, so changes to the copy leave src untouched.
	 */
	public static GrayscaleImage copyOf(GrayscaleImage src) {
		int w = src.getWidth();
		int h = src.getHeight();
		GrayscaleImage dst = new GrayscaleImage(w, h);
		System.arraycopy(src.pixels, 0, dst.pixels, 0, w*h);
		return dst;
	}

	public GrayscaleImage(ImageSource image) {
		this(image, GrayscaleColorFilter.AVERAGE);
	}
	
	public GrayscaleImage(ImageSource image, GrayscaleColorFilter colorFilter) {
		this.width = image.getWidth();
		this.height = image.getHeight();
		pixels = new byte[width*height];
		
		for (int y = 0; y < height; y++) {
			int xOffset = y*width;
			for (int x = 0; x < width; x++) {
				// Splits a packed 0xRRGGBB int into three 8-bit channels; any bits above bit 23
				// are dropped by the masks.
				int color = image.getPixel(x, y);
				int r = (color & 0xFF0000) >> 16;
				int g = (color & 0x00FF00) >> 8;
				int b = (color & 0x0000FF);
				pixels[xOffset + x] = (byte)(colorFilter.getGrayscale(r, g, b));
			}
		}
	}
	
	public GrayscaleImage(ImageSource image, int scaleFactor) {
		this(image, scaleFactor, GrayscaleColorFilter.AVERAGE);
	}
	
	/**
	 * Averages each scaleFactor x scaleFactor block; integer division drops leftover edges, e.g. a
	 * 10x7 source with factor 3 gives 3x2 and ignores column 9 and row 6.
	 */
	public GrayscaleImage(ImageSource image, int scaleFactor, GrayscaleColorFilter colorFilter) {
		this.width = image.getWidth()/scaleFactor;
		this.height = image.getHeight()/scaleFactor;
		
		int pixelsPerDownScaledPixel = scaleFactor*scaleFactor;
		
		pixels = new byte[width*height];
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int sumBrightness = 0;
				int minX = x*scaleFactor;
				int minY = y*scaleFactor;
				for(int i = 0; i < scaleFactor; i++) {
					for(int j = 0; j < scaleFactor; j++) {
						int c = image.getPixel(minX+i, minY+j);
						int r = (c & 0xFF0000) >> 16;
						int g = (c & 0x00FF00) >> 8;
						int b = (c & 0x0000FF);
						
						sumBrightness += colorFilter.getGrayscale(r, g, b);
					}
				}
				
				// Truncated mean of the block, e.g. factor 2 with grays 10, 20, 30, 41 gives 101/4
				// = 25.
				pixels[x + y*width] = (byte)(sumBrightness/pixelsPerDownScaledPixel);
			}
		}
	}
	
	public GrayscaleImage(ImageSource image, int x, int y, int w, int h) {
		this(image, x, y, w, h, GrayscaleColorFilter.AVERAGE);
	}
	
	/**
	 * Copies the w x h window whose top-left is (x, y); subtracting x and y from the source
	 * coordinates places the crop at (0, 0).
	 */
	public GrayscaleImage(ImageSource image, int x, int y, int w, int h, GrayscaleColorFilter colorFilter) {
		this.width = w;
		this.height = h;
		pixels = new byte[w*h];
		for (int yy = y; yy < y+h; yy++) {
			int yOffset = (yy-y)*w;
			for (int xx = x; xx < x+w; xx++) {
				int color = image.getPixel(xx, yy);
				int r = (color & 0xFF0000) >> 16;
				int g = (color & 0x00FF00) >> 8;
				int b = (color & 0x0000FF);
				pixels[yOffset + xx - x] = (byte)(colorFilter.getGrayscale(r, g, b));
			}
		}
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getPixel(int x, int y) {
		int pos = y*width + x;
		return pixels[pos] & 0xFF;
	}

	public void setPixel(int x, int y, int c) {
		// Out-of-range values throw instead of being clamped, unlike addOffset.
		if (c < 0 || c > 255) {
			throw new NumberFormatException("invalid pixel " + c);
		}
		int pos = y*width + x;
		pixels[pos] = (byte)(c & 255);
	}
	
	/**
	 * The value is cut to its low 8 bits with no range check, so 256 writes 0 and -1 writes 255.
	 */
	public void setPixels(int left, int top, int right, int bottom, int c) {
		byte b = (byte)(c & 255);
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				pixels[y*width + x] = b;
			}
		}
	}
	
	/**
	 * Text form is width, slash, height, slash, Base64 of the raw bytes; decode parses exactly
	 * this layout.
	 */
	public String encode() {
		return "" + width + "/" + height + "/" + Base64.encode(pixels);
	}
	
	public void printEncoded(int lineLength) {
		String encoded = encode();
		for (int i = 0; i < encoded.length(); i += lineLength) {
			int j = i + lineLength;
			if (j > encoded.length()) {
				j = encoded.length();
			}
			System.out.println(encoded.substring(i, j));
		}
	}
	
	/**
	 * A bad width or height throws NumberFormatException; bad Base64 is rethrown as
	 * IllegalArgumentException.
	 */
	public static GrayscaleImage decode(String encoded) {
		int slash1 = encoded.indexOf('/');
		int slash2 = encoded.indexOf('/', slash1+1);
		int w = Integer.parseInt(encoded.substring(0, slash1));
		int h = Integer.parseInt(encoded.substring(slash1+1, slash2));
		
		byte[] pixels;
		try {
			pixels = Base64.decode(encoded.substring(slash2+1));
		} catch (Base64DecoderException e) {
			throw new IllegalArgumentException(e);
		}
		
		return new GrayscaleImage(w, h, pixels);
	}
	
	public int sum() {
		int sum = 0;
		for (int i = 0; i < pixels.length; i++) {
			sum += pixels[i] & 255;
		}
		return sum;
	}
	
	/**
	 * Starts at 255 and max starts at 0, so an image with no pixels reports those bounds.
	 */
	public int min() {
		int min = 255;
		for (int i = 0; i < pixels.length; i++) {
			min = Math.min(min, pixels[i] & 255);
		}
		return min;
	}
	
	public int max() {
		int max = 0;
		for (int i = 0; i < pixels.length; i++) {
			max = Math.max(max, pixels[i] & 255);
		}
		return max;
	}
	
	public int averageColor() {
		return averageColor(0, 0, width-1, height-1);
	}
	
	/**
	 * Both corners are included and the mean is truncated, e.g. pixels 0 and 255 average to 127.
	 */
	public int averageColor(int x1, int y1, int x2, int y2) {
		int sum = 0;
		int n = 0;
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				n++;
				sum += getPixel(x, y);
			}
		}
		return sum/n;
	}
	
	public int min(int x1, int y1, int x2, int y2) {
		int min = 255;
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				min = Math.min(min, getPixel(x, y));
			}
		}
		return min;
	}
	
	public int max(int x1, int y1, int x2, int y2) {
		int max = 0;
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				max = Math.max(max, getPixel(x, y));
			}
		}
		return max;
	}
	
	/**
	 * Clamps after adding, e.g. 250 + 10 stays 255 and 5 - 10 becomes 0.
	 */
	public void addOffset(int offset) {
		for (int i = 0; i < pixels.length; i++) {
			int color = (pixels[i]&255) + offset;
			color = Math.min(255, Math.max(0, color));
			pixels[i] = (byte) color;
		}
	}
	
	/**
	 * Groups pure white (255) pixels into bounding rectangles in one row-major scan. A pixel
	 * already inside a box is skipped. A pixel touching boxes grows one of them and merges the
	 * rest into it. A pixel touching nothing starts a new Rect.
	 */
	public List<Rect> findWhiteRects() {
		List<Rect> boxes = new ArrayList<Rect>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (getPixel(x, y) != 255) {
					continue;
				}
				boolean isInside = false;
				for (int i = boxes.size()-1; i >= 0; i--) {
					if (boxes.get(i).contains(x, y)) {
						isInside = true;
						break;
					}
				}
				
				if (!isInside) {
					Rect connectedRect = null;
					// Walks from the newest box down: the first touching box absorbs the pixel,
					// and each later touching box is merged into it and removed; removing index i
					// leaves the lower indices still to visit unchanged.
					for (int i = boxes.size()-1; i >= 0; i--) {
						Rect rect = boxes.get(i);
						if (rect.isTouching(x, y)) {
							if (connectedRect == null) {
								rect.union(x, y);
								connectedRect = rect; 
								isInside = true;
							} else {
								connectedRect.union(rect);
								boxes.remove(i);
							}
						}
					}
				}
				
				if (!isInside) {
					boxes.add(new Rect(x, y, x+1, y+1));
				}
			}
		}

		return boxes;
	}
	
}
