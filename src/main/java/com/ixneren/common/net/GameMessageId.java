package com.ixneren.common.net;

/**
 * GameMessageId is responsible for the set of message ids used to communicate
 * game messages.
 *
 */
public class GameMessageId {
    static final String SEND_TO_ALL = "g:a";
    static final String SEND_TO_OTHERS = "g:o";
    static final String SEND_TO_MASTER = "g:m";
    
    static final String GAME_STARTED = "g:gs";
    static final String CONNECT = "g:c";
    static final String DISPATCHED_MESSAGE = "g:d";
    static final String RETRY_CONNECT = "g:rc";
}
