/*
 * Pairs signed-in sessions into game groups and tells every member how to reach the game host.
 * Sessions sign in to get a random hex handle, then ask for a group either at random or through
 * invitations. Random requests wait in per-game master, slave and bot queues until matchRandom, a
 * proxy-backed group or the bot thread (every two seconds) can fill the requested size. startGame
 * sends the connection messages, signs every member out so it leaves all queues, and records the
 * match for the HTML status pages. Nearly all state changes run under the Matcher's own lock, and
 * a game's queues must exist (createGameQueues) before they are read.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class that matches clients and creates their games.
 */
class Matcher {
	/**
	 * Shared instance handed out by getMatcher; its constructor also starts the bot matching
	 * thread.
	 */
	private static Matcher instance = null;
	
	/**
	 * A wrapper class for properties of a matched group, e.g. for display purposes.
	 */
	private static class MatchedGroup {
		String gameId;
		long matchTime;
		String[] playerHandles;
		String[] playerNames;
		/**
		 * The first entry carries the host's master port when the group had no proxy; the other
		 * entries are bare host addresses.
		 */
		String[] playerAddresses;
		/**
		 * Zero means the group played without a proxy.
		 */
		int proxyPort;
	}
	
	/**
	 * The maximum number of recorded recent matches.
	 */
	private static final int MAX_RECENT_MATCHES = 20;

	/**
	 * Formats match times on the recent-matches page; used only inside formatRecentMatches while
	 * holding the Matcher lock.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss.SSS");
	
	/**
	 * The delay in milliseconds between when a client requests group to play.
	 * If that group is not created within this delay, bots may be used.
	 */
	private static final int BOT_MATCH_DELAY = 4 * 1000;
	
	/**
	 * Signed-in sessions keyed by the hex handle assigned in signIn; signOut removes the entry and
	 * clears the session's handle.
	 */
	private Map<String, MatcherServerSession> sessionByHandle = new HashMap<String, MatcherServerSession>();
	private Random random = new SecureRandom();
	private Logger logger;

	/**
	 * Per game id, the humans able to host; a session moved here is removed from the slave set, so
	 * it sits in only one of the two.
	 */
	private Map<String, Set<MatcherServerSession>> randomGameMasterCandidates;
	private Map<String, Set<MatcherServerSession>> randomGameSlaveCandidates;
	private Map<String, Set<MatcherServerSession>> gameBotCandidates;
	private Set<GameServerProxy> proxies;
	/**
	 * Per game id, the handles of sessions that sent an INVITE request; they are resolved back to
	 * sessions through sessionByHandle, so stale handles are skipped when read.
	 */
	private Map<String, Set<String>> pendingInvitations;
	/**
	 * Oldest first, capped at MAX_RECENT_MATCHES by startGame.
	 */
	private List<MatchedGroup> recentMatches = Collections.synchronizedList(new ArrayList<MatchedGroup>());
	/**
	 * Counted by startGame: a group with at least one bot increments botMatchesCount, otherwise
	 * this counter.
	 */
	private AtomicInteger humanMatchesCount = new AtomicInteger();
	private AtomicInteger botMatchesCount = new AtomicInteger();
	
	private Matcher(Logger logger) {
		this.logger = logger;
		randomGameMasterCandidates = Collections.synchronizedMap(new HashMap<String, Set<MatcherServerSession>>());
		randomGameSlaveCandidates = Collections.synchronizedMap(new HashMap<String, Set<MatcherServerSession>>());
		gameBotCandidates = Collections.synchronizedMap(new HashMap<String, Set<MatcherServerSession>>());
		pendingInvitations = Collections.synchronizedMap(new HashMap<String, Set<String>>());
		proxies = Collections.synchronizedSet(new HashSet<GameServerProxy>());
		
		// The thread keeps looping while mayRun is set, retrying bot matching every two seconds.
		BotMatcherThread botMatcherThread = new BotMatcherThread();
		botMatcherThread.start();
	}
	
	/**
	 * Gets the singleton Matcher instance, creating it on first use.
	 */
	public static Matcher getMatcher(Logger logger) {
		// Only the logger passed on the first call is used; later arguments are ignored.
		if (instance == null) {
			instance = new Matcher(logger);
		}
		return instance;
	}
	
	/**
	 * All four maps get their entry together, keyed off the master map, so once a game id is
	 * present here the other per-game lookups for it do not return null.
	 */
	private synchronized void createGameQueues(String gameId) {
		if (!randomGameMasterCandidates.containsKey(gameId)) {
			randomGameMasterCandidates.put(gameId, Collections.synchronizedSet(new HashSet<MatcherServerSession>()));
			randomGameSlaveCandidates.put(gameId, Collections.synchronizedSet(new HashSet<MatcherServerSession>()));
			gameBotCandidates.put(gameId, Collections.synchronizedSet(new HashSet<MatcherServerSession>()));
			pendingInvitations.put(gameId, Collections.synchronizedSet(new HashSet<String>()));
		}
	}
	
	/**
	 * Dispatches on the request type; any other type is ignored.
	 */
	synchronized void requestGroup(MatcherServerSession masterClient, MatcherClientGroupRequest request) {
		switch (request.getRequestType()) {
		case RANDOM:
			requestGroupRandom(masterClient, request);
			break;
		case INVITE:
			requestGroupInvite(masterClient, request);
			break;
		case ACCEPT_INVITATION:
			requestGroupAcceptInvitation(masterClient, request);
			break;
		default:
			break;
		}
	}

	synchronized void requestGroupRandom(MatcherServerSession masterClient, MatcherClientGroupRequest request) {
		String gameId = masterClient.getGameId();
		createGameQueues(gameId);
		
		Set<MatcherServerSession> mastersCandidates = randomGameMasterCandidates.get(gameId);
		Set<MatcherServerSession> slavesCandidates = randomGameSlaveCandidates.get(gameId);
		Set<MatcherServerSession> botCandidates = gameBotCandidates.get(gameId);
		
		// Bots wait only in the bot set, so matchRandom never draws them as partners from the
		// master or slave queues.
		if (masterClient.isBot()) {
			botCandidates.add(masterClient);
		} else {
			if (masterClient.hasMasterAbility()) {
				// A session asking again with master ability may still be listed as a slave from
				// an earlier request; removing it keeps it in one queue.
				slavesCandidates.remove(masterClient);
				mastersCandidates.add(masterClient);
			} else {
				slavesCandidates.add(masterClient);				
			}
		}
		
		if (!(randomGameMasterCandidates.get(gameId).isEmpty())) {
			// matchRandom can still fail when masters and slaves together are fewer than the group
			// size; control then falls through to the proxy attempt.
			if (matchRandom(masterClient, request)) {
				return;
			}
		}

		GameServerProxy proxy;
		int groupSize = request.getGroupSize();
		
		// No master available: let a proxy act as master for a group of slaves
		if (slavesCandidates.size() >= groupSize) {
			// If the proxy cannot connect, nothing more happens now and the sessions stay queued
			// for a later request or the bot thread.
			proxy = createProxy();
			if (proxy != null) {
				matchRandomWithProxy(masterClient, request, proxy);
				return;
			}
		}
		
	}
	
	/**
	 * Returns a connected proxy registered in proxies, or null when its connection failed;
	 * onProxyShutdown removes it again.
	 */
	private GameServerProxy createProxy() {
		GameServerProxy proxy = new GameServerProxy(logger);
		if (!proxy.isConnected()) {
			return null;
		}
		logger.i("Started master proxy on port " + proxy.getPort());
		proxies.add(proxy);
		return proxy;
	}
	
	void requestGroupInvite(MatcherServerSession masterClient, MatcherClientGroupRequest request) {
		synchronized (this) {
			String gameId = masterClient.getGameId();
			createGameQueues(gameId);
			String invitedUserName = request.getInvitedUser();
			
			// The inviter's handle is stored before the search, so findInvitingSessions below
			// already includes this new invitation.
			pendingInvitations.get(gameId).add(masterClient.getHandle());

			// Several sessions can share the invited name, compared case-insensitively; each one
			// gets its complete, refreshed list of inviters.
			List<MatcherServerSession> invitedClients = findSessionByName(gameId, invitedUserName, masterClient);
			for (MatcherServerSession invited : invitedClients) {
				List<MatcherServerSession> inviters = findInvitingSessions(invited);
				sendInvitations(invited, inviters);
			}
		}
	}

	synchronized void requestGroupAcceptInvitation(MatcherServerSession masterOffer, MatcherClientGroupRequest request) {
		String gameId = masterOffer.getGameId();
		createGameQueues(gameId);

		// The accepted invitation id is the inviter's handle, as sent in the m:i message.
		String invitingClientHandle = request.getAcceptedInvitationId();
		MatcherServerSession invitingClient = sessionByHandle.get(invitingClientHandle);
		// A handle that is stale, belongs to another game or no longer has an INVITE request
		// causes the accepting session to be dropped rather than matched.
		if (invitingClient == null || !(invitingClient.getGameId().equals(gameId)) || invitingClient.getMatchRequest() == null
				|| invitingClient.getMatchRequest().getRequestType() != MatcherClientGroupRequest.Type.INVITE) {
			masterOffer.disconnect();
			return;
		}
		
		List<MatcherServerSession> sessions = new ArrayList<MatcherServerSession>(2);
		GameServerProxy proxy = null;
		// Index 0 becomes the host in startGame, so a master-capable session is placed first; when
		// neither can host, a proxy hosts and the inviter leads.
		if (invitingClient.hasMasterAbility()) {
			sessions.add(invitingClient);
			sessions.add(masterOffer);
		} else if (masterOffer.hasMasterAbility()) {
			sessions.add(masterOffer);
			sessions.add(invitingClient);
		} else {
			sessions.add(invitingClient);
			sessions.add(masterOffer);
			
			proxy = createProxy();
			// Both sides are disconnected because neither can host without the proxy.
			if (proxy == null) {
				logger.e("Failed to create a proxy for invitation group");
				masterOffer.disconnect();
				invitingClient.disconnect();
				return;
			}
		}
		logger.i("Created invitation group " + gameId + "/" + sessions.size() + (proxy == null ? "" : " with proxy"));
		startGame(gameId, sessions, proxy);
	}

	/**
	 * Linear scan over all signed-in sessions; sessions without player info never match.
	 */
	private List<MatcherServerSession> findSessionByName(String gameId, String name, MatcherServerSession exclude) {
		List<MatcherServerSession> res = new ArrayList<MatcherServerSession>();
		for (MatcherServerSession s : sessionByHandle.values()) {
			if (s == exclude) {
				continue;
			}
			if (s.getGameId().equals(gameId) && s.getPlayerInfo() != null && s.getPlayerInfo().getName().equalsIgnoreCase(name)) {
				res.add(s);
			}
		}
		return res;
	}

	/**
	 * Collects the sessions whose pending INVITE names this session's player. For example, with
	 * handles {a,b} where only a invited "Ann", the result for a session named "ann" is [a].
	 */
	private List<MatcherServerSession> findInvitingSessions(MatcherServerSession invited) {
		List<MatcherServerSession> res = new ArrayList<MatcherServerSession>();
		Set<String> handles = pendingInvitations.get(invited.getGameId());
		if (handles != null && invited.getPlayerInfo() != null) {
			String invitedName = invited.getPlayerInfo().getName();
			
			for (String handle : handles) {
				MatcherServerSession s = sessionByHandle.get(handle);
				if (s == null || s == invited || s.getMatchRequest() == null) {
					continue;
				}
				String name = s.getMatchRequest().getInvitedUser();
				if (name != null && name.equalsIgnoreCase(invitedName)) {
					res.add(s);
				}
			}
		}
		return res;
	}
	
	/**
	 * The body is handle,info pairs, each followed by a comma, e.g. "a,<infoA>,b,<infoB>,". An
	 * empty inviter list sends an empty body, which is how a withdrawn invitation reaches the
	 * invitee.
	 */
	void sendInvitations(MatcherServerSession invitedClient, List<MatcherServerSession> inviters) {
		StringBuilder sb = new StringBuilder();
		for (MatcherServerSession inviter : inviters) {
			sb.append(inviter.getHandle());
			sb.append(',');
			sb.append(PlayerInfo.serialize(inviter.getPlayerInfo()));
			sb.append(',');
		}
		StringMessage m = new StringMessage("m:i", sb.toString());
		invitedClient.send(m);
	}

	void cancelRequestGroup(MatcherServerSession client) {
		synchronized (this) {
			String gameId = client.getGameId();
			// A null game id, or one never queued, means the session is in no queue; the per-game
			// get calls below would otherwise return null.
			if (gameId == null || !randomGameMasterCandidates.containsKey(gameId)) {
				return;
			}
			// The invited name is read before the queues are cleared; once pendingInvitations
			// drops this handle, the invitees are resent their shortened lists.
			String invitedUserName = null;
			if (client.getMatchRequest() != null) {
				invitedUserName = client.getMatchRequest().getInvitedUser();
			}
			randomGameMasterCandidates.get(gameId).remove(client);
			randomGameSlaveCandidates.get(gameId).remove(client);
			gameBotCandidates.get(gameId).remove(client);
			pendingInvitations.get(gameId).remove(client.getHandle());
			
			if (invitedUserName != null) {
				List<MatcherServerSession> invited = findSessionByName(gameId, invitedUserName, client);
				for (MatcherServerSession s : invited) {
					sendInvitations(s, findInvitingSessions(s));
				}
			}
		}
	}
	
	synchronized void onProxyShutdown(GameServerProxy proxy) {
		logger.i("Shut down master proxy on port " + proxy.getPort());
		proxies.remove(proxy);
	}
	
	/**
	 * Example: group size 3, requester slave S1, masters {M1}, slaves {S1,S2}. The group starts as
	 * [M1,S1], and the slave pass skips S1 and adds S2, giving [M1,S1,S2]. Places still open are
	 * filled from other masters. A bot requester is itself left out and only triggers the
	 * matching.
	 */
	private boolean matchRandom(MatcherServerSession client, MatcherClientGroupRequest request) {
		synchronized (this) {
			String gameId = client.getGameId();
			Set<MatcherServerSession> mastersCandidates = randomGameMasterCandidates.get(gameId);
			Set<MatcherServerSession> slavesCandidates = randomGameSlaveCandidates.get(gameId);
			
			if (mastersCandidates.isEmpty()) {
				return false;
			}
			int groupSize = request.getGroupSize();
			if (mastersCandidates.size() + slavesCandidates.size() < groupSize) {
				// not a big enough group
				return false;
			}
			List<MatcherServerSession> group = new ArrayList<MatcherServerSession>(groupSize);
			if (!client.isBot()) {
				if (client.hasMasterAbility()) {
					group.add(client);
				} else {
					MatcherServerSession master = mastersCandidates.iterator().next();
					group.add(master);
					group.add(client);
				}
			} else {
				group.add(mastersCandidates.iterator().next());
			}
			Iterator<MatcherServerSession> it2 = slavesCandidates.iterator();
			while (group.size() < groupSize && it2.hasNext()) {
				MatcherServerSession slave = it2.next();
				if (!group.contains(slave)) {
					group.add(slave);
				}
			}
			if (group.size() < groupSize) {
				Iterator<MatcherServerSession> it = mastersCandidates.iterator();
				while (group.size() < groupSize && it.hasNext()) {
					MatcherServerSession master = it.next();
					if (!group.contains(master)) {
						group.add(master);
					}
				}
			}
			if (group.size() < groupSize) {
				return false;
			} else {
				logger.i("Created group " + gameId + "/" + groupSize);
				startGame(gameId, group, null);
				return true;
			}
		}
	}

	/**
	 * The requesting session takes index 0 and the proxy hosts. requestGroupRandom calls this only
	 * when the slave set already holds at least the group size; if the group still comes up short,
	 * the proxy is disconnected.
	 */
	private void matchRandomWithProxy(MatcherServerSession master, MatcherClientGroupRequest request, GameServer proxy) {
		synchronized (this) {
			String gameId = master.getGameId();
			int groupSize = request.getGroupSize();
			
			Set<MatcherServerSession> slavesCandidates = randomGameSlaveCandidates.get(gameId);
			List<MatcherServerSession> group = new ArrayList<MatcherServerSession>(groupSize);
			group.add(master);
			Iterator<MatcherServerSession> it2 = slavesCandidates.iterator();
			while (group.size() < groupSize && it2.hasNext()) {
				MatcherServerSession slave = it2.next();
				if (!group.contains(slave)) {
					group.add(slave);
				}
			}
			if (group.size() >= groupSize) {
				logger.i("Created group " + gameId + "/" + groupSize + " with proxy");
				startGame(gameId, group, proxy);
			} else {
				logger.e("Matcher error: group size " + group.size() + "<" + groupSize);
				proxy.disconnect();
			}
		}
	}

	/**
	 * Called by BotMatcherThread; visits every game id queued so far.
	 */
	private void matchWithBots() {
		synchronized (this) {
			for (String gameId : randomGameSlaveCandidates.keySet()) {
				matchWithBots(gameId);
			}
		}
	}
	
	private void matchWithBots(String gameId) {
		synchronized (this) {
			Set<MatcherServerSession> mastersCandidates = randomGameMasterCandidates.get(gameId);
			Set<MatcherServerSession> slavesCandidates = randomGameSlaveCandidates.get(gameId);
			Set<MatcherServerSession> botCandidates = gameBotCandidates.get(gameId);
			
			List<MatcherServerSession> longWaiting = new ArrayList<MatcherServerSession>();
			long now = System.currentTimeMillis();
			for (MatcherServerSession s : mastersCandidates) {
				// A request older than BOT_MATCH_DELAY (4000 ms) counts as long waiting: one made
				// 5 s ago qualifies, while one made 3 s ago waits for a later pass.
				if (s.getMatchRequestTime() < now - BOT_MATCH_DELAY) {
					longWaiting.add(s);
				}
			}
			for (MatcherServerSession s : slavesCandidates) {
				if (s.getMatchRequestTime() < now - BOT_MATCH_DELAY) {
					longWaiting.add(s);
				}
			}
			if (longWaiting.isEmpty()) {
				return;
			}
			for (MatcherServerSession w : longWaiting) {
				// Each long-waiting session needs groupSize - 1 bots. For example, size 3 with
				// bots {B1,B2} passes; a non-master human then takes master bot B1 as host and
				// gets B2 as filler, giving [B1,w,B2].
				int groupSize = w.getMatchRequest().getGroupSize();
				if (groupSize - 1 > botCandidates.size()) {
					continue;
				}
				List<MatcherServerSession> group = new ArrayList<MatcherServerSession>(groupSize);
				
				if (w.hasMasterAbility()) {
					group.add(w);
				} else {
					MatcherServerSession bot = botCandidates.iterator().next();
					if (bot.hasMasterAbility()) {
						botCandidates.remove(bot);
						group.add(bot);
						group.add(w);
					} else {
						// The bot is not removed here, so the next session or pass tries the same
						// first bot again.
						logger.w("Bot can not be master. Bot matching failed");
					}
				}
				if (group.isEmpty()) {
					continue;
				}
				// The bot count checked above leaves enough bots for this loop, whether or not a
				// bot was already taken as host.
				while (group.size() < groupSize) {
					MatcherServerSession bot = botCandidates.iterator().next();
					botCandidates.remove(bot);
					group.add(bot);
				}
				logger.i("Created group " + gameId + "/" + groupSize + " with bots");
				startGame(gameId, group, null);
			}
			
		}
	}
	
	/**
	 * Index 0 of the group is the host; all other sessions are clients.
	 */
	private void startGame(String gameId, List<MatcherServerSession> group, GameServer proxy) {
		synchronized (this) {
			// Without a proxy the host is skipped here, since it runs the game itself; with a
			// proxy every member, including index 0, is a client.
			for (int i = proxy == null ? 1 : 0; i < group.size(); i++) {
				group.get(i).send(new EmptyMessage("m:cgs"));
			}
			MatcherServerSession master = group.get(0);
			
			// The m:smr body is the size followed by every handle, e.g. "3,a,b,c" for handles a, b
			// and c.
			String s = String.valueOf(group.size());
			boolean hasBot = false;
			for (int i = 0; i < group.size(); i++) {
				hasBot |= group.get(i).isBot();
				s += "," + group.get(i).getHandle();
			}
			if (hasBot) {
				botMatchesCount.incrementAndGet();
			} else {
				humanMatchesCount.incrementAndGet();
			}
			ArrayList<String> playerHandles = new ArrayList<String>(group.size());
			for (int i = 0; i < group.size(); i++) {
				playerHandles.add(group.get(i).getHandle());
			}
			if (proxy != null) {
				proxy.setRoster(playerHandles);
			}
			StringMessage response = new StringMessage("m:smr", s);
			master.send(response);
			
			String playerAddress = master.getPeerHostName();
			String playerInfos = "";

			for (int i2 = 0; i2 < group.size(); i2++) {
				playerInfos += "," + group.get(i2).getHandle() + ":" + PlayerInfo.serialize(group.get(i2).getPlayerInfo());
			}
			
			for (int i = 0; i < group.size(); i++) {
				MatcherServerSession client = group.get(i);

				// The m:sm body is handle, host, port and size, followed by ",handle:info" for
				// every member. For example, without a proxy, member b of [a,b,c] gets b, the
				// host's peer name, the host's master port, 3 and the three entries. The host
				// itself is told localhost, while proxy groups get "*" as the host and the proxy's
				// port.
				String data = group.get(i).getHandle() + ",";
				if (proxy == null) {
					if (i == 0) {
						data += "localhost";
					} else {
						data += playerAddress;
					}
				} else {
					data += "*";
				}
				data += "," + (proxy == null ? master.getMasterPort() : proxy.getPort()) + "," + group.size() + playerInfos;
				StringMessage modelResponse = new StringMessage("m:sm", data);
				client.send(modelResponse);
			}
			
			// Signing out removes each member from all queues and from the handle map, so later
			// passes cannot match it again.
			for (MatcherServerSession client : group) {
				signOut(client);
			}
			
			// Drops the oldest entry so that at most MAX_RECENT_MATCHES are kept.
			if (recentMatches.size() >= MAX_RECENT_MATCHES) {
				recentMatches.remove(0);
			}

			MatchedGroup mg = new MatchedGroup();
			mg.gameId = gameId;
			mg.matchTime = System.currentTimeMillis();
			mg.playerHandles = playerHandles.toArray(new String[playerHandles.size()]);
			mg.proxyPort = proxy == null ? 0 : proxy.getPort();
			mg.playerAddresses = new String[group.size()];
			mg.playerNames = new String[group.size()];
			for (int i=0;i<group.size();i++) {
				MatcherServerSession client = group.get(i);
				if (i == 0 && proxy == null) {
					mg.playerAddresses[i] = client.getPeerAddress().getHostAddress() + ":" + master.getMasterPort();
				} else {
					mg.playerAddresses[i] = client.getPeerAddress().getHostAddress();
				}
				mg.playerNames[i] = client.getPlayerInfo() == null ? "null" : client.getPlayerInfo().getName();
			}
			recentMatches.add(mg);
			
		}
	}

	/**
	 * Replies with m:sbc holding the bot counts in the order of gameIds. For example, ["a","b"]
	 * with two bots queued for a and b unknown gives "2,0".
	 */
	void requestBotCount(MatcherServerSession client, List<String> gameIds) {
		synchronized (this) {
			String s = "";
			for (String gameId : gameIds) {
				Set<MatcherServerSession> botCandidates = gameBotCandidates.get(gameId);
				int count = botCandidates == null ? 0 : botCandidates.size();
				if (s.length() > 0) {
					s += ",";
				}
				s += count;
			}
			
			StringMessage res = new StringMessage("m:sbc", s);
			client.send(res);
		}
	}
	
	void signIn(MatcherServerSession client) {
		synchronized (this) {
			// Signing in again first drops the old handle and any queued requests.
			if (client.getHandle() != null) {
				signOut(client);
			}
			String handle;
			do {
				// Handles are hex strings of a random int, redrawn until no signed-in session uses
				// them.
				handle = Integer.toHexString(random.nextInt());
			} while (sessionByHandle.containsKey(handle));
			client.setHandle(handle);
			sessionByHandle.put(handle, client);
			
			// Invitations sent before this player signed in are delivered now.
			List<MatcherServerSession> inviters = findInvitingSessions(client);
			if (inviters.size() > 0) {
				sendInvitations(client, inviters);
			}
		}
	}
	
	synchronized void signOut(MatcherServerSession client) {
		// A null handle marks a session that is already signed out, so repeated calls do nothing.
		if (client.getHandle() == null) {
			return;
		}
		cancelRequestGroup(client);
		sessionByHandle.remove(client.getHandle());
		client.setHandle(null);
	}
	
	private class BotMatcherThread extends Thread {
		private volatile boolean mayRun;
		
		public BotMatcherThread() {
		}
		
		@Override
		public void run() {
			mayRun = true;
			while (mayRun) {
				// Any exception from a pass is logged and the loop keeps running, so one failing
				// pass does not stop bot matching.
				try {
					matchWithBots();
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
					}
				} catch (Throwable e) {
					logger.e("Matcher bot exception:" + e, e);
				}
			}
		}
	}
	
	/**
	 * Builds an HTML fragment with the proxy count and, per game, the sessions in each of the
	 * three queue maps.
	 */
	synchronized String formatStatus() {
		StringBuilder sb = new StringBuilder();
		sb.append("Active proxies: " + proxies.size() + "<br>");
		sb.append("<br>");
		formatConnectionSet(sb, "Master candidates", randomGameMasterCandidates);
		formatConnectionSet(sb, "Slave candidates", randomGameSlaveCandidates);
		formatConnectionSet(sb, "Bot candidates", gameBotCandidates);
		return sb.toString();
	}
	
	String formatRecentMatches() {
		synchronized (this) {
			StringBuilder sb = new StringBuilder();
			sb.append("Matches since start:<ul>");
			sb.append("<li>With a bot: " + botMatchesCount.intValue() + "</li>");
			sb.append("<li>Without a bot: " + humanMatchesCount.intValue() + "</li>");
			sb.append("</ul>");
			if (recentMatches.size() == 0) {
				sb.append("No recent matches<br>");
			}
			for (int i = recentMatches.size() - 1; i >= 0; i--) {
				MatchedGroup m = recentMatches.get(i);
				// Listed newest first; the first player is shown in bold as the host, with the
				// proxy port when it is nonzero.
				sb.append(formatName(String.valueOf(m.gameId)) + " " + dateFormat.format(m.matchTime));
				sb.append("<ul>");
				for (int j = 0; j < m.playerHandles.length; j++) {
					sb.append("<li>");
					if (j == 0) {
						sb.append("<b>");
					}
					sb.append(m.playerHandles[j]);
					if (j == 0) {
						sb.append("</b>");
					}
					sb.append(" [");
					sb.append(formatName(m.playerNames[j]));
					sb.append("] ");
					sb.append(m.playerAddresses[j]);
					if (j == 0 && m.proxyPort != 0) {
						sb.append(" (proxy port:" + m.proxyPort + ")");
					}
					sb.append("</li>");
				}
				sb.append("</ul>");
				sb.append("<hr>");
			}
			return sb.toString();
		}
	}
	
	/**
	 * Escapes HTML special characters so names and game ids display as text; & is replaced first
	 * so the entities added afterwards are not escaped again.
	 */
	private String formatName(String name) {
		return name.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
	
	private void formatConnectionSet(StringBuilder sb, String title, Map<String, Set<MatcherServerSession>> map) {
		long now = System.currentTimeMillis();
		
		sb.append("<div style='background-color:#eee;padding:2px;'>" + title + "</div>");
		sb.append("<ul>");
		for (String gameId : map.keySet()) {
			Set<MatcherServerSession> conns = map.get(gameId);
			sb.append("<li><i>");
			sb.append(formatName(String.valueOf(gameId)));
			sb.append("</i><br>");
			if (conns.size() > 0) {
				sb.append("<ol>");
				for (MatcherServerSession c : conns) {
					sb.append("<li>");
					if (c.getPeerAddress() != null) {
						sb.append(c.getPeerAddress().getHostAddress());
					}
					// Seconds since the session's start time, not since its match request.
					long time = (now - c.getStartTime()) / 1000;
					sb.append(" <font color='#ccc'>");
					sb.append(time);
					sb.append(" sec</font>");
					sb.append("</li>");
				}
				sb.append("</ol>");
			}
			sb.append("</li>");
		}
		sb.append("</ul>");
	}
}
