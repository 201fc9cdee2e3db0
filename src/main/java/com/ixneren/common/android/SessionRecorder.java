/*
 * Contract for a session recorder that is started with an activity, paused and resumed, told which
 * views are sensitive, and forced on in tests.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public interface SessionRecorder {

  public void start(Activity activity);

  public void markViewAsSensitive(View view);
  
  public void resume();
  
  public void pause();

  public void forceRecordingForTest(Context context);
  
}
