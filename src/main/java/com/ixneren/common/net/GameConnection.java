package com.ixneren.common.net;

import java.util.ArrayList;

/**
 * GameConnection is an interface for operations for users connected game 
 *
 */
public interface GameConnection {

    /**
     * @return the current player handle
     */
    public String getPlayerHandle();

    /**
     * @return the player handles of all players
     */
    public ArrayList<String> getAllPlayerHandles();

    /**
     * Retrieves information about one of the players.
     * @param playerHandle
     */
    public PlayerInfo getPlayerInfo(String playerHandle);

    /**
     * @return true if the client is connected to the group
     */
    public boolean isConnected();

    /**
     * @return true if the client is the group master (first player)
     */
    public boolean isMaster();

    /**
     * Send a message that will reach all players
     * @param messageId
     * @param rawMessageData
     */
    public void sendToAll(String messageId, String rawMessageData);

    /**
     * Send a message that will reach other players
     * @param messageId
     * @param rawMessageData
     */
    public void sendToOthers(String messageId, String rawMessageData);

    /**
     * Send a message that will reach only the master
     * @param messageId
     * @param rawMessageData
     */
    public void sendToMaster(String messageId, String rawMessageData);


    /**
     * Forces the client to disconnect. No reconnect will be attempted.
     */
    public void disconnect();

}
