/*
 * Checks the bitmap helpers and the custom views on real pixels, using Robolectric's native
 * graphics so that drawing produces actual colors. Views are drawn at a fixed size through
 * ViewsTest.draw, and the returned bitmap's pixels are checked. Two tests coordinate a background
 * icon loader with the main thread through latches. They check that clearing or replacing icons
 * while a load runs neither crashes nor leaves the old image on screen.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** BitmapHelper's transforms and the views built on it, in real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapsTest {
  /**
   * JUnit makes a new instance for each test, so every test gets a freshly set-up activity to use
   * as context and for its files directory.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void loadRotateFlipCircleAndSaturate() throws Exception {
    Bitmap redBlue = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    redBlue.eraseColor(Color.RED);
    // The left half is red and the right half blue, 40 pixels wide by 20 tall.
    for (int y = 0; y < 20; y++) for (int x = 20; x < 40; x++) redBlue.setPixel(x, y, Color.BLUE);
    File png = new File(activity.getFilesDir(), "rb.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      redBlue.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Bitmap loaded = BitmapHelper.loadImage(png, 1, 1);
    assertEquals(Color.BLUE, loaded.getPixel(30, 10));

    // A quarter turn makes the bitmap 20 wide and 40 tall, with the former left half now on top.
    Bitmap turned = BitmapHelper.rotateBitmap(loaded, 90); // red on top, blue below
    assertEquals(20, turned.getWidth());
    assertEquals(Color.RED, turned.getPixel(10, 5));
    assertEquals(Color.BLUE, turned.getPixel(10, 35));
    // A full turn returns the same object.
    assertSame(loaded, BitmapHelper.rotateBitmap(loaded, 360));
    // Mirroring left to right puts red where blue was.
    assertEquals(Color.RED, BitmapHelper.flipBitmap(loaded, true).getPixel(30, 10));

    // A circle of diameter 20 around the centre: the corner lies outside it and is transparent,
    // while the centre is opaque.
    Bitmap circle = BitmapHelper.getCenterCircle(loaded, 20);
    assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
    assertEquals(255, Color.alpha(circle.getPixel(10, 10)));
    // Saturation 0 leaves red, green and blue equal, which is a grey.
    int grey = BitmapHelper.createSaturatedBitmap(loaded, 0).getPixel(5, 5);
    assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
  }

  @Test
  public void selectionMaskOfTheSameSizeKeepsTheOriginal() {
    int[] red = new int[20 * 20];
    java.util.Arrays.fill(red, Color.RED);
    // Built from a pixel array, so the bitmap is immutable.
    Bitmap original = Bitmap.createBitmap(red, 20, 20, Bitmap.Config.ARGB_8888); // immutable, like a decoded image
    Bitmap mask = BitmapHelper.createSelectionMask(original, 20, 20, Color.GREEN);
    // When the mask has the same size as the source, the source must not be recycled.
    assertFalse(original.isRecycled());
    assertEquals(Color.GREEN, mask.getPixel(10, 10));
  }

  @Test
  public void tabBarHighlightsTheActiveTabDownToTheBottomLine() {
    TabBar bar = new TabBar(activity, null);
    bar.setTabs(new String[] {"Day"}, new int[] {R.drawable.gallery_missing_thumbnail});
    bar.setActive(0);
    // Taller than wide: the highlight must reach the bottom, not stop at the width.
    Bitmap b = ViewsTest.draw(bar, 60, 100);
    // A white highlight at alpha 80 near the bottom of the 100-pixel-tall bar.
    assertEquals(Color.argb(80, 255, 255, 255), b.getPixel(30, 90));
    assertEquals(0, bar.getActive());
  }

  @Test
  public void iconListClearedBeforeALoaderReadsItsIconDoesNotCrashTheLoader() throws Exception {
    CountDownLatch cleared = new CountDownLatch(1);
    HorizontalIconListView list = new HorizontalIconListView(activity);
    // Reaches the private icons list by reflection so the blocking list below can be swapped in.
    Field icons = HorizontalIconListView.class.getDeclaredField("icons");
    icons.setAccessible(true);
    icons.set(list, new ArrayList<HorizontalIconListView.IconProvider>() { // loaders read it only once it is cleared
      @Override public HorizontalIconListView.IconProvider get(int i) {
        if (Looper.myLooper() != Looper.getMainLooper()) try { cleared.await(); } catch (InterruptedException e) { }
        return super.get(i);
      }
    });
    list.addIcon(new HorizontalIconListView.IconProvider(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    List<Throwable> crashes = new CopyOnWriteArrayList<>();
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    // Exceptions on the loader thread never reach the test thread, so the default handler collects
    // them; the previous handler is restored in finally.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    try {
      ViewsTest.draw(list, 100, 100); // starts the loader of icon 0
      list.clear();
      cleared.countDown();
      // Gives the released loader time to finish, or to crash if it would.
      Thread.sleep(300);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous);
    }
    // Comparing with an empty list prints any collected crashes when the assertion fails.
    assertEquals(new ArrayList<Throwable>(), crashes);
  }

  @Test
  public void iconReplacedWhileItsOldImageLoadsShowsTheNewImage() throws Exception {
    CountDownLatch replaced = new CountDownLatch(1);
    Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    blue.eraseColor(Color.BLUE);
    HorizontalIconListView list = new HorizontalIconListView(activity);
    activity.setContentView(list, new ViewGroup.LayoutParams(100, 100)); // attached, so loaders can post back
    // getScaleType blocks the loader until the icon has been replaced, so the red result arrives
    // after the blue provider is set.
    list.addIcon(new HorizontalIconListView.IconProvider(red) {
      @Override protected HorizontalIconListView.ScaleType getScaleType() { // asked by the loader only
        try { replaced.await(); } catch (InterruptedException e) { }
        return null;
      }
    });
    ViewsTest.draw(list, 100, 100); // starts loading the red icon
    list.setIcon(0, new HorizontalIconListView.IconProvider(blue));
    replaced.countDown();
    int shown = 0;
    // Up to 50 rounds of 20 ms each. Every round runs the tasks posted to the main looper and
    // redraws, stopping once blue shows.
    for (int i = 0; i < 50 && shown != Color.BLUE; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      shown = ViewsTest.draw(list, 100, 100).getPixel(50, 50);
    }
    assertEquals(Color.BLUE, shown);
  }

  @Test
  public void bitmapViewsBuildMeasureAndDraw() throws Exception {
    RoundedImageView round = new RoundedImageView(activity);
    round.setImageResource(R.drawable.gallery_missing_thumbnail);
    Bitmap b = ViewsTest.draw(round, 50, 50);
    // Rounding leaves the corner transparent, while the centre is drawn.
    assertEquals(0, Color.alpha(b.getPixel(0, 0)));
    assertTrue(Color.alpha(b.getPixel(25, 25)) > 0);
    StringBuilder failures = new StringBuilder();
    // Each class is built through its (Context, AttributeSet) constructor and drawn. Failures are
    // gathered so that one report names every class that failed.
    for (Class<?> c : new Class<?>[] {CoverFlowView.class, ImageBarView.class, ImageStripView.class,
        HorizontalIconListView.class, RecordTimeCounter.class}) {
      try {
        ViewsTest.draw((View) c.getConstructor(Context.class, AttributeSet.class).newInstance(activity, null), 300, 200);
      } catch (Throwable t) {
        // Reflection wraps constructor errors, so the cause is reported when there is one.
        failures.append(c.getSimpleName()).append(": ").append(t.getCause() != null ? t.getCause() : t).append('\n');
      }
    }
    // Built with its one-argument constructor outside the loop, so any error here fails the test
    // directly.
    ViewsTest.draw(new GalleryView(activity), 300, 200);
    assertEquals("", failures.toString());
  }
}
