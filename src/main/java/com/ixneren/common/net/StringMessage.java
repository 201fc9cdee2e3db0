package com.ixneren.common.net;

/**
 * A simple message that contains only one string
 *
 */
public class StringMessage extends Message {

	private String messageText;
	public StringMessage(String id, String messageText) {
		super(id);
		this.messageText = messageText; 
	}
	@Override
	public String serialize() {
		return messageText;
	}
	
	@Override
	public String toString() {
		return getId()+","+messageText;
	}

}
