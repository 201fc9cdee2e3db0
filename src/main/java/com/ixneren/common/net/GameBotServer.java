/*
 * Entry point for hosting bots. A Config is assembled and checked through its Builder, then handed
 * to start, which creates a GameBotServerManager thread, starts it and returns it.
 */
package com.ixneren.common.net;

import com.ixneren.common.SystemOutLogger;

public abstract class GameBotServer {
	/**
	 * Not instantiable; only the static members are used.
	 */
	private GameBotServer() {
	}

	public static class Config {
		String matcherHost;
		String botServerHost;
		String[] gameIds;
		SystemOutLogger.Level logLevel;
		int minimalBotsPerGame;

		private Config() {
		}

		public static class Builder {
			/**
			 * Defaults are warning-level logging, no bot server host and a minimum of 20 bots per
			 * game.
			 */
			private SystemOutLogger.Level logLevel = SystemOutLogger.Level.WARNING;
			private String matcherHost = null;
			private String botServerHost = null;
			private String[] gameIds = null;
			private int minimalBotsPerGame = 20;

			/**
			 * Checks run in this order: matcher host present; at least one game id; each id
			 * non-empty and accepted by MessageParser.isValid; a positive minimum; and, if a bot
			 * server host is given, that it passes isValid. The first check that fails throws
			 * IllegalArgumentException, and no Config is created.
			 */
			public Config build() {
				if (matcherHost == null) {
					throw new IllegalArgumentException(
							"No matcher host specified");
				}

				if (gameIds == null || gameIds.length == 0){
					throw new IllegalArgumentException(
							"No game ids specified");
				}
				for (int i=0; i<gameIds.length; i++){
					if (gameIds[i].length() == 0 || !MessageParser.isValid(gameIds[i])){
						throw new IllegalArgumentException(
						"Invalid game id ["+gameIds[i]+"]");
					}
				}
				
				if (minimalBotsPerGame <= 0) {
					throw new IllegalArgumentException(
							"Minimal bots per game must be positive");
				}
				
				if (botServerHost != null){
					if (!MessageParser.isValid(botServerHost)) {
						throw new IllegalArgumentException("Invalid bot server host ["
								+ botServerHost + "]");
					}
				}

				Config c = new Config();
				c.logLevel = logLevel;
				c.matcherHost = matcherHost;
				c.botServerHost = botServerHost;
				// The array is stored by reference, so changing it after build also changes this
				// config.
				c.gameIds = gameIds;
				c.minimalBotsPerGame = minimalBotsPerGame;
				return c;
			}

			public Builder setLogLevel(SystemOutLogger.Level logLevel) {
				this.logLevel = logLevel;
				return this;
			}

			public Builder setMatcherHost(String matcherHost) {
				this.matcherHost = matcherHost;
				return this;
			}

			public Builder setBotServerHost(String botServerHost) {
				this.botServerHost = botServerHost;
				return this;
			}

			public Builder setGameIds(String[] gameIds) {
				this.gameIds = gameIds;
				return this;
			}

			/**
			 * Bots are opened until each game has at least this many. Make
			 * sure bot server can handle the load.
			 */
			public Builder setMinimalBots(int minimalBots) {
				this.minimalBotsPerGame = minimalBots;
				return this;
			}
		}
	}

	/**
	 * Returns as soon as the manager thread has started; the bot checks run on that thread.
	 */
	public static GameBotServerManager start(Config config, GameBotFactory botFactory){
		GameBotServerManager bsm = new GameBotServerManager(config, botFactory);
		bsm.start();
		return bsm;
	}
}
