/*
 * Builds one ItemsRowData with six columns and five kinds of item, lays it out in a
 * ContentGridView 480 pixels wide, and checks item sizes, spacing, the views of each kind and
 * click and selection behaviour. It then checks the static helpers that fit items to a width.
 */
package com.ixneren.common.android.gallerygrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.common.android.image.ImageViewDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsRowDataTest {

	@Test
	public void itemsRowLaysOutEachItemType() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ContentGridView grid = new ContentGridView(activity);
		activity.setContentView(grid);
		ImageViewDownloader downloader = new ImageViewDownloader(activity, "thumbs", 1 << 20);
		// Only slots 0 to 4 are set, yet the row view has six children, so slot 5 is laid out too.
		ItemsRowData row = new ItemsRowData(6);
		row.setColumnSpacing(8);
		ItemsRowData.Image image = new ItemsRowData.Image(android.R.drawable.ic_menu_camera);
		final List<String> clicks = new ArrayList<>();
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clicks.add("image"); }
		});
		ItemsRowData.SelectableImage selectable = new ItemsRowData.SelectableImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), false);
		row.setItem(0, image);
		row.setItem(1, selectable);
		row.setItem(2, new ItemsRowData.AnnotatedImage(downloader, "/missing.jpg", "3 photos"));
		row.setItem(3, new ItemsRowData.ImageWithText(android.R.drawable.ic_menu_gallery, null));
		row.setItem(4, new ItemsRowData.Button("More"));
		grid.setRow(row);
		ContentGridViewTest.layout(grid);

		ViewGroup rowView = (ViewGroup) grid.getChildAt(0);
		assertEquals(6, rowView.getChildCount());
		int side = RowViewHolderCreator.getSidePadding(activity);
		// The column width shares out what is left after side padding on both sides and five
		// 8-pixel gaps; with a side padding of 16 it would be (480 − 32 − 40) / 6 = 68.
		int width = (480 - 2 * side - 5 * 8) / 6;
		assertEquals(width, rowView.getChildAt(0).getLayoutParams().width);
		// Items are square: the height of the unset sixth slot equals the column width.
		assertEquals(width, rowView.getChildAt(5).getLayoutParams().height);
		// The spacing appears as a left margin on the second item.
		assertEquals(8, ((ViewGroup.MarginLayoutParams) rowView.getChildAt(1).getLayoutParams()).leftMargin);
		rowView.getChildAt(0).performClick();
		assertEquals(Arrays.asList("image"), clicks);

		View selected = rowView.getChildAt(1).findViewById(com.ixneren.android.common.lib.R.id.selected);
		assertEquals(View.GONE, selected.getVisibility());
		selectable.setSelected(true);
		assertEquals(View.VISIBLE, selected.getVisibility());
		assertEquals("3 photos", ((TextView) rowView.getChildAt(2).findViewById(com.ixneren.android.common.lib.R.id.annotation_text)).getText().toString());
		// The annotated image's file does not exist, so its image view shows the missing-thumbnail
		// drawable.
		assertEquals(com.ixneren.android.common.lib.R.drawable.gallery_missing_thumbnail,
				shadowOf(((android.widget.ImageView) rowView.getChildAt(2).findViewById(com.ixneren.android.common.lib.R.id.image)).getDrawable()).getCreatedFromResId());
		// A null text hides the title view.
		assertEquals(View.GONE, rowView.getChildAt(3).findViewById(com.ixneren.android.common.lib.R.id.title).getVisibility());
		assertEquals("More", ((TextView) rowView.getChildAt(4).findViewById(com.ixneren.android.common.lib.R.id.text)).getText().toString());

		// How many items of a width fit, and their width.
		assertEquals(5, ItemsRowData.getNumberOfItemsInRow(activity, 1080 + 2 * side, 200, 10));
		// After padding, 1080 pixels remain: five 200-pixel items take 5·200 + 4·10 = 1040 and six
		// would need 1250, so five fit; their width is then (1080 − 40) / 5 = 208.
		assertEquals(208, ItemsRowData.getItemWidth(activity, 1080 + 2 * side, 5, 10));
	}

}
