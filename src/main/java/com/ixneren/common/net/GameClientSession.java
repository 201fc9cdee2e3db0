package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GameClientSession represents a session for the game client. As soon as it is connected,
 * it sends a CONNECT message and then it can either receive a GAME_STARTED message or send
 * a SEND_TO message
 * 
 * 
 */
class GameClientSession extends ClientSessionThread {
    private GameClient gameClient;
    
    private static AtomicInteger lastId = new AtomicInteger(0);

    public GameClientSession(GameClient gameClient, Socket socket, Logger logger) {
        super(socket, logger);
        this.gameClient = gameClient;
        
        int gameClientSessionId = lastId.incrementAndGet();
        setName("GameClientSession-" + gameClientSessionId);

        sendConnectRequest();
    }
    
    private void sendConnectRequest() {
        send(new StringMessage(GameMessageId.CONNECT, gameClient.getPlayerHandle()));
    }

    @Override
    public void processMessage(String messageId, String messageBody) {
        if (messageId.equals(GameMessageId.GAME_STARTED)) {
            processGameStartedMessage();
        } else if (messageId.equals(GameMessageId.DISPATCHED_MESSAGE)) {
            processDispatchMessage(messageBody);
        } else if (messageId.equals(GameMessageId.RETRY_CONNECT)) {
            processRetryConnect();
        } else {
            logger.e("Invalid game message id [" + messageId + "]");
        }
    }

    @Override
    public void onStop(boolean expected) {
        if(expected) {
            gameClient.disconnect();
        }
        gameClient.onSessionStop();
    }

    @Override
    public ProtocolInfo getProtocolInfo() {
        return GameServerSession.PROTOCOL_INFO;
    }
    
    ////////////////////////////////////////////////////////
    // message processors                                 //
    ////////////////////////////////////////////////////////

    
    /**
     * handles the GAME_STARTED message. This message is sent when the server has
     * a roster and all players are connected.
     */
    private void processGameStartedMessage() {
        gameClient.onGameStarted();
    }

    /**
     * handles the RETRY_CONNECT message. This message will send the connect
     * message again
     */
    private void processRetryConnect() {
        sendConnectRequest();
    }

    
    /**
     * Clients only receive DISPATCH messages from the server.
     * 
     * @param messageBody
     */
    private void processDispatchMessage(String messageBody) {
        List<String> parts = MessageParser.split(messageBody, 3);
        if(parts.size() != 3) {
            getLogger().e("Invalid dispatch message:" + messageBody);
            return;
        }
        
        String fromPlayerHandle = parts.get(0);
        String nextMessageId = parts.get(1);
        String nextMessageBody = parts.get(2);
        gameClient.onMessage(fromPlayerHandle, nextMessageId, nextMessageBody);
    }

    @Override
    public void onUpgradeRequired() {}
}
