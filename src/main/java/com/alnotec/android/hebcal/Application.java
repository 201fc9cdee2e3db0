/*
 * Sets up the whole process. MultiDex is installed when the base context attaches, before onCreate
 * runs; onCreate then builds a feature set holding an analytics object and passes it to the shared
 * application initializer.
 */
package com.alnotec.android.hebcal;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.IxnerenApplication;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {

		super.onCreate();
		AnalyticsBase al = new AnalyticsBase(this, "YOUR_ANALYTICS_API_KEY");
		IxnerenApplication.Features.Builder builder=new IxnerenApplication.Features.Builder();

		builder.setAnalytics(al);

		IxnerenApplication.init(this, builder.build());
	}
	
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
