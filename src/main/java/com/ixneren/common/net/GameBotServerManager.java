/*
 * A thread that keeps each configured game supplied with bots. Once a minute it opens a
 * short-lived MatcherClient as a bot server and sends an m:gbc request listing the game ids. On
 * the m:sbc reply it compares each reported bot count with the configured minimum, starts
 * GameBotThreads to cover any shortfall, and then disconnects. Running bot threads are kept in a
 * synchronized set, removed as each one ends, and rendered as HTML by formatStatus.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;
import com.ixneren.common.SystemOutLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs periodically, checks for available game slots, and starts up bots if
 * needed.
 */
public class GameBotServerManager extends Thread implements OnMatchListener,
		MatcherClient.UnrecognizedMessageHandler {
	/**
	 * Keeps insertion order, so formatStatus lists bots in the order they started. Bots are added
	 * from the manager side, and each bot thread removes itself.
	 */
	private Set<GameBotThread> activeBots = Collections
			.synchronizedSet(new LinkedHashSet<GameBotThread>());
	private final GameBotServer.Config config;
	private final GameBotFactory botFactory;
	private final SystemOutLogger logger;
	private volatile boolean isRunning;

	GameBotServerManager(GameBotServer.Config config, GameBotFactory botFactory) {
		this.config = config;
		this.botFactory = botFactory;

		// Registers this logger through Logger.setLogger so other code logs at the configured
		// level.
		logger = new SystemOutLogger(config.logLevel);
		Logger.setLogger(logger);
	}

	public SystemOutLogger getLogger() {
		return logger;
	}

	@Override
	public void run() {
		try {
			runGuarded();
		} catch (Throwable e) {
			logger.e("Bot manager terminated due to exception:" + e, e);
		}
		// The process exits once the loop ends, whether through shutdown or an exception, and this
		// takes every running bot thread down with it.
		System.exit(0);
	}

	public void runGuarded() {
		logger.i("Bot manager starting");
		isRunning = true;
		while (isRunning) {
			addBotsIfNeeded();
			try {
				// An interrupt only cuts the one-minute wait short; the loop then checks isRunning
				// again.
				sleep(60000);
			} catch (InterruptedException e) {
			}
		}
		logger.i("Bot manager ending");
	}

	private void addBotsIfNeeded() {
		MatcherClient client = new MatcherClient(config.matcherHost,
				MatcherClient.ClientType.BOT_SERVER, this, logger);
		// This round is skipped if there is no connection; the next attempt comes after the next
		// sleep.
		if (!client.isConnected()) {
			logger.w("Bot manager could not connect to matcher server.");
			return;
		}
		client.setUnrecognizedMessage(this);
		// Ids {a, b} give the payload "a,b".
		String s = "";
		for (int i=0; i<config.gameIds.length; i++){
			s += (i==0?"":",") + config.gameIds[i];
		}
		client.send(new StringMessage("m:gbc", s));
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void shutdown() {
		isRunning = false;
	}

	@Override
	public void onMatch(MatcherClient client, GameGroup gameGroup) {
		// do nothing
	}

	@Override
	public void onDisconnect(MatcherClient client) {
		logger.i("Matcher server disconnected");
	}

	@Override
	public void onInvitationChanged(MatcherClient client,
			List<Invitation> invitation) {
		// do nothing
	}

	@Override
	public void onUpgradeRequired(MatcherClient client) {
		logger.e("Bot version is no longer supported by matcher server");
	}

	@Override
	public void processMessage(MatcherClient client, String messageID,
			String serializedPayload) {
		if (messageID.equals("m:sbc")) {
			// Counts are matched to game ids by position, so the reply must follow the request
			// order. A count that cannot be parsed stays at Integer.MAX_VALUE, so no bots are
			// opened for that game. With a minimum of 20 and a reported count of 15, 5 bots are
			// opened.
			List<String> botsPerGame = MessageParser.split(serializedPayload);
			for (int i = 0; i < botsPerGame.size(); i++) {
				String gameId = config.gameIds[i];
				int numBots = Integer.MAX_VALUE;
				try {
					numBots = Integer.parseInt(botsPerGame.get(i));
				} catch (NumberFormatException e) {
					logger.w("Invalid bot count [" +botsPerGame.get(i) +"]");
				}
				
				if (numBots < config.minimalBotsPerGame){
					openBots(client, gameId, config.minimalBotsPerGame - numBots);
				}
			}

			client.disconnect();
		}
	}

	/**
	 * Each bot gets its own player info and factory-made bot, and is registered in activeBots
	 * before it starts, so its end callback always finds it.
	 */
	private void openBots(MatcherClient client, String gameId, int numBots) {
		for (int i = 0; i < numBots; i++) {
			PlayerInfo playerInfo = botFactory.getPlayerInfo(gameId);
			GameBot bot = botFactory.createBot(gameId);
			GameBotThread runner = new GameBotThread(this, bot,
					config.matcherHost, gameId, playerInfo, config.botServerHost,
					logger);
			activeBots.add(runner);
			runner.start();
		}
	}

	void onBotThreadEnd(GameBotThread gameBotThread) {
		activeBots.remove(gameBotThread);
	}

	public String formatStatus() {
		// Takes a snapshot, so the loop below does not iterate the shared set while bot threads
		// remove themselves.
		List<GameBotThread> sorted = new ArrayList<GameBotThread>(activeBots);

		StringBuilder builder = new StringBuilder();
		long now = System.currentTimeMillis();
		for (GameBotThread gbt : sorted) {
			builder.append(gbt.getName());
			builder.append(" ");
			builder.append(gbt.formatState());
			builder.append(" ");
			// Whole seconds since the bot's start time, which GameBotThread resets when its game
			// begins.
			long duration = (now - gbt.getStartTime()) / 1000;
			builder.append("<span style='color:#888'>");
			builder.append(duration);
			builder.append(" secs</span> ");
			builder.append(gbt.formatPlayers());
			builder.append("<br>");
		}
		return builder.toString();
	}

	@Override
	public void onBecomeMaster(MatcherClient client) {
		// do nothing
	}

}
