/*
 * Feeds hand-built touch and sensor events straight into the move/scale/rotate detector, the
 * multi-swipe detector, the color picker and the shake detector, then checks what each reports.
 * The event helper turns flat x,y pairs into multi-pointer events. POINTER_1 marks the second
 * finger in pointer down and up actions. The shake test sleeps between sensor events so the
 * detector sees real elapsed time.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** Gesture and shake detectors fed MotionEvents and sensor events. */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

  /**
   * Makes one pointer per x,y pair, with ids 0..n-1 in order. For example, event(MOVE, 10,10,
   * 50,90) puts pointer 0 at (10,10) and pointer 1 at (50,90). The trailing arguments set meta and
   * button state to 0, both precisions to 1, and device, edge flags, source and flags to 0.
   */
  private static MotionEvent event(int action, float... xy) {
    int n = xy.length / 2;
    PointerProperties[] props = new PointerProperties[n];
    PointerCoords[] coords = new PointerCoords[n];
    for (int i = 0; i < n; i++) {
      props[i] = new PointerProperties();
      props[i].id = i;
      coords[i] = new PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /**
   * Pointer index 1 placed in the action's pointer-index bits. ORed with POINTER_DOWN or
   * POINTER_UP, it means the second finger.
   */
  private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

  @Test
  public void moveScaleRotateDetectorTracksTwoFingers() {
    final List<String> calls = new ArrayList<>();
    MoveScaleRotateGestureDetector d = new MoveScaleRotateGestureDetector(RuntimeEnvironment.getApplication(),
        new MoveScaleRotateGestureDetector.OnGestureListener() {
          @Override public void onGesture(MoveScaleRotateGestureDetector g) { calls.add("gesture"); }
          @Override public void onGestureEnd(MoveScaleRotateGestureDetector g) { calls.add("end"); }
        });
    d.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
    d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 150)); // past the threshold: the move starts here
    d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 190));
    // The move is counted from (300,150), where it started, not from the down point: 350-300 = 50
    // and 190-150 = 40.
    assertEquals(50, d.getMoveX(), 0.01);
    assertEquals(40, d.getMoveY(), 0.01);
    d.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 350, 190, 550, 190));
    d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 190, 550, 200)); // turned 2.9°: scale mode starts here
    // The second finger turns around the first from (550,200) to (350,420): 87.1° and 230/200.25 apart.
    d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 190, 350, 420));
    // The pair's direction goes from (200,10), about 2.86°, to (0,230), which is 90°, so the turn
    // is 90 - 2.86 ≈ 87.1.
    assertEquals(87.1, d.getRoateAngle(), 0.1);
    // The scale factor is the current finger distance over the distance when scale mode started:
    // 230 / sqrt(200²+10²) ≈ 1.149.
    assertEquals(1.149, d.getScaleFactor(), 0.001);
    // An 87.1° turn comes back as the sticky angle 90.
    assertEquals(90, d.getStickeyRoateAngle(), 0);
    // Called with an argument of 10 while turning, the result is still 90. After the second finger
    // lifts, the same call returns its argument unchanged.
    assertEquals(90, d.getStickeyRotateAngle(10f), 0);
    assertTrue(calls.contains("gesture"));
    // Lifting the second finger resets the scale factor to 1.
    d.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | POINTER_1, 350, 190, 350, 420));
    assertEquals(1, d.getScaleFactor(), 0);
    assertEquals(5f, d.getStickeyRotateAngle(5f), 0); // not turning: the base angle is kept
  }

  @Test
  public void multiSwipeDetectorReportsEachPointer() {
    final List<String> ends = new ArrayList<>();
    MultiSwipeGestureDetector d = new MultiSwipeGestureDetector(new MultiSwipeGestureDetector.OnGestureListener() {
      @Override public void onSwipeStart(int id, float x, float y) { }
      @Override public void onSwipeEnd(int id, float sx, float sy, float ex, float ey, int duration) {
        ends.add(id + ":" + (int) sx + "," + (int) sy + "->" + (int) ex + "," + (int) ey);
      }
    });
    d.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
    d.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 10, 10, 50, 50));
    d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 10, 50, 90));
    d.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | POINTER_1, 20, 10, 50, 95));
    d.onTouchEvent(event(MotionEvent.ACTION_UP, 30, 10));
    // Each pointer ends where it was lifted, not at its last move: pointer 1 at (50,95) and
    // pointer 0 at (30,10). They are reported in the order they were lifted.
    assertEquals(java.util.Arrays.asList("1:50,50->50,95", "0:10,10->30,10"), ends);
    // A cancel with no swipe in progress is not consumed.
    assertFalse(d.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 0, 0)));
  }

  /** A ring drag ended by up or by a parent's cancel, then a drag down the square. */
  private static int pickAfterRingDragEndedBy(int endAction) {
    // The picker starts at red. It is laid out by hand because it is never attached to a window.
    ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication(), android.graphics.Color.RED);
    picker.layout(0, 0, 220, 220); // ring radius 96 around (110,110); square 62..158
    // (200,110) is 90 px right of the centre, within the ring's radius of 96, so this down starts
    // a ring drag.
    picker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 110));
    picker.onTouchEvent(event(endAction, 200, 110));
    // The centre lies inside the square, so this drag moves 40 px down the square and changes the
    // shade.
    picker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 110, 110));
    picker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 150));
    return picker.getColor();
  }

  @Test
  public void colorPickerSquareDragAfterACancelledRingDragChangesTheShade() {
    // The color after the square drag must not depend on whether the earlier ring drag ended with
    // UP or with CANCEL.
    assertEquals(pickAfterRingDragEndedBy(MotionEvent.ACTION_UP), pickAfterRingDragEndedBy(MotionEvent.ACTION_CANCEL));
  }

  @Test
  public void shakeDetectorStartsAndEndsOnSensorEvents() throws Exception {
    final List<String> calls = new ArrayList<>();
    ShakeDetector d = new ShakeDetector(new ShakeDetector.OnShakeListener() {
      @Override public void onShakeStart(ShakeDetector s) { calls.add("start"); }
      @Override public void onShakeEnd(ShakeDetector s) { calls.add("end"); }
    });
    // Robolectric cannot hand out real sensors, so its shadow creates an accelerometer to attach
    // to the events.
    Sensor sensor = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    for (int i = 0; i < 60; i++) {
      // The first 30 events swing x and y between +15 and -15 with z at 9.8. The last 30 are still
      // at (0,0,9.8). The swing should start one shake and the stillness end it.
      float v = i < 30 ? (i % 2 == 0 ? 15 : -15) : 0;
      d.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {v, v, 9.8f}).build());
      // Events are 50 ms apart, so the 60 events span about three seconds of wall time.
      Thread.sleep(50);
    }
    assertEquals(java.util.Arrays.asList("start", "end"), calls);
  }
}
