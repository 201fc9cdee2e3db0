package com.ixneren.common.memory;

import java.util.Comparator;

/**
 * Sort algorithm
 *
 * @param <Type>
 *            The class of the objects to sort.
 */
public abstract class Sorter<Type> {
	/**
	 * Holds no state. Each call sorts only the first usedAmount slots of the array it is given.
	 */
	public Sorter() {
	}

	/**
	 * Sorts the array.
	 *
	 * @param array
	 *            The objects to sort (may be larger than used amount).
	 * @param usedAmount
	 *            How many used items are counted from the beginning of the
	 *            array.
	 * @param comparator
	 *            The comparator function that returns what object is "greater"
	 */
	public abstract void sort(Type[] array, int usedAmount, Comparator<Type> comparator);
}
