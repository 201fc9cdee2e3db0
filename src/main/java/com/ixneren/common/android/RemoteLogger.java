/*
 * Static logging utility whose entry points are all disabled: the deprecated log and feedback
 * methods only raise a debug assertion, init does nothing, and isInitialized always returns false.
 * The private constructor keeps it from being instantiated.
 */
package com.ixneren.common.android;

import android.content.Context;

public class RemoteLogger {
  public enum MessageType {BUG, IDEA, LOG}
  private static final String TAG = "RemoteLogger";

  private RemoteLogger() {
    //Utility class.
  }

  @Deprecated
  public static void log(String problemDescription) {
    Log.debugAssert("REMOTE LOGGER IS DEPRECATED");
  }

  @Deprecated
  public static void log(String problemDescription, Throwable problemDetails) {
    Log.debugAssert("REMOTE LOGGER IS DEPRECATED");
  }

  @Deprecated
  public static void sendUserFeedback(String text, MessageType type, String emailAddress, String providerName){
    Log.debugAssert("REMOTE LOGGER IS DEPRECATED");
  }
  
  public static void init(Context c, String applicationId) {
    //NO-OP - remote logging is disabled.
  }

  @Deprecated
  public static boolean isInitialized() {
    return false;
  }
}
