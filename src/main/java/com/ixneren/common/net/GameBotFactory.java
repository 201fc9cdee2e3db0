/*
 * Supplies, for each game id, a new bot and the player info it signs in with.
 */
package com.ixneren.common.net;

public interface GameBotFactory {
	GameBot createBot(String gameId);

	PlayerInfo getPlayerInfo(String gameId);
}
