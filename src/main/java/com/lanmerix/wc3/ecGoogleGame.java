/*
 * Runs Google Play Games UI requests on this Handler's thread. Each request method posts a
 * message, and handleMessage performs the matching action. Leaderboards and achievements require
 * WC3Activity.isSignedIn() and otherwise warn the user; login goes straight to the activity.
 */
package com.lanmerix.wc3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class ecGoogleGame extends Handler {

    /**
     * handleMessage switches on what; obj repeats the same value boxed and is not read.
     */
    private static final int SHOW_LEADER_BOARD = 0;
    private static final int SHOW_ACHIEVEMENTS = 1;
    private static final int GOOGLE_GAME_LOGIN = 2;
    /**
     * Request code for startActivityForResult; nothing here handles its result.
     */
    private static final int RC_UNUSED = 5001;
    private static WC3Activity wc3Activity;

    /**
     * The implicit Handler() call binds to the constructing thread's Looper and throws if it has
     * none. The cast fails unless the activity is a WC3Activity. Each construction overwrites the
     * shared static activity.
     */
    ecGoogleGame(Activity wc3ActivityObject){
        wc3Activity = (WC3Activity)wc3ActivityObject;
    }

    /**
     * Callable from any thread: sendMessage only enqueues, and the work runs later in
     * handleMessage.
     */
    void ShowLeaderBoardHandler(){
        Message msg = new Message();
        msg.what = SHOW_LEADER_BOARD;
        msg.obj = SHOW_LEADER_BOARD;
        ecGoogleGame.this.sendMessage(msg);
    }

    void ShowAchievementsHandler(){
        Message msg = new Message();
        msg.what = SHOW_ACHIEVEMENTS;
        msg.obj = SHOW_ACHIEVEMENTS;
        ecGoogleGame.this.sendMessage(msg);
    }

    void GoogleGameLoginHandler(){
        Message msg = new Message();
        msg.what = GOOGLE_GAME_LOGIN;
        msg.obj = GOOGLE_GAME_LOGIN;
        ecGoogleGame.this.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case SHOW_LEADER_BOARD:
                if (WC3Activity.isSignedIn()) {
                    onShowLeaderBoardsRequested();
                } else {
                    wc3Activity.complain("Warnning", "Sign in Failed, please restart game!");
                }
                break;
            case SHOW_ACHIEVEMENTS:
                if (WC3Activity.isSignedIn()) {
                    onShowAchievementsRequested();
                } else {
                    wc3Activity.complain("Warnning", "Sign in Failed, please restart game!");
                }
                break;
            case GOOGLE_GAME_LOGIN:
                wc3Activity.GoogleGameLogin();
                break;
        }
    }

    /**
     * getLeaderboardIntent returns a Task; its success listener launches the intent, and its
     * failure listener reports with a leaderboard-specific string. Both run by default on the main
     * thread.
     */
    private void onShowLeaderBoardsRequested() {
        wc3Activity.mLeaderBoardsClient
                .getLeaderboardIntent(wc3Activity.getString(R.string.leaderboard_leaderboard))
                .addOnSuccessListener(new OnSuccessListener<Intent>(){
            @Override
            public void onSuccess(Intent intent) {
                wc3Activity.startActivityForResult(intent, RC_UNUSED);
        }})
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                wc3Activity.handleException(e, wc3Activity.getString(R.string.leaderboards_exception));
        }});
    }

    /**
     * Same flow as the leaderboard path, using the achievements client and its own error string.
     */
    private void onShowAchievementsRequested() {
        wc3Activity.mAchievementsClient
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>(){
                    @Override
                    public void onSuccess(Intent intent) {
                        wc3Activity.startActivityForResult(intent, RC_UNUSED);
                    }})
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        wc3Activity.handleException(e, wc3Activity.getString(R.string.achievements_exception));
                    }});
    }

}
