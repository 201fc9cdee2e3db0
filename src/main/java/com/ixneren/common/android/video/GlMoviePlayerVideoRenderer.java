package com.ixneren.common.android.video;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.ixneren.android.opengl.OpenGLUtil;
import com.ixneren.common.Clocks;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.android.media.model.Crop;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * Plays the video of a {@link GlVideoProvider} through a {@link SurfaceVideoPlayer} into an external
 * texture and draws it as a quad with crop, rotation, chroma key, colour matrix and dynamic mask.
 */
class GlMoviePlayerVideoRenderer {
  private static final int PROGRAM_PLAIN = 0;
  private static final int PROGRAM_CHROMA_KEY = 1;

  private static final String VERTEX_SHADER =
      "uniform mat4 uMVPMatrix;\n" +
      "uniform mat4 uTextureMatrix;\n" +
      "attribute vec4 aPosition;\n" +
      "attribute vec4 aTextureCoord;\n" +
      "attribute vec2 aMaskCoord;\n" +
      "varying vec2 vTextureCoord;\n" +
      "varying vec2 vMaskCoord;\n" +
      "void main() {\n" +
      "  gl_Position = uMVPMatrix * aPosition;\n" +
      "  vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" +
      "  vMaskCoord = vec2(aMaskCoord.x, 1.0 - aMaskCoord.y);\n" +
      "}\n";

  private static final String FRAGMENT_SHADER =
      "#extension GL_OES_EGL_image_external : require\n" +
      "precision mediump float;\n" +
      "uniform samplerExternalOES sTexture;\n" +
      "uniform sampler2D sMask;\n" +
      "uniform float uAlpha;\n" +
      "uniform float uUseMask;\n" +
      "uniform mat4 uColorMatrix;\n" +
      "uniform vec4 uColorOffset;\n" +
      "uniform vec3 uKeyColor;\n" +
      "uniform float uKeyThreshold;\n" +
      "uniform float uKeySmoothing;\n" +
      "varying vec2 vTextureCoord;\n" +
      "varying vec2 vMaskCoord;\n" +
      "void main() {\n" +
      "  vec4 color = uColorMatrix * texture2D(sTexture, vTextureCoord) + uColorOffset;\n" +
      "  float a = color.a * uAlpha;\n" +
      "#ifdef CHROMA_KEY\n" +
      "  a *= smoothstep(uKeyThreshold, uKeyThreshold + uKeySmoothing, distance(color.rgb, uKeyColor));\n" +
      "#endif\n" +
      "  if (uUseMask > 0.5) a *= texture2D(sMask, vMaskCoord).a;\n" +
      "  gl_FragColor = vec4(color.rgb * a, a);\n" +
      "}\n";

  private static final float[] IDENTITY_COLOR_MATRIX = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

  private MediaLoadFailureReason loadFailureReason = null;

  private GlVideoProvider videoProvider;
  private SurfaceVideoPlayer videoPlayer;
  private SurfaceTexture surfaceTexture;
  private int textureId;
  private int program;
  private boolean hasChromaKey;

  private final Object frameLock = new Object();
  private boolean frameAvailable = false;
  private volatile boolean hasFrame = false;
  private boolean isPlaying = false;
  private int pendingFramePresentationTimeMs;

  private float[] projectionMatrix = new float[16];
  private float[] modelMatrix = new float[16];
  private float[] mvpMatrix = new float[16];
  private float[] surfaceTextureMatrix = new float[16];
  private float[] cropMatrix = new float[16];
  private float[] textureMatrix = new float[16];
  private float[] position = new float[2];
  private float[] colorMatrix = new float[20];
  private float[] glColorMatrix = new float[16];
  private float[] colorOffset = new float[4];
  private float[] keyColor = new float[4];
  private FloatBuffer vertices;
  private FloatBuffer textureCoordinates = OpenGLUtil.createFloatBuffer(new float[] {1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1});

  /**
   * For renderers that play nothing, see {@link GlMoviePlayerVideoRendererMissingVideo}.
   */
  GlMoviePlayerVideoRenderer() {
  }

  /**
   * Runs on the GL thread or on a prefetch thread sharing its context.
   * @param programIds shader programs by variant, shared by the renderers of one player
   * @throws IOException when the video file can't be read
   */
  GlMoviePlayerVideoRenderer(Clocks.Clock clock, GlVideoProvider videoProvider, Map<Integer, Integer> programIds, int width, int height) throws IOException {
    this.videoProvider = videoProvider;
    onSurfaceChanged(width, height);

    videoPlayer = new SurfaceVideoPlayer(clock);
    videoPlayer.setDataSource(videoProvider.getFilePath());

    hasChromaKey = videoProvider.hasChromakey();
    int variant = hasChromaKey ? PROGRAM_CHROMA_KEY : PROGRAM_PLAIN;
    synchronized (programIds) {
      Integer programId = programIds.get(variant);
      if (programId == null) {
        programId = OpenGLUtil.createProgram(VERTEX_SHADER, (hasChromaKey ? "#define CHROMA_KEY\n" : "") + FRAGMENT_SHADER);
        programIds.put(variant, programId);
      }
      program = programId;
    }

    int[] textureIds = new int[1];
    GLES20.glGenTextures(1, textureIds, 0);
    textureId = textureIds[0];
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    OpenGLUtil.checkGlError("video texture");

    surfaceTexture = new SurfaceTexture(textureId);
    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
      @Override
      public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
          frameAvailable = true;
        }
      }
    });
    Matrix.setIdentityM(surfaceTextureMatrix, 0);

    videoPlayer.setSpeedFactor(videoProvider.getSpeedFactor());
    videoPlayer.setSurface(new Surface(surfaceTexture));
    videoPlayer.setOnPreparedListener(new SurfaceVideoPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(SurfaceVideoPlayer mediaPlayer) {
      }

      @Override
      public void onErrorPreparing(Exception e) {
        setLoadFailureReason(MediaLoadFailureReason.FILE_NOT_FOUND);
        // nothing will come: let the script play on without this video
        hasFrame = true;
      }
    });
    // While playing, the decoder waits until the frame before was latched, so none is skipped.
    videoPlayer.setFrameSyncChecker(new SurfaceVideoPlayer.FrameSyncChecker() {
      @Override
      public boolean awaitReadyForFrame(int timeoutMs) {
        synchronized (frameLock) {
          if (frameAvailable) {
            try {
              frameLock.wait(timeoutMs);
            } catch (InterruptedException e) {
              // checked again by the caller
            }
          }
          return !frameAvailable;
        }
      }
    });
    try {
      videoPlayer.prepare();
    } catch (RuntimeException e) {
      // no video track in the file: unreadable as a video, like a missing one
      release(true, true);
      throw new IOException(e);
    }
    seekTo(videoProvider.getPlayStartOffsetMs());
  }

  protected void setLoadFailureReason(MediaLoadFailureReason reason) {
    loadFailureReason = reason;
  }

  public MediaLoadFailureReason getLoadFailureReason() {
    return loadFailureReason;
  }

  void onSurfaceChanged(int width, int height) {
    GlMoviePlayerBitmapRenderer.setProjection(projectionMatrix, width, height);
  }

  /**
   * Latches the newest decoded frame into the texture. Runs on the GL thread.
   * @return true if a new frame was latched
   */
  public boolean updateFrame() {
    synchronized (frameLock) {
      if (!frameAvailable) {
        return false;
      }
      surfaceTexture.updateTexImage();
      surfaceTexture.getTransformMatrix(surfaceTextureMatrix);
      pendingFramePresentationTimeMs = (int) (surfaceTexture.getTimestamp() / 1000000 / videoProvider.getSpeedFactor());
      frameAvailable = false;
      hasFrame = true;
      frameLock.notifyAll();
      return true;
    }
  }

  /**
   * @return the presentation time of the last latched frame, in the player's (speed-scaled) ms
   */
  int getPendingFramePresentationTimeMs() {
    return pendingFramePresentationTimeMs;
  }

  /**
   * @return true once a first frame can be drawn
   */
  public boolean isReady() {
    return hasFrame;
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public void pausePlaying() {
    if (isPlaying) {
      videoPlayer.pause();
      isPlaying = false;
    }
  }

  void updatePlayState(boolean shouldPause) {
    if (shouldPause) {
      pausePlaying();
    } else if (!isPlaying && videoPlayer != null) {
      videoPlayer.start();
      isPlaying = true;
    }
  }

  /**
   * @param timeMs the position in the video file
   */
  public void seekTo(int timeMs) {
    isPlaying = false;
    // the player counts in time divided by the speed factor
    pendingFramePresentationTimeMs = (int) (timeMs / videoProvider.getSpeedFactor());
    videoPlayer.seekToMs(pendingFramePresentationTimeMs);
  }

  /**
   * Stops the decoder.
   * @param unloadTextures also delete the texture (GL thread only)
   * @param releaseVideoRenderer also release the surface texture
   */
  public void release(boolean unloadTextures, boolean releaseVideoRenderer) {
    videoPlayer.stop();
    isPlaying = false;
    if (unloadTextures && textureId != 0) {
      GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
      textureId = 0;
    }
    if (releaseVideoRenderer) {
      surfaceTexture.release();
    }
  }

  public void draw(GlScriptVideoObject object, GlMoviePlayer.ObjectRenderingInfo renderingInfo, int playTimeMs) {
    if (!hasFrame || textureId == 0 || loadFailureReason != null) {
      return;
    }
    float timeFactor = object.timeToTimeFactor(playTimeMs);
    float alpha = object.getAlphaAt(timeFactor);
    if (vertices == null) {
      vertices = GlMoviePlayerBitmapRenderer.createQuad(object.getAspectRatio(null));
      setCropMatrix(cropMatrix, videoProvider.getCrop(), videoProvider.getAspectRatio(), videoProvider.getRotationAngle());
    }

    GLES20.glUseProgram(program);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    GlMoviePlayerBitmapRenderer.setModelMatrix(modelMatrix, object, timeFactor, position);
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
    Matrix.multiplyMM(textureMatrix, 0, surfaceTextureMatrix, 0, cropMatrix, 0);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTextureMatrix"), 1, false, textureMatrix, 0);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);

    // ColorMatrix is row-major 4x5 with offsets in 0..255; GL takes a column-major 4x4 and 0..1.
    if (!object.getColorMatrixAt(timeFactor, colorMatrix)) {
      System.arraycopy(IDENTITY_COLOR_MATRIX, 0, colorMatrix, 0, 20);
    }
    for (int row = 0; row < 4; row++) {
      for (int column = 0; column < 4; column++) {
        glColorMatrix[column * 4 + row] = colorMatrix[row * 5 + column];
      }
      colorOffset[row] = colorMatrix[row * 5 + 4] / 255f;
    }
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColorMatrix"), 1, false, glColorMatrix, 0);
    GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uColorOffset"), 1, colorOffset, 0);

    if (hasChromaKey) {
      // The key of the video time shown: script time since show, at the video's speed and offset.
      ChromaKey chromaKey = videoProvider.getChromaKey((long) ((playTimeMs - object.getShowTime()) * videoProvider.getSpeedFactor()) + videoProvider.getPlayStartOffsetMs());
      chromaKey.toColorVector(keyColor);
      GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uKeyColor"), keyColor[0], keyColor[1], keyColor[2]);
      GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uKeyThreshold"), chromaKey.getThreshold());
      GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uKeySmoothing"), chromaKey.getSmoothing());
    }

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);

    int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
    GlMoviePlayerBitmapRenderer.setAttribute(positionHandle, vertices);
    int textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
    textureCoordinates.position(0);
    GLES20.glVertexAttribPointer(textureCoordHandle, 4, GLES20.GL_FLOAT, false, 0, textureCoordinates);
    GLES20.glEnableVertexAttribArray(textureCoordHandle);

    int maskCoordHandle = GLES20.glGetAttribLocation(program, "aMaskCoord");
    GlScriptObject.DynamicMaskInfo maskInfo = object.getActiveDynamicMaskInfo(playTimeMs);
    boolean useMask = maskInfo != null && renderingInfo.getDynamicMaskTextureId() != 0;
    if (useMask) {
      DynamicMask.DynamicMaskRenderingInfo maskRenderingInfo = maskInfo.getDynamicMask().getRenderingInfo();
      maskInfo.getDynamicMask().setActiveTime(maskRenderingInfo, playTimeMs - maskInfo.getStartTime());
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderingInfo.getDynamicMaskTextureId());
      GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sMask"), 1);
      GlMoviePlayerBitmapRenderer.setAttribute(maskCoordHandle, maskRenderingInfo.getTileTextureCoordinates());
    } else {
      GLES20.glDisableVertexAttribArray(maskCoordHandle);
    }
    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uUseMask"), useMask ? 1 : 0);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    OpenGLUtil.checkGlError("draw video " + videoProvider.getFilePath());
  }

  /**
   * Maps the quad's texture coordinates (0..1, v upward) to the part of the upright frame the crop
   * window shows, then to the frame as decoded, before its rotation.
   *
   * The crop's path is its window, in units of the window's width over the frame; its image
   * centre is the window's centre in fractions of the frame (y downward) and its image scale the
   * window's width as a fraction of the frame's width.
   */
  static void setCropMatrix(float[] matrix, Crop crop, float frameAspectRatio, int rotationDegrees) {
    Matrix.setIdentityM(matrix, 0);
    Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
    Matrix.rotateM(matrix, 0, rotationDegrees, 0, 0, 1);
    Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    if (crop != null && crop.getGeneralPath() != null) {
      RectF box = crop.getGeneralPath().getBoundingRect();
      float width = crop.getImageScale() * box.width();
      float height = crop.getImageScale() * box.height() * frameAspectRatio;
      Matrix.translateM(matrix, 0, crop.getImageCenterX(), 1 - crop.getImageCenterY(), 0);
      Matrix.rotateM(matrix, 0, crop.getImageRotate(), 0, 0, 1);
      Matrix.scaleM(matrix, 0, width, height, 1);
      Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    }
  }
}
