/*
 * Zips the logs directory into logs.zip under the app's external files directory on a worker
 * thread. Back on the UI thread, it opens a send chooser with the archive attached, or shows an
 * error alert. A null result from doInBackground is how a zip failure reaches onPostExecute.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixneren.common.FileUtil;

import java.io.IOException;

final class LogZipTask extends AsyncTask<Void, Void, String> {
	final Context context;
	
	LogZipTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		String targetFile = FileUtil.appendPath(context.getExternalFilesDir(null).getAbsolutePath(), "logs.zip");
        // The archive from an earlier run is deleted first, so it is not left in place.
        FileUtil.deleteFile(targetFile);

        try {
        	String logsDir = LogCatCollector.getLogsDir(context);
        	Log.i(LogCatCollector.TAG, "Zipping logs: " + logsDir);			
			FileUtil.zip(targetFile, logsDir);
		} catch (IOException e) {
			Log.e(LogCatCollector.TAG, "can't zip logs:", e);
			// Null tells onPostExecute to show the error dialog instead of the chooser.
			return null;
		}
		return targetFile;
	}

	@Override
	protected void onPostExecute(String targetFile) {
		if (targetFile != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("plain/text");
	        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "logs@company.example" });
	        intent.putExtra(Intent.EXTRA_SUBJECT, AndroidUtil.getApplicationName(context) + " logs");
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + targetFile));
	        context.startActivity(Intent.createChooser(intent, "Send crash log to developers..."));
		} else {
			AndroidUtil.showAlertDialog(context, "Error", "could not collect logs");
		}
	}


}
