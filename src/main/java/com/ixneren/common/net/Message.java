/*
 * Base for outgoing protocol messages: an id that must pass MessageParser.isValid, a category that
 * is user by default or internal, and a high-priority flag; subclasses supply the payload through
 * serialize.
 */
package com.ixneren.common.net;

public abstract class Message {
	
	static final String CATEGORY_USER = "u";
	static final String CATEGORY_INTERNAL = "i";
	
	private String category = CATEGORY_USER;
	private boolean isHighPriority = false;
	private String id= "?";
	
	/**
	 * A null or empty id, or one containing a comma, CR or LF, throws IllegalArgumentException.
	 */
	public Message(String messageId) {
		if (  messageId == null 
			|| messageId.length() == 0
			|| !MessageParser.isValid(messageId)) {
				throw new IllegalArgumentException("Invalid id [" + messageId + "]");
		}

		this.id = messageId;
	}
	
	public String getId() {
		return this.id;
	}
	
	public abstract String serialize();
	
	void setHighPriority() {
		this.isHighPriority = true;
	}
	
	boolean isHighPriority() {
		return isHighPriority;
	}
	
	void setInternal() {
		this.category = CATEGORY_INTERNAL;
	}
	
	boolean isCategoryInternal() {
		return category.equals(CATEGORY_INTERNAL);
	}
	
	String getCategory() {
		return this.category;
	}
	
	/**
	 * Null becomes "" and each newline, CR, comma and semicolon becomes a space, so "a,b;c" turns
	 * into "a b c" and cannot split a comma field or a ';' PlayerInfo field.
	 */
	public static String escapeValue(String v) {
		if (v== null) {
			v = "";
		}

		return v.replace('\n', ' ').replace('\r', ' ').replace(',', ' ').replace(';', ' ');
	}
}
