/*
 * Shared server constants: a base address plus paths and parameter names for remote logging and
 * crash reports.
 */
package com.ixneren.common;

public class CommonConsts {

	public final static String APP_URL = "https://app-server.example/";
	
	public final static String REMOTE_LOG_URL = "/rlog";
	public final static String REMOTE_LOG_PARAM = "r";
	
	public final static String CRASH_REPORT_URL = "/crash";
	public final static String CRASH_PARAM_TRACE = "t";
}
