/*
 * Builds an ordered list of movie objects for an animation. The addBitmap overloads wrap
 * resources, files, bitmaps or providers into a BitmapProvider, and every bitmap path funnels into
 * one overload that reuses an earlier provider with the same cache id. Overloads with a location
 * insert at that index; those without append. Duration, rescale and move loop over all objects,
 * and addTextTyping adds one bitmap per typed prefix.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.graphics.Path;

import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A script comprised of MovieObjects
 */
public class AnimatedMovieScript {
  private List<MovieObject> objects = new ArrayList<MovieObject>();
  /**
   * Shared across adds so objects whose providers report the same cache id point to one provider
   * instance.
   */
  private Map<String, BitmapProvider> bitmapProvidersByCacheKey = new HashMap<String, BitmapProvider>();
  
  public void clear() {
    // Only objects are removed; the provider map keeps its entries, so a later add with a cache id
    // seen before still gets the earlier provider.
    objects.clear();
  }
  
  public MovieBitmapObject addBitmap(int resource, int showTime, int removeTime) {
    return addBitmap(objects.size(), resource, showTime, removeTime);
  }
  
  public MovieBitmapObject addBitmap(int location, int resource, int showTime, int removeTime) {
    return addBitmap(location, new ResourceBitmapProvider(resource), showTime, removeTime);
  }

  public MovieBitmapObject addBitmap(String bitmapFile, int showTime, int removeTime) {
    return addBitmap(objects.size(), bitmapFile, showTime, removeTime, FileBitmapProvider.RawFile.NOT_SUPPORTED, FileBitmapProvider.Scale.MAY_SCALE_DOWW);
  }

  public MovieBitmapObject addBitmap(String bitmapFile, int showTime, int removeTime, FileBitmapProvider.RawFile rawFileSupport, FileBitmapProvider.Scale scaleOption) {
    return addBitmap(objects.size(), bitmapFile, showTime, removeTime, rawFileSupport, scaleOption);
  }
  
  public MovieBitmapObject addBitmap(int location, String bitmapFile, int showTime, int removeTime) {
    return addBitmap(location, bitmapFile, showTime, removeTime, FileBitmapProvider.RawFile.NOT_SUPPORTED, FileBitmapProvider.Scale.MAY_SCALE_DOWW);
  }
  
  public MovieBitmapObject addBitmap(int location, String bitmapFile, int showTime, int removeTime, FileBitmapProvider.RawFile rawFileSupport, FileBitmapProvider.Scale scaleOption) {
    return addBitmap(location, new FileBitmapProvider(bitmapFile, rawFileSupport, scaleOption), showTime, removeTime);
  }
  
  public MovieBitmapObject addBitmap(Bitmap originalBitmap, int showTime, int removeTime) {
    return addBitmap(objects.size(), originalBitmap, showTime, removeTime);
  }
  
  public MovieBitmapObject addBitmap(int location, Bitmap originalBitmap, int showTime, int removeTime) {
    return addBitmap(location, new MemoryBitmapProvider(originalBitmap), showTime, removeTime);
  }
  
  public MovieBitmapObject addBitmap(BitmapProvider originalBitmapProvider, int showTime, int removeTime) {
    return addBitmap(objects.size(), originalBitmapProvider, showTime, removeTime);
  }
  
  public MovieBitmapObject addBitmap(int location, BitmapProvider originalBitmapProvider, int showTime, int removeTime) {
    // The passed provider is replaced by the one already registered under its cache id, if any, so
    // the caller's instance may not be the one used.
    BitmapProvider newBitmapProvider = getUnifiedBitmapProvider(originalBitmapProvider);
    MovieBitmapObject mo = MovieBitmapObject.create(newBitmapProvider, showTime, removeTime);
    // location must be in 0..size, as List.add(int, E) throws IndexOutOfBoundsException otherwise.
    objects.add(location, mo);
    return mo;
  }
  
  public MoviePathObject addPath(Path originalPath, float lineWidth, int lineColor, float opacity, int showTime, int removeTime) {
    return addPath(objects.size(), originalPath, lineWidth, lineColor, opacity, showTime, removeTime);
  }

  public MoviePathObject addPath(int location, Path originalPath, float lineWidth, int lineColor, float opacity, int showTime, int removeTime) {
    // The path is in unit coordinates of the movie's width, so its bitmap is square.
    MoviePathObject mo = MoviePathObject.create(originalPath, 1, lineColor, lineWidth, showTime, removeTime);
    mo.setAlpha(opacity);
    objects.add(location, mo);
    return mo;
  }

  public MovieClipRectObject addClipRect(float left, float top, float right, float bottom, int showTime, int removeTime) {
    return addClipRect(objects.size(), left, top, right, bottom, showTime, removeTime);
  }
  
  public MovieClipRectObject addClipRect(int location, float left, float top, float right, float bottom, int showTime, int removeTime) {
    MovieClipRectObject mo = MovieClipRectObject.create(left, top, right, bottom, showTime, removeTime);
    objects.add(location, mo);
    return mo;
  }
  
  public void addMovieObject(MovieObject mo) {
    objects.add(mo);
  }
  
  public void addMovieObject(int location, MovieObject mo) {
    objects.add(location, mo);
  }
  
  public List<MovieObject> getObjects() {
    return objects;
  }
  
  public int getDuration() {
    // End time of the latest object, taken as showTime + getDuration(); an empty script gives 0.
    // Example: objects spanning 0+3000 and 2000+4000 give 6000.
    int result = 0;
    for (MovieObject mo : objects) {
      result = Math.max(result, mo.getShowTime() + mo.getDuration());
    }
    return result;
  }
  
  public void rescale(float scale) {
    rescaleAndMove(scale, 0f, 0f);
  }
  
  public void move(float dx, float dy) {
    rescaleAndMove(1f, dx, dy);
  }
  
  public void rescaleAndMove(float scale, float dx, float dy) {
    for (MovieObject mo : objects) {
      // Each object gets rescale with fixed 0.5f, 0.5f arguments before move; rescale and move
      // reuse this method with a neutral scale of 1 or offsets of 0.
      mo.rescale(scale, 0.5f, 0.5f);
      mo.move(dx, dy);
    }
  }

  public List<MovieBitmapObject> addTextTyping(TextSpec textSpec, TextBitmapRenderer textBitmapRenderer, float x, float y, float scale, float scaleY, float rotateX, int showTime, int duration) {
    List<MovieBitmapObject> result = new ArrayList<MovieBitmapObject>();
    int textLength = textSpec.getText().length();
    // Creates textLength + 1 parts, from nothing typed up to the full text; empty text gives one
    // part with typedLength 0 lasting the whole duration.
    for (int typedLength = 0; typedLength <= textLength; ++typedLength) {
      // Each part gets the remaining duration split evenly over the remaining parts, so the
      // rounding remainder goes to the last part. Example: 3 characters and 1001 ms give 250, 250,
      // 250 and 251, starting at showTime, +250, +500 and +750.
      int partDuration = duration / (textLength - typedLength + 1);
      TextBitmapProvider textBitmapProvider = new TextBitmapProvider(textBitmapRenderer);
      textBitmapProvider.setTypedLength(typedLength);
      // Goes through the provider-unifying overload and appends at the end of the object list.
      MovieBitmapObject mo = addBitmap(textBitmapProvider, showTime, partDuration);
      mo.setScale(scale);
      mo.setScaleY(scaleY, scaleY);
      mo.setPosition(x, y);
      mo.setRotateX(rotateX);
      result.add(mo);

      duration -= partDuration;
      showTime += partDuration;
    }
    return result;
  }

  private BitmapProvider getUnifiedBitmapProvider(BitmapProvider originalBitmapProvider) {
    String cacheId = originalBitmapProvider.getCacheId();
    BitmapProvider existingBitmapProvider = bitmapProvidersByCacheKey.get(cacheId);
    if (existingBitmapProvider != null) {
      return existingBitmapProvider;
    }

    // A null cache id is a valid HashMap key, so providers reporting null all share the first one
    // registered.
    bitmapProvidersByCacheKey.put(originalBitmapProvider.getCacheId(), originalBitmapProvider);
    return originalBitmapProvider;
  }


}
