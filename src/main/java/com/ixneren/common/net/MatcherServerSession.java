/*
 * Server end of one matcher connection. Sign-in registers the session with the shared Matcher and
 * then tests whether the client's game server can be reached by connecting back to the reported
 * port. Find-group requests are stored and forwarded to the Matcher only after that test has run.
 * Cancelling removes the pending request, stopping signs out a signed-in player, and the getters
 * expose the state the Matcher uses to form groups. Bots get a three-hour timeout and are
 * disconnected if they cannot host.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

class MatcherServerSession extends ServerSessionThread {
	/**
	 * MatcherClientSession returns this same object, so both ends use name "Matcher", version 1
	 * and minimal client version 1.
	 */
	static final ProtocolInfo PROTOCOL_INFO = new ProtocolInfo("Matcher", 1, 1);
	/**
	 * 3*60*60*1000 = 10,800,000 ms.
	 */
	final static long BOT_TIMEOUT_MILLIS = 3*60*60*1000L; //bots disconnect after 3 hours of inactivity
	
	//parameters
	private String gameId = null;
	private PlayerInfo playerInfo = null;
	private String handle = null;
	private boolean isBot = false;
	private String peerHostName = null;
	
	/**
	 * Kept even before the connectivity test so it can be replayed once the test completes.
	 */
	private MatcherClientGroupRequest lastMatchRequest = null;
	private long matchRequestTime;
	
	/**
	 * Set only when verifyGameServerConnectivity finishes without disconnecting a bot.
	 */
	private boolean isMasterAbilityTested = false;
	private int gameServerPort = 0;
	
	public MatcherServerSession(ServerListener server, Socket socket, Logger logger) {
		super(server, socket, logger);
	}

	@Override
	public void processMessage(String messageId, String messageData) {
		if (messageId.equals(MatcherMessageId.SIGN_IN)) {
			processSignInMessage(messageData);
		} else if (messageId.equals(MatcherMessageId.FIND_GROUP)) {
			processFindGroupMessage(messageData);
		} else if (messageId.equals(MatcherMessageId.CANCEL_FIND_GROUP)) {
			processCancelFindGroupMessage(messageData);
		} else if (messageId.equals(MatcherMessageId.GET_BOT_COUNT)) {
			processGetBotCount(messageData);
		}
	}
	

	@Override
	public ProtocolInfo getProtocolInfo() {
		return PROTOCOL_INFO;
	}
	
	@Override
	public void onStop(boolean serverRequest) {
		super.onStop(serverRequest);
		if (playerInfo != null) {
			//only signed in players can sign out
			Matcher.getMatcher(getLogger()).signOut(this);
		}
	}
	
	private void processSignInMessage(String data) {
		getLogger().d("Matcher server got sign in request:" + data);
		MatcherClientSignInRequest signInRequest = MatcherClientSignInRequest.parse(data);
		if (signInRequest != null) {
			
			// A second sign-in on the same session first signs out the old identity, so the
			// Matcher does not hold it twice.
			if (playerInfo != null) {
				//double sign in - sign out existing session
				Matcher.getMatcher(getLogger()).signOut(this);
			}

			this.gameId = signInRequest.getGameId();
			this.playerInfo = signInRequest.getPlayerInfo();
			this.gameServerPort = signInRequest.getGameServerPort();
			this.isBot = signInRequest.isBot();
			if (isBot) {
				setTimeoutDuration(BOT_TIMEOUT_MILLIS);
			}
			this.peerHostName = signInRequest.getHostName();

			// Registration happens before the connectivity test, so for a while the Matcher knows
			// this session while hasMasterAbility is still false.
			Matcher.getMatcher(getLogger()).signIn(this);
			
			//verify game server
			verifyGameServerConnectivity();
		}
	}
	
	private void processFindGroupMessage(String data) {
		if (playerInfo == null) {
			getLogger().d("Ignoring group request before sign in:" + data);
			return;
		}
		getLogger().d("Matcher server got group request:" + data);
		MatcherClientGroupRequest groupRequest = MatcherClientGroupRequest.parse(data);
		if (groupRequest != null && playerInfo != null) {
			
			// A new request replaces a pending one, which is cancelled in the Matcher first.
			if (lastMatchRequest != null) {
				Matcher.getMatcher(getLogger()).cancelRequestGroup(this);;
			}
			this.lastMatchRequest = groupRequest;
			this.matchRequestTime = System.currentTimeMillis();
			
			// Before the test finishes the request is only stored; verifyGameServerConnectivity
			// forwards it afterwards.
			if (isMasterAbilityTested) {
				Matcher.getMatcher(getLogger()).requestGroup(this, groupRequest);
			}
		}
	}

	private void processCancelFindGroupMessage(String data) {
		getLogger().d("Matcher server got cancel group request");

		if (playerInfo != null) {
			Matcher.getMatcher(getLogger()).cancelRequestGroup(this);;
		}
		// Cleared even when not signed in, so a later connectivity test replays nothing.
		this.lastMatchRequest = null;
	}
	
	private void processGetBotCount(String data) {
		List<String> parts = MessageParser.split(data);
		Matcher.getMatcher(getLogger()).requestBotCount(this, parts);
	}
	
	/**
	 * Connects back to the client's address on the reported port with an 8-second timeout; the
	 * socket is only opened and closed, with no data exchanged.
	 */
	private void verifyGameServerConnectivity() {
		
		// With port 0 a human continues without hosting, while a bot is disconnected and its
		// pending request dropped so nothing is replayed.
		if (gameServerPort == 0) {
			//client says it has none
			getLogger().d("Client could not open a game a server (port=0)");
			if (isBot) {
				getLogger().w("Bot cound not open a game server port (port=0). Disconnecting it.");
				lastMatchRequest = null;
				disconnect();
				return;
			}
		} else {
			getLogger().d("Trying to connect to game server on port " + gameServerPort);
			Socket socket = null;
		
			InetAddress address = getPeerAddress();
			try {
				InetSocketAddress socketAddress = new InetSocketAddress(address, gameServerPort);
				socket = new Socket();
				socket.connect(socketAddress, 8000);
			} catch (IOException ioe) {
				//no need to handle
				socket = null;
			}
			
			if (socket != null && socket.isConnected()) {
				getLogger().d("Successful connect to game server " + address + ":" + gameServerPort);
				try {
					socket.close();
				} catch (IOException e) {
					//ignore
				}
				
			} else {
				getLogger().d("Failed to connect to game server " + address + ":" + gameServerPort);
				// The client is told to close its game server and the port is zeroed, so
				// hasMasterAbility stays false.
				send(new EmptyMessage(MatcherMessageId.CLOSE_GAME_SERVER));
				gameServerPort = 0;
				if (isBot) {
					getLogger().w("Bot failed master ability test. Disconnecting it.");
					lastMatchRequest = null;
					disconnect();
					return;
				}
			}
		}
		
		
		
		// Reached by every human and only by bots whose port was reachable.
		isMasterAbilityTested = true;
		
		//maybe there's been a match request already
		if (lastMatchRequest != null) {
			Matcher.getMatcher(getLogger()).requestGroup(this, lastMatchRequest);
		}
		
	}

	boolean hasMasterAbility() {
		return isMasterAbilityTested && gameServerPort != 0;
	}
	
	int getMasterPort() {
		return gameServerPort;
	}
	
	String getGameId() {
		return gameId;
	}
	
	PlayerInfo getPlayerInfo() {
		return playerInfo;
	}
	
	boolean isBot() {
		return isBot;
	}
	
	String getPeerHostName() {
		// Falls back to the socket's peer IP when no host name was given, which is always the case
		// for non-bots.
		return peerHostName != null ? peerHostName : getPeerAddress().getHostAddress().toString();
	}
	
	MatcherClientGroupRequest getMatchRequest() {
		return lastMatchRequest;
	}
	
	long getMatchRequestTime() {
		return matchRequestTime;
	}

	String getHandle() {
		return handle;
	}

	void setHandle(String handle) {
		this.handle = handle;
	}
}
