package com.ixneren.common;

/**
 * This is an Integer (positive) that can be represented in decimal digits.
 * It allows you to put the digits in there yourself for the old-school digital endless clock effect.
 * For example, 69 can be represented as "        69" or "    00000069"
 */
public class DecimalDigitsNumber {

	public static final int LEADING_SPACE = -1;

	int value = 0;
	int[] digits;

	/**
	 * maxDigits must be at least 1. The last place always holds a digit and the others start as
	 * LEADING_SPACE.
	 */
	public DecimalDigitsNumber(int maxDigits) {
		digits = new int[maxDigits];
		setZero();
	}

	public void add(int i) {
		if (i < 0) {
			throw new IllegalArgumentException("Only positive values are supported " + i);
		}
		value += i;
		int temp;
		boolean extraDigit = false;
		int place = digits.length - 1;
		// Adds from the rightmost place with a carry; e.g. 95 + 7: 5+7=12 writes 2, 9+0+1=10
		// writes 0, then a leading space becomes 1, giving 102. The sum must fit in maxDigits
		// places.
		while (i + (extraDigit ? 1 : 0) > 0) {
			if (digits[place] == LEADING_SPACE) {
				digits[place] = 0;
			}
			temp = (i % 10) + digits[place] + (extraDigit ? 1 : 0);
			digits[place] = temp % 10;
			extraDigit = temp >= 10;
			i = i / 10;
			--place;
		}
	}

	public void set(int i) {
		setZero();
		add(i);
	}

	public void setZero() {
		value = 0;
		for (int i = 0; i < digits.length - 1; ++i) {
			digits[i] = LEADING_SPACE;
		}
		digits[digits.length - 1] = 0;
	}

	public int[] getDigits() {
		// Returns the live array, not a copy.
		return digits;
	}

	public int getValue() {
		return value;
	}

}
