/*
 * Per-bot handle that a GameBotThread gives to its GameBot. It exposes the logger, the runner and,
 * once the game has started, the game client that the player queries read from.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.util.ArrayList;

public class GameBotContext {
	private Logger logger;
	private GameClient gameClient;
	private final GameBotThread runner;

	GameBotContext(GameBotThread runner) {
		this.runner = runner;
	}

	GameBotThread getRunner() {
		return runner;
	}

	public Logger getLogger() {
		return logger;
	}

	void setLogger(Logger logger) {
		this.logger = logger;
	}

	public String getPlayerHandle() {
		return gameClient.getPlayerHandle();
	}

	public ArrayList<String> getAllPlayerHandles() {
		return gameClient.getAllPlayerHandles();
	}

	/**
	 * The runner sets this when the game starts; the three player queries here read through it.
	 */
	void setGameClient(GameClient gameClient) {
		this.gameClient = gameClient;
	}

	public boolean isMaster() {
		return gameClient.isMaster();
	}
}
