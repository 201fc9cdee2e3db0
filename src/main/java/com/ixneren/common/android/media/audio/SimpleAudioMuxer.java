/*
 * Writes encoder output into a single-track MPEG-4 file, following the encoder's callbacks.
 * onEncodeStart creates the muxer, adds a track with the encoder's output format and starts it;
 * onEncodedData feeds in each encoded buffer; onEncodeEnd stops and releases the muxer. MediaMuxer
 * needs its track added before start and data written only between start and stop, and this
 * callback order provides that.
 */
package com.ixneren.common.android.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxes the compressed audio output data from an Audio Encoder to an MPEG-4 file.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SimpleAudioMuxer implements Encoder.EncoderOutputListener {

  private static final String TAG = "SimpleAudioMuxer";
  private MediaMuxer muxer;
  private String outputPath;
  private int trackIndex;

  public SimpleAudioMuxer(String outputPath) {
    this.outputPath = outputPath;
  }

  @Override
  public void onEncodeStart(Encoder encoder) {
    try {
      muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      MediaFormat outputFormat = encoder.getOutputFormat();
      trackIndex = muxer.addTrack(outputFormat);
      Log.d(TAG, "Muxer created for format " + outputFormat);
      muxer.start();
      Log.d(TAG, "Muxer started");
    } catch (IOException ioe) {
      Log.e(TAG, "Muxer creation failed for " + outputPath + " : " + ioe);
      // The open failure is rethrown unchecked because the listener method cannot declare
      // IOException.
      throw new IllegalStateException("File open failed", ioe);
    }
  }

  @Override
  public void onEncodedData(Encoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, float completedFraction) {
    // completedFraction is ignored; each buffer and its info go straight to the one track.
    muxer.writeSampleData(trackIndex, buffer, bufferInfo);
  }

  @Override
  public void onEncodeEnd(Encoder encoder) {
    muxer.stop();
    muxer.release();
    Log.d(TAG, "File " + outputPath + " size=" + new File(outputPath).length());
  }
}
