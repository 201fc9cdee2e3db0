/*
 * Holds an app's client id, secret and callback URL, set once by the constructor and read through
 * getters; these are the three strings InstagramApp's constructor takes.
 */
package com.ixneren.common.android.instagram;

public class InstagramClientAppConfig {
	private String clientId;
	private String secretId;
	private String callbackUrl;
	
	
	public InstagramClientAppConfig(String clientId, String secretId,
			String callbackUrl) {
		super();
		this.clientId = clientId;
		this.secretId = secretId;
		this.callbackUrl = callbackUrl;
	}


	public String getClientId() {
		return clientId;
	}


	public String getSecretId() {
		return secretId;
	}


	public String getCallbackUrl() {
		return callbackUrl;
	}
	
}
