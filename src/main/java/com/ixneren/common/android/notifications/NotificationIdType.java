package com.ixneren.common.android.notifications;

/**
 * An attempt to generate predefined unique ids to help with unique ids effectively while avoiding conflicts
 */
public enum  NotificationIdType {
	
	/**
	 * Ids are 15000 plus the offset, so these give 15000, 15001 and 15002.
	 */
	TYPE_CONTENT(0),
	TYPE_PHOTOSHOOT(1),
	TYPE_FACE_CHANGER_GAME(2)
	;
	
	
	private final int BASE_ID = 15000;
	
	/**
	 * A new constant needs an offset that is not already used, or two types will share a
	 * notification id.
	 */
	private int notificationId;
	
	NotificationIdType(int propId) {
        this.notificationId = propId + BASE_ID;
    }
	
	public int getNotificationId() {
        return this.notificationId;
    }

}
