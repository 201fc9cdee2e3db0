package com.ixneren.common.net;

/**
 * Used for client/server to say basic things like "hello".
 */
public class EmptyMessage extends Message {

	public EmptyMessage(String messageType) {
		super(messageType);
	}

	@Override
	public String serialize() {
		// Only the message type carries meaning. The payload is always empty.
		return "";
	}

}
