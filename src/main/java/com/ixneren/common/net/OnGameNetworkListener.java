/*
 * Receives game network events for a GameClient: messages with handle, id and data, disconnect,
 * reconnect and game start.
 */
package com.ixneren.common.net;

public interface OnGameNetworkListener {
	public void onMessage(GameClient gameClient, String handle, String id, String data);
	public void onDisconnect(GameClient gameClient);
	public void onReconnect(GameClient gameClient);
	public void onGameStart(GameClient gameClient);
}
