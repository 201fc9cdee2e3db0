package com.ixneren.common.net;

/**
 * Message ids used internally by the library.
 *
 */
abstract class InternalMessageId {
    static final String DISCONNECTING = "X";
    static final String SERVER_VERSION = "sv";
    static final String CLIENT_VERSION = "cv";
    static final String UPGRADE_YOUR_VERSION = "u";
}
