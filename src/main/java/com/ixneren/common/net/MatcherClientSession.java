/*
 * Runs the client end of a matcher connection on its own thread: it sends sign-in, find-group and
 * cancel messages and passes each server message to the owning MatcherClient. If the client can
 * play, a local GameServer is opened when the session is created and its port is reported on
 * sign-in. The server may then order that game server closed, announce the match through a
 * set-master message, or send a roster when this client becomes master. matchFound decides whether
 * the game server outlives the session: it is kept after a match and disconnected otherwise.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class MatcherClientSession extends ClientSessionThread {
	
	/**
	 * Shared by every session, so each thread gets a distinct name such as "MatcherSession-3".
	 */
	private static AtomicInteger lastId = new AtomicInteger(0);
	
	private MatcherClient matcherClient;
	
	private GameServer gameServer = null;
	
	private boolean matchFound = false;

	public MatcherClientSession(MatcherClient matcherClient, Socket socket, Logger logger) {
		super(socket, logger);
		
		this.matcherClient = matcherClient;
		
		setName("MatcherSession-" + lastId.incrementAndGet());
		
		if (matcherClient.canClientPlayGame()) {
			gameServer = new GameServer(getLogger());

			// A game server that failed to connect is dropped, so signIn reports no port for it.
			if(!gameServer.isConnected()) {
				gameServer = null;
			}
		}
	}
	
	@Override
	public void processMessage(String messageId, String messageData) {
		
		if (getLogger().d()) {
			getLogger().d("MatcherClientSession got " + messageData);
		}
		
		if (messageId.equals(MatcherMessageId.CLOSE_GAME_SERVER)) {
			processCloseGameServerMessage();
		} else if (messageId.equals(MatcherMessageId.SET_MASTER)) {
			processSetMasterMessage(messageData);
		} else if (messageId.equals(MatcherMessageId.SET_MASTER_ROSTER)) {
			processSetRosterMessage(messageData);
		} else if (messageId.equals(MatcherMessageId.INVITATIONS)) {
			processInvitationsMessage(messageData);
		} else {
			// Ids this session does not handle go to the client rather than being lost.
			matcherClient.onUnrecognizedMessage(messageId, messageData);
		}
	}

	@Override
	public void onStop(boolean serverRequest) {
		// After a match the game server keeps running for the game; otherwise it is released here
		// before the client is told the session stopped.
		if (!matchFound && gameServer != null) {
			gameServer.disconnect();
			gameServer = null;
		}
		matcherClient.onSessionStop();
	}

	@Override
	public void onUpgradeRequired() {
		matcherClient.onUpgradeRequired();
	}
	
	@Override
	public ProtocolInfo getProtocolInfo() {
		return MatcherServerSession.PROTOCOL_INFO;
	}
	
	void signIn(MatcherClientSignInRequest signInRequest) {
		if (gameServer != null) {
			// Without a game server the request keeps port 0, which the server session reads as
			// having none.
			signInRequest.setGameServerPort(gameServer.getPort());
		}
		send(new StringMessage(MatcherMessageId.SIGN_IN, signInRequest.serialize()));
	}
	
	void requestGroup(MatcherClientGroupRequest groupRequest) {
		send(new StringMessage(MatcherMessageId.FIND_GROUP, groupRequest.serialize()));
	}
	
	void cancelRequestGroup() {
		send(new EmptyMessage(MatcherMessageId.CANCEL_FIND_GROUP));
	}

	private void processCloseGameServerMessage() {
		if (gameServer != null) {
			gameServer.disconnect();
			gameServer = null;
		}
	}

	/**
	 * Parses "handle,masterHost,masterPort,otherPlayerCount,id:playerInfo..." into a GameGroup for
	 * the client, then disconnects whether parsing succeeded or not.
	 */
	private void processSetMasterMessage(String data) {
		List<String> parts = MessageParser.split(data);
		
		boolean parsedOk = false;
		String handle = null;
		String masterHost = null;
		int masterPort = 0;
		HashMap<String, PlayerInfo> playerInfoMap = new HashMap<String, PlayerInfo>();
		ArrayList<String> otherPlayerIds = null;
		
		// Fewer than five fields is rejected, so even a count of 0 needs a fifth field.
		if (parts.size() < 5) {
			parsedOk = false;
		} else {
			parsedOk = true;
			handle = parts.get(0);
			masterHost = parts.get(1);
			// "*" stands for the matcher host itself, so the server name the client connected to
			// is used.
			if (masterHost.equals("*")) {
				masterHost = matcherClient.getServerName();
			}
			
			try {
				masterPort = Integer.parseInt(parts.get(2));
			} catch (NumberFormatException e) {
				parsedOk = false;
			}
			
			int otherPlayerCount = 0;
			try {
				otherPlayerCount = Integer.parseInt(parts.get(3), 10);
			} catch (NumberFormatException e) {
				getLogger().e("Invalid set master message:" + data);
				parsedOk = false;
			}
			
			// Each field after index 3 is "id:playerInfo"; "p7:p7;Ann;;1600" gives id "p7" and a
			// PlayerInfo parsed from "p7;Ann;;1600". With a count of 0 otherPlayerIds stays null.
			if (otherPlayerCount > 0) {
				otherPlayerIds = new ArrayList<String>(otherPlayerCount);
				
				for(int i=0;i<otherPlayerCount;i++) {
					String id_data = parts.get(4+i);
					int colonIndex = id_data.indexOf(':');
					String id = id_data.substring(0, colonIndex);
					String playerInfoString = id_data.substring(colonIndex+1);
					PlayerInfo pi = PlayerInfo.parse(playerInfoString);
					otherPlayerIds.add(id);
					playerInfoMap.put(id, pi);
				}
			} 
		}

		
		
		//apply message
		if (parsedOk) {
			if (getLogger().d()) {
				getLogger().d("Game group on " + masterHost +":"+ masterPort + ". Player handle:" + handle);
			}
			GameGroup gameGroup = new GameGroup(masterHost, masterPort, handle, otherPlayerIds, playerInfoMap);
			// Set before the disconnect below so that onStop leaves the game server running.
			matchFound = true;
			matcherClient.onMatchFound(gameGroup);
		} else {
			getLogger().e("Invalid set master message:" + data);
		}
		
		//disconnect
		disconnect();
		//wait for a set master roster message
	}
	
	/**
	 * Payload is "count,id1,id2,..."; "2,a,b" gives the roster [a, b]. A count of 0 or one that
	 * does not parse sets no roster and does not notify the client.
	 */
	private void processSetRosterMessage(String data) {
		String parts[] = data.split(",");
		
		int otherPlayerCount = 0;
		try {
			otherPlayerCount = Integer.parseInt(parts[0], 10);
		} catch (NumberFormatException e) {
			getLogger().e("Invalid set roster message:" + data);
		}
		
		if (otherPlayerCount > 0) {
			ArrayList<String> otherPlayerIds = new ArrayList<String>(otherPlayerCount);
			
			for(int i=0;i<otherPlayerCount;i++) {
				String id = parts[1+i];
				otherPlayerIds.add(id);
			}
			
			if (gameServer != null) {
				gameServer.setRoster(otherPlayerIds);
			}
			
			matcherClient.onBecomeMaster();
		}
		
	}

	/**
	 * Payload is flat pairs "invitedBy,playerInfo,..."; the loop stops when fewer than two items
	 * remain, so a trailing odd item is ignored. A pair with empty player info parses to null and
	 * is skipped. The client always receives the whole new list, which may be empty.
	 */
	private void processInvitationsMessage(String data) {
		
		List<Invitation> invitations = new ArrayList<Invitation>();
		String parts[] = data.split(",");
		
		int i = 0;
		while (i<parts.length-1) {
			String invitedBy = parts[i++];
			String invitedPlayerInfoString = parts[i++];
			PlayerInfo invitedPlayerInfo = PlayerInfo.parse(invitedPlayerInfoString);
			if (invitedPlayerInfo != null) {
				Invitation invitation = new Invitation(invitedBy, invitedPlayerInfo);
				invitations.add(invitation);
			}
		}
		
		
		matcherClient.onInvitationChanged(invitations);
		
	}

}
