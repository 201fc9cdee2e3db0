/*
 * Pairs a numeric row type id with the creator that builds holders for it. The constructor is
 * package-private, so instances are made inside this package, as RowTypes does.
 */
package com.ixneren.common.android.gallerygrid;

public class RowType {
	private final int id;
	private final RowViewHolderCreator rowViewHolderCreator;

	RowType(int id, RowViewHolderCreator rowViewHolderCreator) {
		this.id = id;
		this.rowViewHolderCreator = rowViewHolderCreator;
	}

	RowViewHolderCreator getRowViewHolderCreator() {
		return rowViewHolderCreator;
	}

	int getId() {
		return id;
	}
}
