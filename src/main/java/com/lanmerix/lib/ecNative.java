/*
 * Keeps one static MediaPlayer and one activity shared by every instance. CheckInit must run once
 * before playBackgroundMusic, which reuses that player for each new track; pause and resume then
 * toggle the same player and track whether it was paused.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The Java side that the native engine calls into: the game's background music.
 */
public class ecNative {
    private static final String TAG = "ecNative";

    private static Activity mActivity;
    private static MediaPlayer mBackgroundMusic;
    /**
     * True only after pauseBackgroundMusic stopped a playing track, so resume never starts music
     * that was never played or has already been restarted.
     */
    private static boolean mIsMusicPaused = false;

    public ecNative(Activity activity) {
        mActivity = activity;
    }

    public void CheckInit() {
        if (mBackgroundMusic == null)
            mBackgroundMusic = new MediaPlayer();
    }

    /**
     * Called by the engine: plays an asset as the background music, replacing the one playing.
     */
    public static void playBackgroundMusic(String path, boolean isLoop) {
        try {
            AssetFileDescriptor fd = mActivity.getAssets().openFd(path);
            // reset returns the player to its idle state, the only state in which a new data
            // source is accepted.
            mBackgroundMusic.reset();
            mBackgroundMusic.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // MediaPlayer does not need the descriptor once setDataSource returns, so it can be
            // closed before prepare.
            fd.close();
            mBackgroundMusic.setLooping(isLoop);
            mBackgroundMusic.prepare();
            mBackgroundMusic.start();
            mIsMusicPaused = false;
        } catch (IOException e) {
            ecLogUtil.ecLogError(TAG, "playBackgroundMusic: " + path + " " + e);
        }
    }

    public static void pauseBackgroundMusic() {
        if (mBackgroundMusic != null && mBackgroundMusic.isPlaying()) {
            mBackgroundMusic.pause();
            mIsMusicPaused = true;
        }
    }

    public static void resumeBackgroundMusic() {
        if (mBackgroundMusic != null && mIsMusicPaused) {
            mBackgroundMusic.start();
            mIsMusicPaused = false;
        }
    }
}
