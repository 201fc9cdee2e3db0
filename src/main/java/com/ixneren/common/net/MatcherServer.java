/*
 * Starts the matcher's listener on fixed port 4445 and, as its session factory, creates a
 * MatcherServerSession for each accepted socket. The constructor starts listening, so main only
 * has to create an instance. The status methods delegate to the listener or to the Matcher
 * obtained from getMatcher with this server's logger.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;
import com.ixneren.common.SystemOutLogger;

import java.net.Socket;

public class MatcherServer implements ServerSessionFactory {
	
	public static final int PORT = 4445;
	
	private final ServerListener serverListener;
	/**
	 * Logs at debug level to standard output and is handed to the listener on construction.
	 */
	private final SystemOutLogger logger = new SystemOutLogger(SystemOutLogger.Level.DEBUG);
	
	public MatcherServer() {
		logger.i("Matcher server starting");
		ServerListener.Config config = (new ServerListener.Config.Builder()).setPort(PORT).build();
		serverListener = new ServerListener(config, this, logger);
		serverListener.start();
	}
	
	public static void main(String args[]) {
		new MatcherServer();
	}

	@Override
	public ServerSessionThread createServerSession(ServerListener server, Socket socket, Logger logger) {
		return new MatcherServerSession(server, socket, logger);
	}

	public boolean isRunning() {
		return serverListener.isRunning();
	}

	public int getNumberOfSessions() {
		return serverListener.getNumberOfSessions();
	}

	public void disconnectAllSessions() {
		serverListener.disconnectAllSessions();
	}
	
	public String formatStatus() {
		Matcher matcher = Matcher.getMatcher(logger);
		return matcher.formatStatus();
	}
	
	public String formatRecentMatches() {
		Matcher matcher = Matcher.getMatcher(logger);
		return matcher.formatRecentMatches();
	}

	public SystemOutLogger getLogger() {
		return logger;
	}
}
