package com.ixneren.common.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

/**
 * Location helpers.
 */
public class LocationUtil {
  /**
   * @return the ISO country code of the place at location, or null if the geocoder finds none.
   * @throws IOException if the geocoder fails.
   */
  public static String getCountryCodeFromLocation(Context context, Location location) throws IOException {
    List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    if (addresses == null || addresses.isEmpty()) {
      return null;
    }
    return addresses.get(0).getCountryCode();
  }
}
