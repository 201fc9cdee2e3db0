/*
 * Runs GameConnectionHolder and GameClient against a GameServer and against a bare ServerSocket on
 * loopback. The first test follows one session: the holder connects as ann and reports being
 * master, a second client joins, messages arrive and are queued, and both sides disconnect. The
 * second shows that disconnecting a client that is retrying after its server dropped it ends with
 * a disconnect event and no reconnect. Listener callbacks become strings in a BlockingQueue, so
 * the test thread waits for them with a timeout.
 */
package com.ixneren.common.net;

import static org.junit.Assert.*;

import com.ixneren.common.SystemOutLogger;
import com.ixneren.common.android.net.GameConnectionHolder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's game connection talking to a game master on loopback. */
@RunWith(RobolectricTestRunner.class)
public class GameConnectionHolderTest {
	private static final SystemOutLogger log = new SystemOutLogger(SystemOutLogger.Level.WARNING);

	@Test
	public void connectsReceivesMessagesAndDisconnects() throws Exception {
		GameServer master = new GameServer(log);
		ArrayList<String> roster = new ArrayList<>(Arrays.asList("ann", "bob"));
		master.setRoster(roster);
		HashMap<String, PlayerInfo> infos = new HashMap<>();
		infos.put("ann", new PlayerInfo("ann", "Ann", "", 1500));
		infos.put("bob", new PlayerInfo("bob", "Bob", "", 1500));

		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		GameConnectionHolder holder = GameConnectionHolder.get();
		// init connects at once: isConnected is already true on the next lines.
		holder.init(null, new GameGroup("127.0.0.1", master.getPort(), "ann", roster, infos));
		holder.addListener(new GameConnectionHolder.OnNetworkListener() {
			public void onGameNetworkStateChanged() { events.add("state"); }
			public void onGameMessage() { events.add("message"); }
		});
		assertTrue(holder.isConnected());
		assertTrue(holder.isMaster());

		GameClient bob = new GameClient(new GameGroup("127.0.0.1", master.getPort(), "bob", roster, infos), new OnGameNetworkListener() {
			public void onGameStart(GameClient c) { }
			public void onMessage(GameClient c, String from, String id, String body) { }
			public void onDisconnect(GameClient c) { }
			public void onReconnect(GameClient c) { }
		}, log);
		// Bob joining moves the holder to ACTIVE_GAME and fires the state callback, which gets ten
		// seconds to arrive.
		assertEquals("state", events.poll(10, TimeUnit.SECONDS));
		assertEquals(GameConnectionHolder.ConnectionState.ACTIVE_GAME, holder.getConnectionState());
		assertEquals("Bob", holder.getPlayerInfo("bob").getName());

		// Only the last of the messages whose older ones are ignored stays queued.
		holder.ignoreOlderMessages("pos");
		// Three sends give three message callbacks, but the queue then holds only "hi" and the
		// second "pos": the first "pos" was dropped when the newer one came, and "chat" keeps its
		// place ahead of it.
		bob.sendToAll("pos", "1");
		bob.sendToAll("chat", "hi");
		bob.sendToAll("pos", "2");
		for (int i = 0; i < 3; i++) {
			assertEquals("message", events.poll(10, TimeUnit.SECONDS));
		}
		assertEquals("hi", holder.getNextMessage().getMessageBody());
		GameConnectionHolder.Message last = holder.getNextMessage();
		assertEquals("pos", last.getMessageId());
		assertEquals("2", last.getMessageBody());
		assertFalse(holder.hasMessages());
		// An empty queue gives null, not an exception.
		assertNull(holder.getNextMessage());

		bob.disconnect();
		holder.disconnect();
		assertFalse(holder.isConnected());
		master.disconnect();
	}

	@Test
	public void disconnectWhileReconnectingStaysDisconnected() throws Exception {
		// Port 0 picks a free port; the listener is bound to loopback with a backlog of 50.
		ServerSocket master = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		int port = master.getLocalPort();
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		GameClient client = new GameClient(new GameGroup("127.0.0.1", port, "ann", new ArrayList<>(Arrays.asList("ann")),
				new HashMap<String, PlayerInfo>()), new OnGameNetworkListener() {
			public void onGameStart(GameClient c) { }
			public void onMessage(GameClient c, String from, String id, String body) { }
			public void onDisconnect(GameClient c) { events.add("gone"); }
			public void onReconnect(GameClient c) { events.add("back"); }
		}, log);
		// The connect completes through the backlog, so the client is connected before accept is
		// called.
		assertTrue(client.isConnected());
		// The master drops the connection and is away for a while: the client retries.
		Socket s = master.accept();
		master.close();
		s.close();
		// Waits up to 500 polls of 10 ms for the client to notice the drop.
		for (int i = 0; client.isConnected(); i++) {
			assertTrue(i < 500);
			Thread.sleep(10);
		}
		// Disconnects while the client retries; the listener rebound below gives any further retry
		// a server to reach.
		client.disconnect();
		master = new ServerSocket();
		// Reuse lets the port be bound again right after the previous listener on it closed.
		master.setReuseAddress(true);
		master.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		try {
			// The first event must be the disconnect; a reconnect in between would put "back"
			// first.
			assertEquals("gone", events.poll(10, TimeUnit.SECONDS));
			assertFalse(client.isConnected());
		} finally {
			client.disconnect();
			master.close();
		}
	}
}
