/*
 * Runs one bot through its whole life on its own thread. It signs in to the matcher, requests a
 * random match group, switches to a GameClient when matched, and then drives the GameBot's
 * callbacks from its loop. Network callbacks only change the volatile state, mayRun or the
 * synchronized event queue, then interrupt the thread. So onStart, onReconnect, onMessage and
 * onTimer are called from the loop, and onStop after it. Timers and incoming messages share one
 * queue, and the manager is told when the thread ends.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GameBotThread extends Thread implements OnMatchListener,
		OnGameNetworkListener {

	/**
	 * Shared counter that gives each thread a distinct name: Bot-1, Bot-2 and so on.
	 */
	private static AtomicInteger lastId = new AtomicInteger(0);
	private final GameBotServerManager manager;
	private final GameBot bot;
	private final String matcherHost;
	private final String gameId;
	private final String botServerHost;
	private final PlayerInfo playerInfo;
	private final Logger logger;
	private volatile boolean mayRun;
	private MatcherClient matcherClient = null;
	private GameClient gameClient = null;
	/**
	 * Callbacks append pending messages and timers here; only the loop reads and removes entries.
	 */
	private List<Event> eventQueue;
	private long startTime;
	private volatile State state;

	static class Event {
		enum Type {
			MESSAGE, TIMER
		};

		String data = null;
		String source = null;
		/**
		 * Absolute time in milliseconds at which a TIMER event becomes due; MESSAGE events leave
		 * it at 0.
		 */
		long wakeTime = 0;

		final Type type;
		final String id;

		Event(Type type, String id) {
			this.type = type;
			this.id = id;
		}
	}
	
	/**
	 * The normal path is WAIT_FOR_MATCH, then GAME_WAITING_FOR_PLAYERS on a match, GAME_STARTING
	 * when the game client reports the start, and GAME_RUNNING once onStart has run. RECONNECTED
	 * is a single-pass detour back to GAME_RUNNING, and STOPPED is the end.
	 */
	private enum State {
		WAIT_FOR_MATCH,
		MATCH_FOUND,
		GAME_WAITING_FOR_PLAYERS,
		GAME_STARTING,
		GAME_RUNNING,
		RECONNECTED,
		STOPPED
	}

	public GameBotThread(GameBotServerManager manager, GameBot bot,
			String matcherHost, String gameId, PlayerInfo playerInfo,
			String botServerHost, Logger logger) {
		this.manager = manager;
		this.bot = bot;
		this.matcherHost = matcherHost;
		this.gameId = gameId;
		this.playerInfo = playerInfo;
		this.botServerHost = botServerHost;
		this.logger = logger;
		startTime = System.currentTimeMillis();

		setName("Bot-" + lastId.incrementAndGet());

		eventQueue = Collections.synchronizedList(new ArrayList<Event>());
	}

	@Override
	public void run() {
		logger.i("Started bot thread");
		try {
			runGuarded();
		} catch (Throwable e) {
			// After an uncaught error the thread is marked stopped and any client still connected
			// is closed. onStop is not called on this path.
			logger.e("Exception in bot " + e, e);
			state = State.STOPPED;
			if (matcherClient != null && matcherClient.isConnected()) {
				matcherClient.disconnect();
				matcherClient = null;
			}
			if (gameClient != null && gameClient.isConnected()) {
				gameClient.disconnect();
				gameClient = null;
			}
		}
		// Reached on both the normal and the error path, so the manager's active set always drops
		// this thread.
		manager.onBotThreadEnd(this);
		logger.i("Ended bot thread");
	}

	private void runGuarded() {
		mayRun = true;
		// The context must be attached before any bot callback runs, because the bot's helper
		// methods go through it.
		GameBotContext context = new GameBotContext(this);
		context.setLogger(logger);
		bot.setContext(context);

		matcherClient = new MatcherClient(matcherHost, MatcherClient.ClientType.BOT, this,
				logger);
		if (matcherClient.isConnected()) {
			state = State.WAIT_FOR_MATCH;
			MatcherClientSignInRequest signInRequest = new MatcherClientSignInRequest(
					gameId, playerInfo);
			signInRequest.setBot(botServerHost);
			matcherClient.signIn(signInRequest);

			MatcherClientGroupRequest groupRequest = MatcherClientGroupRequest
					.createRandomMatchGroup();
			matcherClient.requestGroup(groupRequest);

		} else {
			// Without a matcher connection the loop below is skipped, and the bot stops at once.
			mayRun = false;
			logger.w("Bot failed to connect to matcher");
		}

		long gameStartTime = 0;
		while (mayRun) {
			long now = System.currentTimeMillis();

			// onGameStart only sets the state. The game client is handed to the context here, on
			// this thread, before onStart runs.
			if (state == State.GAME_STARTING) {
				context.setGameClient(gameClient);
				gameStartTime = System.currentTimeMillis();
				bot.onStart();
				state = State.GAME_RUNNING;
			}

			if (state == State.RECONNECTED) {
				bot.onReconnect();
				state = State.GAME_RUNNING;
			}

			if (state == State.GAME_RUNNING) {
				// Messages are delivered as soon as they are seen, timers only once due. Queued
				// events wait until the game is running. After a removal, i steps back so the next
				// entry is not skipped, and checking mayRun lets a disconnect stop delivery
				// partway through the queue.
				for (int i = 0; mayRun && i < eventQueue.size(); i++) {
					if (processEvent(eventQueue.get(i), now)) {
						eventQueue.remove(i);
						i--;
					}
				}
			}

			// sleep until the next timer expires or until something interrupts
			long next = now + 5000;
			// The sleep is never longer than 5 seconds. A timer due in 1200 ms shortens it to 1200
			// ms, and an overdue timer gives a duration of zero or less, so there is no sleep at
			// all.
			for (int i = 0; i < eventQueue.size(); i++) {
				Event nextEvent = eventQueue.get(i);
				if (nextEvent.type == Event.Type.TIMER) {
					next = Math.min(next, nextEvent.wakeTime);
				}
			}
			long duration = next - now;
			if (duration > 0) {
				try {
					// Callbacks interrupt this sleep so the loop reacts at once; the exception
					// serves only as the wake-up.
					sleep(duration);
				} catch (InterruptedException e) {
				}
			}
		}
		
		// Logged only if the game actually started.
		if (gameStartTime > 0){
			long now = System.currentTimeMillis();
			long duration = (now - gameStartTime)/1000;
			logger.w("Game ended. duration "+duration+" secs");
		}

		state = State.STOPPED;
		bot.onStop();
	}

	private boolean processEvent(Event event, long now) {
		switch (event.type) {
		case MESSAGE:
			bot.onMessage(event.id, event.data, event.source);
			return true;
		case TIMER:
			// A timer that is not yet due stays in the queue for a later pass.
			if (event.wakeTime <= now) {
				bot.onTimer(event.id);
				return true;
			} else {
				return false;
			}
		}
		return false;

	}
	
	public boolean isRunning() {
		// True until STOPPED is reached, including before the state is first set.
		return (state != State.STOPPED);
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public String formatState(){
		return String.valueOf(state);
	}
	public String formatPlayers(){
		// Reads the field once into a local, because a game disconnect can set it to null at any
		// time.
		GameClient client = gameClient;
		if (client == null){
			return "-";
		}
		
		StringBuilder s = new StringBuilder();
		s.append("[");
		for (String peer : client.getAllPlayerHandles()){
			// A length above 1 means a handle already follows the opening bracket. The output
			// looks like [p1,<b>p2:Name</b>], with this bot's own handle in bold.
			if (s.length()>1){
				s.append(",");
			}
			if (peer.equals(client.getPlayerHandle())){
				s.append("<b>");
			}
			s.append(peer);
			
			PlayerInfo info = client.getPlayerInfo(peer);
			if (info != null) {
				s.append(":");
				s.append(formatName(info.getName()));
			}
			
			if (peer.equals(client.getPlayerHandle())){
				s.append("</b>");
			}
		}
		s.append("]");
		return s.toString();
	}
	
	private String formatName(String s) {
		// & is replaced first so the entities added by the later replacements are not escaped a
		// second time.
		return s.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;");
	}

	@Override
	public void onDisconnect(MatcherClient client) {
		// Losing the matcher stops the bot only while it still waits for a match; once matched,
		// the game connection decides.
		if (state == State.WAIT_FOR_MATCH) {
			logger.w("Bot disconnected from matcher while waiting for a match");
			mayRun = false;
			interrupt();
		} else {
			logger.d("Bot disconnected from matcher");
		}
	}

	@Override
	public void onInvitationChanged(MatcherClient client,
			List<Invitation> invitations) {
		// Only the first invitation in the list is accepted.
		if (invitations.size() > 0) {
			MatcherClientGroupRequest request = MatcherClientGroupRequest
					.createInvitationAcceptedGroup(invitations.get(0)
							.getInvitationId());
			matcherClient.requestGroup(request);
		}		
	}

	@Override
	public void onUpgradeRequired(MatcherClient client) {
		logger.e("Bot version is no longer supported by matcher server");
	}

	@Override
	public void onMatch(MatcherClient client, GameGroup gameGroup) {
		logger.d("Bot matched to game group as " + gameGroup.getPlayerHandle());
		// On success the bot waits for the game to start; otherwise the loop is told to stop. In
		// both cases the matcher client reference is released.
		gameClient = new GameClient(gameGroup, this, logger);
		if (gameClient.isConnected()) {
			state = State.GAME_WAITING_FOR_PLAYERS;
		} else {
			mayRun = false;
		}
		matcherClient = null;
		interrupt();
	}

	@Override
	public void onDisconnect(GameClient client) {
		logger.d("Bot disconnected from game");
		mayRun = false;
		gameClient = null;
		interrupt();
	}
	
	@Override
	public void onReconnect(GameClient client){
		// A reconnect counts only once the game is running; earlier ones are ignored.
		if (state == State.GAME_RUNNING){
			state = State.RECONNECTED;
			interrupt();
		}
	}

	@Override
	public void onGameStart(GameClient client) {
		state = State.GAME_STARTING;
		// Restarting startTime here makes status durations measure time in the game.
		startTime = System.currentTimeMillis();
		interrupt();
	}

	@Override
	public void onMessage(GameClient client, String sourcePlayerHandle,
			String messageId, String messagePayload) {

		// Queued rather than delivered directly, so the bot's onMessage runs on this thread.
		Event event = new Event(Event.Type.MESSAGE, messageId);
		event.source = sourcePlayerHandle;
		event.data = messagePayload;
		eventQueue.add(event);
		interrupt();
	}

	void setTimer(String id, int milliseconds) {
		Event event = new Event(Event.Type.TIMER, id);
		// The delay becomes an absolute due time. 500 ms set at time T fires on the first loop
		// pass at or after T+500.
		event.wakeTime = System.currentTimeMillis() + milliseconds;
		eventQueue.add(event);
		interrupt();
	}

	/**
	 * These forwards use the game client, so they are meant for use after onStart.
	 */
	void sendToAll(String id, String payload) {
		gameClient.sendToAll(id, payload);
	}

	void sendToOthers(String id, String payload) {
		gameClient.sendToOthers(id, payload);
	}

	void sendToMaster(String id, String payload) {
		gameClient.sendToMaster(id, payload);
	}

	void disconnect() {
		gameClient.disconnect();
	}

	public String getPlayerHandle() {
		return gameClient.getPlayerHandle();
	}

	public ArrayList<String> getAllPlayerHandles() {
		return gameClient.getAllPlayerHandles();
	}

	public PlayerInfo getPlayerInfo(String playerHandle) {
		return gameClient.getPlayerInfo(playerHandle);
	}

	@Override
	public void onBecomeMaster(MatcherClient client) {
		//do nothing
	}
}
