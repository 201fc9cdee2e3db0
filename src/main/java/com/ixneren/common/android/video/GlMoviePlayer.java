/*
 * Plays a timed script of bitmap, video and clip-rect objects as a GLSurfaceView renderer.
 * setScript turns the script into a ScriptData, which indexes objects per second and keeps the
 * texture, renderer and time-window bookkeeping for each provider. Each onDrawFrame works out play
 * time from the synchronized PlayTimes pair and lets a visible main-background video move that
 * time. It then prefetches the next seconds and evicts bitmaps outside the retain window, and
 * draws either the visible objects or a progress spinner. Finally it detects the end and releases
 * providers far from the current time. Replaced scripts are queued in scriptsToRelease and drained
 * at the start of the next frame, while bitmap prefetch threads share pendingPrefetchersByCacheId
 * with the frame loop. onSurfaceCreated must run before drawing, and onSurfaceChanged must supply
 * a non-zero size before any prefetching happens.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.ixneren.android.opengl.OpenGLUtil;
import com.ixneren.common.Clocks;
import com.ixneren.common.SystemUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.concurrent.CancelRequestor;
import com.ixneren.common.math.Range2F;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Needs API 18; every GL call below assumes it runs on the renderer thread that GLSurfaceView
 * drives through the three Renderer callbacks.
 */
@RequiresApi(api = 18)
public class GlMoviePlayer implements GLSurfaceView.Renderer {
  /**
   * When the frame's second changes to s, objects in seconds s+1 through s+PREFETCH_SECONDS are
   * prefetched; with 2, a move into second 4 prefetches seconds 5 and 6.
   */
  private final static int PREFETCH_SECONDS = 2;
  /**
   * While elapsed spinner time is below this, the fading entry spinner is drawn; after that the
   * looping one is drawn.
   */
  private final static int PROGRESS_ENTRY_TIME_MS = 1000;
  /**
   * Period of one spinner turn; elapsed time modulo this is the animation time, so 2350 ms elapsed
   * draws the spinner at 350 ms.
   */
  private final static int PROGRESS_ROTATE_TIME_MS = 1000;

  /**
   * Surface size from onSurfaceChanged; while it is 0, computeProgressCenterY and
   * startImagesAndVideosPrefetch return without doing anything.
   */
  private int width;
  private int height;

  /**
   * First exception caught while drawing; once set, every later onDrawFrame returns at once, so
   * the player stays stopped until a new instance is made.
   */
  private Exception glException = null;
  private String TAG = "GlMoviePlayer";
  private GlMoviePlayerBitmapRenderer bitmapRenderer;
  /**
   * Max width factor per cache id, filled lazily by getBitmapProviderMaxWidthScaleFactor;
   * providers that share a cache id share one entry.
   */
  private Map<String, Float> bitmapMaxWidthFactors = new HashMap<String, Float>();

  /**
   * Start and pause clock times; a pause time of 0 means playing, and play time is pause minus
   * start when paused or now minus start when playing.
   */
  private PlayTimes playTimes = new PlayTimes();
  /**
   * Scratch arrays so onDrawFrame and getCurrentTime read start and pause in one synchronized
   * getBothcall without allocating.
   */
  private long[] renderTimes = new long[2];
  private long[] progressTimes = new long[2];

  private FrameInvalidator frameInvalidator;

  private Clocks.Clock clock;

  /**
   * Current script's data; onDrawFrame copies it into a local once per frame, so a concurrent
   * setScript does not change it mid-frame.
   */
  private ScriptData scriptData = null;
  /**
   * Drained by releaseUnusedScripts at the start of every onDrawFrame and by destroy.
   */
  private List<ScriptData> scriptsToRelease = Collections.synchronizedList(new ArrayList<ScriptData>()); // released on GL thread after creation on other thread

  /**
   * Handed to every GlBitmapPrefetcher; the player itself only reads it, treating a present key as
   * a prefetch in flight and an empty map as all bitmap textures loaded.
   */
  private Map<String, GlBitmapPrefetcher> pendingPrefetchersByCacheId =  Collections.synchronizedMap(new HashMap<String, GlBitmapPrefetcher>());


  /**
   * Spinner objects built in onSurfaceCreated; both share one bitmap provider, so one provider
   * rendering info below serves both.
   */
  private GlScriptBitmapObject progressBitmapObject;
  private GlScriptBitmapObject progressEntryBitmapObject;

  private BitmapProviderRenderingInfo progressProviderRenderingInfo = new BitmapProviderRenderingInfo();
  private ObjectRenderingInfo progressObjectRenderingInfo = new ObjectRenderingInfo();
  /**
   * Set by seekToFactor and consumed by the next onDrawFrame, so video renderers are seeked on the
   * GL thread before their frames update.
   */
  private boolean performSeekOnNextFrame = false;

  /**
   * Height of the area above the controls; -1 means the full surface height is used to centre the
   * spinner.
   */
  private int visibleHeightForControls = -1;

  /**
   * Clock time the spinner animation counts from; reset by setScript and seekToFactor so the entry
   * animation plays again.
   */
  private long progressShowTime;

  /**
   * Shared by every video renderer and video prefetcher this player creates.
   */
  private Map<Integer, Integer> videoProviderProgramIds = new HashMap<>();

  /**
   * Must be set before bitmap prefetching starts, since startBitmapPrefetchThread passes it to
   * each prefetcher and asserts it is not null.
   */
  public void setGlContextFields(GlContextFields glContextFields) {
    this.glContextFields = glContextFields;
  }

  private GlContextFields glContextFields;

  /**
   * Starts with start and pause both equal to now, which means paused at play time 0.
   */
  public GlMoviePlayer(Context context, Clocks.Clock clock, boolean allowPrefetching) {
    this.context = context.getApplicationContext();
    this.clock = clock;
    this.allowPrefetching = allowPrefetching;

    long now = clock.getCurrentTimeMillis();
    playTimes.set(now, now);
    bitmapRenderer = new GlMoviePlayerBitmapRenderer(context);

    // Records whether the device reports the OpenGL ES AEP feature in the exception logger's
    // trace; rendering does not depend on it.
    boolean aepSupport = context.getPackageManager().hasSystemFeature("android.hardware.opengles.aep");
    HandledExceptionLoggerFactory.getInstance().addToTrace("OpenGLSupportsAEP", String.valueOf(aepSupport));
  }

  /**
   * Installs a new script, or none when null, and resets playback to paused at time 0, because
   * start and pause are both set to now.
   */
  public void setScript(GlAnimatedMovieScript script) {
    // The old data is only queued, because its textures and renderers must be released on the GL
    // thread by the next onDrawFrame.
    if (scriptData != null) {
      ScriptData tempData = scriptData;
      scriptData = null;
      scriptsToRelease.add(tempData);
    }

    // With lastRenderedSecond 0, a first frame in second 0 does not trigger the second-change
    // prefetch; initialPrefetchNeeded covers seconds 0 and 1 instead.
    lastRenderedSecond = 0;
    long now = clock.getCurrentTimeMillis();
    scriptData = (script == null ? null : new ScriptData(script));
    playTimes.set(now, now);
    progressShowTime = now;
    // Cleared so isReadyToPlay reports false while paused until a frame finds every needed texture
    // and video ready.
    isReady = false;
    performSeekOnNextFrame = false;
    invalidateFrame();
  }

  // some resources need releasing in the thread where they were created
  public void destroy() {
    // Releases on the calling thread with both flags false, so bitmaps are released and video
    // renderers get release(false, false), but no GL textures are deleted here.
    if (scriptData != null) {
      long now = clock.getCurrentTimeMillis();
      playTimes.set(now, now);

      ScriptData tempData = scriptData;
      if (tempData != null) {
        scriptData = null;
        scriptsToRelease.add(tempData);
      }

      // Drains the whole queue, including scripts queued by earlier setScript calls that no frame
      // has drained yet.
      releaseUnusedScripts(false, false);
    }
  }

  public void setOnDrawFrameListener(OnDrawFrameListener onDrawFrameListener) {
    this.onDrawFrameListener = onDrawFrameListener;
  }

  public void setOnPlayEndListener(OnPlayEndListener onPlayEndListener) {
    this.onPlayEndListener = onPlayEndListener;
  }

  public void setOnGlErrorListener(OnGlErrorListener onGlErrorListener) {
    this.onGlErrorListener = onGlErrorListener;
  }

  /**
   * Called whenever another frame is needed; while null, frame requests are dropped.
   */
  public void setFrameInvalidator(FrameInvalidator frameInvalidator) {
    this.frameInvalidator = frameInvalidator;
  }

  /**
   * Sets blending and clear colour, creates the bitmap renderer, then builds the two spinner
   * objects from a drawn ring bitmap.
   */
  @Override
  public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    GLES20.glDisable(GL10.GL_DITHER);
    GLES20.glDisable(GL10.GL_DEPTH_TEST);

    GLES20.glEnable(GL10.GL_BLEND);
    GLES20.glClearColor(0f, 0f, 0f, 1.0f);

    OpenGLUtil.checkGlError("glClearColor");

    bitmapRenderer.create();

    // Draws a ring on a 400x400 bitmap with stroke 28 px and radius 180, so the outer edge at 194
    // px from the centre stays inside the bitmap.
    Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(400 * .07f);
    paint.setStyle(Paint.Style.STROKE);
    final int[] colors = { 0xFFFFFFFF, 0xFF000000 };
    SweepGradient shader = new SweepGradient(200, 200, colors, null);
    paint.setShader(shader);
    canvas.drawCircle(200, 200, 400 * .45f, paint);

    MemoryBitmapProvider provider = new MemoryBitmapProvider(bitmap);
    // Object lives 0 to PROGRESS_ROTATE_TIME_MS and turns 360 degrees; onDrawFrame feeds it time
    // modulo that period, so it loops.
    progressBitmapObject = GlScriptBitmapObject.create(provider, 0, PROGRESS_ROTATE_TIME_MS);
    progressBitmapObject.setScale(0.25f);
    progressBitmapObject.setRotateZ(360, 0);

    // Same ring and timing as the looping object, plus alpha settings; it is drawn only during the
    // first PROGRESS_ENTRY_TIME_MS after progressShowTime.
    progressEntryBitmapObject = GlScriptBitmapObject.create(provider, 0, PROGRESS_ENTRY_TIME_MS);
    progressEntryBitmapObject.setScale(0.25f);
    progressEntryBitmapObject.setRotateZ(360, 0);
    progressEntryBitmapObject.setAlpha(0, 1f);
    progressEntryBitmapObject.addIntermediateAlpha(600, 0);
  }

  /**
   * Stores the size first, because computeProgressCenterY and both renderers read width and
   * height.
   */
  @Override
  public void onSurfaceChanged(GL10 unused, int width, int height) {
    this.width = width;
    this.height = height;
    computeProgressCenterY();

    GLES20.glViewport(0, 0, width, height);

    bitmapRenderer.onSurfaceChanged(width, height);
  }

  /**
   * Second of the previous prefetch check; a different second in onDrawFrame triggers prefetching
   * of the following seconds.
   */
  private int lastRenderedSecond;
  /**
   * Play time of the previous frame; used for end detection and returned by getCurrentTime while
   * playing.
   */
  private int lastFrameSinceStartTimeMs;

  /**
   * Reset every frame; drawObject keeps assigning it while it is null, so it ends up as the first
   * non-null reason from the frame's drawn objects, with the file type of that object.
   */
  private MediaLoadFailureReason lastMediaLoadFailureReason;
  private FileType lastMediaLoadFailureFileType;

  private OnDrawFrameListener onDrawFrameListener;
  private OnPlayEndListener onPlayEndListener;
  private OnGlErrorListener onGlErrorListener;

  // Tracks the bitmaps in use and releases those not needed around the current second
  class ActiveBitmaps {
    /**
     * A bitmap is kept loaded from this many seconds before its show second; an object shown at
     * 7200 ms is retained from second 2.
     */
    private static final int MAX_RETAIN_FROM_SECONDS_BACK = 5;

    // Cache ids of the bitmaps to keep loaded, per second of the script
    public Set<String>[] keysToRetainBySecond;
    // Cache id => provider of each bitmap drawn so far
    public Map<String, BitmapProvider> activeBitmapProviders = new HashMap<>();
    /**
     * Starts at -1 so the first evictInactive call always runs.
     */
    public int lastSecondIndex = -1;

    /**
     * For each bitmap object, adds its main provider's cache id to seconds max(0, show/1000 - 5)
     * through (remove - 1)/1000; show 7200 and remove 9000 give seconds 2 to 8. Mask providers are
     * not added, null ids are skipped, and seconds past the end are ignored.
     */
    public ActiveBitmaps(int numberOfSeconds, final List<GlScriptObject> objects) {
      keysToRetainBySecond = new Set[numberOfSeconds];
      for (int i = 0; i < numberOfSeconds; i++) {
        keysToRetainBySecond[i] = new HashSet<>();
      }

      for (GlScriptObject object: objects) {
        if (!(object instanceof GlScriptBitmapObject)) {
          continue;
        }
        BitmapProvider bitmapProvider = ((GlScriptBitmapObject)object).getBitmapProvider();

        int showTime = object.getShowTime() / 1000;
        // Subtracting 1 makes the remove time exclusive: removal at exactly 9000 ms ends at second
        // 8, not 9.
        int removeTime = (object.getRemoveTime() - 1) / 1000;

        showTime = Math.max(0, showTime - MAX_RETAIN_FROM_SECONDS_BACK);
        for (int i = showTime; i <= removeTime; i++) {
          if (i < keysToRetainBySecond.length) {
            String providerId = bitmapProvider.getCacheId();
            if (providerId != null) {
              keysToRetainBySecond[i].add(providerId);
            }
          }
        }
      }
    }

    /**
     * Scratch array for texture ids freed in one evictInactive call, deleted with a single
     * glDeleteTextures.
     */
    private int[] releasedTextureIds = new int[256];

    /**
     * Runs on the GL thread once per change of second; releases every active bitmap whose cache id
     * is not retained for that second, zeroes its texture id and deletes the textures in one call.
     * A zero-length array means a zero-duration script, which is logged and skipped.
     */
    void evictInactive(ScriptData scriptData, Context context, int lastSecondIndex) {
      if (keysToRetainBySecond == null || keysToRetainBySecond.length == 0 ) {
        HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Nothing to evict, probably empty movie"));
        return;
      }

      // Same second as the last call means nothing to do, so calling this every frame is cheap.
      if (this.lastSecondIndex == lastSecondIndex) {
        return;
      }

      Set<String> keysToKeep = keysToRetainBySecond[lastSecondIndex];
      Iterator<String> iterator = activeBitmapProviders.keySet().iterator();
      int numReleasedTextureIds = 0;
      while (iterator.hasNext()) {
        String key = iterator.next();
        if (!keysToKeep.contains(key)) {
          BitmapProvider bitmapProvider = activeBitmapProviders.get(key);
          bitmapProvider.releaseBitmap(context);

          // Setting glTextureId back to 0 makes isTextureBound false, so prefetching or the mask
          // loader loads the texture again when needed.
          BitmapProviderRenderingInfo bitmapProviderRenderingInfo = scriptData.bitmapProviderRenderingInfoMap.get(bitmapProvider);
          int textureGlId = bitmapProviderRenderingInfo.glTextureId;
          if (textureGlId != 0) {
            scriptData.bitmapProviderRenderingInfoMap.get(bitmapProvider).glTextureId = 0;
            releasedTextureIds[numReleasedTextureIds++] = textureGlId;
          }

          // Removed from the active map so that drawing it later marks it active again.
          iterator.remove();
        }
      }

      if (numReleasedTextureIds > 0) {
        GLES20.glDeleteTextures(numReleasedTextureIds, releasedTextureIds, 0);
        OpenGLUtil.checkGlError("glDeleteTextures evict");
      }

      this.lastSecondIndex = lastSecondIndex;
    }

    /**
     * Called after each bitmap draw so evictInactive knows which providers hold bitmaps; objects
     * without a provider are ignored.
     */
    public void markBitmapAsActive(Context context, GlScriptBitmapObject bitmapObject) {
      BitmapProvider bitmapProvider = bitmapObject.getBitmapProvider();
      if (bitmapProvider == null) {
        return;
      }

      markBitmapAsActive(context, bitmapProvider);
    }

    /**
     * The first provider seen for a cache id stays in the map; later providers with the same id
     * are not added.
     */
    private void markBitmapAsActive(Context context, BitmapProvider bitmapProvider) {
      String key = bitmapProvider.getCacheId();
      BitmapProvider occurrenceInMap = activeBitmapProviders.get(key);
      if (occurrenceInMap == null) {
        activeBitmapProviders.put(key, bitmapProvider);
      }
    }
  }

  /**
   * Earliest show time and latest remove time over every object using a provider; both are null
   * until updateShowTimeInformation runs, and shouldReleaseProvider reads them.
   */
  abstract static class ProviderRenderingInfo {
    private Integer firstAppearanceTime = null;
    private Integer lastRemovalTime = null;

    public Integer getFirstAppearanceTime() {
      return firstAppearanceTime;
    }
    public Integer getLastRemovalTime() {
      return lastRemovalTime;
    }
    public void setFirstAppearanceTime(int time) {
      firstAppearanceTime = time;
    }
    public void setLastRemovalTime(int time) {
      lastRemovalTime = time;
    }
  }

  /**
   * A texture id of 0 means no texture is loaded; loaders set it, and eviction or release clears
   * it.
   */
  static class BitmapProviderRenderingInfo extends ProviderRenderingInfo {
    private int glTextureId = 0;
    private FloatBuffer vertexBuffer = null;

    public int  getGlTextureId() {
      return glTextureId;
    }
    public void setGlTextureId(int textureId) {
      glTextureId = textureId;
    }


    FloatBuffer getVertexBuffer() {
      return vertexBuffer;
    }

    void setVertexBuffer(FloatBuffer vertexBuffer) {
      this.vertexBuffer = vertexBuffer;
    }

    boolean isTextureBound() {
      return glTextureId != 0;
    }
  }

  /**
   * Holds one video renderer per provider; the flag lets only one of the GL thread or a prefetch
   * thread start creating it.
   */
  static class VideoProviderRenderingInfo extends ProviderRenderingInfo {
    private GlMoviePlayerVideoRenderer videoRenderer;
    private AtomicBoolean initCalled = new AtomicBoolean(false); // make sure intiCalled is set only once by one context

    GlMoviePlayerVideoRenderer getVideoRenderer() {
      return videoRenderer;
    }
    boolean initNeverCalled() {
      // returns true only for the first caller
      return initCalled.compareAndSet(false, true);
    }
    void setVideoRenderer(GlMoviePlayerVideoRenderer videoRenderer) {
      this.videoRenderer = videoRenderer;
    }
    /**
     * Resetting the flag lets ensureVideoHasRenderingInfo create a renderer again if the provider
     * comes back into range.
     */
    void clearVideoRenderer() {
      this.videoRenderer = null;
      this.initCalled.set(false);
    }
  }

  /**
   * A script and its associated resources/data
   */
  private class ScriptData {
    private List<GlScriptBitmapObject> bitmapObjects;
    private int durationMs;
    /**
     * Entry i lists every object whose show-to-remove range touches second i, in script order;
     * drawing, prefetching and waiting iterate only these.
     */
    private List<GlScriptObject>[] participatingObjectsPerSecond;
    private ActiveBitmaps activeBitmaps;
    private List<GlScriptVideoObject> videoObjects;
    private Set<GlVideoProvider> videoProviders;
    // Each video provider may be rendered to a different scripts object with its own times
    private Map<GlVideoProvider, List<GlScriptVideoObject>> videoObjectsByProvider;
    private Map<GlVideoProvider, VideoProviderRenderingInfo> videoProviderRenderingInfoMap;
    // Same provider can be associated with more than one object
    private Map<BitmapProvider, BitmapProviderRenderingInfo> bitmapProviderRenderingInfoMap;
    private Map<GlScriptObject, ObjectRenderingInfo> objectRenderingInfoMap;
    private boolean hasClipRect = false;
    /**
     * Stays true until startImagesAndVideosPrefetch gets past its guards, so early frames retry
     * until the surface size is known.
     */
    private boolean initialPrefetchNeeded = true;

    /**
     * Two passes over the objects: the first allocates a rendering info for every provider,
     * including mask providers, and the second records time windows and per-second lists, because
     * updateShowTimeInformation needs the infos to exist.
     */
    public ScriptData(GlAnimatedMovieScript script) {
      videoProviderRenderingInfoMap = new HashMap<>();
      bitmapProviderRenderingInfoMap = new HashMap<>();
      objectRenderingInfoMap = new HashMap<>();
      videoObjectsByProvider = new HashMap<>();

      durationMs = script.getDuration();
      List<GlScriptObject> objects = script.getObjects();

      // Rounds up to whole seconds: 2500 ms gives 3, 3000 gives 3, and 0 gives an empty array.
      int numberOfSeconds = (durationMs + 999) / 1000;
      activeBitmaps = new ActiveBitmaps(numberOfSeconds, objects);

      videoObjects = new ArrayList<>();
      videoProviders = new LinkedHashSet<>();
      bitmapObjects = new ArrayList<>();
      for (GlScriptObject object: objects) {
        if (object instanceof GlScriptBitmapObject) {
          GlScriptBitmapObject bitmapObject = (GlScriptBitmapObject) object;
          // An object listed twice keeps one rendering info.
          if (objectRenderingInfoMap.get(bitmapObject) == null) {
            objectRenderingInfoMap.put(bitmapObject, new ObjectRenderingInfo());
          }
          allocateBitmapProviderRenderingInfo(bitmapObject.getBitmapProvider());
          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo: object.getDynamicMaskInfos()) {
            allocateBitmapProviderRenderingInfo(dynamicMaskInfo.getDynamicMask().getProvider());
          }
        } else if (object instanceof GlScriptVideoObject) {
          GlVideoProvider videoProvider = ((GlScriptVideoObject) object).getVideoProvider();
          VideoProviderRenderingInfo providerRenderingInfo = videoProviderRenderingInfoMap.get(videoProvider);
          if (providerRenderingInfo == null) {
            providerRenderingInfo = new VideoProviderRenderingInfo();
            videoProviderRenderingInfoMap.put(videoProvider, providerRenderingInfo);
          }

          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo: object.getDynamicMaskInfos()) {
            allocateBitmapProviderRenderingInfo(dynamicMaskInfo.getDynamicMask().getProvider());
          }
        }
      }

      participatingObjectsPerSecond = new List[numberOfSeconds];
      for (int i = 0; i < numberOfSeconds; i++) {
        participatingObjectsPerSecond[i] = new ArrayList<>();
      }
      for (GlScriptObject object: objects) {
        int showTime = object.getShowTime() / 1000;
        // Same second range as ActiveBitmaps without the look-back; show 1500 and remove 3000 give
        // seconds 1 and 2.
        int removeTime = (object.getRemoveTime() - 1) / 1000;

        if (object instanceof GlScriptVideoObject) {
          GlScriptVideoObject glScriptVideoObject = (GlScriptVideoObject)object;
          videoObjects.add(glScriptVideoObject);

          if (objectRenderingInfoMap.get(glScriptVideoObject) == null) {
            objectRenderingInfoMap.put(glScriptVideoObject, new ObjectRenderingInfo());
          }

          GlVideoProvider provider = glScriptVideoObject.getVideoProvider();

          registerVideoProvider(provider, glScriptVideoObject);
          updateShowTimeInformation(object.getShowTime(), object.getRemoveTime(), videoProviderRenderingInfoMap.get(provider));
          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo: object.getDynamicMaskInfos()) {
            updateShowTimeInformation(object.getShowTime(), object.getRemoveTime(), bitmapProviderRenderingInfoMap.get(dynamicMaskInfo.getDynamicMask().getProvider()));
          }

        } else if (object instanceof GlScriptBitmapObject) {
          GlScriptBitmapObject glScriptBitmapObject = (GlScriptBitmapObject)object;
          bitmapObjects.add(glScriptBitmapObject);

          updateShowTimeInformation(object.getShowTime(), object.getRemoveTime(), bitmapProviderRenderingInfoMap.get(glScriptBitmapObject.getBitmapProvider()));
          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo: object.getDynamicMaskInfos()) {
            updateShowTimeInformation(object.getShowTime(), object.getRemoveTime(), bitmapProviderRenderingInfoMap.get(dynamicMaskInfo.getDynamicMask().getProvider()));
          }

        } else if (object instanceof GlScriptClipRectObject) {
          hasClipRect = true;
        }

        for (int i = showTime; i <= removeTime; i++) {
          // Objects extending past the duration are listed only in the seconds that exist.
          if (i >= participatingObjectsPerSecond.length) {
            continue;
          }
          participatingObjectsPerSecond[i].add(object);
        }
      }
    }

    /**
     * Null providers are ignored; a CutBitmapProvider throws, so the whole setScript call fails.
     */
    private void allocateBitmapProviderRenderingInfo(BitmapProvider provider) {
      if (provider == null) {
        return;
      } else if (provider instanceof CutBitmapProvider) {
        throw new UnsupportedOperationException("CutBitmap not supported by gl player");
      }

      BitmapProviderRenderingInfo bitmapProviderRenderingInfo = bitmapProviderRenderingInfoMap.get(provider);
      if (bitmapProviderRenderingInfo == null) {
        bitmapProviderRenderingInfo = new BitmapProviderRenderingInfo();
        bitmapProviderRenderingInfoMap.put(provider, bitmapProviderRenderingInfo);
      }
    }

    /**
     * Widens the provider's window to the earliest show and latest remove; objects at 2000-4000
     * and 6000-8000 ms give 2000-8000.
     */
    private void updateShowTimeInformation(int showTime, int removeTime, ProviderRenderingInfo providerRenderingInfo) {
      Integer firstAppearanceTime = providerRenderingInfo.getFirstAppearanceTime();
      if (firstAppearanceTime == null || showTime < firstAppearanceTime) {
        providerRenderingInfo.setFirstAppearanceTime(showTime);
      }
      Integer lastRemovalTime = providerRenderingInfo.getLastRemovalTime();
      if (lastRemovalTime == null || removeTime > lastRemovalTime) {
        providerRenderingInfo.setLastRemovalTime(removeTime);
      }
    }

    /**
     * The LinkedHashSet keeps providers in first-registration order, and each provider's object
     * list keeps script order, which performSeek walks.
     */
    private void registerVideoProvider(GlVideoProvider provider, GlScriptVideoObject videoObject) {
      videoProviders.add(provider);

      List<GlScriptVideoObject> providerObjects = videoObjectsByProvider.get(provider);
      if (providerObjects == null) {
        providerObjects = new ArrayList<>();
        videoObjectsByProvider.put(provider, providerObjects);
      }
      providerObjects.add(videoObject);
    }
  }

  /**
   * Set during the last frame; null when no drawn object reported a failure.
   */
  public MediaLoadFailureReason getLastMediaLoadFailureReason() {
    return lastMediaLoadFailureReason;
  }
  public FileType getLastMediaLoadFailureFileType() { return lastMediaLoadFailureFileType; }

  /**
   * Clears the object's mask texture id, then, if a mask is active at this time, loads its texture
   * synchronously when unbound and advances the mask to time relative to its start. The mask id is
   * set only if a texture is bound after loading. Returns the mask provider's info, or null
   * without an active mask.
   */
  @Nullable
  private BitmapProviderRenderingInfo refreshDynamicMaskInfo(int playTimeMs, ScriptData scriptData, GlScriptObject object, ObjectRenderingInfo objectRenderingInfo) {
    objectRenderingInfo.setDynamicMaskTextureId(0);
    GlScriptObject.DynamicMaskInfo dynamicMaskInfo = object.getActiveDynamicMaskInfo(playTimeMs);
    BitmapProviderRenderingInfo dynamicMaskProviderRenderingInfo = null;
    if (dynamicMaskInfo != null) {
      DynamicMask.DynamicMaskRenderingInfo renderingInfo = dynamicMaskInfo.getDynamicMask().getRenderingInfo();

      BitmapProvider dynamicBitmapProvider = renderingInfo.getBitmapProvider();
      dynamicMaskProviderRenderingInfo = scriptData.bitmapProviderRenderingInfoMap.get(dynamicBitmapProvider);
      if (!dynamicMaskProviderRenderingInfo.isTextureBound()) {
          // TODO(testing): what happens if the user or provider releases this bitmap? which object should we use here?
          GlMoviePlayerBitmapRenderer.loadGlTexture(
              context,
              dynamicMaskProviderRenderingInfo,
              object.getActiveDynamicMaskInfo(playTimeMs).getDynamicMask().getProvider(), width, height);
      }

      dynamicMaskInfo.getDynamicMask().setActiveTime(renderingInfo, playTimeMs - dynamicMaskInfo.getStartTime());
      if (dynamicMaskProviderRenderingInfo.isTextureBound()) {
        objectRenderingInfo.setDynamicMaskTextureId(dynamicMaskProviderRenderingInfo.getGlTextureId());
      }
    }

    return dynamicMaskProviderRenderingInfo;
  }

  /**
   * Draws one visible object by type; bitmaps and videos also report load failures, and clip rects
   * apply a clip for this frame.
   */
  private void drawObject(int playTimeMs, ScriptData scriptData, boolean paused, GlScriptObject object) {

    if (object instanceof GlScriptBitmapObject) {
      GlScriptBitmapObject bitmapObject = (GlScriptBitmapObject) object;
      BitmapProviderRenderingInfo bitmapProviderRenderingInfo = scriptData.bitmapProviderRenderingInfoMap.get(bitmapObject.getBitmapProvider());
      ObjectRenderingInfo objectRenderingInfo = scriptData.objectRenderingInfoMap.get(bitmapObject);

      // The width factor decides the resolution the bitmap renderer uses for the texture.
      float maxWidthFactor = getBitmapProviderMaxWidthScaleFactor(scriptData, bitmapObject.getBitmapProvider());

      BitmapProviderRenderingInfo dynamicMaskBitmapProviderRenderingInfo= refreshDynamicMaskInfo(playTimeMs, scriptData, bitmapObject, objectRenderingInfo);

      bitmapRenderer.draw(bitmapObject, bitmapProviderRenderingInfo, dynamicMaskBitmapProviderRenderingInfo, objectRenderingInfo, playTimeMs, maxWidthFactor);

      if (lastMediaLoadFailureReason == null) {
        lastMediaLoadFailureReason = bitmapObject.getBitmapProvider().getLoadFailureReason();
        lastMediaLoadFailureFileType = FileType.PHOTO;
      }

      scriptData.activeBitmaps.markBitmapAsActive(context, bitmapObject);

    } else if (object instanceof GlScriptVideoObject) {
      GlScriptVideoObject videoObject = (GlScriptVideoObject) object;

      ObjectRenderingInfo objectRenderingInfo = scriptData.objectRenderingInfoMap.get(videoObject);

      GlVideoProvider videoProvider = videoObject.getVideoProvider();
      VideoProviderRenderingInfo videoProviderRenderingInfo = scriptData.videoProviderRenderingInfoMap.get(videoProvider);
      GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
      // A video with no renderer yet is skipped for this frame instead of drawn.
      if (videoRenderer == null) {
        // video renderer should exist by now if we were prefetching objects
        return;
      }

      refreshDynamicMaskInfo(playTimeMs, scriptData, videoObject, objectRenderingInfo);

      // A frozen object pauses its video even while the movie plays.
      boolean shouldPause = paused || videoObject.isFrozen(playTimeMs);

      // TODO - do we need this here?
      videoRenderer.onSurfaceChanged(width, height);

      videoRenderer.updatePlayState(shouldPause);

      videoRenderer.draw(videoObject, objectRenderingInfo, playTimeMs);

      if (lastMediaLoadFailureReason == null) {
        lastMediaLoadFailureReason = videoRenderer.getLoadFailureReason();
        lastMediaLoadFailureFileType = FileType.VIDEO;
      }
    } else if (object instanceof GlScriptClipRectObject) {
      GlScriptClipRectObject clipRectObject = (GlScriptClipRectObject) object;

      clipRectObject.apply(width, height, playTimeMs);
    }
  }

  /**
   * Pauses a provider's renderer only when none of its objects is visible at this time; a provider
   * shared by two objects keeps playing while either shows.
   */
  private void pauseUnnecessaryMovieRenderers(int playTimeMs, ScriptData scriptData) {
    // stop videos that aren't visible
    for (GlVideoProvider video : scriptData.videoProviders) {
      List<GlScriptVideoObject> videoObjects = scriptData.videoObjectsByProvider.get(video);
      boolean isVisible = false;
      for (GlScriptObject videoObject : videoObjects) {
        if (videoObject.isVisible(playTimeMs)) {
          isVisible = true;
          break;
        }
      }

      if (!isVisible) {
        VideoProviderRenderingInfo videoProviderRenderingInfo = scriptData.videoProviderRenderingInfoMap.get(video);
        GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
        if (videoRenderer != null) {
          if (videoRenderer.isPlaying()) {
            videoRenderer.pausePlaying();
          }
        }
      }
    }
  }

  /**
   * Blocks the caller, polling every 10 ms, until every video visible at the given time has a
   * ready renderer, or until cancel is requested. Renderers are created synchronously here; the
   * time must be below the duration, since 2500 ms indexes second 2.
   */
  public void waitUntilReadyToDrawFrame(int timeInScriptMs, final CancelRequestor cancelRequestor) {
    if (scriptData == null) {
      return;
    }

    int displayTimeInSecond = timeInScriptMs / 1000;
    boolean allObjectsReady = false;
    List<VideoProviderRenderingInfo> videoProviderRenderingInfosNeeded = new ArrayList<>();
    for (GlScriptObject glScriptObject: scriptData.participatingObjectsPerSecond[displayTimeInSecond]) {
      if (glScriptObject.isVisible(timeInScriptMs)) {
        if (glScriptObject instanceof GlScriptVideoObject) {
          GlScriptVideoObject glScriptVideoObject = (GlScriptVideoObject) glScriptObject;
          ensureVideoHasRenderingInfo(scriptData, glScriptVideoObject, false);
          videoProviderRenderingInfosNeeded.add(scriptData.videoProviderRenderingInfoMap.get(glScriptVideoObject.getVideoProvider()));
        }
      }
    }

    while (!allObjectsReady && !cancelRequestor.shouldCancelNow()) {
      allObjectsReady = true;
      for (VideoProviderRenderingInfo videoProviderRenderingInfo : videoProviderRenderingInfosNeeded) {
        GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();

        if (videoRenderer != null) {
          if (videoRenderer.isReady()) {
            continue;
          }
          // Pumping updateFrame lets the renderer become ready even though no frames are being
          // drawn.
          videoRenderer.updateFrame();
        }
        // A missing or not-ready renderer keeps the loop waiting.
        allObjectsReady = false;
      }

      if (!allObjectsReady) {
        SystemUtil.sleep(10);
      }
    }
  }

  /**
   * Resumes by moving the start time forward by the time spent paused: start 10000 and pause 13000
   * mean 3000 ms played, so resuming at 20000 sets start 17000 and play time continues from 3000.
   */
  public void startPlaying() {
    if (scriptData == null) {
      return;
    }

    long[] fetchedPlayTimes = new long[2];
    playTimes.getBoth(fetchedPlayTimes);
    long playStartTime= fetchedPlayTimes[0];
    long pauseTime = fetchedPlayTimes[1];
    // Pause time 0 means already playing, so nothing changes.
    if (pauseTime == 0) {
      return;
    }

    long pauseDuration = pauseTime - playStartTime;
    long newPlayStartTime = clock.getCurrentTimeMillis() - pauseDuration;
    playTimes.set(newPlayStartTime, 0); //TODO make atomic?
    invalidateFrame();
  }

  /**
   * Pauses every existing video renderer, then records the pause time so play time freezes at its
   * current value.
   */
  void pausePlaying() {
    if (isPaused()) {
      return;
    }

    if (scriptData != null) {
      for (VideoProviderRenderingInfo videoProviderRenderingInfo : scriptData.videoProviderRenderingInfoMap.values()) {
        GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
        if (videoRenderer != null) {
          videoRenderer.pausePlaying();
        }
      }
    }

    playTimes.setPauseTime(clock.getCurrentTimeMillis());
    invalidateFrame();
  }

  public boolean isPaused() {
    return playTimes.getPauseTime() != 0;
  }

  public void setVisibleHeightForActionControls(int height) {
    visibleHeightForControls = height;
    computeProgressCenterY();
  }

  /**
   * Moves both spinners to the centre of the visible area, as an offset from the surface centre in
   * units of half the width. Height 1000, visible 600 and width 800 give (500 - 300) / 800 * 2 =
   * 0.5.
   */
  private void computeProgressCenterY() {
    if (height == 0) {
      return;
    }

    int visibleHeight = (visibleHeightForControls == -1 ? height : visibleHeightForControls);
    float centerFromPerspectiveToTopOfControlsInPixels = (height / 2 - visibleHeight / 2);
    float centerFromPerspectiveToTopOfControlsInPointFactor = centerFromPerspectiveToTopOfControlsInPixels / width * 2;
    if (progressBitmapObject != null) {
      progressBitmapObject.setPosition(0, centerFromPerspectiveToTopOfControlsInPointFactor);
    }
    if (progressEntryBitmapObject != null) {
      progressEntryBitmapObject.setPosition(0, centerFromPerspectiveToTopOfControlsInPointFactor);
    }
  }

  private boolean isReady;
  private boolean allowPrefetching;

  /**
   * While playing this is true; while paused it is true without a script, or when the last frame
   * found every texture and video ready.
   */
  public boolean isReadyToPlay() {
    if (!isPaused()) {
      return true;
    } else {
      return (scriptData == null || isReady);
    }
  }

  /**
   * One frame: drain old scripts, compute play time, update video frames and let the main
   * background video set the clock, prefetch and evict, then draw the objects or the spinner.
   * Afterwards it detects the end, notifies listeners, requests the next frame while playing and
   * releases far-away providers.
   */
  @Override
  public void onDrawFrame(GL10 unused) {
    // stop rendering once a GL error was reported
    if (glException != null) {
      return;
    }

    // Old scripts are released here with texture deletion, because this is the GL thread.
    releaseUnusedScripts(true, true);
    lastMediaLoadFailureReason = null;
    lastMediaLoadFailureFileType = null;

    OpenGLUtil.clearGlError();

    playTimes.getBoth(renderTimes);
    long playTimeStart = renderTimes[0];
    long playTimePause = renderTimes[1];

    // Paused at start 5000 and pause 8000 gives 3000; playing with start 5000 and now 9500 gives
    // 4500.
    int playTimeMs = (playTimePause != 0 ? (int) (playTimePause - playTimeStart) : (int) (clock.getCurrentTimeMillis() - playTimeStart));

    ScriptData scriptData = this.scriptData;
    if (scriptData != null) {
        // The seek requested by seekToFactor is performed before frames update, so videos show the
        // new position this frame.
        if (performSeekOnNextFrame) {
          performSeekOnNextFrame = false;
          performSeek(playTimeMs);
        }

        // Visible videos without a prefetched renderer get one created synchronously.
        for (GlScriptVideoObject videoObject : scriptData.videoObjects) {
            if (videoObject.isVisible(playTimeMs)) {
                ensureVideoHasRenderingInfo(scriptData, videoObject, false);
            }
        }

        // Any video with a new frame requests another redraw.
        boolean someVideoFrameUpdated = false;
        for (VideoProviderRenderingInfo videoProviderRenderingInfo : scriptData.videoProviderRenderingInfoMap.values()) {
            GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
            if (videoRenderer != null) {
                someVideoFrameUpdated |= videoRenderer.updateFrame();
            }
        }

        // Video background already finished rendering an extra frame according to its own timings, update the main clock
        // if we get an extra frame slightly earlier than the main clock - that is fine!
        boolean playTimeMoved = false;
        // A visible main-background video sets the clock: show time plus its pending frame time
        // minus its start offset. Show 2000, frame 1500 and offset 500 give play time 3000; only
        // the first such video that differs is used.
        for (GlScriptVideoObject videoObject : scriptData.videoObjects) {
            if (!videoObject.isVisible(playTimeMs) || !videoObject.getVideoProvider().isMainBackground()) {
                continue;
            }
            GlMoviePlayerVideoRenderer videoRenderer = scriptData.videoProviderRenderingInfoMap.get(videoObject.getVideoProvider()).getVideoRenderer();
            if (videoRenderer == null) {
                continue;
            }
            int expectedPlayTimeMs = videoObject.getShowTime() + videoRenderer.getPendingFramePresentationTimeMs() - videoObject.getVideoProvider().getPlayStartOffsetMs();
            if (expectedPlayTimeMs != playTimeMs) {
                playTimeMs = expectedPlayTimeMs;
                playTimeMoved = true;
                break;
            }
        }
        // After the clock moves, videos visible at the new time also need renderers.
        if (playTimeMoved) {
            for (GlScriptVideoObject videoObject : scriptData.videoObjects) {
                if (!videoObject.isVisible(playTimeMs)) {
                      continue;
                }
                ensureVideoHasRenderingInfo(scriptData, videoObject, false);
            }
        }

        if (someVideoFrameUpdated) {
            invalidateFrame();
        }
    }

    // The scissor box is reset to the full surface each frame before clip-rect objects apply their
    // own clip.
    if (scriptData != null && scriptData.hasClipRect) {
        GLES20.glEnable(GL10.GL_SCISSOR_TEST);
        GLES20.glScissor(0, 0, width, height);
    } else {
        GLES20.glDisable(GL10.GL_SCISSOR_TEST);
    }

    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    OpenGLUtil.checkGlError("glClear");

    int lastTimeMs = 0;
    if (scriptData != null) {
        try {

            // First prefetch covers seconds 0 and 1 once the surface has a size.
            if (scriptData.initialPrefetchNeeded) {
                startImagesAndVideosPrefetch(0, 1);
            }

            // Clamps play time between 0 and duration - 1; a 10000 ms script draws at most 9999,
            // in second 9.
            lastTimeMs = scriptData.durationMs - 1;
            playTimeMs = Range2F.limit(playTimeMs, 0, lastTimeMs);
            int fromSecond = playTimeMs / 1000;

            // Eviction for the new second runs before prefetching and drawing.
            scriptData.activeBitmaps.evictInactive(scriptData, context, fromSecond);

            if (lastRenderedSecond != fromSecond) {
                startImagesAndVideosPrefetch(fromSecond + 1, fromSecond + PREFETCH_SECONDS);
                lastRenderedSecond = fromSecond;
            }

            boolean paused = isPaused();

            boolean allTexturesExist = true;
            // Keys are copied because prefetch threads change the map; one pending longer than 10
            // seconds throws, which the catch below turns into a stopped player.
            if (!pendingPrefetchersByCacheId.isEmpty()) {
//      iterate over all prefetching tasks and see if they are running long
                List<String> backUpKeys = new ArrayList<>(pendingPrefetchersByCacheId.keySet());
                for (String key: backUpKeys) {
                    GlBitmapPrefetcher prefetcher = pendingPrefetchersByCacheId.get(key);
                    if (prefetcher == null) {
                        continue;
                    }

                    Long prefetchStartedAt = prefetcher.getStartedPrefetchTime();
                    if (prefetchStartedAt != null && System.currentTimeMillis() - prefetchStartedAt > 10000) {
                        throw new RuntimeException("Waiting over 10 seconds for [" + prefetcher + "], user is probably seeing an infinite progress bar");
                    }
                }

                // Any prefetch still pending means bitmap textures are not all ready.
                allTexturesExist = pendingPrefetchersByCacheId.isEmpty();
            }

//      if video providers have finished preparing, we still need to see if all of them have made some progress, otherwise the clock will pass some of them by
            for (GlVideoProvider provider: scriptData.videoProviders) {
                if (!allTexturesExist) {
                    break;
                }

                List<GlScriptVideoObject> listOfObjects = scriptData.videoObjectsByProvider.get(provider);
                for (GlScriptObject object: listOfObjects) {
                    if (!allTexturesExist) {
                        break;
                    }
                    boolean isVisible = object.isVisible(playTimeMs);
                    VideoProviderRenderingInfo videoProviderRenderingInfo = scriptData.videoProviderRenderingInfoMap.get(provider);
                    GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
                    // Only objects visible now count; each needs a ready renderer.
                    if (isVisible) {
                        allTexturesExist = videoRenderer != null && videoRenderer.isReady();
                    }
                }
            }

            // Stored for isReadyToPlay, which callers check while paused.
            isReady = allTexturesExist;

            List<GlScriptObject> objectsToShow = null;

            // A zero-duration script has no seconds, so the frame shows the spinner and logs the
            // state.
            if (scriptData.participatingObjectsPerSecond != null && scriptData.participatingObjectsPerSecond.length > 0) {
                objectsToShow = scriptData.participatingObjectsPerSecond[fromSecond];
            } else {
                paused = true;
                allTexturesExist = false;
                HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("No objects to play, probably empty movie"));
            }

            if (paused && !allTexturesExist) {
//        while paused and not everything is ready, show a progress bar
//        while playing, let the script continue even with missing textures
                int elapsedTime = (int)(clock.getCurrentTimeMillis() - progressShowTime);
                // Spinner time loops with the rotate period; at 2350 ms elapsed it is 350.
                int cappedTime = elapsedTime % PROGRESS_ROTATE_TIME_MS;
                if (elapsedTime < PROGRESS_ENTRY_TIME_MS) {
                    bitmapRenderer.draw(progressEntryBitmapObject, progressProviderRenderingInfo, null, progressObjectRenderingInfo, cappedTime, 1);
                } else {
                    bitmapRenderer.draw(progressBitmapObject, progressProviderRenderingInfo, null, progressObjectRenderingInfo, cappedTime, 1);
                }
                invalidateFrame(); // keep the progress animation running
            } else {
                for (GlScriptObject glScriptObject : objectsToShow) {
                    if (glScriptObject.isVisible(playTimeMs)) {
                        drawObject(playTimeMs, scriptData, paused, glScriptObject);
                    }
                }
            }
        } catch (Exception e) {
            // Kept so later frames stop rendering and the error listener is told below.
            glException = e;
        }

        // Runs even after an exception, so hidden videos still pause.
        pauseUnnecessaryMovieRenderers(playTimeMs, scriptData);
    }

    // Waits for all GL commands to complete before listeners run.
    GLES20.glFinish();

    if (glException == null) {
        if (scriptData != null) {
            // Ends only while playing, once play time reaches the last millisecond and the
            // previous frame had not gone past it.
            boolean ended = ((playTimePause == 0) && (playTimeMs >= lastTimeMs) && (lastFrameSinceStartTimeMs <= lastTimeMs));
            lastFrameSinceStartTimeMs = playTimeMs;
            if (onDrawFrameListener != null) {
                onDrawFrameListener.onDrawFrame();
            }

            if (ended) {
                pausePlaying();
                playTimeStart = clock.getCurrentTimeMillis();
                // Leaves the player paused at the last millisecond: start is now minus lastTimeMs
                // and pause is now.
                playTimes.set(playTimeStart - lastTimeMs, playTimeStart); //TODO make atomic?
                if (onPlayEndListener != null) {
                    onPlayEndListener.onPlayEnd();
                }
            }
        }
        // While playing, each frame requests the next one.
        if (!isPaused()) {
            invalidateFrame();
        }
        if (scriptData != null) {
            // Uses the frame's play time to drop renderers and textures outside each provider's
            // window.
            releaseUnusedScriptObjects(scriptData, playTimeMs);
        }
    } else {
        HandledExceptionLoggerFactory.getInstance().logException(glException);
        if (onGlErrorListener != null) {
            onGlErrorListener.onGlError(glException);
        }
    }
  }

  /**
   * Releases each video renderer and bound bitmap texture whose provider's window does not include
   * the current play time; renderers are cleared so they can be created again later.
   */
  private void releaseUnusedScriptObjects(ScriptData scriptData, long currentTime) {
    for (Map.Entry<GlVideoProvider, VideoProviderRenderingInfo> entry : scriptData.videoProviderRenderingInfoMap.entrySet()) {
      VideoProviderRenderingInfo videoProviderRenderingInfo = entry.getValue();
      GlMoviePlayerVideoRenderer renderer = videoProviderRenderingInfo.getVideoRenderer();
      if (renderer != null && shouldReleaseProvider(videoProviderRenderingInfo, currentTime)) {
        // Releases the renderer's textures and the renderer itself.
        renderer.release(true, true);
        videoProviderRenderingInfo.clearVideoRenderer();
        Log.d(TAG, currentTime + ": released " + entry.getKey().getFilePath() + " (times: " + videoProviderRenderingInfo.getFirstAppearanceTime() + " - " + videoProviderRenderingInfo.getLastRemovalTime() + "/" + currentTime + ")");
      }
    }
    for (Map.Entry<BitmapProvider, BitmapProviderRenderingInfo> entry: scriptData.bitmapProviderRenderingInfoMap.entrySet()) {
      BitmapProviderRenderingInfo bitmapProviderRenderingInfo = entry.getValue();
      if (!bitmapProviderRenderingInfo.isTextureBound()) {
        continue;
      }
      if (shouldReleaseProvider(bitmapProviderRenderingInfo, currentTime)) {
        BitmapProvider bitmapProvider = entry.getKey();
        bitmapProvider.releaseBitmap(context);
        bitmapRenderer.release(bitmapProviderRenderingInfo);
        Log.d(TAG, currentTime + ": released " + bitmapProvider.getCacheId() + " (times: " + bitmapProviderRenderingInfo.getFirstAppearanceTime() + " - " + bitmapProviderRenderingInfo.getLastRemovalTime() + "/" + currentTime + ")");
      }
    }
  }

  /**
   * Keeps a provider from 3100 ms before its first show until 100 ms after its last removal; first
   * 10000 and last 15000 keep it from 6900 to 15100.
   */
  private boolean shouldReleaseProvider(ProviderRenderingInfo providerRenderingInfo, long currentTime) {
    return currentTime < (providerRenderingInfo.getFirstAppearanceTime() - 3000L - 100L) || currentTime > providerRenderingInfo.getLastRemovalTime() + 100L;
  }

  private void invalidateFrame() {
    if (frameInvalidator != null) {
      frameInvalidator.invalidate();
    }
  }

  boolean hasScript() {
    return scriptData != null;
  }

  /**
   * Paused: pause minus start; playing: the previous frame's play time, so it lags by up to one
   * frame.
   */
  int getCurrentTime() {
    if (scriptData == null) {
      return 0;
    }
    playTimes.getBoth(progressTimes);
    long startTime = progressTimes[0];
    long endTime = progressTimes[1];
    return isPaused() ? (int)(endTime - startTime) : lastFrameSinceStartTimeMs;
  }

  float getCurrentTimeFactor() {
    if (scriptData == null) {
      return 0f;
    }
    return (float) getCurrentTime() / scriptData.durationMs;
  }

  /**
   * Converted to a fraction of the duration, limited to 0..1, and back to ms in seekToFactor; 4500
   * in a 9000 ms script gives 0.5 and so 4500.
   */
  public void seekToTime(int timeMs) {
    if (scriptData == null) {
      return;
    }
    float timeFactor = (float) timeMs / scriptData.durationMs;
    seekToFactor(Range2F.limit(timeFactor, 0f, 1f));
  }

  public void seekToFactor(float timeFactor) {
    if (scriptData == null) {
      return;
    }
    // Seeking works only while paused; while playing the call is ignored.
    if (!isPaused()) {
      //TODO - just pause automatically
      return;
    }
    int duration = scriptData.durationMs;
    // Clamped to duration - 1 so the seek lands inside the last second.
    int timeMs = Range2F.limit((int) (timeFactor * duration), 0, duration - 1);

    // Start becomes pause minus timeMs, so the paused play time equals timeMs.
    playTimes.setPlayBeforePause(timeMs);
    // Cleared so getCurrentTime and end detection do not use the pre-seek frame time.
    lastFrameSinceStartTimeMs = 0;
    progressShowTime = clock.getCurrentTimeMillis();
    performSeekOnNextFrame = true;
    invalidateFrame();
  }

  /**
   * For each provider whose objects span the seek time, sums the time it has played across its
   * objects up to that point, scales by its speed factor and adds its start offset. Providers not
   * yet started rewind to their offset; finished ones are left alone.
   */
  private void performSeek(int playTimeMs) {
    if (scriptData == null) {
      return;
    }

    for (GlVideoProvider provider : scriptData.videoProviders) {
      // seek each video provider to the appropriate time
      // TODO: what if videos are timed to the ms to directly after each other?
      List<GlScriptVideoObject> videoObjects = scriptData.videoObjectsByProvider.get(provider);

      int minTime = videoObjects.get(0).getShowTime();
      int maxTime = 0;
      for (GlScriptVideoObject videoObject : videoObjects) {
        maxTime = Math.max(maxTime, videoObject.getRemoveTime());
        minTime = Math.min(minTime, videoObject.getShowTime());
      }

      if (minTime <= playTimeMs && maxTime > playTimeMs) {

        // sum the time the provider has played in all its objects up to the seek time
        int timeToPlay = 0;
        // Objects at 0-2000 and 3000-5000 with seek 4000 add the played time of 0-2000 and of
        // 3000-4000; with speed 1, offset 500 and played time equal to span, the seek target is
        // 3500.
        int timeScanned = minTime;
        for (GlScriptVideoObject videoObject : videoObjects) {
          if (videoObject.getRemoveTime() < playTimeMs) {
            // timeScanned stops time covered by overlapping objects from being counted twice.
            if (videoObject.getRemoveTime() > timeScanned) {
              int startTime = Math.max(timeScanned, videoObject.getShowTime());
              timeToPlay += videoObject.calculateTimePlayed(startTime, videoObject.getRemoveTime());
              timeScanned = videoObject.getRemoveTime();
            }
          } else if (videoObject.getShowTime() <= playTimeMs) {
            int startTime = Math.max(timeScanned, videoObject.getShowTime());
            timeToPlay += videoObject.calculateTimePlayed(startTime, playTimeMs);
            break;
          } else {
            break;
          }
        }

          // The renderer is created synchronously if needed so the seek can apply at once.
          ensureVideoHasRenderingInfo(scriptData, videoObjects.get(0), false);
          VideoProviderRenderingInfo videoProviderRenderingInfo = scriptData.videoProviderRenderingInfoMap.get(provider);
          GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
          if (videoRenderer != null) {
            videoRenderer.seekTo((int) (timeToPlay * provider.getSpeedFactor() + provider.getPlayStartOffsetMs()));
          }

      } else if (minTime > playTimeMs) {
        // seek time is before the video starts: rewind to its start offset
        GlMoviePlayerVideoRenderer videoRenderer = scriptData.videoProviderRenderingInfoMap.get(provider).getVideoRenderer();
        if (videoRenderer != null) {
          videoRenderer.seekTo(provider.getPlayStartOffsetMs());
        }
      }

    }
  }

  /**
   * Prefetches objects in seconds fromSecond through toSecond inclusive; seconds past the end are
   * skipped. Bitmaps and mask bitmaps get prefetch threads, and videos without a renderer get a
   * video prefetch thread.
   */
  private void startImagesAndVideosPrefetch(int fromSecond, int toSecond) {
    if (!allowPrefetching) {
      return;
    }

//  prefetching needs the surface dimensions
    if (width == 0 || height == 0) {
      return;
    }

    if (scriptData == null) {
      return;
    }

    // Cleared only after the guards pass, so an early frame without size or script retries later.
    scriptData.initialPrefetchNeeded = false;
    for (int i = fromSecond; i <= toSecond; i++) {
      if (i >= scriptData.participatingObjectsPerSecond.length) {
        continue;
      }
      for (GlScriptObject glScriptObject : scriptData.participatingObjectsPerSecond[i]) {
        if (glScriptObject instanceof GlScriptBitmapObject) {
          GlScriptBitmapObject glScriptBitmapObject = (GlScriptBitmapObject) glScriptObject;
          startBitmapPrefetchThread(scriptData, glScriptBitmapObject.getBitmapProvider());
          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo: glScriptBitmapObject.getDynamicMaskInfos()) {
            startBitmapPrefetchThread(scriptData, dynamicMaskInfo.getDynamicMask().getProvider());
          }
        } else if (glScriptObject instanceof  GlScriptVideoObject) {
          GlScriptVideoObject glScriptVideoObject = (GlScriptVideoObject) glScriptObject;
          GlVideoProvider glVideoProvider = glScriptVideoObject.getVideoProvider();
          VideoProviderRenderingInfo videoProviderRenderingInfo = scriptData.videoProviderRenderingInfoMap.get(glVideoProvider);
          GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
          if (videoRenderer == null) {
              ensureVideoHasRenderingInfo(scriptData, glScriptVideoObject, true);
          }

          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo : glScriptVideoObject.getDynamicMaskInfos()) {
            startBitmapPrefetchThread(scriptData, dynamicMaskInfo.getDynamicMask().getProvider());
          }

        }
      }
    }
  }

  /**
   * Creates a provider's renderer at most once until it is cleared, guarded by initNeverCalled
   * across threads. Prefetch hands creation to a thread; otherwise it is built here. IO or memory
   * failures install a missing-video renderer, so drawing still has a renderer that reports the
   * failure reason.
   */
  private void ensureVideoHasRenderingInfo(ScriptData scriptData, GlScriptVideoObject glScriptVideoObject, boolean prefetch) {
    GlVideoProvider glVideoProvider = glScriptVideoObject.getVideoProvider();
    if (glVideoProvider == null) {
      return;
    }
    VideoProviderRenderingInfo videoProviderRenderingInfo = scriptData.videoProviderRenderingInfoMap.get(glVideoProvider);
    if (videoProviderRenderingInfo.getVideoRenderer() == null && videoProviderRenderingInfo.initNeverCalled()) {
      if (prefetch) {
        GlVideoPrefetcher prefetcher = new GlVideoPrefetcher(glContextFields, glVideoProvider, width, height, clock, videoProviderProgramIds, videoProviderRenderingInfo);
        new Thread(prefetcher).start();
      } else {
        try {
          videoProviderRenderingInfo.setVideoRenderer(new GlMoviePlayerVideoRenderer(clock, glVideoProvider, videoProviderProgramIds, width, height));
          Log.d(TAG, "Had to initialize video renderer in runtime as it wasn't prefetched for: " + glVideoProvider.getFilePath() + ":" + glVideoProvider.getPlayStartOffsetMs());
        } catch (IOException e) {
          HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Couldn't load user video. Assuming the user deleted it. " + e.getMessage() + " " + glVideoProvider.getFilePath()));
          videoProviderRenderingInfo.setVideoRenderer(new GlMoviePlayerVideoRendererMissingVideo(MediaLoadFailureReason.FILE_NOT_FOUND));
        } catch (OutOfMemoryError e) {
          HandledExceptionLoggerFactory.getInstance().logException(e);
          videoProviderRenderingInfo.setVideoRenderer(new GlMoviePlayerVideoRendererMissingVideo(MediaLoadFailureReason.OUT_OF_MEMORY));
        }
      }
    }
  }

  /**
   * Starts a prefetch only when the provider has no texture and no prefetch for its cache id is
   * pending.
   */
  private void startBitmapPrefetchThread(ScriptData scriptData, BitmapProvider bitmapProvider) {
    BitmapProviderRenderingInfo bitmapProviderRenderingInfo = scriptData.bitmapProviderRenderingInfoMap.get(bitmapProvider);
    if (!bitmapProviderRenderingInfo.isTextureBound()) {
      String id = bitmapProvider.getCacheId();
      if (!pendingPrefetchersByCacheId.containsKey(id)) {
        Log.debugAssert(glContextFields != null, "Can't prefetch bitmaps without ready glContext to share with");

        GlBitmapPrefetcher prefetcher = new GlBitmapPrefetcher(glContextFields, context, bitmapProvider, getBitmapProviderMaxWidthScaleFactor(scriptData, bitmapProvider), width, height, bitmapProviderRenderingInfo, pendingPrefetchersByCacheId);
        try {
          // Failing to start a thread is only logged; the texture stays unbound and a later call
          // retries.
          new Thread(prefetcher).start();
        } catch (OutOfMemoryError e) {
          Log.w(TAG, "OOM when trying to create a prefetcher thread.");
        }
      }
    }
  }

  /**
   * Largest width factor among bitmap objects using the provider, divided by their cut width.
   * Factor 1.2 with cut width 0.5 gives 2.4; a provider used only as a mask gets 1, and an unused
   * one 0. Results are cached per cache id.
   */
  private float getBitmapProviderMaxWidthScaleFactor(ScriptData scriptData, BitmapProvider bitmapProvider) {
    String providerId = bitmapProvider.getCacheId();
    if (bitmapMaxWidthFactors.get(providerId) != null) {
      return bitmapMaxWidthFactors.get(providerId);
    }
    float maxFactor = 0;
    for (GlScriptBitmapObject glScriptBitmapObject : scriptData.bitmapObjects) {
      if (glScriptBitmapObject.getBitmapProvider() == bitmapProvider) {
        RectF cutRect = glScriptBitmapObject.getCutRect();
        float viewWidthFactor = 1;
        if (cutRect != null) {
          viewWidthFactor = 1 / cutRect.width();
        }
        maxFactor = Math.max(maxFactor, glScriptBitmapObject.getMaxWidthFactor() * viewWidthFactor);
      } else {
        // TODO make faster without 3 for loops
        for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo: glScriptBitmapObject.getDynamicMaskInfos()) {
          if (dynamicMaskInfo.getDynamicMask().getProvider() == bitmapProvider) {
            maxFactor = Math.max(maxFactor, 1);
          }
        }
      }
    }
    if (maxFactor == 0) {
      // Searched only when no bitmap object matched; stops at the first video mask match, since
      // the result can only be 1.
      for (int i = 0; i < scriptData.videoObjects.size() && maxFactor == 0; i++) {
        GlScriptVideoObject glScriptVideoObject = (GlScriptVideoObject) scriptData.videoObjects.get(i);
        List<GlScriptObject.DynamicMaskInfo> dynamicMaskInfos = glScriptVideoObject.getDynamicMaskInfos();
        for (int j = 0; j < dynamicMaskInfos.size() && maxFactor == 0; j++) {
          GlScriptObject.DynamicMaskInfo dynamicMaskInfo = dynamicMaskInfos.get(j);
          if (dynamicMaskInfo.getDynamicMask().getProvider() == bitmapProvider) {
            maxFactor = Math.max(maxFactor, 1);
          }
        }
      }
    }
    bitmapMaxWidthFactors.put(providerId, maxFactor);
    return maxFactor;
  }

  private Context context;

  // TODO: why is this not called immediately when the animation is ready
  public interface OnDrawFrameListener {
    void onDrawFrame();
  }

  public interface OnPlayEndListener {
    void onPlayEnd();
  }

  public interface OnGlErrorListener {
    void onGlError(Exception exception);
  }

  public interface FrameInvalidator {
    void invalidate();
  }

  public enum FileType { PHOTO, VIDEO}

  /**
   * Synchronized so threads calling start, pause and seek and the GL thread always see a
   * consistent start and pause pair.
   */
  private static class PlayTimes {
    private long playStartTimeMs;
    private long pauseTimeMs;

    public synchronized void set(long playStartTime, long pauseTime) {
      this.playStartTimeMs = playStartTime;
      this.pauseTimeMs = pauseTime;
    }

    public synchronized long getPlayStartTime() {
      return playStartTimeMs;
    }

    public synchronized long getPauseTime() {
      return pauseTimeMs;
    }

    public synchronized void setPlayStartTime(long playStartTime) {
      playStartTimeMs = playStartTime;
    }

    public synchronized void setPauseTime(long pauseTime) {
      pauseTimeMs = pauseTime;
    }

    public synchronized void getBoth(long[] result) {
      result[0] = playStartTimeMs;
      result[1] = pauseTimeMs;
    }

    /**
     * Keeps the pause time and moves the start so paused play time equals millis; pause 20000 and
     * millis 4500 give start 15500.
     */
    public synchronized void setPlayBeforePause(int millis) {
      playStartTimeMs = pauseTimeMs - millis;
    }
  }

  /**
   * Per-object cut buffers and the mask texture id for this frame; refreshDynamicMaskInfo resets
   * the mask id to 0 before each draw.
   */
  static class ObjectRenderingInfo {
    private FloatBuffer cutVertexBuffer = null;
    private FloatBuffer cutTextureCoordinates = null;
    private int dynamicMaskTextureId = 0;

    FloatBuffer getCutTextureCoordinates() {
      return cutTextureCoordinates;
    }

    void setCutTextureCoordinates(FloatBuffer coordinates) {
      cutTextureCoordinates = coordinates;
    }

    FloatBuffer getCutVertexBuffer() {
      return cutVertexBuffer;
    }

    void setCutVertexBuffer(FloatBuffer vertexBuffer) {
      cutVertexBuffer = vertexBuffer;
    }

    public int getDynamicMaskTextureId() {
      return dynamicMaskTextureId;
    }

    public void setDynamicMaskTextureId(int dynamicMaskTextureId) {
      this.dynamicMaskTextureId = dynamicMaskTextureId;
    }
  }

  /**
   * Drains every queued script: releases each bitmap, optionally deletes its texture, and releases
   * video renderers with the given flags. Texture deletion needs the GL thread, which is why
   * onDrawFrame passes true and destroy passes false.
   */
  private void releaseUnusedScripts(boolean unloadTextures, boolean releaseVideoRenderer) {
    while (scriptsToRelease.size() > 0) {
      ScriptData releasedData = scriptsToRelease.remove(0);
      for (BitmapProvider bitmapProvider : releasedData.bitmapProviderRenderingInfoMap.keySet()) {
        bitmapProvider.releaseBitmap(context);
        if (unloadTextures) {
          BitmapProviderRenderingInfo bitmapProviderRenderingInfo = releasedData.bitmapProviderRenderingInfoMap.get(bitmapProvider);
          if (bitmapProviderRenderingInfo != null) {
            bitmapRenderer.release(bitmapProviderRenderingInfo);
          }
        }
      }
      // Maps are cleared only after their entries are released, so no renderer or texture is lost
      // unreleased.
      releasedData.bitmapProviderRenderingInfoMap.clear();
      for (GlVideoProvider videoProvider : releasedData.videoProviders) {
        VideoProviderRenderingInfo videoProviderRenderingInfo = releasedData.videoProviderRenderingInfoMap.get(videoProvider);
        GlMoviePlayerVideoRenderer videoRenderer = videoProviderRenderingInfo.getVideoRenderer();
        if (videoRenderer != null) {
          videoRenderer.release(unloadTextures, releaseVideoRenderer);
        }
      }

      // first release GL buffers and then clear obj references
      releasedData.videoProviders.clear();
      releasedData.videoProviderRenderingInfoMap.clear();
    }
  }
}
