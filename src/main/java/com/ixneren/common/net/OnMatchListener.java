/*
 * Receives matcher events for a MatcherClient: a found group, disconnect, a needed upgrade,
 * becoming master and each new invitation list.
 */
package com.ixneren.common.net;

import java.util.List;

public interface OnMatchListener {
	public void onMatch(MatcherClient matcherClient, GameGroup gameGroup);
	public void onDisconnect(MatcherClient matcherClient);
	public void onUpgradeRequired(MatcherClient matcherClient);
	public void onBecomeMaster(MatcherClient matcherClient);
	public void onInvitationChanged(MatcherClient matcherClient, List<Invitation> newInvitations);
}
