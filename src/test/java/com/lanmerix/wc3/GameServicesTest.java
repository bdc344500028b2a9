package com.lanmerix.wc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.lanmerix.lib.ecUPAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the Google Play Games flow on a launched game: sign-in from the main menu and its failure
 * paths, the leaderboard, achievements and score once signed in, and the rewarded video with its
 * fallback settings. Each test drives the activity directly, runs the main looper with idle, and
 * checks dialogs, started intents or recorded engine calls.
 */
public class GameServicesTest extends WC3TestBase {

    /**
     * MainMenuLoaded shows the Waiting dialog and starts sign-in; the dialog is returned so that
     * tests can see it close.
     */
    private AlertDialog startSignIn() {
        launchGame();
        activity.MainMenuLoaded();
        idle();
        return latestDialog();
    }

    @Test
    public void mainMenuLoadedShowsTheLoggingDialogAndStartsSignIn() {
        AlertDialog logging = startSignIn();
        assertEquals("Waiting", titleOf(logging));
        assertTrue(logging.isShowing());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WC3Activity.RC_SIGN_IN, signIn.requestCode);
        // Sign-in is started for a result with RC_SIGN_IN and is aimed at the sign-in hub
        // activity.
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
    }

    @Test
    public void aFailedSignInShowsTheErrorDialogAndHidesTheLoggingDialog() {
        AlertDialog logging = startSignIn();
        // A cancelled result with no data counts as a failed sign-in.
        activity.onActivityResult(WC3Activity.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(logging.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        // The error is a separate dialog; the Waiting one is dismissed, not reused.
        assertNotSame(logging, error);
        assertTrue(error.isShowing());
        assertFalse(WC3Activity.isSignedIn());
    }

    @Test
    public void afterSignInTheLeaderboardAchievementsAndScoreWork() {
        AlertDialog logging = startSignIn();
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        // The account is returned under the googleSignInAccount extra, which makes the sign-in
        // succeed.
        activity.onActivityResult(WC3Activity.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        idle();
        assertTrue(WC3Activity.isSignedIn());
        assertFalse(logging.isShowing());

        activity.ShowLeaderBoard();
        idle();
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WC3Activity.RC_UNUSED, board.requestCode);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.intent.getAction());
        // The leaderboard intent carries the id from the leaderboard_leaderboard string resource.
        assertEquals(activity.getString(R.string.leaderboard_leaderboard),
                board.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        activity.ShowAchievements();
        idle();
        assertEquals(WC3Activity.RC_UNUSED, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.ReportScore(1200);
        // The score is recorded under that same leaderboard id.
        assertEquals(Long.valueOf(1200), activity.mLeaderBoardsClient.scores.get(activity.getString(R.string.leaderboard_leaderboard)));
    }

    @Test
    public void aPlayerThatCannotBeFetchedHidesTheLoggingDialog() {
        AlertDialog logging = startSignIn();
        // With the player lookup failing, sign-in does not complete even though an account came
        // back; the Waiting dialog still closes and another dialog shows.
        PlayersClient.failure = new IOException("network error");
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        activity.onActivityResult(WC3Activity.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        idle();
        assertFalse(logging.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(WC3Activity.isSignedIn());
    }

    @Test
    public void beforeSignInTheLeaderboardShowsAWarning() {
        launchGame();
        activity.ShowLeaderBoard();
        idle();
        // Before sign-in the leaderboard only warns, and no activity is started.
        assertEquals("Warnning", titleOf(latestDialog()));
        assertEquals("Sign in Failed, please restart game!", messageOf(latestDialog()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aRewardedVideoLoadsThenRewardsAndCloses() throws Exception {
        launchGame();
        // loadRewardedVideo and showRewardedVideo are private, so they are called through
        // reflection.
        ReflectionHelpers.callInstanceMethod(activity, "loadRewardedVideo");
        idle();
        drainGl();
        assertEquals(Arrays.asList("nativeRewardedVideoLoaded()"), engineCalls());

        // Clearing the recorded calls leaves only those caused by showing the video.
        ShadowWC3Activity.calls.clear();
        ReflectionHelpers.callInstanceMethod(activity, "showRewardedVideo");
        // Advances the main looper's clock by 600 ms so that delayed work posted by the show runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<String> calls = awaitEngineCall("nativeRewardedVideoRewarded");
        assertTrue(calls.toString(), calls.contains("nativeRewardedVideoClosed()"));
        // Both calls must appear, in either order.
        assertTrue(calls.toString(), calls.contains("nativeRewardedVideoRewarded()"));
    }

    @Test
    public void showingAVideoBeforeAnyLoadDoesNothing() throws Exception {
        launchGame();
        ReflectionHelpers.callInstanceMethod(activity, "showRewardedVideo");
        // Even after a full second of looper time, a show with no loaded video sends nothing to
        // the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drainGl();
        assertTrue(engineCalls().isEmpty());
    }

    @Test
    public void withoutItsServerRewardedVideoSupportFallsBackToTheDefaults() throws Exception {
        launchGame();
        ecUPAds.CheckRewardedVideoSupport();
        List<String> calls = awaitEngineCall("nativeSetRewardedTimes");
        // ecUPAds falls back to no video support and times of 5, unlike the Tradplus defaults.
        assertTrue(calls.toString(), calls.contains("nativeSetRewardedVideoSupport(false)"));
        assertTrue(calls.toString(), calls.contains("nativeSetRewardedTimes(5)"));
    }
}
