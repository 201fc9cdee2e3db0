package com.belsalor.buildhelper;

import android.content.Context;
import android.net.Uri;

public class BuildSettings {


    private enum Distributor {
        GOOGLE,
        AMAZON;
    }

    public static Distributor distributor;

    private static String marketPrefix;

    static {
        // Default to google play
        distributor = Distributor.GOOGLE;

        // marketPrefix is chosen only once, here. Assigning distributor later changes
        // isDistributorGoogle() and the referrer, but not this prefix.
        if(distributor == Distributor.GOOGLE ){
            marketPrefix = "market://details?id=";
        } else {
            marketPrefix = "http://www.amazon.com/gp/mas/dl/android/";
        }
    }

    public static boolean isDistributorGoogle(){
        return distributor == Distributor.GOOGLE;
    }

    public static Uri getAppUrl(Context context, String packageId){

        String app = context.getPackageName();

        // Strips the 13-character "com.belsalor." prefix and a trailing ".app" to get the
        // campaign tag, e.g. "com.belsalor.picknumber.app" becomes "picknumber".
        if(app.startsWith("com.belsalor.")){
            app = app.substring(13);
            if(app.endsWith(".app")){
                app = app.substring(0, app.length() - 4);
            }
        }

        String referrer = "";

        if(isDistributorGoogle()) {
            // Google urls offer the ability to add referrers
            referrer = "&referrer=utm_source%3Dmagicapps%26utm_medium%3Dbanner%26utm_campaign%3D" + app;
        }

        return Uri.parse(marketPrefix + packageId + referrer);
    }

}
