package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * GameServer is responsible to handle the game network life cycle. It listens to 
 * the game messages of the connected sessions, dispatches them to the roster 
 * and handles the player handshake logic.
 * 
 * 
 * GameServer is responsible for
 * 		- listen to incoming GameServerSessions. Reject connections from players not in the roster
 * 		- accept one connection from each player of the roster
 * 		- dispatch messages according to their message id 
 * 		- send a game started message when all players are connected
 * 		- wait for disconnected sessions to reconnect, and disconnect otherwise
 * 
 */
public class GameServer implements ServerSessionFactory {
  private static final int SESSION_RECONNECT_GRACE_MS = 8000;
	private static final int MIN_PORT = 50000;
    private static final int MAX_PORT = 65000;
	
    enum DispatchTarget {
        ALL,
        OTHERS,
        MASTER
    }
    
	private int port = 0;
	protected Logger logger;
	private ServerListener serverListener = null;
	private ArrayList<PlayerHandleInfo> roster = null;
	private boolean gameStarted = false;

	GameServer(Logger logger) {
		this.logger = logger;
        
        ServerSocket serverSocket = findAvailablePort();
        if(serverSocket==null) {
            if(logger.w()) {
                logger.w("GameServer could not find an available port");
            }
        } else {
            if(logger.d()) {
                logger.d("GameServer using port " + port);
            }

            ServerListener.Config serverListenerConfig = new ServerListener.Config.Builder().setPort(port).build();
            serverListener = new ServerListener(serverSocket, serverListenerConfig, this, logger);
            serverListener.setName("GameServer-" + port);
            serverListener.start();
            
        }
	}

    Logger getLogger() {
        return logger;
    }
	
	private ServerSocket findAvailablePort() {
		int attempts = 100;
		port = 0;
		while(attempts-->0) {
			int tryPort = MIN_PORT + (int)(Math.random() * (MAX_PORT-MIN_PORT));
			try {
				ServerSocket serverSocket = new ServerSocket(tryPort);
				port = tryPort;
				return serverSocket;
			} catch (IOException e) { //does nothing on failed attempt
			}
		}
		return null;
	}
	

	boolean isConnected() {
		return port != 0;
	}
	
	boolean hasRoster() {
	    return roster != null;
	}
	
	int getPort() {
		return port;
	}

	public void disconnect() {
        logger.d("Disconnecting game server");
		if(serverListener != null) {
		    serverListener.disconnect();
            port = 0;
		}
		
		if(roster != null) {
		    for(PlayerHandleInfo pi : roster) {
		        if(pi.playerHandle != null && pi.session != null) {
		            pi.session.disconnect();
		        }
		    }
		}
	}

	
	/**
	 * Should be called by GameServerSession when a player disconnect
	 * @param playerHandle
	 * @param immediate
	 */
	void onPlayerDisconnect(String playerHandle, boolean immediate) {
	    if(playerHandle == null) return;
	            
        PlayerHandleInfo playerHandleInfo = getPlayerHandleInfo(playerHandle);
	    if(playerHandleInfo == null) {
	        return;
	    }
	    
	    playerHandleInfo.session = null;
	    if(immediate) {
	        handlePlayerDisconnect(playerHandle, true);
	        return;
	    } else {
	        if(logger.d()) {
	            logger.d("Waiting for session reconnect " + playerHandle);
	        }
            SessionReconnectWatcher sessionReconnectWatcher = new SessionReconnectWatcher(playerHandleInfo);
	        sessionReconnectWatcher.start();
	    }
	}

	
    void handlePlayerDisconnect(String playerHandle, boolean immediate) {
        disconnect();
    }

	/**
	 * Sets the final roster of connected clients, which is a list where the order
	 * is important.
	 * @param roster
	 */
    void setRoster(ArrayList<String> roster) {
        this.roster = new ArrayList<PlayerHandleInfo>();
        for(String playerHandle : roster) {
            this.roster.add(new PlayerHandleInfo(playerHandle));
        }
    }

    @Override
    public ServerSessionThread createServerSession(ServerListener serverListener, Socket socket, Logger logger) {
        return new GameServerSession(this, serverListener, socket, logger);
    }

    PlayerHandleInfo getPlayerHandleInfo(String playerHandle) {
        if(roster == null) return null;
        for(PlayerHandleInfo pi : roster) {
            if(pi.playerHandle.equals(playerHandle)) {
                return pi;
            }
        }
        
        return null;
    }


    /**
     * Verify a new connection from a GameServerSession
     * @param gameServerSession
     * @param playerHandle
     * @return true if and only if the playerHandle belongs to the expected player list
     */
    boolean validateConnection(GameServerSession gameServerSession, String playerHandle) {
        PlayerHandleInfo playerHandleInfo = getPlayerHandleInfo(playerHandle);
        
        if(playerHandleInfo == null) {
            logger.e("Unexpected player connecting:" + playerHandle);
            return false;
        }
        
        if(playerHandleInfo.session != null) {
            logger.w("Player already connected:" + playerHandle + ". disconnecting previous session.");
            // onPlayerDisconnect clears the session, so keep a reference to the previous one
            GameServerSession previousSession = playerHandleInfo.session;
            onPlayerDisconnect(playerHandle, false);
            previousSession.forceDisconnect();
            
        }
        playerHandleInfo.session = gameServerSession;
        return true;
    }
    
    /**
     * Verify that all clients are connected to the game and send a game started message
     */
    synchronized void startGameIfAllClientsConnected() {
        if(gameStarted) return;
        
        boolean allClientsConnected = true;
        
        for(PlayerHandleInfo pi : roster) {
            allClientsConnected &= pi.session != null && pi.session.getPlayerHandle() != null;
        }
        
        if(allClientsConnected) {
            gameStarted = true;
            if(logger.d()) {
                logger.d("GameServer: Send game start message");
            }

            EmptyMessage gameStartedMessage = new EmptyMessage(GameMessageId.GAME_STARTED);
            dispatchMessage(gameStartedMessage, DispatchTarget.ALL, null);
        }
    }

    /**
     * Dispatches a message to the roster. The message appears to come from fromPlayerHandle,
     * so that player will get the message only if DispatchTarget is ALL, or MASTER when it
     * is the master. 
     * 
     * @param message the message to send
     * @param target the players that should get the message
     * @param fromPlayerHandle the player handle that is sending the message
     */
    void dispatchMessage(Message message, DispatchTarget target, final String fromPlayerHandle) {
        for(int i=0; i<roster.size(); i++) {
            PlayerHandleInfo playerHandleInfo = roster.get(i);
            if(playerHandleInfo == null || playerHandleInfo.session == null) {
                continue;
            }
            
            boolean fromCurrent = playerHandleInfo.session.getPlayerHandle().equals(fromPlayerHandle);
            
            if(target == DispatchTarget.ALL ||
                    (target == DispatchTarget.MASTER && i == 0) ||
                    (target == DispatchTarget.OTHERS && !fromCurrent)) {
                playerHandleInfo.session.send(message);
            }
        }
    }
    

    static class PlayerHandleInfo {
        final String playerHandle;
        volatile GameServerSession session = null;
        volatile int reconnectWatcherId = 0;
        
        public PlayerHandleInfo(String playerHandle) {
            this.playerHandle = playerHandle;
        }
    }

    class SessionReconnectWatcher extends Thread {
        PlayerHandleInfo playerHandleInfo;
        public SessionReconnectWatcher(PlayerHandleInfo playerHandleInfo) {
            this.playerHandleInfo = playerHandleInfo;
        }
        
        @Override
        public void run() {
            playerHandleInfo.reconnectWatcherId++;
            int localReconnectWatcherId = playerHandleInfo.reconnectWatcherId;
            try {
                Thread.sleep(SESSION_RECONNECT_GRACE_MS);
            } catch (InterruptedException e) {}
            
            if(port == 0) return;
            
            if(localReconnectWatcherId != playerHandleInfo.reconnectWatcherId) {
                // another watcher started. Ignore this one.
            } else if(playerHandleInfo.session == null) {
                if(logger.d()) {
                    logger.d("Session did not reconnect " + playerHandleInfo.playerHandle);
                }
                GameServer.this.handlePlayerDisconnect(playerHandleInfo.playerHandle, false);
            }
        }
    }
}
