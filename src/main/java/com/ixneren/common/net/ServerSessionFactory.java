package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;

/**
 * An object that creates new server connections.
 *
 */
public interface ServerSessionFactory {
	/**
	 * Called when a new client connected.
	 * @param server the server object
	 * @param socket socket to the new client
	 * @param logger logger for this session (may be shared with other sessions, depending on the implementation)
	 * @return A new session thread, or null, if accepting this connection is not required.
	 */
	public ServerSessionThread createServerSession(ServerListener server, Socket socket, Logger logger);
}
