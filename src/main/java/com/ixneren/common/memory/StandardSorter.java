/*
 * Implements the sort contract by handing the first usedAmount elements to Arrays.sort with the
 * given comparator; elements beyond usedAmount are never moved.
 */
package com.ixneren.common.memory;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps the default java.util.Arrays.sort method
 */
public class StandardSorter<T> extends Sorter {

	@SuppressWarnings("unchecked")
	@Override
	public void sort(Object[] array, int usedAmount, Comparator comparator) {
		Arrays.sort(array, 0, usedAmount, comparator);
	}

}
