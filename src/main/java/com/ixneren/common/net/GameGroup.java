package com.ixneren.common.net;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GameGroup represents the facts about the game group.
 * It contains all the players roster and also the address of the master.
 * 
 * 
 */
public class GameGroup {
    private String masterHost;
    private int masterPort;
    private String playerHandle;
    private ArrayList<String> playerHandles;
    private HashMap<String, PlayerInfo> playerInfoByHandle;

    GameGroup(String masterHost, int masterPort, String playerHandle,
            ArrayList<String> playerHandles,
            HashMap<String, PlayerInfo> playerInfoByHandle) {
        this.masterHost = masterHost;
        this.masterPort = masterPort;
        this.playerHandle = playerHandle;
        this.playerHandles = playerHandles;
        this.playerInfoByHandle = playerInfoByHandle;
    }

    /**
     * @return The hostname or ip of the master
     */
    public String getMasterHost() {
        return masterHost;
    }

    /**
     * @return The port of the master
     */
    public int getMasterPort() {
        return masterPort;
    }
    
    /**
     * @return The player handle of the player associated to this client (which is not
     * necessarily the master)
     */
    public String getPlayerHandle() {
        return playerHandle;
    }
    
    /**
     * @return The roster of all player handles 
     */
    ArrayList<String> getPlayerHandles() {
        return playerHandles;
    }
    
    PlayerInfo getPlayerInfo(String playerHandle) {
        return playerInfoByHandle.get(playerHandle);
    }
    
    /**
     * @return true if this is the master of the game
     */
    boolean isMaster() {
        return playerHandles != null && playerHandles.get(0).equals(playerHandle);
    }
}
