package com.ixneren.common.net;

import com.ixneren.common.Logger;

/**
 * GameServerProxy is a regular GameServer with the extra functionality that will notify the Matcher
 * when the server is disconnected.
 * 
 * 
 */
public class GameServerProxy extends GameServer {

    
    GameServerProxy(Logger logger) {
        super(logger);
    }

    /**
     * Disconnects the server and notifies the Matcher about the shutdown
     */
    @Override
    public void disconnect() {
        super.disconnect();
        Matcher.getMatcher(getLogger()).onProxyShutdown(this);
    }

}
