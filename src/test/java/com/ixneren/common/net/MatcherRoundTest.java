/*
 * Starts a MatcherServer on its fixed port once for the class and drives whole rounds through it
 * with MatcherClient and GameClient: random matching of two players, an invitation accepted by its
 * receiver, a bot server filling a game, and a sign-in abandoned before any match. Player ties the
 * two listener interfaces together: a match from the matcher opens a GameClient, and each callback
 * the tests care about becomes a string in one queue. Tests wait for those strings with await,
 * which skips unrelated events. Each test uses its own game id and player names.
 */
package com.ixneren.common.net;

import static org.junit.Assert.*;

import com.ixneren.common.SystemOutLogger;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A whole matcher round on loopback: the server, two players, an invitation and a bot. */
public class MatcherRoundTest {
	private static final SystemOutLogger log = new SystemOutLogger(SystemOutLogger.Level.WARNING);
	private static MatcherServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MatcherServer();
		// Matcher.getMatcher is an unsynchronized lazy singleton: create it before clients sign in at once.
		server.formatStatus();
		server.getLogger().setLevel(SystemOutLogger.Level.WARNING);
		// Polls up to 100 times, 50 ms apart, until a TCP connect to the port succeeds.
		for (int i = 0; !isListening(); i++) {
			assertTrue(i < 100);
			Thread.sleep(50);
		}
	}

	private static boolean isListening() {
		try {
			// A refused or failed connect means the server is not listening yet.
			new Socket("localhost", MatcherServer.PORT).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static class Player implements OnMatchListener, OnGameNetworkListener {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		final MatcherClient matcher;
		/**
		 * Volatile, so a value written by a callback on another thread is seen by the test thread.
		 */
		volatile GameClient game;
		volatile List<Invitation> invitations;

		Player(String gameId, String name) {
			matcher = new MatcherClient("localhost", this, log);
			assertTrue(matcher.isConnected());
			matcher.signIn(new MatcherClientSignInRequest(gameId, new PlayerInfo(name, name, "", 1500)));
		}

		/** Waits for the event, skipping others. */
		void await(String event) throws InterruptedException {
			String e;
			do {
				// Each poll waits up to 20 seconds; a timeout gives null and fails with the
				// missing event's name.
				e = events.poll(20, TimeUnit.SECONDS);
				assertNotNull("no " + event, e);
			} while (!e.equals(event));
		}

		/**
		 * game is assigned before "match" is queued, so a test that has seen "match" can use it.
		 */
		@Override public void onMatch(MatcherClient c, GameGroup g) { game = new GameClient(g, this, log); events.add("match"); }
		@Override public void onInvitationChanged(MatcherClient c, List<Invitation> l) { invitations = l; events.add("invited" + l.size()); }
		@Override public void onGameStart(GameClient c) { events.add("start"); }
		/**
		 * Messages become "id=body", the form passed to await below.
		 */
		@Override public void onMessage(GameClient c, String from, String id, String body) { events.add(id + "=" + body); }
		@Override public void onDisconnect(GameClient c) { events.add("gone"); }
		@Override public void onDisconnect(MatcherClient c) { }
		@Override public void onReconnect(GameClient c) { }
		@Override public void onUpgradeRequired(MatcherClient c) { events.add("upgrade"); }
		@Override public void onBecomeMaster(MatcherClient c) { }
	}

	@Test
	public void twoPlayersAreMatchedAndTalk() throws Exception {
		Player a = new Player("g", "ann"), b = new Player("g", "bob");
		a.matcher.requestGroup(MatcherClientGroupRequest.createRandomMatchGroup());
		b.matcher.requestGroup(MatcherClientGroupRequest.createRandomMatchGroup());
		a.await("start");
		b.await("start");
		// Exactly one of the two must be master.
		assertTrue(a.game.isMaster() ^ b.game.isMaster());
		assertEquals(2, a.game.getAllPlayerHandles().size());
		assertEquals("bob", a.game.getPlayerInfo(b.game.getPlayerHandle()).getName());

		// sendToOthers reaches only b, while sendToAll below reaches its sender too, as both await
		// calls show.
		a.game.sendToOthers("hi", "from ann");
		b.await("hi=from ann");
		b.game.sendToAll("yo", "from bob");
		a.await("yo=from bob");
		b.await("yo=from bob");
		Player master = a.game.isMaster() ? a : b, other = master == a ? b : a;
		// sendToMaster is sent from whichever player is not master.
		other.game.sendToMaster("m", "1");
		master.await("m=1");
		// The server's recent-matches text must mention the game id "g".
		assertTrue(server.formatRecentMatches().contains("g"));
		other.game.disconnect();
		master.game.disconnect();
	}

	@Test
	public void invitationIsAccepted() throws Exception {
		Player carol = new Player("inv", "carol"), dave = new Player("inv", "dave");
		carol.matcher.requestGroup(MatcherClientGroupRequest.createInvitationGroup("Dave"));
		dave.await("invited1");
		// The invitation carries the inviter's info and the id used to accept it.
		Invitation invitation = dave.invitations.get(0);
		assertEquals("carol", invitation.getPlayerInfo().getName());
		dave.matcher.requestGroup(MatcherClientGroupRequest.createInvitationAcceptedGroup(invitation.getInvitationId()));
		carol.await("start");
		dave.await("start");
		dave.game.sendToOthers("ok", "yes");
		carol.await("ok=yes");
		carol.game.disconnect();
		dave.game.disconnect();
	}

	@Test
	public void botServerPlaysWithAWaitingPlayer() throws Exception {
		// The manager loops every minute and calls System.exit only when shut down: it is left running.
		GameBotServer.start(new GameBotServer.Config.Builder().setMatcherHost("localhost")
				.setGameIds(new String[] { "botgame" }).setMinimalBots(1).build(), new GameBotFactory() {
			@Override
			public GameBot createBot(String gameId) {
				return new GameBot() {
					@Override
					public void onMessage(String id, String payload, String from) {
						// Answers each message with id "echo", adding the bot's own name from its
						// PlayerInfo.
						sendToAll("echo", payload + " from " + getPlayerInfo(getPlayerHandle()).getName());
					}
				};
			}

			@Override
			public PlayerInfo getPlayerInfo(String gameId) {
				// The second field is the name, so the echo ends in "from robot".
				return new PlayerInfo("bot", "robot", "", 1500);
			}
		});
		Player eve = new Player("botgame", "eve");
		eve.matcher.requestGroup(MatcherClientGroupRequest.createRandomMatchGroup());
		eve.await("start");
		eve.game.sendToOthers("ping", "1");
		eve.await("echo=1 from robot");
		eve.game.disconnect();
	}

	@Test
	public void leavingBeforeAMatchClosesTheGameServer() throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		MatcherClient matcher = new MatcherClient("localhost", new OnMatchListener() {
			@Override public void onMatch(MatcherClient c, GameGroup g) { }
			@Override public void onInvitationChanged(MatcherClient c, List<Invitation> l) { }
			@Override public void onDisconnect(MatcherClient c) { events.add("left"); }
			@Override public void onUpgradeRequired(MatcherClient c) { }
			@Override public void onBecomeMaster(MatcherClient c) { }
		}, log);
		MatcherClientSignInRequest request = new MatcherClientSignInRequest("solo", new PlayerInfo("fay", "fay", "", 1500));
		matcher.signIn(request);
		// signIn has filled in the game server's port by the time it returns, as this check needs.
		int port = request.getGameServerPort();
		assertTrue(port > 0);
		matcher.disconnect();
		assertEquals("left", events.poll(20, TimeUnit.SECONDS));
		// The port must refuse connections once the matcher client has gone.
		try {
			new Socket("localhost", port).close();
			fail("game server still listening on " + port);
		} catch (IOException expected) {
		}
	}
}
