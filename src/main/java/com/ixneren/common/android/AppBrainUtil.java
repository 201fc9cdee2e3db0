/*
 * Hands AppBrain.initApp to AndroidUtil.runInBackgroundPriorityThread instead of calling it on the
 * caller's thread.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.appbrain.AppBrain;

public class AppBrainUtil {

    public static void initApp(final Context context) {
        AndroidUtil.runInBackgroundPriorityThread(new Runnable() {
            public void run() {
                AppBrain.initApp(context);
            }
        });
    }

}
