/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). What a running job is told about itself.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
	Bundle getExtras();
}
