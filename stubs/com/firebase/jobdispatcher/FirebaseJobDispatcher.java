/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). Scheduling hands the job to the driver.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
	private final GooglePlayDriver driver;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	/** Throws when the driver can't schedule the job. */
	public void mustSchedule(Job job) {
		if (job.getService() == null || job.getTag() == null || job.getTrigger() == null) {
			throw new IllegalArgumentException("job needs a service, a tag and a trigger");
		}
		driver.schedule(job);
	}
}
