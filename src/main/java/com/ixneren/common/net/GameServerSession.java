package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

class GameServerSession extends ServerSessionThread {
    static final ProtocolInfo PROTOCOL_INFO = new ProtocolInfo("Game", 1, 1);
    
    private GameServer gameServer;
    private String playerHandle;
    
    private static AtomicInteger lastId = new AtomicInteger(0);

    public GameServerSession(GameServer gameServer, ServerListener serverListener, Socket socket, Logger logger) {
        super(serverListener, socket, logger);
        this.gameServer = gameServer;
        
        int gameServerSessionId = lastId.incrementAndGet();
        setName("GameServerSession-" + gameServerSessionId);
    }
    
    @Override
    public void processMessage(String messageId, String messageBody) {
        if (messageId.equals(GameMessageId.CONNECT)) {
            processConnectMessage(messageBody);
        } else if (messageId.equals(GameMessageId.SEND_TO_ALL) ||
                messageId.equals(GameMessageId.SEND_TO_OTHERS) ||
                messageId.equals(GameMessageId.SEND_TO_MASTER)) {
            processSendMessage(messageId, messageBody);
        } else {
            logger.e("Invalid game server message id [" + messageId + "]");
        }
    }
    
    @Override
    public ProtocolInfo getProtocolInfo() {
        return PROTOCOL_INFO;
    }
    
    
    ////////////////////////////////////////////////////////
    // message processors                                 //
    ////////////////////////////////////////////////////////
    
    
    /**
     * handles the CONNECT message. The server might return a RETRY_CONNECT in case the
     * roster information is not ready yet
     * @param messageBody the player handle
     */
    private void processConnectMessage(String messageBody) {
        
        if(!gameServer.hasRoster()) {
            if(logger.d()) {
                logger.d("Server does not have roster yet. Connect declined (retry)");
            }
            send(new StringMessage(GameMessageId.RETRY_CONNECT, ""));
            return;
        }
        
        playerHandle = messageBody;
        
        boolean validConnection = gameServer.validateConnection(this, playerHandle);
        if(validConnection) {
            gameServer.startGameIfAllClientsConnected();
        } else {
            if(logger.d()) {
                logger.d("Disconnecting, not a valid connection: " + playerHandle);
            }
            disconnect();
            playerHandle = null;
        }
    }

    
    /**
     * handles the SEND_TO_... messages and dispatches them appropriately server wide.
     * @param messageId the id that determines the redirection of the message.
     * @param messageBody the body of the message, which starts with the message id
     */
    private void processSendMessage(String messageId, String messageBody) {
        if(playerHandle == null) {
            return;
        }
        StringMessage dispatchedMessage = new StringMessage(GameMessageId.DISPATCHED_MESSAGE, playerHandle + "," + messageBody);
        GameServer.DispatchTarget dispatchTarget = GameServer.DispatchTarget.ALL;
        if(messageId.equals(GameMessageId.SEND_TO_OTHERS)) {
            dispatchTarget = GameServer.DispatchTarget.OTHERS;
        } else if( messageId.equals(GameMessageId.SEND_TO_MASTER)) {
            dispatchTarget = GameServer.DispatchTarget.MASTER;
        }
        gameServer.dispatchMessage(dispatchedMessage, dispatchTarget, playerHandle);
    }


    /**
     * @return the playerHandle of this session once it establish a successful
     * connection. Null otherwise.
     */
    String getPlayerHandle() {
        return playerHandle;
    }


    public void forceDisconnect() {
        playerHandle = null;
        disconnect();
    }


    @Override
    public void onStop(boolean expected) {
        super.onStop(expected);
        if(playerHandle != null) {
            gameServer.onPlayerDisconnect(playerHandle, expected);
        }
    }

}
