/*
 * Opens one client session on demand. connect creates a socket to the configured host and port,
 * asks the factory to wrap it in a session thread, starts that thread and caches it, so later
 * calls return the same session.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.io.IOException;
import java.net.Socket;

public class ClientConnector {
	private String serverName;
	private int serverPort;
	private Logger logger;
	private ClientSessionThread session = null;
	private ClientSessionFactory sessionFactory;

	public ClientConnector(String serverName, int port,
			ClientSessionFactory sessionFactory, Logger logger) {
		super();
		this.serverName = serverName;
		this.serverPort = port;
		this.sessionFactory = sessionFactory;
		this.logger = logger;
	}

	public ClientSessionThread connect() {
		// If the socket cannot be opened, the error is only logged and null is returned. session
		// stays null, so the next call tries again.
		if (session == null) {
			Socket s;
			try {
				s = new Socket(serverName, serverPort);
				session = sessionFactory.createClientSession(this, s, logger);
				session.start();
			} catch (IOException e) {
				if (logger.i()) {
					logger.i("Client error on connect:" + e);
				}
			}

		}
		return session;
	}

}
