/*
 * Receives a broadcast and forwards its "referrer" string extra, which may be null, together with
 * the context to analytics; null intents are ignored.
 */
package com.ixneren.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnInstallReceiver extends BroadcastReceiver {
  
    /**
     * Reports the install referrer to analytics.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String referrer = intent.getStringExtra("referrer");
        AnalyticsFactory.get().trackReferrer(context, referrer);
    }

}
