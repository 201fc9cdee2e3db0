/*
 * Drives two custom containers the way a user would, through Robolectric. A pull-to-refresh scroll
 * view is fed raw touch events. A sectioned image grid has its adapter rows and click callbacks
 * checked. Each test sets its view as the activity's content, then idles the main looper so posted
 * layout work has run before any assertion.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pull-to-refresh and the sectioned image grid, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ContainersTest {
  /**
   * JUnit builds a new instance for each test method, so each test gets its own fresh activity.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void pullingDownFarEnoughRequestsARefresh() {
    PullToRefreshScrollView scroll = new PullToRefreshScrollView(activity);
    LinearLayout content = new LinearLayout(activity);
    content.setOrientation(LinearLayout.VERTICAL);
    LinearLayout header = new LinearLayout(activity);
    TextView status = new TextView(activity);
    ImageView arrow = new ImageView(activity);
    ProgressBar progress = new ProgressBar(activity);
    View[] views = {header, status, arrow, progress};
    // The config below finds these views by id, so each one needs a unique generated id before the
    // scroll view looks it up.
    for (View v : views) v.setId(View.generateViewId());
    header.addView(status);
    header.addView(arrow);
    header.addView(progress);
    // The header starts hidden and zero-high, so the assertions can show that the pull itself
    // makes it visible.
    header.setVisibility(View.GONE);
    content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    scroll.addView(content);
    activity.setContentView(scroll);
    // The config takes the two status strings, then the ids of the header, the status text, the
    // arrow and the progress bar. The assertions expect the first string while pulling and the
    // second once a refresh has started.
    scroll.setConfig(new PullToRefreshScrollView.Config(R.string.sure, R.string.later, header.getId(), status.getId(), arrow.getId(), progress.getId()));
    final int[] refreshes = {0};
    scroll.setOnRefreshListener(() -> refreshes[0]++);
    // Runs the work posted by setContentView and setConfig before any touch arrives.
    shadowOf(Looper.getMainLooper()).idle();

    // The trigger is 70dp in pixels for the test device's density, so the moves below scale with
    // it instead of using fixed pixel counts.
    float trigger = UnitsHelper.convertDpToPixels(activity, 70);
    // The arguments are downTime, eventTime, action, x, y and metaState. The pull is measured
    // along y starting from 0.
    scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
    // At half the trigger distance the header shows and the first string appears, but no refresh
    // fires yet.
    scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, trigger / 2, 0));
    assertEquals(View.VISIBLE, header.getVisibility());
    assertEquals("Sure", status.getText().toString());
    assertEquals(0, refreshes[0]);
    // Passing the trigger by 10 pixels fires one refresh, switches to the second string and shows
    // the progress bar.
    scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, trigger + 10, 0));
    assertEquals(1, refreshes[0]);
    assertEquals("Later", status.getText().toString());
    assertEquals(View.VISIBLE, progress.getVisibility());
    scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, trigger * 3, 0));
    assertEquals(1, refreshes[0]); // no second request while refreshing
  }

  /**
   * A minimal image model for the grid. A null section name tests how an unnamed image is placed.
   */
  static class Photo implements SectionedImageGridView.WithSection {
    final String section;
    Photo(String section) { this.section = section; }
    @Override public String getSectionName() { return section; }
  }

  @Test
  public void gridGroupsImagesIntoSectionsAndReportsClicks() {
    SectionedImageGridView grid = new SectionedImageGridView(activity);
    grid.setViewAdapter(new SectionedImageGridView.ViewAdapter() {
      @Override public View getGridHeaderView(View recycled) { return new View(activity); }
      @Override public View getSectionHeaderView(int position, View recycled) { return new TextView(activity); }
      @Override public View getImageView(int position, View recycled, View parent) { return new ImageView(activity); }
    });
    final List<String> clicks = new ArrayList<>();
    grid.setOnImageClickListener(new SectionedImageGridView.OnImageClickListener() {
      @Override public void onSectionClick(SectionedImageGridView.WithSection image) { clicks.add("section " + image.getSectionName()); }
      @Override public void onImageClick(SectionedImageGridView.WithSection image, View v) { clicks.add("image " + image.getSectionName()); }
    });
    activity.setContentView(grid);
    // Five images go in: one in May, one unnamed, three in June. Section names are expected in the
    // order they are first seen, and the unnamed image gets no section of its own.
    grid.setImages(Arrays.asList(new Photo("May"), new Photo(null), new Photo("June"), new Photo("June"), new Photo("June")));
    shadowOf(Looper.getMainLooper()).idle();
    // The idle above let the grid lay out, and the assertion on the next line expects a positive
    // image size after that.
    assertEquals(Arrays.asList("May", "June"), grid.getSectionNames());
    assertTrue(grid.getImageSize() > 0);
    // Rows: grid header, "May" header, its images, "June" header, its images.
    int juneHeader = 3;
    grid.performItemClick(grid.getAdapter().getView(juneHeader, null, grid), juneHeader, 0);
    // Position 2 is a LinearLayout row of image views. Its child 1 is the second May image, the
    // one whose section is null.
    LinearLayout mayRow = (LinearLayout) grid.getAdapter().getView(2, null, grid);
    mayRow.getChildAt(1).performClick(); // the unnamed image stays in May
    // The image click reports the image's own section name. That name is null, and string
    // concatenation turns it into "null".
    assertEquals(Arrays.asList("section June", "image null"), clicks);
  }
}
