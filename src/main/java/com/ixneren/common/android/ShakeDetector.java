/*
 * Detects shakes by keeping the minimum and maximum sensor x and y values in a ring of five slots,
 * each 260 ms long. Each event inside the current slot widens that slot's range. The first event
 * after a slot's time is up scores all slots, fires onShakeStart or onShakeEnd, then moves to the
 * next slot and seeds it with that event's values. Only values[0] and values[1] are read.
 */
package com.ixneren.common.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * A shake detector.
 */
public class ShakeDetector implements SensorEventListener {

  /**
   * Measured as the x range plus the y range per millisecond.
   */
  private static final float MIN_SHAKE_SPEED = 0.035f;
  private static final int SLOTS = 5;
  private static final int SLOT_DURATION = 260;
  /**
   * A new shake start is not reported within 1000 ms of the previous start.
   */
  private static final int IGNORE_SHAKE_AFTER_SHAKE_TIME = 1000; 

  private long lastSampleStartTime = 0;
  private long lastShakeStartTime = 0;
  private boolean isShaking = false;
  private float[] slotMinX = new float[SLOTS];
  private float[] slotMinY = new float[SLOTS];
  private float[] slotMaxX = new float[SLOTS];
  private float[] slotMaxY = new float[SLOTS];

  private OnShakeListener listener;

  private int currentSlotIndex = 0;

  public interface OnShakeListener {
    public void onShakeStart(ShakeDetector shakeDetector);

    public void onShakeEnd(ShakeDetector shakeDetector);
  }

  public ShakeDetector(OnShakeListener listener) {
    this.listener = listener;
  }

  public void onSensorChanged(SensorEvent sensorEvent) {
    long currentTime = System.currentTimeMillis();
    // On the first event lastSampleStartTime is 0, so deltaTime is huge and scoring runs at once
    // with near-zero speeds.
    long deltaTime = currentTime - lastSampleStartTime;
    float x = sensorEvent.values[0];
    float y = sensorEvent.values[1];

    if (deltaTime < SLOT_DURATION) {
      // add to current slot data
      slotMinX[currentSlotIndex] = Math.min(slotMinX[currentSlotIndex], x);
      slotMinY[currentSlotIndex] = Math.min(slotMinY[currentSlotIndex], y);
      slotMaxX[currentSlotIndex] = Math.max(slotMaxX[currentSlotIndex], x);
      slotMaxY[currentSlotIndex] = Math.max(slotMaxY[currentSlotIndex], y);
    } else {
      // counts slots with fast movements against slots with slow movements
      int shakyBoy = 0;
      for (int i = 0; i < SLOTS; i++) {
        // Every slot is divided by the current slot's elapsed time, for example a 5 + 4 range over
        // 260 ms gives 0.0346, which counts as slow.
        float speed = (Math.abs(slotMaxX[i] - slotMinX[i]) + Math
            .abs(slotMaxY[i] - slotMinY[i]))
            / deltaTime;
        if (speed > MIN_SHAKE_SPEED) {
          shakyBoy++;
        } else {
          shakyBoy--;
        }
      }

      // The score is fast minus slow over 5 slots, so a score of at least 1 means 3 or more fast
      // slots.
      if (shakyBoy >= 1) {
        if (!isShaking && currentTime-lastShakeStartTime>IGNORE_SHAKE_AFTER_SHAKE_TIME) {
          this.isShaking = true;
          this.lastShakeStartTime = currentTime; 
          listener.onShakeStart(this);
        }
      } else if (isShaking) {
        isShaking = false;
        listener.onShakeEnd(this);
      }

      // advance the index to next slot
      currentSlotIndex = (currentSlotIndex + 1) % SLOTS;

      // reset values of the new slot for next sampling.
      slotMinX[currentSlotIndex] = x;
      // Reseeding the slot drops its range from five slots ago.
      slotMaxX[currentSlotIndex] = x;
      slotMinY[currentSlotIndex] = y;
      slotMaxY[currentSlotIndex] = y;
      lastSampleStartTime = currentTime;
    }
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
