/*
 * Drives the gallery grid's row types under Robolectric. Each test builds a ContentGridView in a
 * bare activity, feeds it RowData objects and forces a measure and layout pass with layout. It
 * then checks the child views each row produced and the listeners they fire. Other tests cover
 * registering a custom row type, the rate-app dialog's two buttons, and how a header's visibility
 * follows the holder it was last bound to; ItemsRowDataTest reuses layout.
 */
package com.ixneren.common.android.gallerygrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentGridViewTest {

	/**
	 * Exact specs of 480 by 4000 pixels give every row room, so the grid creates a child for each
	 * row and children can be indexed by row position.
	 */
	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
	}

	@Test
	public void showsEachRowType() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ContentGridView grid = new ContentGridView(activity);
		activity.setContentView(grid);

		final List<RateRowData.OnActionClickListener.Rating> ratings = new ArrayList<>();
		final List<String> clicks = new ArrayList<>();
		HeaderRowData header = new HeaderRowData("Recent", false);
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clicks.add("header"); }
		});
		RateRowData rate = new RateRowData();
		rate.setOnActionClickListener(new RateRowData.OnActionClickListener() {
			public void onClick(Rating rating) { ratings.add(rating); }
		});
		EmptyRowData empty = new EmptyRowData(77);
		TextView content = new TextView(activity);
		content.setText("generic");
		GenericLayoutRowData generic = new GenericLayoutRowData(new FrameLayout(activity));
		generic.setMarginTop(9);
		GenericLayoutRowData genericView = new GenericLayoutRowData(wrap(content));
		PromotedAppRowData promoted = new PromotedAppRowData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Other", "An app");
		RemoveAdsPromotionRowData removeAds = new RemoveAdsPromotionRowData();
		removeAds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clicks.add("removeAds"); }
		});
		final List<View> bound = new ArrayList<>();
		promoted.setOnBindListener(new RowData.OnBindListener() {
			public void onBind(View rowView) { bound.add(rowView); }
		});

		// setRows supplies the first four rows and addRows appends three more, giving seven
		// children in this order.
		grid.setRows(Arrays.<RowData>asList(header, rate, empty, generic));
		grid.addRows(Arrays.<RowData>asList(genericView, promoted, removeAds));
		layout(grid);
		// Idling the main looper runs anything posted during layout before the rows are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, grid.getChildCount());

		ViewGroup headerRow = (ViewGroup) grid.getChildAt(0);
		assertEquals("Recent", ((TextView) headerRow.findViewById(com.ixneren.android.common.lib.R.id.title)).getText().toString());
		// With false as the second constructor argument, the more view stays hidden.
		assertEquals(View.GONE, headerRow.findViewById(com.ixneren.android.common.lib.R.id.more).getVisibility());
		headerRow.performClick();

		ViewGroup rateRow = (ViewGroup) grid.getChildAt(1);
		assertEquals("Enjoying Hebrew Calendar? Please rate it.", ((TextView) rateRow.findViewById(com.ixneren.android.common.lib.R.id.text_how_happy_with_app)).getText().toString());
		rateRow.findViewById(com.ixneren.android.common.lib.R.id.layout_rate_good).performClick();
		rateRow.findViewById(com.ixneren.android.common.lib.R.id.layout_rate_bad).performClick();
		// Ratings arrive in click order: GOOD for the good layout, then BAD for the bad one.
		assertEquals(Arrays.asList(RateRowData.OnActionClickListener.Rating.GOOD, RateRowData.OnActionClickListener.Rating.BAD), ratings);

		// An EmptyRowData's height becomes the row's minimum height, and setMarginTop becomes the
		// row's top margin.
		assertEquals(77, grid.getChildAt(2).getMinimumHeight());
		assertEquals(9, ((ViewGroup.MarginLayoutParams) grid.getChildAt(3).getLayoutParams()).topMargin);
		// The wrapped view is placed inside the row, so the TextView's grandparent is the fifth
		// child.
		assertSame(content.getParent().getParent(), grid.getChildAt(4));

		ViewGroup promotedRow = (ViewGroup) grid.getChildAt(5);
		assertEquals("An app", ((TextView) promotedRow.findViewById(com.ixneren.android.common.lib.R.id.description)).getText().toString());
		// The bind listener received the promoted row's view once, during layout.
		assertEquals(Arrays.<View>asList(promotedRow), bound);
		grid.getChildAt(6).performClick();
		// The header click recorded earlier and the remove-ads row click arrive in that order.
		assertEquals(Arrays.asList("header", "removeAds"), clicks);

		// A single row replaces all of them.
		grid.setRow(new EmptyRowData(5));
		layout(grid);
		assertEquals(1, grid.getChildCount());
	}

	private static ViewGroup wrap(View v) {
		FrameLayout f = new FrameLayout(v.getContext());
		f.addView(v);
		return f;
	}

	@Test
	public void registeredRowTypeBuildsItsRows() {
		// Registering a creator for RowTypes.QUIZ lets a plain RowData of that type be shown; the
		// creator builds a FrameLayout around a TextView, which bindView fills.
		RowTypes.register(RowTypes.QUIZ, new RowViewHolderCreator() {
			@Override
			public RowViewHolder onCreateView(ViewGroup parent) {
				TextView quiz = new TextView(parent.getContext());
				FrameLayout row = new FrameLayout(parent.getContext());
				row.addView(quiz);
				row.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
				return new RowViewHolder(row);
			}
		});
		Activity activity = Robolectric.setupActivity(Activity.class);
		ContentGridView grid = new ContentGridView(activity);
		activity.setContentView(grid);
		grid.setRow(new RowData(RowTypes.QUIZ) {
			@Override
			public void bindView(RowViewHolder holder) {
				((TextView) holder.getRowView().getChildAt(0)).setText("quiz");
			}
		});
		layout(grid);
		TextView quiz = (TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		assertEquals("quiz", quiz.getText().toString());
		// The row gets the grid's side padding (16dp in portrait).
		assertEquals(RowViewHolderCreator.getSidePadding(activity), grid.getChildAt(0).getPaddingLeft());
	}

	@Test
	public void rateDialogSureLaunchesMarketAndLaterCancels() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		// The theme is set before setup because the support AlertDialog needs an AppCompat theme
		// when it is created.
		controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		FragmentActivity activity = controller.setup().get();

		GalleryRateAppDialogFragment fragment = new GalleryRateAppDialogFragment();
		final int[] rated = new int[1];
		fragment.setOnUserClickedRateListener(new Runnable() {
			public void run() { rated[0]++; }
		});
		fragment.show(activity.getSupportFragmentManager(), "rate");
		// Each show commits a fragment transaction that runs only when the main looper idles, so
		// getDialog is read after idling.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Sure", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rated[0]);
		// Sure counts one rating and opens the store page for this package through a market URI.
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

		GalleryRateAppDialogFragment later = new GalleryRateAppDialogFragment();
		later.show(activity.getSupportFragmentManager(), "later");
		shadowOf(Looper.getMainLooper()).idle();
		final boolean[] cancelled = new boolean[1];
		AlertDialog laterDialog = (AlertDialog) later.getDialog();
		// The cancel listener is set after show so the test can see that the negative button
		// cancels rather than only dismisses.
		laterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) { cancelled[0] = true; }
		});
		laterDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled[0]);
		assertFalse(laterDialog.isShowing());
	}

	@Test
	public void hidingAHeaderLeavesTheRowItsViewWasReboundTo() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The holder comes straight from the header creator, with no grid involved.
		RowViewHolder holder = new HeaderRowViewHolderCreator().createView(new FrameLayout(activity));
		HeaderRowData first = new HeaderRowData("First", false);
		HeaderRowData second = new HeaderRowData("Second", false);
		first.bindView(holder);
		// The holder is recycled for the second header.
		second.bindView(holder);

		// Only the header last bound to the holder changes its view: hiding the first is ignored,
		// while hiding the second sets GONE.
		first.setIsVisible(false);
		assertEquals(View.VISIBLE, holder.rowView.getVisibility());
		second.setIsVisible(false);
		assertEquals(View.GONE, holder.rowView.getVisibility());
	}
}
