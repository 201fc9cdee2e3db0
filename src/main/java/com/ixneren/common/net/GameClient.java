/*
 * Connects to the group master when constructed, retrying a bounded number of times, then sends
 * outgoing messages through the current GameClientSession and passes session events on to the
 * OnGameNetworkListener. A volatile state moves between disconnected, connected and reconnecting.
 * disconnect() and onSessionStop() read and change it under the object lock, so a user disconnect
 * and a lost session do not both act. When a connected session stops, onSessionStop() reconnects
 * on the calling thread and then reports either onReconnect or onDisconnect. Sends are dropped
 * unless the state is connected.
 */
package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;
import java.util.ArrayList;

/**
 * GameClient is responsible to handle the game network lifecycle. It connects to the
 * master of the game group and the OnGameNetworkListener will notify about connection related
 * events.
 *
 */
public class GameClient implements ClientSessionFactory, GameConnection {
    /**
     * A failed attempt sleeps even when it is the last one, so the constructor can block about 5 ×
     * 500 = 2500 ms when the master is unreachable.
     */
    private static final int CONNECT_RETRY_DELAY = 500;
    private static final int MAX_CONNECT_RETRIES = 5;
    /**
     * A reconnect tries up to 10 times, 500 ms apart, which is roughly 5 s on the session's thread
     * before onDisconnect fires.
     */
    private static final int MAX_RECONNECT_RETRIES = 10;
    private static final int RECONNECT_RETRY_DELAY = 500;

    private static final int CONNECTION_STATE_DISCONNECTED = 0;
    private static final int CONNECTION_STATE_CONNECTED = 1;
    private static final int CONNECTION_STATE_RECONNECTING = 2;


    private Logger logger;

    /**
     * Volatile so that plain reads in send() and isConnected() see changes made on session
     * threads; each check-then-set of this field is done inside synchronized(this).
     */
    private volatile int connectionState = CONNECTION_STATE_DISCONNECTED;

    private GameGroup gameGroup;

    private OnGameNetworkListener onGameNetworkListener;
    private GameClientSession session;

    public GameClient(GameGroup gameGroup, OnGameNetworkListener onGameNetworkListener, Logger logger) {
        this.gameGroup = gameGroup;
        this.onGameNetworkListener = onGameNetworkListener;
        this.logger = logger;

        if(logger.d()) {
            logger.d("Game client starting. Master on " + gameGroup.getMasterHost() + ":" + gameGroup.getMasterPort());
        }

        // The connector builds its session through createClientSession on this object, which is
        // why the result can be cast to GameClientSession.
        ClientConnector connector = new ClientConnector(gameGroup.getMasterHost(), gameGroup.getMasterPort(), this, logger);

        // An interrupt during the sleep is swallowed, so all attempts still run. If every attempt
        // fails, the client is still constructed with state disconnected, and callers must check
        // isConnected().
        for (int retry = 0; retry < MAX_CONNECT_RETRIES; retry++) {
            session = (GameClientSession) connector.connect();
            if (session == null) {
                if(logger.d()) {
                    logger.d("Can not connect to master, attempt " + retry);
                }
                try {
                    Thread.sleep(CONNECT_RETRY_DELAY);
                } catch (InterruptedException e) {}
            } else {
                connectionState = CONNECTION_STATE_CONNECTED;

                if(logger.d()) {
                    logger.d("Connected to master");
                }
                break;
            }
        }

        if(session == null) {
            if(logger.w()) {
                logger.w("Could not connect to master (all attempts failed)");
            }
        }
    }

    /**
     * @return true if the client is connected to the group
     */
    @Override
    public boolean isConnected() {
        return connectionState == CONNECTION_STATE_CONNECTED;
    }

    /**
     * @return true if the client is the group master (first player)
     */
    @Override
    public boolean isMaster() {
        // The master is the player whose handle comes first in the group's roster.
        return gameGroup.isMaster();
    }

    /**
     * The GameClientSession constructor sends CONNECT with this client's player handle, so each
     * new session, reconnects included, announces the player again.
     */
    @Override
    public ClientSessionThread createClientSession(ClientConnector clientConnector, Socket socket, Logger logger) {
        return new GameClientSession(this, socket, logger);
    }

    /**
     * Send a message that will reach all players
     * @param messageId
     * @param messageBody
     */
    @Override
    public void sendToAll(String messageId, String messageBody) {
        send(GameMessageId.SEND_TO_ALL, messageId, messageBody);
    }

    /**
     * Send a message that will reach other players
     * @param messageId
     * @param messageBody
     */
    @Override
    public void sendToOthers(String messageId, String messageBody) {
        send(GameMessageId.SEND_TO_OTHERS, messageId, messageBody);
    }

    /**
     * Send a message that will reach only the master
     * @param messageId
     * @param messageBody
     */
    @Override
    public void sendToMaster(String messageId, String messageBody) {
        send(GameMessageId.SEND_TO_MASTER, messageId, messageBody);
    }


    /**
     * Forces the client to disconnect
     */
    @Override
    public void disconnect() {
        if(logger.d()) {
            logger.d("GameClient disconnect() called.");
        }
        boolean closeSession;
        // Only the call that sees connected closes the session. Setting disconnected first means
        // the stop that follows skips reconnecting, and a reconnect loop already running stops at
        // its next state check.
        synchronized (this) {
            closeSession = isConnected();
            connectionState = CONNECTION_STATE_DISCONNECTED;
        }
        if(closeSession) {
            session.disconnect();
        }
    }

    private void send(String sendForm, String messageId, String messageBody) {
        // Messages are dropped rather than queued, so anything sent during a reconnect is lost.
        if(connectionState == CONNECTION_STATE_DISCONNECTED) {
            logger.d("Send ignored: not connected");
            return;
        }
        if(connectionState == CONNECTION_STATE_RECONNECTING) {
            if(logger.d()) {
                logger.d("Send ignored as state is reconnecting.");
            }
            return;
        }

        validateMessageId(messageId);

        // A null body becomes empty, so sendToAll("move", null) sends the raw body "move,".
        if (messageBody == null) {
            messageBody = "";
        }
        validateMessageBody(messageBody);

        // The id and body are joined with a comma, and the server prefixes the sender's handle.
        // The receiver recovers the id by splitting on commas, which is why the id is checked for
        // commas and the body is not.
        String rawMessageBody = messageId + "," + messageBody;
        StringMessage message = new StringMessage(sendForm, rawMessageBody);
        session.send(message);
    }

    private void validateMessageId(String messageId) {
        if(messageId == null || messageId.length() == 0) {
            logger.e("Message id should not be empty:" + messageId);
            throw new IllegalArgumentException("Message id should not be empty");
        }

        // A failed check throws IllegalArgumentException back to the caller of sendToAll,
        // sendToOthers or sendToMaster.
        if(MessageParser.isValid(messageId) == false) {
            logger.e("Message id should not contain commas or new lines:" + messageId);
            throw new IllegalArgumentException("Message id should not contain commas or new lines");
        }
    }

    private void validateMessageBody(String messageBody) {
        // Only line breaks are rejected in the body; commas are allowed.
        if(messageBody.indexOf('\n') >= 0 || messageBody.indexOf('\r') >= 0) {
            logger.e("Message should not contain commas or new lines:" + messageBody);
            throw new IllegalArgumentException("Message should not contain new lines");
        }
    }

    /**
     * Called from the session's onStop on the session's own thread.
     */
    void onSessionStop() {
        boolean reconnect;
        synchronized (this) {
            // A stop that follows disconnect() finds the state already disconnected, so it skips
            // reconnecting and goes straight to onDisconnect.
            reconnect = connectionState == CONNECTION_STATE_CONNECTED;
            if(reconnect) {
                connectionState = CONNECTION_STATE_RECONNECTING;
            }
        }
        if(reconnect) {

            if(logger.d()) {
                logger.d("Game client reconnecting. Master on " + gameGroup.getMasterHost() + ":" + gameGroup.getMasterPort());
            }
            ClientConnector connector = new ClientConnector(gameGroup.getMasterHost(), gameGroup.getMasterPort(), this, logger);

            for (int retry = 0; retry < MAX_RECONNECT_RETRIES; retry++) {
                // Checked on every round so that a disconnect() during the reconnect ends the
                // loop.
                if(connectionState != CONNECTION_STATE_RECONNECTING) {
                    break;
                }
                // The field is overwritten on every attempt, so it holds null between failed
                // attempts.
                session = (GameClientSession) connector.connect();
                if (session == null) {
                    try {
                        if(logger.d()) {
                            logger.d("Reconnect attempt failed " + (retry + 1));
                        }
                        Thread.sleep(RECONNECT_RETRY_DELAY);
                    } catch (InterruptedException e) {}
                } else {
                    if(logger.d()) {
                        logger.d("Game client reconnected. Master on " + gameGroup.getMasterHost() + ":" + gameGroup.getMasterPort());
                    }
                    boolean cancelled;
                    // disconnect() may have run while connect() was blocking, so the state is
                    // checked again under the lock. If it was cancelled, the new session is closed
                    // and this method returns without calling the listener.
                    synchronized (this) {
                        cancelled = connectionState != CONNECTION_STATE_RECONNECTING;
                        if(!cancelled) {
                            connectionState = CONNECTION_STATE_CONNECTED;
                        }
                    }
                    if(cancelled) {
                        session.disconnect();
                        return;
                    }

                    if(onGameNetworkListener != null) {
                        onGameNetworkListener.onReconnect(this);
                    }

                    break;
                }
            }

            if(connectionState != CONNECTION_STATE_CONNECTED && logger.d()) {
                logger.d("All reconnect attempts failed.");
            }
        }

        // After a successful reconnect the listener has already had onReconnect, so this return
        // keeps it from also getting onDisconnect.
        if(connectionState == CONNECTION_STATE_CONNECTED) {
            return;
        }

        // Every path that reaches this point ends with state disconnected and one onDisconnect
        // call.
        connectionState = CONNECTION_STATE_DISCONNECTED;
        if(onGameNetworkListener != null) {
            onGameNetworkListener.onDisconnect(this);
        }
    }

    /**
     * Runs on the session thread when GAME_STARTED arrives, so listener callbacks are not on the
     * caller's thread.
     */
    void onGameStarted() {
        if(onGameNetworkListener != null) {
            onGameNetworkListener.onGameStart(this);
        }
    }

    /**
     * playerHandle is the sender's handle, which the server puts in front of the dispatched
     * message.
     */
    void onMessage(String playerHandle, String messageId, String messageBody) {
        if(onGameNetworkListener != null) {
            onGameNetworkListener.onMessage(this, playerHandle, messageId, messageBody);
        }
    }

    // GameConnection implementation

    /**
     * @return the current player handle
     */
    @Override
    public String getPlayerHandle() {
        return gameGroup.getPlayerHandle();
    }

    /**
     * @return the player handles of all players
     */
    @Override
    public ArrayList<String> getAllPlayerHandles() {
        // Returns a new list, so callers can change it without touching the group's roster.
        return new ArrayList<String>(gameGroup.getPlayerHandles());
    }

    @Override
    public PlayerInfo getPlayerInfo(String playerHandle) {
        // GameGroup looks the handle up in a HashMap, so an unknown handle gives null.
        return gameGroup.getPlayerInfo(playerHandle);
    }


}
