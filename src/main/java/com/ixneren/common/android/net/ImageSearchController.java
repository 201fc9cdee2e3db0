/*
 * Runs an image search through a JavaScript page loaded into a WebView, with this object exposed
 * to the page as "android". startSearch calls the page's getUrl once the page has finished
 * loading; setSearchUrl takes a URL plus header pairs and starts a background SearchTask that
 * fetches the response body. On HTTP 200 the body is stored for getResponseData and the page's
 * parseResponse is invoked; otherwise the listener's onImageSearchError fires. setImages turns
 * newline-separated image and thumbnail URL pairs into an ImageSearchResult for
 * onImageSearchSuccess.
 */
package com.ixneren.common.android.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixneren.common.IoUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Controller to control a {@link WebView} that would perform an image search.
 */
public class ImageSearchController {

  private static final String TAG = "ImageSearchController";

  /**
   * The constant's toString text is passed as the second argument to the page's getUrl.
   */
  public enum ImageType {
    Any,
    Clipart,
    Photo
  }
  
  public interface OnImageSearchDoneListener {
    public void onImageSearchSuccess(ImageSearchResult imageSearchResult);
    public void onImageSearchError();
  }
  
  private WebView webView;
  private OnImageSearchDoneListener onImageSearchDoneListener;
  /**
   * Cleared when a page load starts and set when it finishes; startSearch issues a query only
   * while it is true.
   */
  private boolean isWebPageLoaded = false;
  /**
   * The latest task only; cancelSearch flags it and drops the reference.
   */
  private SearchTask runningSearchTask = null;
  /**
   * Body of the last successful fetch, read by the page through getResponseData.
   */
  private String lastResponseContent;
  /**
   * Counts non-200 responses over the controller's lifetime; nothing shown resets it.
   */
  private int searchErrorCount = 0;
  
  @Deprecated
  public ImageSearchController(Activity activity, int webViewResourceId) {
    webView = (WebView) activity.findViewById(webViewResourceId);
    initWebView();
  }
  
  @Deprecated
  public ImageSearchController(Activity activity, WebView webView) {
    this.webView = webView;
    initWebView();
  }
  
  public ImageSearchController(WebView webView) {
    this.webView = webView;
    initWebView();
  }
  
  /**
   * JavaScript is enabled and both clients and the "android" interface are installed before the
   * page load starts, so callbacks from the first load are already handled.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebClient());
    webView.setWebChromeClient(new ChromeClient());
    webView.addJavascriptInterface(this, "android");
    loadJavascriptPage();
  }
  
  private void loadJavascriptPage() {
    webView.loadUrl("https://image-search.example/current.html");
  }
  
  public void setOnImageSearchDoneListener(OnImageSearchDoneListener onImageSearchDoneListener) {
    this.onImageSearchDoneListener = onImageSearchDoneListener;
  }
  
  @JavascriptInterface
  public void setSearchUrl(final String headers) {
    if (headers == null || headers.length() == 0) {
      return;
    }
    final String[] headers2 = headers.split("\n");
      
    cancelSearch();
    Handler h = new Handler(Looper.getMainLooper());
    h.post(new Runnable() {
      
      @Override
      public void run() {
        runningSearchTask = new SearchTask();
        runningSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, headers2);
      }
    });

  }
  
  @JavascriptInterface
  public String getResponseData() {
    return lastResponseContent;
  }
  
  @JavascriptInterface
  public void setImages(String imagePropsData) {
    ImageSearchResult result = new ImageSearchResult();
    
    if (imagePropsData != null) {
      String[] imagePropsDataParts = imagePropsData.split("\n");
      
      for (int i = 0; i < imagePropsDataParts.length - 1; i += 2) {
        String imageUrl = imagePropsDataParts[i];
        String thumbnailUrl = imagePropsDataParts[i+1];
        String sourceSite = extractSite(imageUrl);
        result.add(thumbnailUrl, imageUrl, sourceSite);
      }
    }
    
    if (onImageSearchDoneListener != null) {
      onImageSearchDoneListener.onImageSearchSuccess(result);
    }
  }
  
  private static String extractSite(String imageUrl) {
    int s = imageUrl.indexOf("//");
    String sourceSite;
    if (s >= 0) {
      s += 2;
      int e = imageUrl.indexOf("/", s);
      if (e >= 0) {
        sourceSite = imageUrl.substring(s, e);
      } else {
        sourceSite = imageUrl.substring(s); 
      }
    } else {
      sourceSite = "";
    }
    return sourceSite;
  }
  
  public boolean startSearch(String imageQuery) {
    return startSearch(imageQuery, ImageType.Any);
  }
  
  /**
   * The trimmed query is URI-encoded so it cannot break out of the quoted JavaScript string. When
   * the page is not loaded, a reload starts and false is returned; a call after onPageFinished can
   * then proceed.
   */
  public boolean startSearch(String imageQuery, ImageType imageType) {
    
    if (isWebPageLoaded) {
      String encodedQuery = Uri.encode(imageQuery.trim());
      webView.loadUrl("javascript:getUrl(\"" + encodedQuery + "\",\"" + imageType.toString() + "\")");
      return true;
    } 

    loadJavascriptPage();
    return false;
  }

  /**
   * Only sets the task's flag; the background work checks it between stages, and onPostExecute
   * then skips every callback.
   */
  public void cancelSearch() {
    if (runningSearchTask != null) {
      runningSearchTask.cancel();
      runningSearchTask = null;
    }
  }
  
  private class ChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      Log.d("CONSOLE", String.format("%s @ %d: %s",
          consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
      return true;
    }
  }
  
  class WebClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Log.d(TAG, "Page started " + url);
      isWebPageLoaded = false;
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      Log.d(TAG, "Page finished " + url);
      isWebPageLoaded = true;
      super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      Log.d(TAG, "Page error " + errorCode);
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  private class SearchTask extends AsyncTask<String, Void, Void> {

    private boolean isCancelled = false;
    private int statusCode;
    private String responseData = null;
    
    private void cancel() {
      isCancelled = true;
    }
    
    @Override
    protected Void doInBackground(String... urlAndHeaders) {
      Log.d(TAG, "Running imageSearch on "+ urlAndHeaders[0]);
      
      HttpURLConnection urlConnection = null;
      try {
        URL url = new URL(urlAndHeaders[0]);
        urlConnection = (HttpURLConnection) url.openConnection();
        for (int i = 1; i < urlAndHeaders.length - 1; i +=2) {
          Log.d(TAG, "Using header " + urlAndHeaders[i] + ":" + urlAndHeaders[i + 1]);
          urlConnection.setRequestProperty(urlAndHeaders[i], urlAndHeaders[i + 1]);
        }
        if (isCancelled) {
          return null;
        }
        statusCode = urlConnection.getResponseCode();
        // Any status other than 200 counts as a failure; from the fifth such response onward each
        // one is also logged as an exception.
        if (statusCode != HttpURLConnection.HTTP_OK) {
          searchErrorCount++;
          if (searchErrorCount > 4) {
            HandledExceptionLoggerFactory.getInstance().logException(
                new IllegalStateException("Unexpected image search status code " + statusCode + "(" + searchErrorCount + ") " + urlAndHeaders[0]));
          }
          urlConnection.disconnect();
          return null;
        }
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        if (isCancelled) {
          IoUtil.quietClose(in);
          urlConnection.disconnect();
          return null;
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
          String line;
          while ((line = reader.readLine()) != null) {
            if (isCancelled) {
              return null;
            }
            // Lines are joined with '\n' and the final line ending is dropped, so "a\r\nb\n"
            // becomes "a\nb".
            if (response.length() > 0) {
              response.append('\n');
            }
            response.append(line);
          }
        } catch (IOException e) {
          Log.e(TAG, "error: ", e);
          // Marks the read as failed so onPostExecute reports an error instead of parsing partial
          // data.
          statusCode = -1;
          return null;
        } finally {
          IoUtil.quietClose(in);
          urlConnection.disconnect();
        }
        responseData = response.toString();
        return null;

      } catch (Exception e) {
        // Covers a malformed URL or a connection failure; -1 routes onPostExecute to the error
        // callback.
        statusCode = -1;
        Log.e(TAG, "error: ", e);
        IoUtil.quietClose((InputStream)null);
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }
      
      return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
      runningSearchTask = null;
      if (isCancelled) {
        return;
      }

      if (statusCode != HttpURLConnection.HTTP_OK) {
        if (onImageSearchDoneListener != null) {
          onImageSearchDoneListener.onImageSearchError();
        }
      } else {
        lastResponseContent = responseData;
        webView.loadUrl("javascript:parseResponse()");
      }
    }
  }
}
