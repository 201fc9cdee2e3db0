package com.ixneren.android.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.ixneren.common.android.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Open GL common functions.
 */
public abstract class OpenGLUtil {
	public static final String GL_THREAD_PREFIX = "GLThread";

	/**
	 * The check goes by thread name only, so any thread whose name starts with GL_THREAD_PREFIX
	 * passes.
	 */
	public static void verifyOnGlThread() {
		String threadName = Thread.currentThread().getName();
		Log.debugAssert(threadName.startsWith(GL_THREAD_PREFIX), "Must perform this from Gl Thread. Current thread ["
				+ threadName + "]");
	}

	/**
	 * Makes a native float buffer from the given float array.
	 */
	public static FloatBuffer createFloatBuffer(float[] arr) {
		// GL reads vertex data from a direct buffer in native byte order, at 4 bytes per float;
		// e.g. 6 floats allocate 24 bytes.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(arr.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer res = byteBuf.asFloatBuffer();
		res.put(arr);
		// Rewinds after put() so readers start at the first element.
		res.position(0);
		return res;
	}

	/**
	 * Single bytes have no byte order, so nativeOrder is not needed here.
	 */
	public static ByteBuffer createByteBuffer(byte[] arr) {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(arr.length);
		byteBuf.put(arr);
		byteBuf.position(0);
		return byteBuf;
	}

	/**
	 * Makes a native short buffer from the given short array.
	 */
	public static ShortBuffer createShortBuffer(short[] arr) {
		// At 2 bytes per short, e.g. 3 indices allocate 6 bytes.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(arr.length * 2);
		byteBuf.order(ByteOrder.nativeOrder());
		ShortBuffer res = byteBuf.asShortBuffer();
		res.put(arr);
		res.position(0);
		return res;
	}

	/**
	 * Loads a texture from raw resources, and binds it to the given texture id
	 * 
	 * @param context
	 *            - The activity context
	 * @param resourceId
	 *            - The id of the resource to create texture from
	 * @param textureId
	 *            - The id to assign this texture to
	 * @return Memory size of loaded texture, in bytes
	 */
	public static long loadTexture(GL10 gl, Context context, int resourceId, int textureId) {
		InputStream t = context.getResources().openRawResource(resourceId);
		Bitmap bmp = null;
		long memsize = 0;
		try {
			// The resource must decode to a bitmap, because the next line dereferences the result.
			bmp = BitmapFactory.decodeStream(t);
			// Counts 4 bytes per pixel, e.g. 256x256 gives 262144. The product is int, so it fits
			// only while width*height*4 stays within the int range, about 23170x23170.
			memsize = bmp.getWidth() * bmp.getHeight() * 4;
		} finally {
			// The stream is closed before the upload. A close failure is ignored because the
			// bitmap has already been decoded.
			try {
				t.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
		loadTexture(gl, bmp, textureId);
		// Recycling right after the upload is possible because texImage2D copies the pixels into
		// GL.
		bmp.recycle();
		return memsize;
	}

	/**
	 * Needs a current GL context on the calling thread. Only mip level 0 is uploaded.
	 */
	public static void loadTexture(GL10 gl, Bitmap bmp, int textureId) {
		// Bind to the texture in OpenGL
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Set filtering
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// The default minification filter expects mipmaps. LINEAR lets the texture render with
		// level 0 alone.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// Load the bitmap into the bound texture.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
	}

	/**
	 * Clears glError register
	 */
	public static void clearGlError() {
		// Each glGetError call returns one pending error and clears it. Calling this before an
		// operation lets checkGlError report that operation's own error.
		GLES20.glGetError();
	}

	/**
	 * throws a RuntimeException if glError is not 0
	 * 
	 * @param op
	 *            name of operation being done. Will be printed with error
	 *            message
	 */
	public static void checkGlError(String op) {
		checkGlError(op, false);
	}

	/**
	 * When onlyWarning is set, the error is logged and execution continues; otherwise it throws.
	 * In both cases the error that was read is cleared.
	 */
	public static void checkGlError(String op, boolean onlyWarning) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			String errorMessage = GLU.gluErrorString(error);
			RuntimeException exception = new RuntimeException(op + ": glError " + error + ": " + errorMessage);
			if (onlyWarning) {
				Log.w(TAG, "Lenient check for GL error failed", exception);
			} else {
				throw exception;
			}
		}
	}

	private static final String TAG = OpenGLUtil.class.getSimpleName();

	/**
	 * Returns 0 if the shader can't be created or fails to compile. A shader that fails to compile
	 * is deleted first.
	 */
	public static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + shaderType + ":");
			Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		
		}
		return shader;
	}

	/**
	 * Returns 0 if either shader fails, program creation fails, or linking fails, so callers must
	 * test for 0.
	 */
	public static int createProgram(String vertexShaderSource, String fragmentShaderSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
		if (vertexShader == 0) {
			return 0;
		}

		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
		if (fragmentShader == 0) {
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);

			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: ");
				Log.e(TAG, GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		return program;
	}

	public static boolean supportsOpenGLES20(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

		// reqGlEsVersion holds the major version in its high 16 bits and the minor in the low 16,
		// so 0x20000 means 2.0.
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}

	/**
	 * 
	 * @param p1
	 *            A point on the plane (3 dimensions vector)
	 * @param p2
	 *            other point on the plane
	 * @param p3
	 *            other point on the plane
	 * @param planeParameters
	 *            output: the plane ax + by + cz + d = 0 parameters (a, b, c, d)
	 */
	public static void computePlaneParameters(float[] p1, float[] p2, float[] p3, float[] planeParameters) {
		// Cross product of p2-p1 and p3-p1, with d chosen so p1 lies on the plane. E.g. (0,0,0),
		// (1,0,0), (0,0,1) give (0,-1,0,0), the plane y = 0. Collinear points give a = b = c = 0.
		float a = (p2[1] - p1[1]) * (p3[2] - p1[2]) - (p2[2] - p1[2]) * (p3[1] - p1[1]);
		float b = (p2[2] - p1[2]) * (p3[0] - p1[0]) - (p2[0] - p1[0]) * (p3[2] - p1[2]);
		float c = (p2[0] - p1[0]) * (p3[1] - p1[1]) - (p2[1] - p1[1]) * (p3[0] - p1[0]);
		float d = -(a * p1[0] + b * p1[1] + c * p1[2]);

		planeParameters[0] = a;
		planeParameters[1] = b;
		planeParameters[2] = c;
		planeParameters[3] = d;

	}

	/**
	 * Calculate the shadow matrix based on the floor plane and light position.
	 */
	public static void computeShadowMatrix(float[] planeParameters, float[] light, float[] shadowProjMatrix) {
		// Builds dot*I - light*plane^T in column-major order, index column*4 + row, as OpenGL
		// expects. light needs 4 entries and the output needs 16.
		final float dot = planeParameters[0] * light[0] + planeParameters[1] * light[1] + planeParameters[2] * light[2]
				+ planeParameters[3] * light[3];
		shadowProjMatrix[0] = dot - light[0] * planeParameters[0];
		shadowProjMatrix[4] = -light[0] * planeParameters[1];
		shadowProjMatrix[8] = -light[0] * planeParameters[2];
		shadowProjMatrix[12] = -light[0] * planeParameters[3];

		shadowProjMatrix[1] = -light[1] * planeParameters[0];
		shadowProjMatrix[5] = dot - light[1] * planeParameters[1];
		shadowProjMatrix[9] = -light[1] * planeParameters[2];
		shadowProjMatrix[13] = -light[1] * planeParameters[3];

		shadowProjMatrix[2] = -light[2] * planeParameters[0];
		shadowProjMatrix[6] = -light[2] * planeParameters[1];
		shadowProjMatrix[10] = dot - light[2] * planeParameters[2];
		shadowProjMatrix[14] = -light[2] * planeParameters[3];

		shadowProjMatrix[3] = -light[3] * planeParameters[0];
		shadowProjMatrix[7] = -light[3] * planeParameters[1];
		shadowProjMatrix[11] = -light[3] * planeParameters[2];
		shadowProjMatrix[15] = dot - light[3] * planeParameters[3];
	}

}
