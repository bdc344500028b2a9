/*
 * Stand-in for the Google Play Games client (play-services-games is not served here): the current
 * player is the signed-in account's. A test may set failure to stand for an unreachable server.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    public static Exception failure;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.forResult(new Player(account.getId()));
    }
}
