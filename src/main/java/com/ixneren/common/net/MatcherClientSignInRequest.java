/*
 * Carries what a client sends when signing in to the matcher: game id, player info, whether it is
 * a bot with an optional host name, and the port of its local game server. serialize writes
 * "gameId,isBot,port,playerInfo,hostName" and parse reads the same positions back.
 */
package com.ixneren.common.net;

import java.util.List;

public class MatcherClientSignInRequest {
	private String gameId;
	private PlayerInfo playerInfo;
	
	private boolean isBot = false;
	private String hostName = null;
	private int gameServerPort = 0;
	
	public MatcherClientSignInRequest(String gameId, PlayerInfo playerInfo) {
		this.gameId = gameId;
		this.playerInfo = playerInfo;
	}
	
	public String serialize() {
		StringBuilder s = new StringBuilder();
		s.append(gameId);
		s.append(',');
		s.append(isBot ? "1" : "0");
		s.append(',');
		s.append(gameServerPort);
		s.append(',');
		s.append(PlayerInfo.serialize(playerInfo));
		s.append(',');
		// An absent host name leaves the last field empty, which parse turns back into null; e.g.
		// "g,0,5000,p7;Ann;;1500,".
		if (hostName != null) {
			s.append(hostName);
		}
		
		return s.toString();
	}
	
	public static MatcherClientSignInRequest parse(String s) {
		List<String> parts = MessageParser.split(s);
		
		String gameId = parts.get(0);
		// Only "1" marks a bot, and the host name is kept only for bots because setBot is the one
		// path that stores it.
		boolean isBot = parts.get(1).equals("1");
		
		int gameServerPort = 0;
		// A non-numeric port leaves 0, the value that means no game server.
		try {
			gameServerPort = Integer.parseInt(parts.get(2));
		} catch (NumberFormatException nfe) {
			//ignore
		}
		
		PlayerInfo playerInfo = PlayerInfo.parse(parts.get(3));
		String hostName = parts.get(4);
		if (hostName.length()  == 0) {
			hostName = null;
		}
		
		MatcherClientSignInRequest result = new MatcherClientSignInRequest(gameId, playerInfo);
		result.setGameServerPort(gameServerPort);
		if (isBot) {
			result.setBot(hostName);
		}
		
		return result;
	}

	public String getGameId() {
		return gameId;
	}

	public PlayerInfo getPlayerInfo() {
		return playerInfo;
	}
	
	String getHostName() {
		return hostName;
	}
	
	boolean isBot() {
		return isBot;
	}
	
	void setBot(String hostName) {
		isBot = true;
		this.hostName = hostName;
	}
	
	void setGameServerPort(int gameServerPort) {
		this.gameServerPort = gameServerPort;
	}
	
	int getGameServerPort() {
		return gameServerPort;
	}
	
}
