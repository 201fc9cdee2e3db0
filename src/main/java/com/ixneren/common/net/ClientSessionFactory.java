/*
 * Builds the client session thread for a socket that a connector has just opened.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;

public interface ClientSessionFactory {
	public ClientSessionThread createClientSession(ClientConnector clientConnector, Socket socket, Logger logger);
}
