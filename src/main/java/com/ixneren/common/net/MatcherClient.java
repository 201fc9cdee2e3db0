package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;
import java.util.List;

/**
 * The class for client communication with MatcherServer.
 * 
 * Life cycle of this class starts with {@link MatcherClient#MatcherClient(String, OnMatchListener, Logger)} and ends with
 * {@link MatcherClient#disconnect()}, {@link MatcherClient#onMatchFound(GameGroup)} or
 * {@link OnMatchListener#onDisconnect(MatcherClient)}.
 */
public class MatcherClient implements ClientSessionFactory {

	public enum ClientType {
		PLAYER, BOT, BOT_SERVER
	}

	interface UnrecognizedMessageHandler {
		void processMessage(MatcherClient client, String messageType, String message);
	}
	
	private final String serverName;
	private final ClientType clientType;
	private boolean isConnected = false;
	private boolean isSignedIn = false;
	private MatcherClientSession session;
	private OnMatchListener onMatchListener;
	private UnrecognizedMessageHandler unrecognizedMessageHandler;

	/**
	 * Always connects to port 4445. When connect returns null, isConnected stays false and signIn
	 * and requestGroup throw.
	 */
	MatcherClient(String serverName, ClientType clientType, OnMatchListener onMatchListener, Logger logger) {
		this.serverName = serverName;
		this.clientType = clientType;
		this.onMatchListener = onMatchListener;

		if (logger.i()) {
			logger.i("Matcher client starting");
		}

		ClientConnector connector = new ClientConnector(serverName, 4445, this, logger);
		session = (MatcherClientSession) connector.connect();

		if (session != null) {
			isConnected = true;
		}
	}

	public MatcherClient(String serverName, OnMatchListener onMatchListener, Logger logger) {
		this(serverName, ClientType.PLAYER, onMatchListener, logger);
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void disconnect() {
		MatcherClientSession current = session;
		if (isConnected && current != null) {
			current.disconnect();
		}
	}

	String getServerName() {
		return serverName;
	}

	/**
	 * @return The type of this client.
	 */
	ClientType getClientType() {
		return clientType;
	}

	/**
	 * A BOT_SERVER client never plays a game itself.
	 */
	boolean canClientPlayGame() {
		return clientType == ClientType.PLAYER || clientType == ClientType.BOT;
	}

	@Override
	public ClientSessionThread createClientSession(ClientConnector clientConnector, Socket socket, Logger logger) {
		return new MatcherClientSession(this, socket, logger);
	}

	/**
	 * Signs this client in at the server.
	 */
	public void signIn(MatcherClientSignInRequest req) {
		if (!isConnected) {
			throw new IllegalStateException("Not connected");
		}
		session.signIn(req);
		// Set as soon as the request is handed to the session, without waiting for the server to
		// confirm.
		isSignedIn = true;
	}

	/**
	 * Once this request is sent to the server, it will wait for other requests. If not enough clients requested
	 * similar group to fill the requested group size, the server may attempt to create a group that this client request
	 * with bots.
	 */
	public void requestGroup(MatcherClientGroupRequest req) {
		if (!isConnected) {
			throw new IllegalStateException("Not connected");
		}
		// The server needs a signed-in session to give it a handle before it can queue a request.
		if (!isSignedIn) {
			throw new IllegalStateException("Not signed in");
		}
		session.requestGroup(req);
	}

	/**
	 * The client cancels its request made with {@link #requestGroup(MatcherClientGroupRequest)}.
	 */
	public void cancelRequestGroup() {
		MatcherClientSession current = session;
		if (isConnected && isSignedIn && current != null) {
			current.cancelRequestGroup();
		}
	}

	void onSessionStop() {
		// With isConnected false, disconnect and cancelRequestGroup do nothing.
		isConnected = false;
		session = null;
		if (onMatchListener != null) {
			onMatchListener.onDisconnect(this);
		}
	}

	void onUpgradeRequired() {
		if (onMatchListener != null) {
			onMatchListener.onUpgradeRequired(this);
		}
	}

	void onBecomeMaster() {
		if (onMatchListener != null) {
			onMatchListener.onBecomeMaster(this);
		}
	}

	void onMatchFound(GameGroup group) {
		if (onMatchListener != null) {
			onMatchListener.onMatch(this, group);
		}
		// Ends this client once the listener has seen the group. A match is final for the
		// connection.
		disconnect();
	}

	void onInvitationChanged(List<Invitation> invitations) {
		if (onMatchListener != null) {
			onMatchListener.onInvitationChanged(this, invitations);
		}
	}

	void onUnrecognizedMessage(String messageType, String messageBody) {
		// Read once, so a handler replaced at the same time is not called after the null check
		// passed on the old one.
		UnrecognizedMessageHandler handler = this.unrecognizedMessageHandler;
		if (handler != null) {
			handler.processMessage(this, messageType, messageBody);
		}
	}
	
	void setUnrecognizedMessage(UnrecognizedMessageHandler unrecognizedMessageHandler) {
		this.unrecognizedMessageHandler = unrecognizedMessageHandler;
	}

	void send(Message m) {
		session.send(m);
	}
}
