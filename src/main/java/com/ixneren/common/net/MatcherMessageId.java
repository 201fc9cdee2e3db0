package com.ixneren.common.net;

abstract class MatcherMessageId {
	
	static final String SIGN_IN = "m:si"; //m:si gameId,isBot,gameServerPort,playerInfo,hostName
	static final String FIND_GROUP = "m:fg";
	static final String CANCEL_FIND_GROUP = "m:cfg";
	
	//server to client:
	static final String CLOSE_GAME_SERVER = "m:cgs";
	static final String SET_MASTER = "m:sm"; //m:sm playerHandle,masterHost,masterPort,otherPlayerCount,otherPlayerId:playerInfo...
	static final String INVITATIONS = "m:i"; //m:i invitedBy,playerInfo,...
	static final String SET_MASTER_ROSTER = "m:smr"; //m:smr otherPlayerCount,otherPlayerIds...
	static final String GET_BOT_COUNT = "m:gbc"; //client to server
	static final String SET_BOT_COUNT = "m:sbc";
}
