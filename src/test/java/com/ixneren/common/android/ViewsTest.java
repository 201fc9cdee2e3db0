/*
 * Builds the library's custom views in a real activity and renders them with Robolectric's native
 * graphics, so pixel colours can be read back. draw gives each view an exact size and paints it
 * into a fresh bitmap. hasInk and Bitmap.sameAs then check that something was painted, or that a
 * state change altered the picture. Further tests cover measurement rules, gallery layout, the
 * navigation drawer, path and animation helpers, text helpers and the large image view.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The library's custom views built, measured and drawn into real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Exact specs force the given size whatever the view requests, and layout at the origin makes
   * canvas and view coordinates match. A new ARGB_8888 bitmap starts fully transparent, so any
   * non-zero pixel was painted by the view.
   */
  static Bitmap draw(View v, int w, int h) {
    v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    v.layout(0, 0, w, h);
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b;
  }

  /**
   * Scans row by row and returns at the first non-zero pixel; a fully transparent bitmap gives
   * false after width times height reads.
   */
  static boolean hasInk(Bitmap b) {
    for (int y = 0; y < b.getHeight(); y++) {
      for (int x = 0; x < b.getWidth(); x++) {
        if (b.getPixel(x, y) != 0) return true;
      }
    }
    return false;
  }

  @Test
  public void everyViewBuildsMeasuresAndDraws() throws Exception {
    // Each listed class needs a public constructor taking a Context and an AttributeSet, and is
    // built here with a null attribute set.
    Class<?>[] views = {ColorButton.class, CubeFlipperLayout.class, FilterBar.class, GlowingImageView.class, IconStrip.class,
        LongSeekBar.class, MoveScaleRotateOnboardView.class, OnboardAnimationGestureDragCircleView.class,
        OnboardAnimationGestureDragHandleView.class, OnboardAnimationGestureDragView.class, OnboardAnimationGestureDrawView.class,
        OnboardAnimationGestureRotateView.class, OnboardAnimationGestureScaleView.class,
        OnboardAnimationGestureTapToRemoveBackgroundView.class, OnboardAnimationGestureTwoFingerDragView.class,
        PullToRefreshListViewLayout.class, PullToRefreshScrollView.class, RemainingCountView.class, RoundProgressBar.class,
        SaveButton.class, SlidingTabBar.class, SortableListView.class,
        SupportRadioButton.class, SupportSeekBar.class, SupportSwitch.class, ToggleSwitchView.class, WheelSeekBar.class,
        WidthAsHeightFrameLayout.class, AspectRatioFrameLayout.class, PageIndicator.class};
    StringBuilder failures = new StringBuilder();
    for (Class<?> c : views) {
      try {
        // Failures are collected rather than thrown, so one run names every view that fails.
        // Reflection wraps constructor exceptions, so the cause is reported when there is one.
        View v = (View) c.getConstructor(Context.class, AttributeSet.class).newInstance(activity, null);
        draw(v, 300, 200);
      } catch (Throwable t) {
        failures.append(c.getSimpleName()).append(": ").append(t.getCause() != null ? t.getCause() : t).append('\n');
      }
    }
    // Comparing with the empty string puts the whole failure list into the assertion message.
    assertEquals("", failures.toString());
  }

  @Test
  public void colourButtonAndAspectRatioLayout() {
    ColorButton button = new ColorButton(activity, null);
    button.setColor(Color.RED);
    // The centre pixel must be exactly the colour that was set.
    assertEquals(Color.RED, draw(button, 100, 100).getPixel(50, 50));
    // height_percent 50 against an exact width of 200 must give a height of 100 when the height
    // spec is unspecified.
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(com.ixneren.android.common.lib.R.attr.height_percent, "50").build();
    AspectRatioFrameLayout layout = new AspectRatioFrameLayout(activity, attrs);
    layout.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    assertEquals(100, layout.getMeasuredHeight());
    WidthAsHeightFrameLayout square = new WidthAsHeightFrameLayout(activity);
    square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
    // Given 300 wide and 120 tall, the square layout must take the height as its width, giving
    // 120.
    assertEquals(120, square.getMeasuredWidth());
  }

  @Test
  public void pickersKeepTheirValues() {
    WheelView wheel = new WheelView(activity, null);
    wheel.setConfig(new WheelView.Config(com.ixneren.android.common.lib.R.drawable.gallery_missing_thumbnail,
        com.ixneren.android.common.lib.R.drawable.drawer_ic_menu));
    wheel.setColumns(2);
    wheel.setColumnLabels(0, new String[] {"a", "b", "c"});
    wheel.setColumnLabels(1, new String[] {"x", "y"});
    wheel.setSelectedIndex(0, 2);
    assertTrue(hasInk(draw(wheel, 300, 200)));
    // The selection of index 2 in column 0 must survive a draw.
    assertEquals(2, wheel.getSelectedIndex(0));

    WheelSeekBar seek = new WheelSeekBar(activity);
    seek.setRange(1000, 100, 10);
    draw(seek, 300, 60);
    // Drawing first gives the bar its size; a value of 500 must then read back within 10.
    seek.setValue(500);
    assertEquals(500, seek.getValue(), 10);

    ToggleSwitchView toggle = new ToggleSwitchView(activity, null);
    toggle.setLeftLabel("Off");
    toggle.setRightLabel("On");
    Bitmap left = draw(toggle, 200, 50);
    toggle.setSide(1);
    assertEquals(1, toggle.getSide());
    // The two pictures differ only if switching to side 1 changes what is painted.
    assertFalse(left.sameAs(draw(toggle, 200, 50)));
  }

  @Test
  public void indicatorsDrawTheirStates() {
    SaveButton save = new SaveButton(activity);
    Bitmap saveState = draw(save, 100, 100);
    save.setState(SaveButton.State.SAVED);
    assertEquals(SaveButton.State.SAVED, save.getState());
    // Same pattern as the toggle: the picture before and after each state change must differ.
    assertFalse(saveState.sameAs(draw(save, 100, 100)));

    SlidingTabBar tabs = new SlidingTabBar(activity);
    tabs.setOptions(new String[] {"Day", "Week"});
    Bitmap first = draw(tabs, 300, 60);
    tabs.setActiveTab(1);
    assertFalse(first.sameAs(draw(tabs, 300, 60)));

    RoundProgressBar progress = new RoundProgressBar(activity);
    Bitmap empty = draw(progress, 100, 100);
    progress.setProgress(50);
    assertFalse(empty.sameAs(draw(progress, 100, 100)));
  }

  @Test
  public void expandedGalleryInPortraitFillsEveryRowBelowTheGroup() {
    GalleryView gallery = new GalleryView(activity);
    // Layout without a measure pass is enough to give the gallery its 480 by 800 size.
    gallery.layout(0, 0, 480, 800); // four rows: the group's, then three of items
    int thumbnail = com.ixneren.android.common.lib.R.drawable.gallery_missing_thumbnail;
    GalleryView.GroupInfo group = new GalleryView.GroupInfo("g", "Group", thumbnail);
    for (int i = 0; i < 12; i++) {
      group.addItem(new GalleryView.ItemInfo("i" + i, "Item " + i, thumbnail));
    }
    gallery.setGroups(new java.util.ArrayList<>(Arrays.asList(group)));
    gallery.selectGroup(group);
    // Item 2 must sit three item heights down, in the last of the three item rows.
    assertEquals(3 * gallery.itemAreaHeight, group.items.get(2).y);
    GalleryView.ItemInfo last = group.items.get(11);
    // The last of the 12 items must end within the visible 480 pixels once the view is scrolled to
    // scrollMaxX.
    assertTrue(last.x + gallery.itemAreaWidth <= gallery.scrollMaxX + 480); // can be scrolled into view
  }

  /** Runs the drawer's slide to its end: the support library settles it while drawing frames. */
  private static void settle(View layout) {
    layout = layout.getRootView(); // the parent's drawing runs the drawer's computeScroll
    Bitmap frame = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
    // Forty frames at 20 ms each give 800 ms of simulated time for the slide to finish.
    for (int i = 0; i < 40; i++) {
      org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      layout.draw(new Canvas(frame));
    }
  }

  @Test
  public void drawerOpensFromToolbarAndClosesOnHandledItem() {
    org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    AppCompatActivity a = controller.get();
    // The theme is set before setup creates the activity, because AppCompat widgets such as
    // Toolbar need an AppCompat theme when they are built.
    a.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    controller.setup();
    DrawerLayout layout = new DrawerLayout(a);
    layout.setId(View.generateViewId());
    Toolbar toolbar = new Toolbar(a);
    layout.addView(toolbar);
    NavigationView nav = new NavigationView(a);
    nav.setId(View.generateViewId());
    // START gravity makes DrawerLayout treat the navigation view as its drawer, 200 wide and full
    // height.
    layout.addView(nav, new DrawerLayout.LayoutParams(200, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
    a.setContentView(layout);
    Drawer drawer = new Drawer(a, layout.getId(), nav.getId());
    drawer.setupToolbarOpenButton(toolbar);
    // Idling runs posted setup work before the closed state is checked.
    org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    assertFalse(drawer.isOpen());
    toolbar.getChildAt(0).performClick(); // the navigation button
    settle(layout);
    assertTrue(drawer.isOpen());
    MenuItem item = nav.getMenu().add("Settings");
    drawer.setOnMenuItemSelected(m -> false);
    // A handler returning false must leave the drawer open; the one returning true below must
    // close it.
    drawer.onNavigationItemSelected(item);
    settle(layout);
    assertTrue(drawer.isOpen());
    drawer.setOnMenuItemSelected(m -> true);
    drawer.onNavigationItemSelected(item);
    settle(layout);
    assertFalse(drawer.isOpen());
  }

  @Test
  public void drawingHelpers() {
    // The path is a 40 by 20 rectangle from (10,10) to (50,30).
    GeneralPath path = GeneralPath.parse("M 10 10 L 50 10 L 50 30 L 10 30 Z");
    assertEquals(new RectF(0, 0, 50, 30), path.getBoundingRect()); // always holds the origin
    assertTrue(path.isSimpleRect());
    // Serialising, parsing and serialising again must yield the same text.
    assertEquals(path.serialize(), GeneralPath.parse(path.serialize()).serialize());
    Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
    Paint red = new Paint();
    red.setColor(Color.RED);
    new Canvas(b).drawPath(path.getPath(), red);
    // (30,20) lies inside the rectangle and must be red; (5,5) lies outside it and must stay
    // transparent.
    assertEquals(Color.RED, b.getPixel(30, 20));
    assertEquals(0, b.getPixel(5, 5));

    Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    dot.eraseColor(Color.BLUE);
    // The assertions below show the move running from time 1000 to 1100. At 1050 the dot must be
    // half way from (10,10) to (50,10).
    AnimatedBitmap moving = new AnimatedBitmap(dot, 1000, 100);
    moving.setPosition(10, 10, 50, 10);
    Bitmap frame = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
    moving.draw(new Canvas(frame), 1050); // half way: centred at (30,10)
    assertEquals(Color.BLUE, frame.getPixel(30, 10));
    // The start point must be blank at half way, so the dot is drawn only at its current position.
    assertEquals(0, frame.getPixel(10, 10));
    assertTrue(moving.isEnded(1100));

    CoordinatesAnimator animator = new CoordinatesAnimator();
    animator.addKeyFrame(0, new float[] {0, 10});
    animator.addKeyFrame(100, new float[] {100, 30});
    float[] values = new float[2];
    // At 25 out of 0 to 100, linear interpolation gives 0 + 0.25·100 = 25 and 10 + 0.25·20 = 15. A
    // false return is expected before the last key frame.
    assertFalse(animator.getValues(25, values));
    assertArrayEquals(new float[] {25, 15}, values, 0.01f);

    TargetPointAnimator toTarget = new TargetPointAnimator(10, 0, 0, 200, new SawInterpolator(2));
    assertEquals(50, toTarget.getPosition(50, 50, 0).x, 0.01); // a saw peak at a quarter
    // As the assertions show, x reaches the target 50 at time 50, is back at the start value 10 at
    // time 100, and the move is done by 200.
    assertEquals(10, toTarget.getPosition(100, 50, 0).x, 0.01);
    assertTrue(toTarget.isDone(200));
    java.util.Properties props = new java.util.Properties();
    props.setProperty("speed", "fast");
    // A value that does not parse as a float gives back the default of 1.5.
    assertEquals(1.5f, PropertiesHelper.parseFloat(props, "speed", 1.5f), 0);

    Paint text = new Paint();
    text.setTextSize(40);
    int[] sides = TextHelper.measureGlyphSides("I W", text);
    assertTrue(sides[0] < sides[1] && sides[1] < sides[4] && sides[4] < sides[5]);
    // The space paints nothing, so both of its edges are 0.
    assertEquals(0, sides[2] + sides[3]); // the space has no pixels
    TextHelper.decreaseTextSizeToFitWidth(text, "a long line of text", 50);
    // The text size must be lowered until the line measures at most 50.
    assertTrue(TextHelper.getTextWidth(text, "a long line of text") <= 50);
    // Lines of at most 8 characters break at spaces, and the double space must not produce an
    // empty piece.
    assertEquals(Arrays.asList("hello", "world", "foo"), TextHelper.split("hello  world foo", 8));
    // The two-character pair must split into a single glyph, since length plus one equals two.
    assertEquals(2, TextHelper.splitToGlyphs("\u0644\u0627").length + 1);
    // One such character among Latin text is enough for isArabic to return true.
    assertTrue(TextHelper.isArabic("abc \u0644"));
  }

  @Test
  public void largeImageViewSizedBeforeItsConfigurationShowsOneZoomLevelZoomedOut() {
    LargeImageView view = new LargeImageView(activity);
    draw(view, 300, 200); // no configuration yet
    view.setConfiguration(new LargeImageView.Configuration(1024, 1024, 1024, 1)); // fits at scale 0.29
    view.setImageIds(0, new int[] {com.ixneren.android.common.lib.R.drawable.gallery_missing_thumbnail});
    // Drawing before any configuration must not fail, and a configuration and image id set
    // afterwards must still produce visible pixels.
    assertTrue(hasInk(draw(view, 300, 200)));
  }
}
