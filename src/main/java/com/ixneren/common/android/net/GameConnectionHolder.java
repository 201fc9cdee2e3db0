/*
 * Keeps one process-wide GameClient wrapper that forwards sends and player queries to the client
 * and also serves as that client's network listener. Network callbacks update a shared connection
 * state or append to a message queue, then notify registered OnNetworkListeners, which carry no
 * data and so must pull it back with getConnectionState and getNextMessage. init has to run before
 * any delegating method that dereferences gameClient; it clears listeners and builds a new client
 * that reports back to this holder. Message ids registered through ignoreOlderMessages keep only
 * their newest queued message.
 */
package com.ixneren.common.android.net;

import com.ixneren.common.android.AndroidLogger;
import com.ixneren.common.net.GameClient;
import com.ixneren.common.net.GameConnection;
import com.ixneren.common.net.GameGroup;
import com.ixneren.common.net.MatcherClient;
import com.ixneren.common.net.OnGameNetworkListener;
import com.ixneren.common.net.PlayerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameConnectionHolder implements GameConnection, OnGameNetworkListener {
  /**
   * Holds one received message; instances are created only by onMessage.
   */
  public static class Message {
    GameClient game;
    String senderHandle;
    String messageId;
    String messageBody;
    
    private Message(GameClient game, String senderHandle, String messageId, String messageBody) {
      this.game = game;
      this.senderHandle = senderHandle;
      this.messageId = messageId;
      this.messageBody = messageBody;
    }
    
    public GameClient getGameClient() {
      return game;
    }
    
    public String getSenderHandle() {
      return senderHandle;
    }
    
    public String getMessageId() {
      return messageId;
    }
    
    public String getMessageBody() {
      return messageBody;
    }
  }
  
  public static interface OnNetworkListener {
    public void onGameNetworkStateChanged();
    public void onGameMessage();
  }
  
  /**
   * RECONNECTED is reported by a single getConnectionState call and then collapses into
   * ACTIVE_GAME.
   */
  public enum ConnectionState {
    GAME_STARTING,
    ACTIVE_GAME,
    DISCONNETCED,
    RECONNECTED
  }
  
  private GameClient gameClient;
  /**
   * Single calls on the list lock it internally; the backward removal loop in onMessage also locks
   * the list explicitly so the whole scan runs as one step.
   */
  private List<Message> messageQueue = Collections.synchronizedList(new ArrayList<Message>());
  /**
   * Ids for which a newly arrived message replaces every queued message with the same id.
   */
  private Set<String> messageIdsWhereNonLastAreObsolete = new HashSet<String>();
  
  private static GameConnectionHolder instance;
  
  private ConnectionState currentState = ConnectionState.GAME_STARTING;
  
  private ArrayList<OnNetworkListener> listeners = new ArrayList<OnNetworkListener>();
  
  private GameConnectionHolder() {
  }
  
  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static GameConnectionHolder get() {
    if (instance == null) {
      instance = new GameConnectionHolder();
    }
    return instance;
  }
  
  /**
   * Listeners are cleared under the holder lock, then a fresh client is created with this holder
   * as its network listener; matcher is not used here.
   */
  public void init(MatcherClient matcher, GameGroup gameGroup) {
    synchronized (this) {
      listeners.clear();
    }
    gameClient = new GameClient(gameGroup, this, new AndroidLogger());
  }
  
  public synchronized void addListener(OnNetworkListener listener) {
    listeners.add(listener);
  }
  
  public synchronized void removeListener(OnNetworkListener listener) {
    listeners.remove(listener);
  }
  
  /**
   * Returns the state as it was before the read; a read that sees RECONNECTED stores ACTIVE_GAME,
   * so the next read reports ACTIVE_GAME.
   */
  public synchronized ConnectionState getConnectionState() {
    ConnectionState s = currentState;
    if (currentState == ConnectionState.RECONNECTED || currentState == ConnectionState.ACTIVE_GAME) {
      currentState = ConnectionState.ACTIVE_GAME;
    }
    return s;
  }
  
  public boolean hasMessages() {
    return !messageQueue.isEmpty();
  }
  
  /**
   * Removes from the front, giving arrival order; returns null when the queue is empty.
   */
  public Message getNextMessage() {
    if (messageQueue.isEmpty()) {
      return null;
    }
    return messageQueue.remove(0);
  }
  
  @Override
  public void onDisconnect(GameClient game) {
    // Listeners run while the holder lock is held; Java locks are reentrant, so a listener that
    // calls synchronized methods here on the same thread does not block.
    synchronized (this) {
      currentState = ConnectionState.DISCONNETCED;
      for (OnNetworkListener l : listeners) {
        l.onGameNetworkStateChanged();
      }
    }
  }
  
  @Override
  public void onReconnect(GameClient game) {
    synchronized (this) {
      currentState = ConnectionState.RECONNECTED;
      for (OnNetworkListener l : listeners) {
        l.onGameNetworkStateChanged();
      }
    }
  }
  
  @Override
  public void onGameStart(GameClient game) {
    synchronized (this) {
      currentState = ConnectionState.ACTIVE_GAME;
      for (OnNetworkListener l : listeners) {
        l.onGameNetworkStateChanged();
      }
    }
  }
  
  @Override
  public void onMessage(GameClient game, String senderHandle, String messageId, String messageBody) {

    // For a marked id, older entries are dropped before the new one is appended: with queue [A, B,
    // A] and A marked, a new A removes indexes 2 and 0, leaving [B], and the append gives [B, A].
    // Scanning backward keeps removals from shifting entries not yet visited.
    if (messageIdsWhereNonLastAreObsolete.contains(messageId)) {
      // remove older ones
      synchronized (messageQueue) {
        for (int i = messageQueue.size() - 1; i >= 0; i--) {
          Message m = messageQueue.get(i);
          if (m.getMessageId().equals(messageId)) {
            messageQueue.remove(i);
          }
        }
      }
    }

    messageQueue.add(new Message(game, senderHandle, messageId, messageBody));
    synchronized (this) {
      for (OnNetworkListener l : listeners) {
        l.onGameMessage();
      }
    }
  }
  
  @Override
  public boolean isMaster() {
    return gameClient.isMaster();
  }
  
  @Override
  public void sendToAll(String messageId, String messageBody) {
    gameClient.sendToAll(messageId, messageBody);
  }
  
  @Override
  public void sendToOthers(String messageId, String messageBody) {
    gameClient.sendToOthers(messageId, messageBody);
  }

  @Override
  public void sendToMaster(String messageId, String messageBody) {
    gameClient.sendToMaster(messageId, messageBody);
  }
  
  @Override
  public void disconnect() {
    // Null check lets disconnect run before init without failing.
    if (gameClient != null) {
      gameClient.disconnect();
    }
  }
  
  @Override
  public boolean isConnected() {
    return gameClient != null && gameClient.isConnected();
  }
  
  @Override
  public String getPlayerHandle() {
    return gameClient.getPlayerHandle();
  }
  
  @Override
  public ArrayList<String> getAllPlayerHandles() {
    return gameClient.getAllPlayerHandles();
  }
  
  @Override
  public PlayerInfo getPlayerInfo(String playerHandle) {
    return gameClient.getPlayerInfo(playerHandle);
  }
  
  /**
   * messages with the same id would be 'overwritten' - only the last one is effective
   * note that any previous messages will be removed from the queue
   */
  public void ignoreOlderMessages(String messageId) {
    messageIdsWhereNonLastAreObsolete.add(messageId);
  }
}
