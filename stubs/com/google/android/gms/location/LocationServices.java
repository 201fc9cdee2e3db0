/*
 * Stand-in for Play services location (the real fused provider needs the Play services app on
 * the device). It hands on to Android's LocationManager: the last location is the newest last known
 * location over the enabled providers. API is a real Api whose client, with no service behind it,
 * connects on its looper.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class LocationServices {
	private static final Api.ClientKey<Client> CLIENT_KEY = new Api.ClientKey<>();

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
			new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
				@Override
				public Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
					return new Client(looper, callbacks);
				}
			}, CLIENT_KEY);

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		@Override
		public Location getLastLocation(GoogleApiClient client) {
			return lastLocation(client.getContext());
		}
	};

	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
		return new FusedLocationProviderClient(activity);
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}

	/** The newest last known location of the enabled providers, or null. */
	static Location lastLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		// A fix replaces the kept one only if its time is strictly later, so on equal times the
		// earlier provider wins. A missing location permission makes getLastKnownLocation throw
		// SecurityException out of this method. Play services instead answers from its own fused
		// provider.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/** A client with no service behind it: connecting succeeds on the client's looper. */
	private static final class Client implements Api.Client {
		private final Handler handler;
		private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
		private boolean connected;

		Client(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
			handler = new Handler(looper);
			this.connectionCallbacks = connectionCallbacks;
		}

		/**
		 * No service is bound: the posted run marks the client connected, reports success and
		 * calls onConnected with a null bundle. Play services connects by binding its own service.
		 */
		@Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					connected = true;
					callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
					connectionCallbacks.onConnected(null);
				}
			});
		}
		@Override public void disconnect() { connected = false; }
		@Override public boolean isConnected() { return connected; }
		@Override public boolean isConnecting() { return false; }
		@Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
		@Override public boolean requiresSignIn() { return false; }
		@Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
		@Override public boolean requiresAccount() { return false; }
		@Override public boolean requiresGooglePlayServices() { return false; }
		@Override public boolean providesSignIn() { return false; }
		@Override public Intent getSignInIntent() { return null; }
		@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
		@Override public IBinder getServiceBrokerBinder() { return null; }
		@Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
		@Override public String getEndpointPackageName() { return "android"; }
		@Override public int getMinApkVersion() { return 0; }
		@Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
	}
}
