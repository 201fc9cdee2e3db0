package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs a server
 * 
 * Usage:
 * ServerSessionFactory ssf = ...
 * Config.Builder builder = new Config.Builder();
 * builder.setPort(1234);
 * builder.setSessionTimeoutMillis(120000);
 * ServerListener listener = new ServerListener(builder.build(), ssf, logger);
 * listener.start();
 *
 */
public class ServerListener extends Thread {
	
	private ServerSocket serverSocket = null;
	private Config config;
	private ServerSessionFactory sessionFactory;
	private Logger logger;
	private Set<ServerSessionThread> sessions;
	private volatile boolean isRunning;

	/**
	 * Create a server thread, but don't start it.
	 * @param config
	 * @param sessionFactory
	 * @param logger
	 */
	public ServerListener(Config config, ServerSessionFactory sessionFactory, Logger logger) {
		this.config = config;
		this.sessionFactory = sessionFactory;
		this.logger = logger;
		sessions = Collections.synchronizedSet(new HashSet<ServerSessionThread>());
		setName("ServerListener:"+config.port);
	}
	
	/**
	 * Create a server thread but using a pre-existing server socket.
	 * In this case the config port is ignored. 
	 * @param serverSocket ServerSocket, already bound and listening. 
	 * @param config Configuration
	 * @param sessionFactory Session Factory
	 * @param logger Logger
	 */
	public ServerListener(ServerSocket serverSocket, Config config, ServerSessionFactory sessionFactory, Logger logger) {
		this.serverSocket = serverSocket;
		this.config = config;
		this.sessionFactory = sessionFactory;
		this.logger = logger;
		sessions = Collections.synchronizedSet(new HashSet<ServerSessionThread>());
	}

	@Override
	public void run() {
		try {
			
			isRunning = true;
			if (serverSocket == null) {
				try {
					 serverSocket = new ServerSocket(config.port);
				} catch(IOException e) {
					logger.e("IO Error starting server: "+e);
					isRunning = false;
				}
			}
			
			new TimeoutDetectorThread().start();
			
			if (isRunning && logger.i()) {
				logger.i("Server waiting on port "+config.port);
			}
			
			while (isRunning) {
				try { 
					Socket session = serverSocket.accept();
					if (logger.i()) {
						logger.i("Connection accepted from "+session.getInetAddress().getHostAddress());
					}
					
					ServerSessionThread sessionThread = sessionFactory.createServerSession(this, session, logger);
					if (sessionThread != null) {
						sessions.add(sessionThread);
						sessionThread.start();
					}
				} catch(SocketException e) {
					// exit
					if (logger.d()) {
						logger.d("Server accept exception "+e);
					}
				} catch(IOException e) {
					logger.e("Server accept io exception "+e);
					disconnect(); //exit
				}
			}
		} catch(Throwable e) {
			logger.e("Server listener severe error "+e, e);
		}
		
		// cleanup
		if (logger.i()) {
			logger.i("Server ended");
		}
		disconnectAllSessions();
		sessions.clear();
	}
	
	/**
	 * Disconnect all open sessions.
	 */
	public void disconnectAllSessions() {
		for (SessionThread session : new ArrayList<>(sessions)) {
			session.disconnect();
		}
	}

	public void disconnect() {
		if (isRunning) {
			if (logger.i()) {
				logger.i("Server disconnecting on port "+config.port);
			}
			isRunning = false;
			try {
				serverSocket.close();
			} catch (IOException e) {
				logger.e("IO Exception on server disconnect: "+e);
			}
		}
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	void onSessionStop(ServerSessionThread session) {
		sessions.remove(session);
	}
	

	/**
	 * Returns the number of open connections.
	 * The returned number may already be outdated.
	 */
	public int getNumberOfSessions() {
		return sessions.size();
	}


	/**
	 * Returns the current timeout duration.
	 * The timeout duration is set via the {@link Builder#setSessionTimeoutMillis(long)} method.
	 */
	
	public long getSessionTimeoutDuration() {
		return config.sessionTimeoutMillis;
	}

	// background thread that checks for timed-out sessions
	private class TimeoutDetectorThread extends Thread {
		@Override
		public void run() {
			while (isRunning) {
				try {
					long now = System.currentTimeMillis();
					for (ServerSessionThread sessionThread : new ArrayList<>(sessions)) {
						if (sessionThread.getLastReceiveTime() < now - sessionThread.getTimeoutDuration()) {
							if (logger.i()) {
								logger.i("Time out session "+sessionThread);
							}
							sessionThread.disconnect();
						}
					}
				} catch (Throwable e) {
					logger.e("Exception in TimeoutDetector:"+e, e);
				}
				try {
					sleep(60000);
				} catch (InterruptedException e) {
					// continue looping
				}
			}
		}
	}
	
	/**
	 * Server trhead configuration.
	 * Use {@link Builder} to create. 
	 */
	public static class Config {
		private int port;
		private long sessionTimeoutMillis;

		private Config() {}
		
		public static class Builder {
			private int port = 0;
			private long sessionTimeoutMillis = 5 * 60 * 1000;
			
			public Config build() {
				if (port <= 0) {
					throw new IllegalArgumentException("No port specified");
				}
				
				if (sessionTimeoutMillis <= 5000 ) {
					throw new IllegalArgumentException("session timeout is too short");
				}
				Config config = new Config();
				config.port = port;
				config.sessionTimeoutMillis = sessionTimeoutMillis;
				
				return config;
			}
			
			/**
			 * Set the server port. 
			 * @param port port number
			 * @return self (builder)
			 */
			public Builder setPort(int port) {
				this.port = port;
				
				return this;
			}

			
			/**
			 * Set the timeout duration (in millis).
			 * The default timeout is 5 minutes.
			 * @param sessionTimeoutMillis timeout in milliseconds
			 * @return self (builder)
			 */
			public Builder setSessionTimeoutMillis(long sessionTimeoutMillis) {
				this.sessionTimeoutMillis = sessionTimeoutMillis;
				
				return this;
			}

			
		}
	}

}
