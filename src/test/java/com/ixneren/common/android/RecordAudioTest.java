/*
 * Drives the record dialog end to end under Robolectric. A context wrapper hands the dialog an
 * inflater that builds the counter view in code for layout id 0. The test draws that counter once
 * to end the countdown and start capture, then presses the positive button and checks the file the
 * listener received. The counter id is shared by the inflater, the dialog config and the lookup,
 * so all three must agree.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixneren.android.common.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The record dialog: counter, capture into the temporary file, stop. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
  /**
   * View.generateViewId gives a value that does not clash with resource ids. The same value is
   * passed in the config and used by findViewById.
   */
  private static final int COUNTER_ID = View.generateViewId();

  /** An inflater that builds the host's counter layout (id 0) in code and inflates the rest as usual. */
  static class CounterInflater extends LayoutInflater {
    CounterInflater(LayoutInflater original, Context context) { super(original, context); }
    @Override public LayoutInflater cloneInContext(Context c) { return new CounterInflater(this, c); }
    /**
     * Short tag names such as FrameLayout are tried in the framework widget package first; if that
     * class is missing, the superclass lookup handles the name.
     */
    @Override protected View onCreateView(String name, android.util.AttributeSet attrs) throws ClassNotFoundException {
      try {
        return createView(name, "android.widget.", attrs);
      } catch (ClassNotFoundException e) {
        return super.onCreateView(name, attrs);
      }
    }
    /**
     * Id 0 is the counter layout id passed in the config below, so the dialog's request for it
     * returns a frame holding one RecordTimeCounter sized 300 by 200. Every non-zero id inflates
     * as usual.
     */
    @Override public View inflate(int resource, ViewGroup root, boolean attach) {
      if (resource != 0) return super.inflate(resource, root, attach);
      FrameLayout frame = new FrameLayout(getContext());
      RecordTimeCounter counter = new RecordTimeCounter(getContext(), null);
      counter.setId(COUNTER_ID);
      frame.addView(counter, new FrameLayout.LayoutParams(300, 200));
      return frame;
    }
  }

  /**
   * Wraps the activity so each request for the layout inflater service returns a CounterInflater
   * over the real one; all other services pass through unchanged.
   */
  static class Host extends ContextWrapper {
    Host(Context base) { super(base); }
    @Override public Object getSystemService(String name) {
      Object service = super.getSystemService(name);
      return LAYOUT_INFLATER_SERVICE.equals(name) ? new CounterInflater((LayoutInflater) service, this) : service;
    }
  }

  @Test
  public void recordsIntoTheFilesDirectoryUntilStopped() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final File[] recorded = {null};
    final int[] ends = {0};
    RecordAudioDialog dialog = new RecordAudioDialog(new Host(activity), file -> { recorded[0] = file; ends[0]++; },
        new RecordAudioDialog.Config(0, COUNTER_ID, R.string.sure, R.string.later, R.string.error,
            R.drawable.gallery_missing_thumbnail, R.drawable.gallery_missing_thumbnail, R.drawable.gallery_missing_thumbnail));
    dialog.setShowCountdown(false);
    dialog.startCountdown();
    AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
    RecordTimeCounter counter = popup.findViewById(COUNTER_ID);
    counter.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    counter.layout(0, 0, 300, 200);
    counter.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888))); // the countdown ends: capture starts
    assertEquals(activity.getString(R.string.later), shadowOf(popup).getTitle().toString());
    popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper lets work posted by the click run before the listener's results are
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    // One positive click must end the recording exactly once and hand over the temporary file in
    // the app's files directory, which must exist on disk.
    assertEquals(1, ends[0]);
    assertEquals(new File(activity.getFilesDir(), "record.tmp"), recorded[0]);
    assertTrue(recorded[0].exists());
  }
}
