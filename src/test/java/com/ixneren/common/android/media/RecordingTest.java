/*
 * Tests PcmAudioRecorder and PcmAudioLevelMonitor while Robolectric's AudioRecord shadow is fed a
 * 440 Hz sine of amplitude 10000 at 11025 Hz. The source sleeps for as long as its samples would
 * take to play, so the sleeps in the tests decide how much audio gets recorded. micPosition
 * carries the sine's phase from one read to the next, so successive reads join into one continuous
 * tone; it is volatile because it is updated on whichever thread reads the shadow. The @After
 * method removes the source, so no test inherits another's microphone.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone is Robolectric's recorder shadow playing a continuous 440 Hz tone. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	volatile long micPosition;

	void micPlaysTone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, micPosition++) {
					// The phase comes from the running sample count, not the index within this
					// read.
					data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * micPosition / 11025));
				}
				// Sleeps for the time the samples would take: 512 samples give 512 * 1000 / 11025
				// = 46 ms.
				sleep(size * 1000 / 11025);
				return size;
			}
		});
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void clearMic() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordingCapability() {
		assertEquals(11025, PcmAudioFile.getSampleRate());
		assertTrue(PcmAudioFile.canRecord());
		assertTrue(PcmAudioFile.getBufferSize() > 0);
	}

	@Test
	public void recordsTheMicrophoneToBigEndianPcm() throws Exception {
		micPlaysTone();
		File pcm = tmp.newFile("rec.pcm");
		PcmAudioRecorder recorder = new PcmAudioRecorder();
		// Before prepare() nothing has been heard, so the peak is 0.
		assertEquals(0, recorder.getMaxAmplitude());
		// The second argument caps the recording length in seconds; the test below uses 1 to cut
		// the file at about one second.
		recorder.prepare(pcm, 60);
		recorder.start();
		assertTrue(recorder.isRecording());
		sleep(1200);
		assertEquals(10000, recorder.getMaxAmplitude(), 10);
		recorder.stop();
		assertFalse(recorder.isRecording());
		long length = -1;
		// Waits until the length stays the same across 200 ms.
		while (length != pcm.length()) { // the recorder thread closes the file
			length = pcm.length();
			sleep(200);
		}
		assertTrue(length > 11025);
		// 2 bytes per sample at 11025 Hz make 22050 bytes per second.
		assertEquals(length * 1000 / 22050, PcmAudioFile.getDurationMs(pcm));
		short[] s = Tones.pull(new PcmAudioSource(pcm));
		assertEquals(440, Tones.pitch(s, s.length, 11025), 5);
	}

	@Test
	public void recordingStopsSavingAtTheMaximumDuration() throws Exception {
		micPlaysTone();
		File pcm = tmp.newFile("rec.pcm");
		PcmAudioRecorder recorder = new PcmAudioRecorder();
		recorder.prepare(pcm, 1);
		recorder.start();
		sleep(2000);
		recorder.stop();
		sleep(300);
		// at most one block of 512 samples beyond one second
		assertEquals(11025 * 2, pcm.length(), 1024);
	}

	@Test
	public void recordsAgainRightAfterAStop() throws Exception {
		micPlaysTone();
		File first = tmp.newFile("a.pcm"), second = tmp.newFile("b.pcm");
		PcmAudioRecorder recorder = new PcmAudioRecorder();
		recorder.prepare(first, 60);
		recorder.start();
		sleep(300);
		recorder.stop();
		recorder.prepare(second, 60);
		recorder.start();
		sleep(1200);
		recorder.stop();
		sleep(300);
		// more than half a second of the second recording reaches its file
		assertTrue(second.length() > 11025);
	}

	@Test
	public void levelMonitorReportsThePeakWhileListening() {
		micPlaysTone();
		PcmAudioLevelMonitor monitor = new PcmAudioLevelMonitor();
		assertTrue(monitor.canAccessMicrophoneInput());
		monitor.prepare();
		monitor.start(true);
		assertTrue(monitor.isListening());
		sleep(300);
		assertEquals(10000, monitor.getMaxAmplitude(), 10);
		monitor.pause();
		// While paused the monitor reports a peak of 0, and it reports the tone's peak again after
		// resume().
		assertEquals(0, monitor.getMaxAmplitude());
		monitor.resume();
		sleep(300);
		assertEquals(10000, monitor.getMaxAmplitude(), 10);
		monitor.stop();
		assertFalse(monitor.isListening());
		assertEquals(0, monitor.getMaxAmplitude());
	}
}
