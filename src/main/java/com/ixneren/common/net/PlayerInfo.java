/*
 * Holds a player's id, name, image URL and rating, and converts it to and from the
 * "id;name;imageUrl;rating" form carried inside matcher messages.
 */
package com.ixneren.common.net;

public class PlayerInfo {
	public final static int DEFAULT_ELO_RATING = 1500;
	
	private String id = "";
	private String name = "";
	private String imageUrl = "";
	private int rating = 0;
	
	public PlayerInfo(String id, String name, String imageUrl, int rating) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.rating = rating;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public int getRating() {
		return rating;
	}
	
	/**
	 * Null gives "", which parse maps back to null. Text fields are escaped, so separators inside
	 * a name become spaces; ("p7","Ann","",1600) gives "p7;Ann;;1600".
	 */
	public static String serialize(PlayerInfo pi) {
		if (pi == null) {
			return "";
		}
			
		StringBuilder s = new StringBuilder();
		
		s.append(Message.escapeValue(pi.id));
		s.append(';');
		s.append(Message.escapeValue(pi.name));
		s.append(';');
		s.append(Message.escapeValue(pi.imageUrl));
		s.append(';');
		s.append(pi.rating);
		
		return s.toString();
	}
	
	public String serialize() {
		return PlayerInfo.serialize(this);
	}
	
	/**
	 * Missing trailing fields stay null and a missing or non-numeric rating becomes 0; "p7;Ann"
	 * gives imageUrl null. String.split drops trailing empty strings, so "p7;Ann;;" also gives
	 * null imageUrl.
	 */
	public static PlayerInfo parse(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		
		String parts[] = s.split("\\;");
		
		String id = null;
		String name = null;
		String imageUrl = null;
		int rating = 0;
		
		if (parts.length > 0) {
			id = parts[0].trim();
		}
		if (parts.length > 1) {
			name = parts[1].trim();
		}
		if (parts.length > 2) {
			imageUrl = parts[2].trim();
		}
		if (parts.length > 3) {
			try {
				rating = Integer.parseInt(parts[3].trim(), 10);
			} catch (NumberFormatException e) {
				//ignore rating
			}
		}
		
		return new PlayerInfo(id, name, imageUrl, rating);
		
	}
	
	public void setRating(int rating) {
		this.rating = rating;
	}
}
