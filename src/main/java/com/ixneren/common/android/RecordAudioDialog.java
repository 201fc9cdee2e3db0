package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.common.android.media.PcmAudioRecorder;

import java.io.File;

/**
 * A dialog that shows a countdown, records audio into a file and returns it as a callback
 */
public class RecordAudioDialog implements RecordTimeCounter.Recorder {
	private static final String TAG = "ixneren." + RecordAudioDialog.class.getSimpleName();
	
	/**
	 * 180 seconds, passed to the recorder as its maximum length.
	 */
	private static final int MAX_DURATION_SECONDS = 3*60;
	private static final String RECORDING_TEMPORARY_FILE_NAME = "record.tmp";
	
	private AlertDialog recordingPopup = null;
	private PcmAudioRecorder recorder = new PcmAudioRecorder();
	/**
	 * True from prepareRecorder until stopRecording. It makes stopRecording act only once, even
	 * though it is reached both from onStopRecording and from the dismiss listener.
	 */
	private boolean recorderActive = false;
	/**
	 * True only after the countdown ends and capture starts. Stopping before then discards the
	 * file, and the listener gets null.
	 */
	private boolean recorderSaving = false;
	private Context context;
	private File recordedTemporaryFile = null;
	private boolean showCountdown = true;
	private OnRecordListener listener;
	private Config config;

	public RecordAudioDialog(Context context, OnRecordListener listener, Config config){
		this.context = context;
		this.listener = listener;
		this.config = config;
	}
	
	/**
	 * Use this class to define your configuration to this dialog
	 */
	public static class Config {
		private int layoutIdTimeCounter;
		private int viewIdTimeCounter;
		private int stringIdGetReady;
		private int stringIdRecording;
		private int stringIdStop;
		private int drawableIdDigit1;
		private int drawableIdDigit2;
		private int drawableIdDigit3;
		
		/**
		 * @param layoutIdTimeCounter The id of your layout that contains a view of RecordTimeCounter
		 * @param viewIdTimeCounter The id of the RecordTimeCounter view in your layout
		 * @param stringIdGetReady R.string.<something>
		 * @param stringIdRecording R.string.<something>
		 * @param stringIdStop R.string.<something>
		 * @param drawableIdDigit1 R.drawable.<something>
		 * @param drawableIdDigit2 R.drawable.<something>
		 * @param drawableIdDigit3 R.drawable.<something>
		 */
		public Config(int layoutIdTimeCounter, int viewIdTimeCounter, int stringIdGetReady, int stringIdRecording, int stringIdStop,
      int drawableIdDigit1, int drawableIdDigit2, int drawableIdDigit3) {
			super();
			this.layoutIdTimeCounter = layoutIdTimeCounter;
			this.viewIdTimeCounter = viewIdTimeCounter;
			this.stringIdGetReady = stringIdGetReady;
			this.stringIdRecording = stringIdRecording;
			this.stringIdStop = stringIdStop;
			this.drawableIdDigit1 = drawableIdDigit1;
			this.drawableIdDigit2 = drawableIdDigit2;
			this.drawableIdDigit3 = drawableIdDigit3;
		}
	}
	
	/**
	 * Use this interface to get the recording as a file
	 */
	public interface OnRecordListener {
		/**
		 * Implement this method in order to get the recording as a file
		 * @param recordedFile the recorded file
		 */
		public void onRecordEnd(File recordedFile);
	}
	
	/**
	 * Dismisses the dialog
	 */
	public void dismiss(){
		if(recordingPopup != null){
			recordingPopup.dismiss();
			recordingPopup = null;
		}
		
		// startCountdown needs a context, so this instance is not reused after dismiss.
		context = null;
	}
	
	/**
	 * Call this to start recording (starts a countdown first and then a recording)
	 */
	@SuppressLint("InflateParams")
	public void startCountdown(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(config.layoutIdTimeCounter, null);
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(config.stringIdGetReady)
			.setView(dialogView)
			.setPositiveButton(config.stringIdStop, null);
		
		recordingPopup = b.create();
		
		final RecordTimeCounter recordCounter = (RecordTimeCounter)dialogView.findViewById(config.viewIdTimeCounter);
		RecordTimeCounter.Config recordCounterConfig = new RecordTimeCounter.Config();
		recordCounterConfig.title = "";
		recordCounterConfig.resourceIdLoading1 = config.drawableIdDigit1;
		recordCounterConfig.resourceIdLoading2 = config.drawableIdDigit2;
		recordCounterConfig.resourceIdLoading3 = config.drawableIdDigit3;
		recordCounter.setConfig(recordCounterConfig);
		recordCounter.setRecorder(this);
		
		recordingPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Detaches this object before stopping the counter, so the counter no longer
				// reports back to it.
				recordCounter.setRecorder(null);
				recordCounter.stop();
				stopRecording();
				recordingPopup = null;
			}
		});
		
		recordingPopup.show();
		
		if(!showCountdown){
			recordCounter.setCountdownDuration(0);
		}
		recordCounter.start();
		// The recorder is prepared while the countdown runs. Capture begins in onStartRecording.
		prepareRecorder();
	}
	
	private void prepareRecorder(){
		// Each session reuses one temporary file name, and any earlier file is deleted first.
		if(recordedTemporaryFile != null){
			recordedTemporaryFile.delete();
		}
		
		recordedTemporaryFile = new File(context.getFilesDir(), RECORDING_TEMPORARY_FILE_NAME);
		recorder.prepare(recordedTemporaryFile, MAX_DURATION_SECONDS);
		recorderActive = true;
	}
	
	private void stopRecording() {
		if(!recorderActive){
			return;
		}
		
		recorder.stop();

		if(!recorderSaving){
			recordedTemporaryFile = null;
		}
		recorderActive = false;
		recorderSaving = false;
		
		// Called once per prepared session, with the file if capture started and null otherwise.
		listener.onRecordEnd(recordedTemporaryFile);
	}
	
	/**
	 * Call this in order to specify whether to show a countdown before recording
	 * @param showCountdown true to show a countdown animation, false otherwise
	 */
	public void setShowCountdown(boolean showCountdown){
		this.showCountdown = showCountdown;
	}

	@Override
	public void onStartRecording() {
		// If the popup was already dismissed, capture is never started.
		if(recordingPopup != null){
			recordingPopup.setTitle(config.stringIdRecording);
			recorder.start();
			recorderSaving = true;
		}
	}
	
	@Override
	public void onStopRecording() {
		if(recordingPopup != null){
			recordingPopup.dismiss();
		}
		
		// Whichever of this call and the dismiss listener runs second returns early, because
		// recorderActive is already false.
		stopRecording();
	}
	
	@Override
	public int getSoundLevel() {
		return recorder.getMaxAmplitude();
	}
	
}
