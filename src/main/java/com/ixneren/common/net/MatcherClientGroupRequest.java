/*
 * Describes a client's request to the matcher for a game group: a random match, an invitation to a
 * named user, or acceptance of an invitation by id. The factory methods build each kind, serialize
 * turns it into a comma-separated payload for the client session, and parse rebuilds it on the
 * server session. A random request serializes to an empty string, and parse falls back to random
 * on anything it does not recognise. groupSize is set only at its declaration, so it stays 2.
 */
package com.ixneren.common.net;

import java.util.List;

public class MatcherClientGroupRequest {
	
	private static final char CODE_INVITE = 'i';
	private static final char CODE_ACCEPT_INVITATION = 'a';
	
	//parameters
	private Type type = Type.RANDOM;
	private int groupSize = 2;
	
	private String invitedUser = null;
	private String acceptedInvitationId = null;
	
	enum Type {
		RANDOM,
		INVITE,
		ACCEPT_INVITATION,
	}
	
	private MatcherClientGroupRequest() {
	}
	
	public static MatcherClientGroupRequest createRandomMatchGroup() {
		return new MatcherClientGroupRequest();
	}
	
	public static MatcherClientGroupRequest createInvitationGroup(String invitedUser) {
		MatcherClientGroupRequest matchRequest = new MatcherClientGroupRequest();
		matchRequest.type = Type.INVITE;
		// The name is lower-cased and trimmed, so "  Bob " is sent as "bob"; a null name throws
		// NullPointerException.
		matchRequest.invitedUser = invitedUser.toLowerCase().trim();
		return matchRequest;
	}
	
	public static MatcherClientGroupRequest createInvitationAcceptedGroup(String invitationId) {
		MatcherClientGroupRequest matchRequest = new MatcherClientGroupRequest();
		matchRequest.type = Type.ACCEPT_INVITATION;
		matchRequest.acceptedInvitationId = invitationId.trim();
		return matchRequest;
	}
	
	public String serialize() {
		StringBuilder s = new StringBuilder(); 

		// RANDOM has no case, so its payload stays empty; an invitation to "bob" yields "i,bob".
		// escapeValue turns any comma in the value into a space so it stays one field.
		switch (type) {
		case INVITE:
			s.append(CODE_INVITE);
			s.append(',');
			s.append(Message.escapeValue(invitedUser));
			break;
		case ACCEPT_INVITATION:
			s.append(CODE_ACCEPT_INVITATION);
			s.append(',');
			s.append(Message.escapeValue(acceptedInvitationId));
			break;
		}
		
		return s.toString();
	}
	
	static MatcherClientGroupRequest parse(String serialized) {
		List<String> values = MessageParser.split(serialized);
		
		MatcherClientGroupRequest mathRequest = new MatcherClientGroupRequest();
		
		// An empty or unknown code, or a code with no value field, leaves the default RANDOM
		// request instead of failing; "i" alone splits to ["i"] and becomes RANDOM.
		if (values.size() > 0 && values.get(0).length() > 0) {
			char code = values.get(0).charAt(0);
			switch (code) {
			case CODE_INVITE:
				if (values.size() > 1) {
					mathRequest.type = Type.INVITE;
					mathRequest.invitedUser = values.get(1);
				}
				break;
			case CODE_ACCEPT_INVITATION:
				if (values.size() > 1) {
					mathRequest.type = Type.ACCEPT_INVITATION;
					mathRequest.acceptedInvitationId = values.get(1);
				}
				break;
			}
		} 
		
		
		return mathRequest;
	}

	public int getGroupSize() {
		return groupSize;
	}
	
	Type getRequestType() {
		return type;
	}
	
	String getInvitedUser() {
		return invitedUser;
	}
	
	String getAcceptedInvitationId() {
		return acceptedInvitationId;
	}
}
