package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.util.ArrayList;

/**
 * Callbacks are no-ops by default. Every helper goes through the context, so none works before
 * setContext.
 */
public class GameBot implements GameConnection {

	private GameBotContext context;

	void setContext(GameBotContext context) {
		this.context = context;
	}

	public GameBotContext getContext() {
		return context;
	}

	public Logger getLogger() {
		return context.getLogger();
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onReconnect() {
	}

	public void onTimer(String id) {
	}

	public void onMessage(String messageId, String messagePayload,
			String sourcePlayerHandle) {
	}

	/**
	 * Works only from onStart on, since the context gets its game client at game start.
	 */
	public boolean isMaster() {
		return context.isMaster();
	}

	// id is the message id, payload is the message data
	public void sendToAll(String id, String payload) {
		context.getRunner().sendToAll(id, payload);
	}

	public void sendToOthers(String id, String payload) {
		context.getRunner().sendToOthers(id, payload);
	}

	public void sendToMaster(String id, String payload) {
		context.getRunner().sendToMaster(id, payload);
	}

	// disconnects from the current game
	public void disconnect() {
		context.getRunner().disconnect();
	}

	/**
	 * True until the bot thread's state becomes STOPPED.
	 */
	public boolean isConnected() {
		return context.getRunner().isRunning();
	}

	// to be answered by onTimer later
	public void setTimer(String id, int milliseconds) {
		context.getRunner().setTimer(id, milliseconds);
	}

	// the player owning the connection
	public String getPlayerHandle() {
		return context.getRunner().getPlayerHandle();
	}

	// all player handles in the group
	public ArrayList<String> getAllPlayerHandles() {
		return context.getRunner().getAllPlayerHandles();
	}

	public PlayerInfo getPlayerInfo(String playerHandle) {
		return context.getRunner().getPlayerInfo(playerHandle);
	}
}
