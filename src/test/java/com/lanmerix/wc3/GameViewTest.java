package com.lanmerix.wc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanmerix.lib.SensorManagerHelper;
import com.lanmerix.lib.ecNative;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/**
 * Feeds input, lifecycle changes and sensor readings into a launched game and checks what reaches
 * the native engine. It covers touches with their action codes, pause and resume with the music,
 * the back key and scroll wheel, typed text, and the language dialog a shake opens in debug
 * language mode.
 */
public class GameViewTest extends WC3TestBase {

    /** A pointer event; xy holds x and y of each pointer in turn. */
    static MotionEvent event(int action, int source, float... xy) {
        // An odd trailing value is dropped: five floats give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the index, from 0 to count minus 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            // Every pointer carries a vertical scroll of 1, which the scroll wheel test reads back
            // as 1.0.
            coords[i].setAxisValue(MotionEvent.AXIS_VSCROLL, 1f);
        }
        // Down time and event time are 0, the x and y precision are 1, and the source is the one
        // passed in.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void touchesReachTheEngineInOrder() throws Exception {
        launchGame();
        int touch = InputDevice.SOURCE_TOUCHSCREEN;
        WC3Activity.mGLView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, touch, 10, 20));
        WC3Activity.mGLView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), touch, 10, 20, 30, 40));
        WC3Activity.mGLView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, touch, 11, 21, 31, 41));
        WC3Activity.mGLView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, touch, 11, 21));
        drainGl();
        // Down and pointer down both send 0, but only the first finger gets first set to 1; a move
        // sends 2 for every pointer, and up sends 1.
        assertEquals(Arrays.asList(
                "nativeTouch(0, 10.0, 20.0, 1)",
                "nativeTouch(0, 30.0, 40.0, 0)",
                "nativeTouch(2, 11.0, 21.0, 0)",
                "nativeTouch(2, 31.0, 41.0, 0)",
                "nativeTouch(1, 11.0, 21.0, 0)"), engineCalls());
    }

    @Test
    public void pauseAndResumeReachTheEngineTheRunningFlagAndTheMusic() throws Exception {
        launchGame();
        // Giving every source a 60 s duration lets the player prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ecNative.playBackgroundMusic("bgm.ogg", true);
        // The player is private and static, so it is read through reflection.
        MediaPlayer music = ReflectionHelpers.getStaticField(ecNative.class, "mBackgroundMusic");
        assertTrue(music.isPlaying());

        controller.pause();
        drainGl();
        assertFalse(ecRender.isAppRunning);
        assertFalse(music.isPlaying());

        controller.resume();
        drainGl();
        assertTrue(ecRender.isAppRunning);
        assertTrue(music.isPlaying());
        // The engine gets exactly one pause and one resume; the music is checked through the
        // player itself.
        assertEquals(Arrays.asList("nativePause()", "nativeResume()"), engineCalls());
    }

    @Test
    public void theBackKeyAndTheScrollWheelReachTheEngine() throws Exception {
        launchGame();
        // Both handlers return true, meaning the event was consumed.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onGenericMotionEvent(event(MotionEvent.ACTION_SCROLL, InputDevice.SOURCE_MOUSE, 5, 5)));
        drainGl();
        assertEquals(Arrays.asList("nativeDeviceBackKey()", "nativeMouseScrollWheel(1.0)"), engineCalls());
    }

    @Test
    public void typingAfterOpenKeyboardHandsTheTextToTheEngine() throws Exception {
        launchGame();
        // OpenKeyboard is private and is opened with empty text before the input field is filled.
        ReflectionHelpers.callInstanceMethod(activity, "OpenKeyboard", ClassParameter.from(String.class, ""));
        idle();
        activity.input.setText("Player1");
        drainGl();
        assertEquals(Arrays.asList("nativeEditBoxChanged(Player1)"), engineCalls());
    }

    @Test
    public void inDebugLanguageModeAShakeOpensTheLanguageDialogAndSetAssetUsesTheChoice() throws Exception {
        launchGame();
        activity.isDebugLanguage = true;
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must exist before the helper is built, because its constructor looks
        // up the sensor and registers for it.
        shadowOf(sensors).addSensor(accelerometer);
        // As Show_Game_View registers it behind the signature check.
        new SensorManagerHelper(activity).setOnShakeListener(
                () -> ReflectionHelpers.callInstanceMethod(activity, "LangDialog"));

        // About 1.4 g is under the 2.5 g threshold, so no language dialog opens and the signature
        // dialog stays the latest one.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0, 9.8f}).build());
        assertEquals("APK had been modified!", messageOf(latestDialog()));

        // About 3.2 g is over the threshold, which opens the language dialog.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 9.8f}).build());
        assertEquals("单选框", titleOf(latestDialog()));
        // Item 2 is the choice that setAsset turns into the ja.lproj path.
        shadowOf(latestDialog()).clickOnItem(2);

        ReflectionHelpers.callInstanceMethod(activity, "setAsset", ClassParameter.from(Context.class, activity));
        assertEquals(Arrays.asList("nativeSetPaths(WC3Activity, AssetManager, ja.lproj)"), engineCalls());
    }
}
