package com.ixneren.common.android.net;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of an image search.
 * 
 * @see ImageSearchController
 */
public class ImageSearchResult {

  /**
   * Data for a single image result.
   */
  public static class ImageData{
    String thumbnailUrl;
    String imageUrl;
    String sourceSite;
    
    ImageData(String thumbnailUrl, String imageUrl, String sourceSite) {
      this.thumbnailUrl = thumbnailUrl;
      this.imageUrl = imageUrl;
      this.sourceSite = sourceSite;
    }
    
    public String getThumbnailUrl() {
      return thumbnailUrl;
    }
    
    public String getImageUrl() {
      return imageUrl;
    }
    
    public String getSourceSite() {
      return sourceSite;
    }
    
  }
  
  /**
   * The status code of this call
   */
  public enum StatusCode {
    SUCCESS,
    
    /**
     * A network error happened.
     */
    NETWORK_ERROR,
    
    /**
     * The server responded but there was an error in the request.
     */
    REQUEST_FAILED,
    
    /**
     * The call was cancelled before completion.
     */
    REQUEST_INTERRUPTED
  }
  
  private StatusCode statusCode = StatusCode.SUCCESS;
  private List<ImageData> images = new ArrayList<ImageData>();
  
  public StatusCode getStatusCode() {
    return statusCode;
  }

  public List<ImageData> getImages() {
    return images;
  }
  
  public boolean isEmpty() {
    return images.isEmpty();
  }
  
  void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }
  
  void add(String thumbnailUrl, String imageUrl, String sourceSite) {
    thumbnailUrl = fixUrlEncoding(thumbnailUrl);
    imageUrl = fixUrlEncoding(imageUrl);
    ImageData i = new ImageData(thumbnailUrl, imageUrl, sourceSite);
    images.add(i);
  }

  private String fixUrlEncoding(String link) {
    try {
      URL url = new URL(link);
      URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
      link = uri.toString();
    } catch (MalformedURLException e) {
    } catch (URISyntaxException e) {
    }
    return link;
  }
  
}
