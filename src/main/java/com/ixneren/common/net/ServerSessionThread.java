/*
 * Handles the server side of one client session: the client's internal "cv" message gives a
 * version number and protocol name, which are checked against the subclass's protocol info before
 * user messages may be sent. A malformed or unsupported handshake disconnects the session. When
 * the session thread stops, it removes itself from its listener's session set. The timeout used by
 * the listener's detector thread comes from the listener's config unless a per-session value is
 * set.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;
import java.util.List;

/**
 * Abstract class for session handler on the server-side.
 *
 */
public abstract class ServerSessionThread extends SessionThread {

	private int clientVersion;
	private ServerListener server;
	/**
	 * -1 means no per-session timeout, so the listener's configured value applies.
	 */
	private long timeoutMillis = -1;
	
	public ServerSessionThread(ServerListener server, Socket socket, Logger logger) {
		super(socket, logger);
		this.server = server;
		
		if (getLogger().d()) {
			getLogger().d("Server session created for :"+socket.getInetAddress().getHostAddress());
		}
	}

	/**
	 * Returns the client version.
	 * @return client version
	 */
	public int getClientVersion() {
		return clientVersion;
	}
	
	@Override
	void processInternalMessage(String id, String content) {
		if (getLogger().d()) {
			getLogger().d("Server received internal message:"+id+"/"+content);
		}
		if (id.equals("cv")) {
			processClientVersionMessage(content);
		} else {
			// ignore
			if (getLogger().w()) {
				getLogger().w("Unrecognized internal message ["+getPeerAddress()+"] "+id);
			}
		}
	}

	@Override
	public void onStop(boolean wasDisconnectIntentional) {
		server.onSessionStop(this);
	}
	
	private void processClientVersionMessage(String messageContent) {
		// Exactly two tokens are expected: version text first, protocol name second.
		List<String> tokens = MessageParser.split(messageContent);
		if (tokens.size() != 2) {
			getLogger().e("Invalid client version message ["+getPeerAddress()+"] "+messageContent);
			disconnect();
			return;
		}
		String versionText = tokens.get(0);
		String protocolName = tokens.get(1);
		
		try {
			clientVersion = Integer.parseInt(versionText, 10);
		} catch(NumberFormatException e) {
			getLogger().e("Invalid client version message:"+messageContent);
			disconnect();
			return;
		}
		
		ProtocolInfo protocolInfo = getProtocolInfo();

		// A client newer than the server is refused, e.g. client version 4 when the current
		// version is 3.
		if (!protocolName.equals(protocolInfo.getName()) || (clientVersion > protocolInfo.getCurrentVersion())) {
			// client protocol not supported
			getLogger().w("Client protocol not supported ["+getPeerAddress()+"] "+messageContent);
			disconnect();
			return;
		}
		
		
		// E.g. client 1 with minimum 2: the high-priority upgrade notice is queued first, and
		// disconnect() queues its own high-priority message after it.
		if (clientVersion < protocolInfo.getMinimalClientVersion()) {
			// tell user that client needs update
			getLogger().w("Client needs a new version:"+messageContent);
			Message message = new StringMessage(SessionThread.MESSAGE_ID_UPGRADE_NEEDED, "");
			message.setInternal();
			message.setHighPriority();
			send(message);
			disconnect();
			
		} else {
			// let the client know the latest protocol
			Message message = new StringMessage(SessionThread.MESSAGE_ID_SERVER_VERSION, String.valueOf(protocolInfo.getCurrentVersion()));
			message.setInternal();
			send(message);
			
			// now that the protocol is know, user messages can be accepted
			enableUserMessages();
		}
		
	}

	long getTimeoutDuration() {
		// Any value of zero or less falls back to the listener's timeout.
		return timeoutMillis > 0 ? timeoutMillis : server.getSessionTimeoutDuration();
	}
	
	void setTimeoutDuration(long duration) {
		this.timeoutMillis = duration;
	}
}
