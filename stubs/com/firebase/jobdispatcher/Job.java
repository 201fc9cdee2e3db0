/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). A job's description, as its Builder sets it.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
	private Class<? extends JobService> service;
	private String tag;
	private boolean recurring;
	private int lifetime;
	private JobTrigger trigger;
	private boolean replaceCurrent;
	private RetryStrategy retryStrategy;
	private int[] constraints;
	private Bundle extras;

	Class<? extends JobService> getService() {
		return service;
	}

	String getTag() {
		return tag;
	}

	JobTrigger getTrigger() {
		return trigger;
	}

	boolean shouldReplaceCurrent() {
		return replaceCurrent;
	}

	@Override
	public Bundle getExtras() {
		return extras;
	}

	public static final class Builder {
		private final Job job = new Job();

		public Builder setService(Class<? extends JobService> service) {
			job.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			job.tag = tag;
			return this;
		}

		public Builder setRecurring(boolean recurring) {
			job.recurring = recurring;
			return this;
		}

		public Builder setLifetime(int lifetime) {
			job.lifetime = lifetime;
			return this;
		}

		public Builder setTrigger(JobTrigger trigger) {
			job.trigger = trigger;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			job.replaceCurrent = replaceCurrent;
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			job.retryStrategy = retryStrategy;
			return this;
		}

		public Builder setConstraints(int... constraints) {
			job.constraints = constraints;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			job.extras = extras;
			return this;
		}

		/**
		 * Returns this builder's one Job unchecked, and later setter calls still change it; the
		 * library's Builder validates the job and builds a new one.
		 */
		public Job build() {
			return job;
		}
	}
}
