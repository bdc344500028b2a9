/*
 * Stand-in for the Google Play Games client (play-services-games is not served here): a player.
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
