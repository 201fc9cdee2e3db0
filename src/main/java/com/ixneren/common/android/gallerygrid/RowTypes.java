/*
 * Static registry that maps row type ids to RowType objects. It is filled with the built-in
 * creators when the class loads and can be extended at runtime through register. RowData looks its
 * type up here when it is constructed, so a custom type must be registered before rows using it
 * are created.
 */
package com.ixneren.common.android.gallerygrid;

import java.util.HashMap;
import java.util.Map;

public class RowTypes {
	static final int HEADER = 0;
	static final int ITEMS = 1;
	static final int RATE = 2;
	static final int EMPTY = 3;
	static final int GENERIC_LAYOUT = 4;
	static final int PROMOTED_APP = 5;
	public static final int REMOVE_ADS_PROMOTION = 8;

	/**
	 * NATIVE_AD, QUIZ and CAPPSOOL_AD get no entry in the static block, so callers must register a
	 * creator for them before use. Id 6 has no constant or entry here.
	 */
	public static final int NATIVE_AD = 7;

	public static final int QUIZ = 9;
	public static final int CAPPSOOL_AD = 10;

	/**
	 * Maps row type IDs to row types.
	 */
	private static Map<Integer, RowType> types = new HashMap<>();

	static {
		types.put(HEADER, new RowType(HEADER, new HeaderRowViewHolderCreator()));
		types.put(ITEMS, new RowType(ITEMS, new ItemsRowViewHolderCreator()));
		types.put(RATE, new RowType(RATE, new RateRowViewHolderCreator()));
		types.put(EMPTY, new RowType(EMPTY, new EmptyRowViewHolderCreator()));
		types.put(GENERIC_LAYOUT, new RowType(GENERIC_LAYOUT, new GenericLayoutRowViewHolderCreator()));
		types.put(PROMOTED_APP, new RowType(PROMOTED_APP, new PromotedAppRowViewHolderCreator()));
		types.put(REMOVE_ADS_PROMOTION, new RowType(REMOVE_ADS_PROMOTION, new RemoveAdsPromotionAppRowViewHolderCreator()));
	}

	/**
	 * Registering an id that already exists replaces its RowType, built-in ones included.
	 */
	public static void register(int typeId, RowViewHolderCreator rowViewHolderCreator) {
		RowType rowType = new RowType(typeId, rowViewHolderCreator);
		types.put(typeId, rowType);
	}

	/**
	 * Returns null for an id that was never registered.
	 */
	public static RowType getRowTypeById(int id) {
		return types.get(id);
	}
}
