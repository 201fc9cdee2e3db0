/*
 * Holds one process-wide SessionRecorder in a static field. It starts as an implementation whose
 * methods do nothing, so callers can use getRecorder() freely until setRecorder installs another
 * one.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class SessionRecorderFactory {
  private static SessionRecorder recorder = new SessionRecorder() {
    
    @Override
    public void start(Activity activity) {
      // do nothing
    }
    
    @Override
    public void resume() {
      // do nothing
    }
    
    @Override
    public void pause() {
      // do nothing
    }

    @Override
    public void markViewAsSensitive(View view) {
      // do nothing
    }
    
    @Override
    public void forceRecordingForTest(Context context) {
      // do nothing      
    }
  };
  
  public static SessionRecorder getRecorder() {
    return recorder;
  }
  
  public static void setRecorder(SessionRecorder r) {
    // Passing null stores null, which getRecorder then returns.
    recorder = r;
  }
}
