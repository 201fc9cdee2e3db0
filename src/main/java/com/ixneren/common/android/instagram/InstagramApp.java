/*
 * Drives an OAuth sign-in and fetches media lists from a web API. The constructor builds the
 * authorization URL and gives it to a dialog. When the dialog returns a code, a background task
 * posts it to the token endpoint, stores the token and user details in the session, and reports to
 * the registered listener. The token is also loaded from the session at construction, so an
 * earlier sign-in carries over. getImages refuses to run without a token. Set the listener before
 * calling authorize, because both callbacks read the listener field.
 */
package com.ixneren.common.android.instagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.NetworkUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramApp {
    private InstagramSession session;
    private InstagramDialog dialog;
    private OAuthAuthenticationListener listener;
    private ProgressDialog progressDialog;
    private Context mCtx;
    private String clientId;
    private String secretId;	
    private String accessToken;
    /**
     * Static, so each construction replaces the value for every instance, and the token task reads
     * the current value when it runs.
     */
    public static String callbackUrl = "";

    private final static String API_URL = "https://api.instagram.com/v1";
    private static final String TAG = InstagramApp.class.getSimpleName();
    private static final String authUrl = "https://api.instagram.com/oauth/authorize/";
    private static final String tokenUrl = "https://api.instagram.com/oauth/access_token";

    private String instagramUrl;
    private String instagramTokenUrl;
    

    public InstagramApp(Context context, String clientId, String secretId,
            String callbackUrl) {
        mCtx = context;
        this.clientId = clientId;
        this.secretId = secretId;
        session = new InstagramSession(context);
        // A token stored by an earlier sign-in makes hasAccessToken true without a new
        // authorization.
        accessToken = session.getAccessToken();
        InstagramApp.callbackUrl = callbackUrl;
        instagramTokenUrl = tokenUrl + "?client_id=" + clientId
                + "&client_secret=" + secretId + "&redirect_uri="
                + callbackUrl + "&grant_type=authorization_code";
        // Requests a code-type response with touch display and three scopes; the code comes back
        // through the dialog listener below.
        instagramUrl = authUrl + "?client_id=" + clientId + "&redirect_uri="
                + callbackUrl
                + "&response_type=code&display=touch&scope=likes+comments+relationships";

        InstagramDialog.OAuthDialogListener listener = new InstagramDialog.OAuthDialogListener() {
            public void onComplete(String code) {
                // The thread-pool executor lets the exchange run without waiting behind other
                // AsyncTasks on the default serial executor.
                new GetAccessTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
            }

            public void onError(String error) {
                // The dialog's error text is dropped and a fixed message is reported instead.
                InstagramApp.this.listener.onFail("Authorization failed");
            }
        };
        

        dialog = new InstagramDialog(context, instagramUrl, listener);
    }
    
    public boolean hasAccessToken() {
        return (accessToken == null) ? false : true;
    }
    
    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    public void authorize() {        
        dialog.show();
    }
    
    /**
     * Clears both the stored session token and the in-memory copy; does nothing when no token is
     * held.
     */
    public void resetAccessToken() {
        if (accessToken != null) {
        	session.resetAccessToken();
            accessToken = null;
        }
    }

    /**
     * Exchanges an authorization code for a token. The result is true only when the token and the
     * user's id, username and full name were all parsed and stored.
     */
    private class GetAccessTokenTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
		    progressDialog = new ProgressDialog(mCtx);
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
        }

        /**
         * Written on the background thread and read in onPostExecute, which runs only after
         * doInBackground returns.
         */
        private String error;
		@Override
        protected Boolean doInBackground(String... params) {
            String code = params[0];

            Log.i(TAG, "Getting access token");
	    	HttpURLConnection urlConnection = null;
	    	OutputStreamWriter writer = null;
	    	try {
	    		URL url = new URL(tokenUrl);
	    		Log.i(TAG, "Opening Token URL " + url.toString());
	    		urlConnection = (HttpURLConnection) url
	    				.openConnection();
	    		urlConnection.setRequestMethod("POST");
	    		urlConnection.setDoInput(true);
	    		urlConnection.setDoOutput(true);
	    		writer = new OutputStreamWriter(
	    				urlConnection.getOutputStream());
	    		// Form body carrying credentials, code and redirect URI; the redirect URI here is
	    		// the same static value used in the authorization URL.
	    		writer.write("client_id=" + clientId + "&client_secret="
	    				+ secretId + "&grant_type=authorization_code"
	    				+ "&redirect_uri=" + callbackUrl + "&code=" + code);
	    		writer.flush();
	    		String response = FileUtil.readInputStreamAsString(urlConnection.getInputStream());
	    		Log.i(TAG, "response received");
	    		// A response that is not a JSON object fails this cast, and any missing key below
	    		// throws; both land in the catch and give false.
	    		JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

	    		accessToken = jsonObj.getString("access_token");
	    		Log.i(TAG, "Got access token");

	    		String id = jsonObj.getJSONObject("user").getString("id");
	    		String user = jsonObj.getJSONObject("user").getString("username");
	    		String name = jsonObj.getJSONObject("user").getString("full_name");
	    		
	    		session.storeAccessToken(accessToken, id, user, name);

	    		return true;
	    	} catch (Exception ex) {
	    		Log.e(TAG, "Could not fetch access token: ", ex);
	    		// The localized message may be null, and it is passed on to onFail unchanged.
	    		error = ex.getLocalizedMessage();
	    	} finally {
	    		if (writer != null) {
	    			try {
	    				writer.close();
	    			} catch (IOException e) {
	    				Log.w(TAG, "Could not close writer", e);
	    			}
	    		}
	    		if (urlConnection != null) {
	    			urlConnection.disconnect();
	    		}
	    	}
	    	return false;
        }

		@Override
        protected void onPostExecute(Boolean result) {
		    // Runs on the UI thread; if no listener is set, the outcome is dropped.
		    if (progressDialog != null) {
		    	progressDialog.dismiss();
		    }
            if (listener != null) {
                if (result) {
                    listener.onSuccess();
                } else {
                    listener.onFail(error);
                }
            }
        }
    }

    public interface OAuthAuthenticationListener {
        public abstract void onSuccess();
        public abstract void onFail(String error);
    }
    
    public enum ImagesFilter {FEED, RECENT, POPULAR};
    
    /**
     * Needs a held token and otherwise throws AuthenticationException. A non-200 meta code becomes
     * an IOException carrying the API's error message.
     */
    public List<ImageInfo> getImages(ImagesFilter filter) throws AuthenticationException, IOException {
        Log.d(TAG, "getUserImages");
        if (!hasAccessToken()) {
            Log.e(TAG, "No access token, throwing exception");
            throw new AuthenticationException();
        }
        
        
        String url = null;
        switch (filter) {
        case FEED:
        	url = API_URL + "/users/self/feed?access_token=" + accessToken;
        	break;
        case RECENT:
        	url = API_URL + "/users/self/media/recent?access_token=" + accessToken;
        	break;
        case POPULAR:
        	url = API_URL + "/media/popular?access_token=" + accessToken;
        	break;
        }
        Log.d(TAG, "fetching: " + filter);
    	
    	List<ImageInfo> images = new ArrayList<ImageInfo>();
    	String userImagesJsonString = null;
    	
        userImagesJsonString = NetworkUtil.readUrlAsString(url, new byte[8192]);
    	
        try {
            JSONObject jsonObj = new JSONObject(userImagesJsonString);
            JSONObject meta = jsonObj.getJSONObject("meta");
            int code = meta.getInt("code");
            if (code != 200) {
                String errorMessage = meta.getString("error_message");
                Log.e(TAG, "Got code: " + code + " error: " + errorMessage + " aborting.");
                
                throw new IOException(errorMessage);
            }
            // Each item without an "images" object is skipped, so three items with one lacking it
            // give two entries.
            JSONArray data = jsonObj.getJSONArray("data");
            int dataCount = data.length();
            for (int i = 0; i < dataCount; i++) {
            	JSONObject imageData = data.getJSONObject(i);
            	if (imageData.has("images")) {
					JSONObject imagesData = imageData.getJSONObject("images");
					String thumbnail_url = imagesData.getJSONObject("thumbnail").getString("url");
					String image_url = imagesData.getJSONObject("standard_resolution").getString("url");
					ImageInfo imgInfo = new ImageInfo(thumbnail_url, image_url);
					images.add(imgInfo);
				}
            }
        } catch (JSONException jsone) {
            Log.e(TAG, "Error parsing json:", jsone);
        }
        
    	return images;
    }
    
    /**
     * Pairs the thumbnail URL with the standard-resolution URL of one media item.
     */
    public class ImageInfo {
    	private String thumbnailUrl;
    	private String imageUrl;
    	
    	public ImageInfo(String thumbnailUrl, String imageUrl) {
    		super();
    		this.thumbnailUrl = thumbnailUrl;
    		this.imageUrl = imageUrl;
    	}

    	public String getThumbnailUrl() {
    		return thumbnailUrl;
    	}

    	public String getImageUrl() {
    		return imageUrl;
    	}
    }
    
    /**
     * Thrown by getImages when no access token is held.
     */
    public static class AuthenticationException extends Exception  {
    }

}
