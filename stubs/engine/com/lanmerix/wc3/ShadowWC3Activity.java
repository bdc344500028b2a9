/*
 * Stand-in for the native game engine (libworld-conqueror-3.so is not here): a Robolectric shadow
 * of WC3Activity, listed in robolectric.properties. Robolectric turns System.loadLibrary into a
 * no-op and each native method into the method of the same name below, which records the call
 * with its arguments in order.
 */
package com.lanmerix.wc3;

import android.content.Context;
import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Shares one calls list with ShadowEcRender through record, so a test sees renderer and activity
 * calls in a single order; the list is synchronized because engineCalls reads it under its lock
 * while other threads may add to it. Call.toString prints a Context or AssetManager argument by
 * its simple class name and every other argument through String.valueOf. nativeGetDeviceID returns
 * the same random UUID for the whole JVM run.
 */
@Implements(WC3Activity.class)
public class ShadowWC3Activity extends ShadowActivity {

    /** One call that reached the engine. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                Object arg = args.get(i);
                if (i > 0)
                    sb.append(", ");
                sb.append(arg instanceof Context || arg instanceof AssetManager
                        ? arg.getClass().getSimpleName() : String.valueOf(arg));
            }
            return sb.append(')').toString();
        }
    }

    /** Every call in the order it reached the engine; cleared by whoever reads it. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private static final String deviceId = UUID.randomUUID().toString();

    static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    @Implementation
    protected static void nativeQueryMedal(int index, String payload, String storeData) {
        record("nativeQueryMedal", index, payload, storeData);
    }

    @Implementation
    protected static void nativeQueryGeneral(int index, String payload, String storeData) {
        record("nativeQueryGeneral", index, payload, storeData);
    }

    @Implementation
    protected static void nativePurchaseFinish(int status, String itemId, String storeData) {
        record("nativePurchaseFinish", status, itemId, storeData);
    }

    @Implementation
    protected static void nativeDeviceBackKey() {
        record("nativeDeviceBackKey");
    }

    @Implementation
    protected static void nativeMouseScrollWheel(float scroll) {
        record("nativeMouseScrollWheel", scroll);
    }

    @Implementation
    protected static void nativePause() {
        record("nativePause");
    }

    @Implementation
    protected static void nativeResume() {
        record("nativeResume");
    }

    @Implementation
    protected static void nativeEditBoxChanged(String text) {
        record("nativeEditBoxChanged", text);
    }

    @Implementation
    protected static String nativeGetDeviceID() {
        record("nativeGetDeviceID");
        return deviceId;
    }

    @Implementation
    protected static void nativeDone() {
        record("nativeDone");
    }

    @Implementation
    protected static void nativeSetPaths(Context context, AssetManager assetManager, String lang) {
        record("nativeSetPaths", context, assetManager, lang);
    }

    @Implementation
    protected static void nativeSetProductPrice(int index, String price) {
        record("nativeSetProductPrice", index, price);
    }

    @Implementation
    protected static void nativeSetRewardedVideoSupport(boolean result) {
        record("nativeSetRewardedVideoSupport", result);
    }

    @Implementation
    protected static void nativeSetRewardedTimes(int times) {
        record("nativeSetRewardedTimes", times);
    }

    @Implementation
    protected static void nativeSetRewardedTimes(int limitTimes, int limitTimesToMission, int cd) {
        record("nativeSetRewardedTimes", limitTimes, limitTimesToMission, cd);
    }

    @Implementation
    protected static void nativeRewardedVideoLoaded() {
        record("nativeRewardedVideoLoaded");
    }

    @Implementation
    protected static void naticeRewardedVedeoDontRewarded() {
        record("naticeRewardedVedeoDontRewarded");
    }

    @Implementation
    protected static void nativeRewardedVideoRewarded() {
        record("nativeRewardedVideoRewarded");
    }

    @Implementation
    protected static void nativeRewardedVideoClosed() {
        record("nativeRewardedVideoClosed");
    }

    @Implementation
    protected static void nativeRewardedVideoOpened() {
        record("nativeRewardedVideoOpened");
    }

    @Implementation
    protected static void nativeRewardedVideoAdShowFailed() {
        record("nativeRewardedVideoAdShowFailed");
    }
}
