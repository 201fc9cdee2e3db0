package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.ixneren.android.opengl.OpenGLUtil;

import java.nio.FloatBuffer;

/**
 * Draws the bitmap objects of a GL movie as textured quads with OpenGL ES 2.
 */
class GlMoviePlayerBitmapRenderer {
  /**
   * Corners in the order of {@link TilesBitmapProvider#getTileTextureCoordinates}: right-bottom,
   * left-bottom, right-top, left-top. Texture v runs upward (1 is the top row of the bitmap), so
   * the shaders flip it to the row order GLUtils uploads.
   */
  private static final float[] FULL_TEXTURE_COORDINATES = {1, 0, 0, 0, 1, 1, 0, 1};

  private static final String VERTEX_SHADER =
      "uniform mat4 uMVPMatrix;\n" +
      "attribute vec4 aPosition;\n" +
      "attribute vec2 aTextureCoord;\n" +
      "attribute vec2 aMaskCoord;\n" +
      "varying vec2 vTextureCoord;\n" +
      "varying vec2 vMaskCoord;\n" +
      "void main() {\n" +
      "  gl_Position = uMVPMatrix * aPosition;\n" +
      "  vTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);\n" +
      "  vMaskCoord = vec2(aMaskCoord.x, 1.0 - aMaskCoord.y);\n" +
      "}\n";

  // Bitmaps are uploaded premultiplied, so alpha and mask scale all four channels.
  private static final String FRAGMENT_SHADER =
      "precision mediump float;\n" +
      "uniform sampler2D sTexture;\n" +
      "uniform sampler2D sMask;\n" +
      "uniform float uAlpha;\n" +
      "uniform float uUseMask;\n" +
      "varying vec2 vTextureCoord;\n" +
      "varying vec2 vMaskCoord;\n" +
      "void main() {\n" +
      "  float mask = uUseMask > 0.5 ? texture2D(sMask, vMaskCoord).a : 1.0;\n" +
      "  gl_FragColor = texture2D(sTexture, vTextureCoord) * (uAlpha * mask);\n" +
      "}\n";

  private Context context;
  private int width;
  private int height;
  private int program;
  private int mvpMatrixHandle;
  private int positionHandle;
  private int textureCoordHandle;
  private int maskCoordHandle;
  private int textureHandle;
  private int maskHandle;
  private int alphaHandle;
  private int useMaskHandle;

  private FloatBuffer fullTextureCoordinates = OpenGLUtil.createFloatBuffer(FULL_TEXTURE_COORDINATES);
  private float[] projectionMatrix = new float[16];
  private float[] modelMatrix = new float[16];
  private float[] mvpMatrix = new float[16];
  private float[] position = new float[2];

  GlMoviePlayerBitmapRenderer(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Builds the program. Runs on the GL thread once its surface exists.
   */
  void create() {
    program = OpenGLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
    textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
    maskCoordHandle = GLES20.glGetAttribLocation(program, "aMaskCoord");
    textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
    maskHandle = GLES20.glGetUniformLocation(program, "sMask");
    alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
    useMaskHandle = GLES20.glGetUniformLocation(program, "uUseMask");
    OpenGLUtil.checkGlError("bitmap renderer program");
  }

  void onSurfaceChanged(int width, int height) {
    this.width = width;
    this.height = height;
    setProjection(projectionMatrix, width, height);
  }

  /**
   * x runs from -1 to 1 across the view and y from -height/width to height/width.
   */
  static void setProjection(float[] projectionMatrix, int width, int height) {
    float vp = (float) height / width;
    Matrix.orthoM(projectionMatrix, 0, -1, 1, -vp, vp, -1, 1);
  }

  /**
   * Places a quad of half width 1 at the object's position, scale and rotation at the time factor.
   */
  static void setModelMatrix(float[] modelMatrix, GlScriptObject object, float timeFactor, float[] position) {
    object.getPositionAt(timeFactor, position);
    float scale = object.getScaleXAt(timeFactor);
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.translateM(modelMatrix, 0, position[0], position[1], 0);
    // Positive degrees turn clockwise on the screen, as Canvas rotations do.
    Matrix.rotateM(modelMatrix, 0, -object.getRotateZAt(timeFactor), 0, 0, 1);
    Matrix.scaleM(modelMatrix, 0, scale, scale * object.getScaleYAt(timeFactor), 1);
  }

  /**
   * @return a quad of half width 1 and the given width to height ratio, in the corner order of
   * FULL_TEXTURE_COORDINATES
   */
  static FloatBuffer createQuad(float aspectRatio) {
    float h = 1 / aspectRatio;
    return OpenGLUtil.createFloatBuffer(new float[] {1, -h, -1, -h, 1, h, -1, h});
  }

  void draw(GlScriptBitmapObject object, GlMoviePlayer.BitmapProviderRenderingInfo providerRenderingInfo,
            GlMoviePlayer.BitmapProviderRenderingInfo maskProviderRenderingInfo,
            GlMoviePlayer.ObjectRenderingInfo objectRenderingInfo, int playTimeMs, float maxWidthFactor) {
    BitmapProvider provider = object.getBitmapProvider();
    if (!providerRenderingInfo.isTextureBound()) {
      // Not prefetched: load it here, at the size the largest scale of the object needs.
      float factor = Math.min(maxWidthFactor, 2f);
      loadGlTexture(context, providerRenderingInfo, provider, (int) (width * factor), (int) (height * factor));
      if (!providerRenderingInfo.isTextureBound()) {
        // the provider keeps the failure reason
        return;
      }
    }

    float timeFactor = object.timeToTimeFactor(playTimeMs);
    float alpha = object.getAlphaAt(timeFactor);

    FloatBuffer vertices = providerRenderingInfo.getVertexBuffer();
    FloatBuffer textureCoordinates = fullTextureCoordinates;
    if (object instanceof GlScriptAnimatedBitmapObject) {
      TilesBitmapProvider tilesProvider = (TilesBitmapProvider) provider;
      textureCoordinates = tilesProvider.getTileTextureCoordinates(((GlScriptAnimatedBitmapObject) object).getTileIndexAt(playTimeMs));
    }
    RectF cutRect = object.getCutRect();
    if (cutRect != null) {
      if (objectRenderingInfo.getCutVertexBuffer() == null) {
        objectRenderingInfo.setCutVertexBuffer(createQuad(provider.getWidthToHeightRatio(context) * cutRect.width() / cutRect.height()));
        objectRenderingInfo.setCutTextureCoordinates(OpenGLUtil.createFloatBuffer(new float[] {
            cutRect.right, 1 - cutRect.bottom, cutRect.left, 1 - cutRect.bottom,
            cutRect.right, 1 - cutRect.top, cutRect.left, 1 - cutRect.top}));
      }
      vertices = objectRenderingInfo.getCutVertexBuffer();
      textureCoordinates = objectRenderingInfo.getCutTextureCoordinates();
    }

    FloatBuffer maskCoordinates = null;
    GlScriptObject.DynamicMaskInfo maskInfo = object.getActiveDynamicMaskInfo(playTimeMs);
    if (maskInfo != null && maskProviderRenderingInfo != null && objectRenderingInfo.getDynamicMaskTextureId() != 0) {
      DynamicMask.DynamicMaskRenderingInfo maskRenderingInfo = maskInfo.getDynamicMask().getRenderingInfo();
      maskInfo.getDynamicMask().setActiveTime(maskRenderingInfo, playTimeMs - maskInfo.getStartTime());
      maskCoordinates = maskRenderingInfo.getTileTextureCoordinates();
    }

    GLES20.glUseProgram(program);
    if (alpha < 1 || object.hasTransparentArea() || maskCoordinates != null) {
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    } else {
      GLES20.glDisable(GLES20.GL_BLEND);
    }

    setModelMatrix(modelMatrix, object, timeFactor, position);
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
    GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
    GLES20.glUniform1f(alphaHandle, alpha);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, providerRenderingInfo.getGlTextureId());
    GLES20.glUniform1i(textureHandle, 0);

    setAttribute(positionHandle, vertices);
    setAttribute(textureCoordHandle, textureCoordinates);
    if (maskCoordinates != null) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, objectRenderingInfo.getDynamicMaskTextureId());
      GLES20.glUniform1i(maskHandle, 1);
      setAttribute(maskCoordHandle, maskCoordinates);
    } else {
      GLES20.glDisableVertexAttribArray(maskCoordHandle);
    }
    GLES20.glUniform1f(useMaskHandle, maskCoordinates != null ? 1 : 0);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    OpenGLUtil.checkGlError("draw bitmap " + provider.getCacheId());
  }

  static void setAttribute(int handle, FloatBuffer buffer) {
    // The tile buffers are left at their end by put(), so read from the start.
    buffer.position(0);
    GLES20.glVertexAttribPointer(handle, 2, GLES20.GL_FLOAT, false, 0, buffer);
    GLES20.glEnableVertexAttribArray(handle);
  }

  /**
   * Deletes the texture of the provider. Runs on the GL thread.
   */
  void release(GlMoviePlayer.BitmapProviderRenderingInfo renderingInfo) {
    int textureId = renderingInfo.getGlTextureId();
    if (textureId != 0) {
      GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
      renderingInfo.setGlTextureId(0);
    }
  }

  /**
   * Loads the provider's bitmap for a view of width x height and uploads it to a new texture. Runs
   * on the GL thread or on a prefetch thread sharing its context. Leaves the texture unbound when
   * the bitmap can't be loaded; the provider then holds the failure reason.
   */
  static void loadGlTexture(Context context, GlMoviePlayer.BitmapProviderRenderingInfo renderingInfo,
                            BitmapProvider provider, int width, int height) {
    Bitmap bitmap = provider.loadBitmap(context, width, height);
    if (bitmap == null) {
      return;
    }

    int[] textureIds = new int[1];
    GLES20.glGenTextures(1, textureIds, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    OpenGLUtil.checkGlError("texImage2D " + provider.getCacheId());
    // A prefetch thread's texture must be complete before the GL thread sees its id.
    GLES20.glFinish();

    renderingInfo.setVertexBuffer(createQuad(provider.getWidthToHeightRatio(context)));
    renderingInfo.setGlTextureId(textureIds[0]);
  }
}
