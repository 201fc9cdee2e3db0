package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.TimeDuration;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Helper methods for pcm files
 */
public abstract class PcmAudioFile {

  /**
   * Cached probe results shared by all callers. A sampleRate of 0 means not yet probed, so every
   * getter below probes first.
   */
  private static int sampleRate = 0;
  private static int bufferSize = 0;
  private static boolean foundMatchingRecordParams = false;

  /**
   * Absolute sample value below which a sample counts as quiet in removeBackgroundNoiseAndLevel.
   */
  private static final int NOISE_THRESHOLD_VALUE = 700;

  // length in samples of the fades around quiet stretches:
  private static final int NOISE_THRESHOLD_SIDE_SAMPLES = 100;

  // quiet stretches shorter than this many samples are kept as they are:
  private static final int NOISE_THRESHOLD_MIN_SAMPLES = 600;

  /**
   * Peak level the loudest sample is scaled to. A peak of 10000 gives factor 2.8 and a new peak of
   * 28000. A peak of 5000 gives 5.6, which is capped to 4, for a new peak of 20000.
   */
  private static final short AMPLIFY_TARGET = 28000;
  private static final float AMPLIFY_MAX_FACTOR = 4.0f;

  // for processing using buffer:
  private static final int SAMPLES_IN_BUFFER = 4096;

  /**
   * Samples louder than this, positive or negative, count as sound in getSilentTimes.
   */
  private static final int SILENT_TIME_THRESHOLD_VALUE = 2000;

  private PcmAudioFile() {
  }

  /**
   * Gets the first sample rate that can be recorded in mono 16bit, trying
   * 11025, 22050 and 44100 in that order. Falls back to 11025.
   * 
   * @return the sample rate to record with
   */
  public static int getSampleRate() {
    if (sampleRate == 0) {
      for (int possibleSampleRate : new int[] { 11025, 22050, 44100 }) {
        int recordBufferSize = 0;
        int minimumBufferSize = AudioRecord.getMinBufferSize(possibleSampleRate,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
  
        AudioRecord rec = null;
        if (minimumBufferSize != AudioRecord.ERROR_BAD_VALUE) {
          // getBufferSize returns this value, so it is eight times the platform minimum in bytes.
          recordBufferSize = minimumBufferSize * 8;
          try {
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, possibleSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
          } catch (IllegalArgumentException e) {
            rec = null;
          }
        }
  
        // A recorder that fails to initialize is released and the next rate is tried. The working
        // probe recorder is also released, because only its parameters are kept.
        if (rec == null || rec.getState() != AudioRecord.STATE_INITIALIZED) {
          if (rec != null) {
            rec.release();
          }
        } else {
          sampleRate = possibleSampleRate;
          bufferSize = recordBufferSize;
          foundMatchingRecordParams = true;
          rec.release();
          break;
        }
      }
  
      // No rate worked. 11025 is used with 22050 bytes, one second of 16-bit mono.
      // foundMatchingRecordParams stays false, so canRecord returns false.
      if (sampleRate == 0) {
        sampleRate = 11025;
        bufferSize = 2 * sampleRate;
        // probe other configurations; the result does not change the defaults above
        int[] channelConfigs = new int[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO };
        int[] formats = new int[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT };
        boolean found = false;
        for (int possibleSampleRate : new int[] { 11025, 22050, 44100 }) {
          for (int c = 0; !found && c < channelConfigs.length; c++) {
            for (int f = 0; !found && f < formats.length; f++) {
              int channelConfig = channelConfigs[c];
              int format = formats[f];
              int minSize = AudioRecord.getMinBufferSize(possibleSampleRate, channelConfig, format);
              AudioRecord rec = null;
              // getMinBufferSize is not checked for errors here. A negative size makes the
              // constructor throw IllegalArgumentException, which is caught below.
              int recBufferSize = 4 * minSize;
              try {
                rec = new AudioRecord(MediaRecorder.AudioSource.MIC, possibleSampleRate, channelConfig, format,
                    recBufferSize);
              } catch (IllegalArgumentException e) {
                rec = null;
              }
              if (rec != null && rec.getState() == AudioRecord.STATE_INITIALIZED) {
                found = true;
              }
  
              if (rec != null) {
                rec.release();
              }
            }
          }
        }
      }
    }
    return sampleRate;
  }

  public static int getBufferSize() {
    if (sampleRate == 0) {
      getSampleRate();
    }

    return bufferSize;
  }

  /**
   * Checks that this device can record
   * 
   * @return true if this device can record the audio source to byte array
   */
  public static boolean canRecord() {
    if (sampleRate == 0) {
      getSampleRate();
    }
    return foundMatchingRecordParams;
  }

  public static int getDurationMs(File pcmFile) {
    int bytesInSecond = getSampleRate() * 2; // *2 = * short/8bit
    // For example, a 44100-byte file at 11025 Hz gives 44100 * 1000 / 22050 = 2000 ms.
    return (int) (((long) pcmFile.length() * 1000L) / bytesInSecond);
  }

  /**
   * Removes background noise and levels the volume. Quiet stretches of at
   * least NOISE_THRESHOLD_MIN_SAMPLES samples are replaced by silence with
   * short fades around them.
   * 
   * @param rawAudioFile
   *          raw audio data file to process
   * @param preprocessedFile
   *          result file
   * @throws IOException
   *           on file error
   */
  public static void removeBackgroundNoiseAndLevel(File rawAudioFile, File preprocessedFile) throws IOException {
    int maxAmplitude = 0;
    int read;

    // Both passes read big-endian samples, because ByteBuffer defaults to big-endian. This matches
    // DataOutputStream output and PcmAudioRecorder files.
    FileInputStream fis = new FileInputStream(rawAudioFile);
    FileChannel fc = fis.getChannel();
    final int bufferSizeInBytes = 8192;
    final int bufferSizeInSamples = bufferSizeInBytes / 2;
    ByteBuffer buffer = ByteBuffer.allocate(bufferSizeInBytes);

    // first pass, get the maximum for the amplification:
    ((Buffer) buffer).rewind();
    read = fc.read(buffer);
    ((Buffer) buffer).rewind();
    while (read > 0) {
      // read / 2 drops a trailing odd byte. A short final read only consumes the samples it
      // actually filled.
      for (int i = 0; i < bufferSizeInSamples && i < read / 2; i++) {
        short nextSample = buffer.getShort();
        int amplitude = Math.abs(nextSample);
        maxAmplitude = Math.max(maxAmplitude, amplitude);
      }

      ((Buffer) buffer).rewind();
      read = fc.read(buffer);
      ((Buffer) buffer).rewind();
    }

    float factor;
    if (maxAmplitude < AMPLIFY_TARGET) {
      // A file that is all zeros gives an infinite factor, which the cap turns into 4. Because the
      // factor is at most 28000 / max, amplified samples never exceed 28000 and always fit in a
      // short.
      factor = AMPLIFY_TARGET / ((float) maxAmplitude);

      // make sure we're not making a bad situation worse
      factor = (factor > AMPLIFY_MAX_FACTOR) ? AMPLIFY_MAX_FACTOR : factor;
    } else {
      // no need to amplify ...
      factor = 1.0f;
    }

    // reset file position and start processing:
    fc.position(0);

    DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(preprocessedFile)));

    // wasSoundFound false means inside a silent stretch, with newSize samples counted. True means
    // inside sound, with up to NOISE_THRESHOLD_MIN_SAMPLES quiet samples held in oldBuffer.
    // Processing starts in the silent state.
    boolean wasSoundFound = false;

    // oldBuffer holds quiet samples met after sound, newBuffer the last
    // quiet samples met in silence (cyclic, used for the fade in).
    short[] oldBuffer = new short[NOISE_THRESHOLD_MIN_SAMPLES + 1];
    short[] newBuffer = new short[NOISE_THRESHOLD_SIDE_SAMPLES + 1];
    int newIndex = 0;
    int oldSize = 0;
    int newSize = 0;
    float ratio;
    float volumeRatio;
    int bufferIndex;
    short inVal;

    ((Buffer) buffer).rewind();
    read = fc.read(buffer);
    ((Buffer) buffer).rewind();
    while (read > 0) {
      for (int i = 0; i < bufferSizeInSamples && i < read / 2; i++) {
        inVal = buffer.getShort();
        int amplitude = Math.abs(inVal);

        if (!wasSoundFound) {
          if (amplitude < NOISE_THRESHOLD_VALUE) {
            // still silent: count it and keep the latest samples
            newSize++;
            newBuffer[newIndex++] = inVal;
            // Only indices 0..99 of newBuffer are used. newIndex points at the oldest of the last
            // 100 quiet samples.
            newIndex %= NOISE_THRESHOLD_SIDE_SAMPLES;
          } else {
            // old buffer:
            for (int j = 0; j < oldSize; j++) {
              dos.writeShort((int) (oldBuffer[j] * factor));
            }

            if (newSize > 0) {
              // For example, 1000 quiet samples before sound give 900 zeros, then a 100-sample
              // fade-in built from the last 100 quiet samples.
              int fadeSize = Math.min(newSize, NOISE_THRESHOLD_SIDE_SAMPLES);
              newSize -= fadeSize;

              // leave a gap of 0's for the silence
              for (int j = 0; j < newSize; j++) {
                dos.writeShort(0);
              }

              // now fade in, starting from the oldest kept sample:
              bufferIndex = (newIndex + NOISE_THRESHOLD_SIDE_SAMPLES - fadeSize) % NOISE_THRESHOLD_SIDE_SAMPLES;
              for (int j = 0; j < fadeSize; j++) {
                volumeRatio = j / (float) fadeSize;
                dos.writeShort((int) (newBuffer[bufferIndex] * volumeRatio));
                bufferIndex++;
                bufferIndex %= NOISE_THRESHOLD_SIDE_SAMPLES;
              }

              newSize = 0;
            }

            // write current
            dos.writeShort((int) (inVal * factor));

            oldSize = 0;
            wasSoundFound = true;
          }
        } else if (amplitude >= NOISE_THRESHOLD_VALUE) {
          // sound again: flush the quiet samples kept so far
          if (oldSize > 0) {
            for (int j = 0; j < oldSize; j++) {
              dos.writeShort((int) (oldBuffer[j] * factor));
            }
            oldSize = 0;
          }
          dos.writeShort((int) (inVal * factor));
        } else if (oldSize >= NOISE_THRESHOLD_MIN_SAMPLES) {
          // quiet long enough: fade out and go back to silence
          for (int j = 0; j < NOISE_THRESHOLD_SIDE_SAMPLES; j++) {
            ratio = 1 - j / (float) NOISE_THRESHOLD_SIDE_SAMPLES;
            dos.writeShort((int) (inVal * ratio));
          }

          // The 100 fade-out samples stand in for the last 100 of the 600 held samples, so oldSize
          // 600 becomes 500.
          oldSize -= NOISE_THRESHOLD_SIDE_SAMPLES;

          // put last samples in new buffer:
          for (int j = 0; j < NOISE_THRESHOLD_SIDE_SAMPLES; j++) {
            // Keeps the last held samples so a fade-in can follow if sound resumes.
            newBuffer[j] = oldBuffer[oldSize + j];
          }

          // This is 500 held samples plus the current one. With the 100 fade-out samples, all 601
          // inputs are accounted for; the silent stretch later writes them as zeros and fade-in.
          newSize = oldSize + 1;

          // add the new value as well
          newBuffer[0] = inVal;

          oldSize = 0;
          wasSoundFound = false;
          // newBuffer[0] already holds the current sample, so the cyclic fill continues at index
          // 1.
          newIndex = 1;
        } else {
          // A quiet sample inside sound is held back. It is written amplified if sound resumes, or
          // faded out once the stretch reaches NOISE_THRESHOLD_MIN_SAMPLES.
          oldBuffer[oldSize++] = inVal;
        }
      }

      ((Buffer) buffer).rewind();
      read = fc.read(buffer);
      ((Buffer) buffer).rewind();
    }

    // old buffer:
    for (int j = 0; j < oldSize; j++) {
      dos.writeShort((int) (oldBuffer[j] * factor));
    }

    // remaining silence:
    for (int j = 0; j < newSize; j++) {
      dos.writeShort(0);
    }

    // At end of input only one of the two flushes above writes anything: oldSize is 0 in the
    // silent state and newSize is 0 in the sound state. Trailing silence becomes zeros with no
    // fade.
    dos.close();

    fc.close();
    fis.close();
  }

  /**
   * Save pcm as wav file.
   * 
   * @param input
   *          pcm file (mono, 16bit)
   * @param output
   *          wav file
   * @param pitchChange
   *          result pitch change
   */
  public static void saveAsWav(File input, File output, PitchChange pitchChange) throws IOException {
    saveAsWav(input, getSampleRate(), output, pitchChange);
  }

  /**
   * Save pcm as wav file.
   * 
   * After every pitchChange.blockSize samples the next sample is dropped for
   * a higher pitch or written twice for a lower one.
   * 
   * @param input
   *          pcm file (mono, 16bit)
   * @param inSampleRate
   *          sample rate of the pcm file.
   * @param output
   *          wav file
   * @param pitchChange
   *          result pitch change
   * 
   * @throws IOException
   *           on file operation error
   */
  public static void saveAsWav(File input, int inSampleRate, File output, PitchChange pitchChange) throws IOException {
    // The header sizes are computed up front, so they count the samples the loop below writes: one
    // in every blockSize + 1 is dropped or doubled. For example, 11025 samples with COW give
    // 11025 + 2756 = 13781 data samples.
    int lengthInSamples = (int) (input.length() / 2);
    int actualLength = lengthInSamples;
    if (pitchChange != PitchChange.NO_CHANGE) {
      actualLength += (pitchChange.isHigher ? -1 : 1) * (lengthInSamples / (pitchChange.blockSize + 1));
    }

    /*
     * RIFF chunk: "RIFF", chunk size (data length + 36), "WAVE"
     */

    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(output));

    os.write(WAV_RIFF, 0, 4);
    // The RIFF size counts everything after its first 8 bytes: "WAVE" (4), the fmt chunk (8 + 16)
    // and the data chunk header (8). That is the data length + 36.
    int fileSize = (actualLength * 2) + 4 + 8 + 16 + 8;
    writeWavInt(os, fileSize);
    os.write(WAV_WAVE, 0, 4);

    /*
     * format chunk: "fmt " (one space), chunk size 16
     */
    os.write(WAV_FMT, 0, 4);
    writeWavInt(os, 16);

    // wFormatTag: WORD = 1: PCM, uncompressed
    writeWavShort(os, (short) 1);

    // nChannels: WORD = x: Number of channels (1 mono, 2 stereo)
    writeWavShort(os, (short) 1);

    // nSamplesPerSec: DWORD = 11025, 22050, 44100: Sample Rate (samples/second)
    writeWavInt(os, inSampleRate);

    // nAvgBytesPerSec: DWORD = x: Average bytes/second
    writeWavInt(os, inSampleRate * 1 * 2);

    // nBlockAlign: WORD = x: Block Align in bytes = Number of Channels x Bits
    // Per Sample / 8
    writeWavShort(os, (short) 2);

    // wBitsPerSample: WORD = 16: Number of bits per sample
    writeWavShort(os, (short) 16);

    /*
     * data chunk: "data", data size in bytes, then the sample values
     */
    os.write(WAV_DATA, 0, 4);
    writeWavInt(os, actualLength * 2);

    FileInputStream fis = new FileInputStream(input);
    FileChannel fc = fis.getChannel();
    final int bufferSizeInBytes = 8192;
    final int bufferSizeInSamples = bufferSizeInBytes / 2;
    ByteBuffer buffer = ByteBuffer.allocate(bufferSizeInBytes);

    short inVal;
    int read;
    int n;
    // Counts down the samples written since the last drop or duplicate. With blockSize 3, samples
    // 1-3 are written and sample 4 is dropped (higher) or written twice (lower), then the count
    // restarts.
    int sampleLimit = pitchChange.blockSize;
    boolean duplicateSample = !pitchChange.isHigher;

    ((Buffer) buffer).rewind();
    read = fc.read(buffer);
    ((Buffer) buffer).rewind();
    while (read > 0) {
      for (int i = 0; i < bufferSizeInSamples && i < read / 2; i++) {
        // Read big-endian from the pcm file and written little-endian as WAV requires.
        inVal = buffer.getShort();
        n = --sampleLimit;
        if (n < 0) {
          sampleLimit = pitchChange.blockSize;

          if (duplicateSample) {
            writeWavShort(os, inVal);
            writeWavShort(os, inVal);
          }
        } else {
          writeWavShort(os, inVal);
        }
      }

      ((Buffer) buffer).rewind();
      read = fc.read(buffer);
      ((Buffer) buffer).rewind();
    }

    os.close();

    fc.close();
    fis.close();

  }

  private static final byte[] WAV_RIFF = new byte[] { (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F' };
  private static final byte[] WAV_WAVE = new byte[] { (byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E' };
  private static final byte[] WAV_FMT = new byte[] { (byte) 'f', (byte) 'm', (byte) 't', (byte) ' ' };
  private static final byte[] WAV_DATA = new byte[] { (byte) 'd', (byte) 'a', (byte) 't', (byte) 'a' };

  /**
   * Writes an int (4 bytes) in little endian order.
   * 
   * @param os
   *          stream to write to
   * @param val
   *          value to write
   * @throws IOException
   *           on file error
   */
  private static void writeWavInt(OutputStream os, int val) throws IOException {
    // WAV fields are little-endian, unlike DataOutputStream, hence the byte-by-byte writes.
    os.write(val & 0xff);
    os.write((val >> 8) & 0xff);
    os.write((val >> 16) & 0xff);
    os.write((val >> 24) & 0xff);
  }

  /**
   * Writes a short (2 bytes) in little endian order.
   * 
   * @param os
   *          stream to write to
   * @param val
   *          value to write
   * @throws IOException
   *           on file error
   */
  private static void writeWavShort(OutputStream os, short val) throws IOException {
    // The short is sign-extended to int, so the masks keep exactly its low and high bytes. For
    // example, -2 (0xFFFE) writes 0xFE, then 0xFF.
    os.write(val & 0xff);
    os.write((val >> 8) & 0xff);
  }

  /**
   * Gets a list of times in the audio where the sound is below a threshold.
   * The audio is checked in windows of 50ms.
   * 
   * @param pcm
   *          pcm data file to process
   * @return list of times in audio where the sound is below the threshold
   */
  public static ArrayList<TimeDuration> getSilentTimes(File pcm) throws IOException {

    ArrayList<TimeDuration> silentTimes = new ArrayList<TimeDuration>();
    DataInputStream dis = new DataInputStream(new FileInputStream(pcm));
    int len = (int) (pcm.length() / 2);

    // window size in samples, for 20/sec
    int windowSize = getSampleRate() / 20;
    int windows = len / windowSize + 1;

    int i = 0;
    int gapSizeInSamples;

    // true for windows with a sample above the threshold
    boolean[] windowIsLoud = new boolean[windows];

    while (i < len) {
      // readShort is big-endian. Positive and negative peaks both mark a window.
      if (Math.abs(dis.readShort()) > SILENT_TIME_THRESHOLD_VALUE) {
        int j = i / windowSize;
        windowIsLoud[j] = true;

        // skip the rest of this window
        gapSizeInSamples = ((j + 1) * windowSize) - i - 1;
        i += gapSizeInSamples;
        dis.skipBytes(gapSizeInSamples * 2);
      }
      i++;
    }

    // now close and really begin processing!
    dis.close();

    // Each run of windows without a loud sample becomes one span. Window k covers 50 * k to 50 *
    // (k + 1) ms.
    int prevWindow = 0;
    int curWindow = 0;
    while (curWindow < windows) {
      while (curWindow < windows && windowIsLoud[curWindow]) {
        curWindow++;
      }

      if (curWindow < windows) {
        prevWindow = curWindow;
        while (curWindow < windows && !windowIsLoud[curWindow]) {
          curWindow++;
        }

        silentTimes.add(new TimeDuration(50 * prevWindow, 50 * curWindow));
      }
    }

    return silentTimes;
  }

  /**
   * Saves an audio source to a PCM file in big endian order. For little endian
   * use save(AudioSource source, String filepath, ByteOrder.LITTLE_ENDIAN)
   */
  public static void save(AudioSource source, String filepath) throws IOException {
    save(source, filepath, ByteOrder.BIG_ENDIAN);
  }

  public static void save(AudioSource source, String filepath, ByteOrder byteOrder) throws IOException {
    DataOutputStream os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filepath)));

    do {
      AudioSource.AudioSamples samples = source.getSamples();
      int length = samples.getLength();
      // A zero-length batch from an ended source marks its end.
      if (samples.getLength() == 0 && source.isEnded()) {
        break;
      }

      for (int i = 0; i < length; i++) {
        short sampleToWrite = samples.samples[i];
        // DataOutputStream always writes big-endian, so the bytes are swapped first. For example,
        // 0x1234 ends up in the file as 34 12.
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
          sampleToWrite = toLittleEndian(sampleToWrite);
        }
        os.writeShort(sampleToWrite);
      }
    } while (true);

    os.close();
  }

  public static void saveAsWav(AudioSource source, String filePath) throws IOException {
    saveAsWav(source, getSampleRate(), filePath);
  }

  public static void saveAsWav(AudioSource source, int sampleRate, String filePath) throws IOException {

    // The header sizes come from getDuration, not from the samples actually delivered. For
    // example, 2000 ms at 11025 Hz gives 22050 samples and 44100 data bytes.
    int sampleCount = (int) ((long) source.getDuration() * sampleRate / 1000);

    /*
     * RIFF chunk: "RIFF", chunk size (data length + 36), "WAVE"
     */

    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(filePath));

    os.write(WAV_RIFF, 0, 4);
    int fileSize = (sampleCount * 2) + 4 + 8 + 16 + 8;
    writeWavInt(os, fileSize);
    os.write(WAV_WAVE, 0, 4);

    /*
     * format chunk: "fmt " (one space), chunk size 16
     */
    os.write(WAV_FMT, 0, 4);
    writeWavInt(os, 16);

    // wFormatTag: WORD = 1: PCM, uncompressed
    writeWavShort(os, (short) 1);

    // nChannels: WORD = x: Number of channels (1 mono, 2 stereo)
    writeWavShort(os, (short) 1);

    // nSamplesPerSec: DWORD = 11025, 22050, 44100: Sample Rate (samples/second)
    writeWavInt(os, sampleRate);

    // nAvgBytesPerSec: DWORD = x: Average bytes/second
    writeWavInt(os, sampleRate * 1 * 2);

    // nBlockAlign: WORD = x: Block Align in bytes = Number of Channels x Bits
    // Per Sample / 8
    writeWavShort(os, (short) 2);

    // wBitsPerSample: WORD = 16: Number of bits per sample
    writeWavShort(os, (short) 16);

    /*
     * data chunk: "data", data size in bytes, then the sample values
     */
    os.write(WAV_DATA, 0, 4);
    writeWavInt(os, sampleCount * 2);

    do {
      AudioSource.AudioSamples samples = source.getSamples();
      int length = samples.getLength();
      if (samples.getLength() == 0 && source.isEnded()) {
        break;
      }

      for (int i = 0; i < length; i++) {
        short sampleToWrite = samples.samples[i];
        writeWavShort(os, sampleToWrite);
      }
    } while (true);

    os.close();
  }

  /**
   * Swaps the two bytes, e.g. 0x1234 becomes 0x3412.
   */
  private static short toLittleEndian(short bigEndian) {
    int littleEndian = (bigEndian >> 8) & 0xFF;
    int msb = bigEndian & 0xFF;

    littleEndian = littleEndian << 0;
    msb = msb << 8;

    return (short) (msb | littleEndian);
  }
}
