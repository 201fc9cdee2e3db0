package com.ixneren.common.net;

/**
 * Invitation allows a player to respond to an invitation.
 *
 */
public class Invitation {
    
    private String invitationId;
    private PlayerInfo playerInfo;

    Invitation(String invitationId, PlayerInfo playerInfo) {
        this.invitationId = invitationId;
        this.playerInfo = playerInfo;
    }

    /**
     * @return the information of the player that created the invitation, so it
     * is known who is inviting the player.
     */
    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    /**
     * @return an invitation id that can be used to answer the invitation.
     */
    public String getInvitationId() {
        return invitationId;
    }


}
