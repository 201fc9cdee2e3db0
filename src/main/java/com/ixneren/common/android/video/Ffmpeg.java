/*
 * Installs an ffmpeg executable into the app's private storage and runs it to encode a numbered
 * frame sequence, with optional audio, into an MP4 file. The binary's path is fixed in the
 * constructor. install unpacks a bundled raw resource and installRemoteBinary downloads an archive
 * first; both end in installCompressedBinary, which unpacks the archive and marks the file
 * executable. isInstalled checks only that the file exists.
 */
package com.ixneren.common.android.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.MultiBenchmark;
import com.ixneren.common.SystemCommandExecutor;
import com.ixneren.common.android.DownloadCallback;
import com.ixneren.common.android.Downloader;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@Deprecated
public class Ffmpeg {



	private static final String TAG = "ffmpeg";

	private static final String FFMPEG_REMOTE_BINARY_URL = "http://binaries.example/videokit";
	private static final String FFMPEG_BINARY_CHECKSUM = "5d3b7a34e2b2028039fca44130b45716";
	
	private String ffmpegPath;
	private boolean downloadOk;
	
	public Ffmpeg(Context context) {
		String libDir = context.getDir("", Context.MODE_PRIVATE).getAbsolutePath();
		ffmpegPath = new File(FileUtil.appendPath(libDir, "ffmpeg")).getAbsolutePath();
	}

	/**
	 * Returns true after a fresh install, and false when the binary already exists and rebuild is
	 * false. The raw resource is first copied to a temporary file in the external cache directory.
	 */
	public boolean install(Context context, int rawResource, boolean rebuild) throws IOException {
		File ffmpeg = new File(ffmpegPath);
		if (rebuild || !ffmpeg.exists()) {
			
			File targzFile = File.createTempFile("tmp", "", context.getExternalCacheDir());
			
			FileUtil.copyFile(context.getResources().openRawResource(rawResource), targzFile);
			
			return installCompressedBinary(ffmpeg, targzFile);
				
		} else {
			//already installed
		}
		return false;
	}
	
	
	/**
	 * Unlike install, this returns true when the binary already exists. Otherwise the result is
	 * whatever the download callbacks left in downloadOk by the time run returns; it stays false
	 * unless onDone finished installing.
	 */
	public boolean installRemoteBinary(Context context, boolean rebuild, Callbacks.Callback<Integer> progressCallback) throws IOException {
		downloadOk = false;
		File ffmpeg = new File(ffmpegPath);
		if (rebuild || !ffmpeg.exists()) {
			
			File targzFile = File.createTempFile("tmp", "", context.getExternalCacheDir());
			
			
			File destinationDir = new File(FileUtil.getDirectory(ffmpegPath));
			// The target directory is created before downloading so the archive can be unpacked
			// into it.
			destinationDir.mkdirs();
			
		    Downloader d = new Downloader(FFMPEG_REMOTE_BINARY_URL, targzFile.getAbsolutePath(), FFMPEG_BINARY_CHECKSUM, true, new DownloadCallback<String>() {

				@Override
				public void onError(Throwable t) {
					Log.d(TAG, "got error: " + t.getMessage());
					downloadOk = false;
				}

				@Override
				public void onDone(String x) {
					try {
						Log.d(TAG, "done downloading, installing...");
						installCompressedBinary(ffmpeg, targzFile);
						downloadOk = true;
					} catch (IOException e) {
						Log.d(TAG, "error installing: " + targzFile);
						downloadOk = false;
					}
				}

				@Override
				public void onProgress(int progress) {
					// progressCallback is called without a null check, so callers must pass one.
					progressCallback.callback(progress);
				}

				@Override
				public void onMessage(int message) {}
		    	
		    });
		    d.run();
		    
		    return downloadOk;
		} else {
			//already installed
		}
		return true;
		
	}

	/**
	 * Whatever fails, the temporary archive is deleted in the finally block, and any Throwable is
	 * logged remotely and rethrown wrapped in an IOException.
	 */
	@SuppressLint("NewApi")
	private boolean installCompressedBinary(File ffmpeg, File targzFile)
			throws IOException {
		try {

			// Unpacks into the binary's directory, so the archive must hold a file named ffmpeg at
			// its top level for ffmpegPath to exist afterwards.
			FileUtil.unzip(targzFile.getAbsolutePath(), FileUtil.getDirectory(ffmpegPath));
			
			if (Build.VERSION.SDK_INT > 8) { // Gingerbread and up
				ffmpeg.setExecutable(true);
			} else {
				SystemCommandExecutor.runCommand("chmod 700 " + ffmpegPath, true, -1);
			}
		} catch (Throwable t) {
			RemoteLogger.log("Error copying ffmpeg to: " + ffmpegPath, t);
			t.printStackTrace();
			throw new IOException(t);
		} finally {
			FileUtil.deleteFile(targzFile.getAbsolutePath());
		}
		return true;
	}

	public boolean isInstalled() {
		return new File(ffmpegPath).exists();
	}
	
	public void createMp4FromFrames(String framesPath, String maskPattern, int framesPerSecond, String defaultAudioPath, int audioBitrate, String outFile) throws SystemCommandExecutor.ProcessSpawnException {
	    
		Log.d(TAG, "creating mp4 from frames in: " + framesPath + " mask: " + maskPattern + " audio: " + defaultAudioPath + " rate: " + audioBitrate + " to: " + outFile);
		
		MultiBenchmark b = new MultiBenchmark("mp4");
		b.mark("creating");
	    ArrayList<String> programArgs = new ArrayList<String>();
	    programArgs.add(ffmpegPath);

	    programArgs.add("-loglevel");
	    programArgs.add("panic");
	    // -y overwrites outFile if it is present, and -loglevel panic limits ffmpeg's output to
	    // fatal errors.
	    programArgs.add("-y");
	    
	    // Audio, when given, is added first and so becomes input 0.
	    if (defaultAudioPath != null) {
	    	programArgs.add("-i");
	    	programArgs.add(defaultAudioPath);
	    }

	    // A -r before the frames input sets the rate at which the numbered images are read, while
	    // the -r repeated before the output sets the output frame rate.
	    programArgs.add("-r");
	    programArgs.add(String.valueOf(framesPerSecond));
	    
	    File dir = new File(framesPath);
	    programArgs.add("-i");
	    programArgs.add(FileUtil.appendPath(dir.getAbsolutePath(), maskPattern));
	    
	    programArgs.add("-acodec");
	    programArgs.add("aac");
	    programArgs.add("-b:a");
	    programArgs.add(String.valueOf(audioBitrate));
	    programArgs.add("-strict");
	    programArgs.add("experimental");
	    
	    programArgs.add("-r");
	    programArgs.add(String.valueOf(framesPerSecond));
	    programArgs.add(outFile);
	    
	    String cmdOut;
	    cmdOut = SystemCommandExecutor.runCommand(programArgs, true, -1);
	    Log.d(TAG, cmdOut);
	    b.end();
	    Log.d(TAG, b.toString());

	  }

}
