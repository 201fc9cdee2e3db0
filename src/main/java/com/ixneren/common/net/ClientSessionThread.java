/*
 * Client half of the version handshake. The constructor at once sends an internal cv message
 * holding the protocol version and name. The server's internal sv reply is then parsed as a
 * decimal version number, and only after that are user messages enabled.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;

/**
 * Runs on the client side of a session.
 */
public abstract class ClientSessionThread extends SessionThread {
	private int serverVersion;

	public ClientSessionThread(Socket socket, Logger logger) {
		super(socket, logger);

		ProtocolInfo protocolInfo = getProtocolInfo();

		String versionPayload = protocolInfo.getCurrentVersion() + ","
				+ protocolInfo.getName();
		StringMessage clientVersionMessage = new StringMessage("cv",
				versionPayload);
		clientVersionMessage.setInternal();
		send(clientVersionMessage);
	}

	/**
	 * Stays 0 until a valid sv message has been processed.
	 */
	public int getServerVersion() {
		return serverVersion;
	}

	@Override
	void processInternalMessage(String messageType, String serializedMessage) {
		if (messageType.equals("sv")) {
			processServerVersionMessage(serializedMessage);
		} else if (messageType.equals("u")) {
			processUpgradeVersionMessage();
		} else {
			if (logger.w()) {
				getLogger().w("Unrecognized internal message:" + messageType);
			}
		}
	}

	/**
	 * A payload that is not a number logs an error and disconnects, so user messages are never
	 * enabled on this session.
	 */
	private void processServerVersionMessage(String serializedMessage) {
		try {
			serverVersion = Integer.parseInt(serializedMessage, 10);
		} catch (NumberFormatException e) {
			getLogger().e(
					"Invalid server version message:" + serializedMessage);
			disconnect();
			return;
		}
		enableUserMessages();
	}

	/**
	 * A u message only logs the event and passes it on to the subclass through onUpgradeRequired.
	 */
	private void processUpgradeVersionMessage() {
		getLogger().i("Client version needs upgrade");
		onUpgradeRequired();
	}

	public abstract void onUpgradeRequired();

}
